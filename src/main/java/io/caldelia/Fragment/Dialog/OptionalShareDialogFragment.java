/*
 * Shows an optional social share prompt whose title, message and button labels come from Firebase
 * Remote Config. The list holds a Facebook, an Instagram or a Twitter entry only when its
 * remote-config flag or availability check allows it. A tapped row is sent to the host's
 * ShareOptionsListener with rewardEligible set to false, and the close button dismisses the
 * dialog. The listener is taken from the context in onAttach and replaced by a no-op in onDetach.
 */
package io.caldelia.Fragment.Dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.audiorave.R;
import io.caldelia.Adapter.ShareOptionsAdapter;
import io.caldelia.Model.ShareOption;
import io.caldelia.Util.AppSettings;
import io.caldelia.Util.FirebaseAnalyticsTracker;
import io.caldelia.Util.GoogleAnalyticsHelper;
import io.caldelia.Util.ShareManager;

import java.util.ArrayList;
import java.util.List;

public class OptionalShareDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * No-op listener that onDetach installs, so a row tap arriving after detach reaches an object
     * instead of null.
     */
    private static OptionalShareDialogFragment.ShareOptionsListener emptyListener = new OptionalShareDialogFragment.ShareOptionsListener() {
        @Override
        public void onFacebookShare(boolean rewardEligible) {

        }

        @Override
        public void onInstagramShare(boolean rewardEligible) {

        }

        @Override
        public void onTwitterShare(boolean rewardEligible) {

        }
    };

    private ShareOptionsListener listener;
    private ShareOptionsAdapter adapter;
    private FirebaseRemoteConfig remoteConfig;

    @BindView(R.id.closeButton)
    ImageView mCloseButton;

    @BindView(R.id.socialShareTitle)
    TextView mTitle;

    @BindView(R.id.socialShareMessage)
    TextView mMessage;

    @BindView(R.id.listView)
    ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_optional_share_dialog, container, false);

        ButterKnife.bind(this, rootView);

        // Must be assigned before buildShareOptions runs further down, because that method reads
        // these remote-config values.
        remoteConfig = AppSettings.getInstance().remoteConfig;

        mCloseButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.playlistAddColor));
        mTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.FuturaStdCondensedMedium)));
        mMessage.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.FuturaStdCondensedLight)));

        mTitle.setText(remoteConfig.getString("optionalSocialShareTitle"));
        mMessage.setText(remoteConfig.getString("optionalSocialShareMessage"));

        adapter = new ShareOptionsAdapter(getActivity(), buildShareOptions());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        GoogleAnalyticsHelper.sendScreenView("Optional Social Share Prompt");
        FirebaseAnalyticsTracker.getInstance().logScreenView(getActivity(), "Optional Social Share Prompt");

        return rootView;
    }

    // Share option types: Facebook, Twitter and Instagram
    private List<ShareOption> buildShareOptions() {
        // Entries are added in a fixed order of Facebook, Instagram, Twitter; for example, with
        // Facebook disabled, Instagram available and Twitter enabled the list is Instagram then
        // Twitter, and with all three off it is empty.
        List<ShareOption> shareOptions = new ArrayList<>();
        if (remoteConfig.getBoolean("enableFbOption")) {
            shareOptions.add(new ShareOption(ShareOption.SHARE_OPTION_FB, remoteConfig.getString("socialShareFbButton")));
        }

        if (ShareManager.isInstagramShareAvailable()) {
            shareOptions.add(new ShareOption(ShareOption.SHARE_OPTION_IG, remoteConfig.getString("socialShareIgButton")));
        }

        if (remoteConfig.getBoolean("enableTwOption")) {
            shareOptions.add(new ShareOption(ShareOption.SHARE_OPTION_TW, remoteConfig.getString("socialShareTwButton")));
        }

        return shareOptions;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ShareOptionsListener, otherwise attaching fails.
        if (context instanceof ShareOptionsListener) {
            listener = (ShareOptionsListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index the list built by buildShareOptions, whose contents vary, so the switch
        // goes by the option type rather than by position.
        ShareOption shareOption = adapter.getItem(position);
        switch (shareOption.shareOptionType) {
            case ShareOption.SHARE_OPTION_FB:
                // Passing false marks shares from this optional prompt as not eligible for a
                // reward.
                listener.onFacebookShare(false);
                GoogleAnalyticsHelper.sendEvent("Social Share", "Optional Facebook Tapped");
                FirebaseAnalyticsTracker.getInstance().logOptionalSocialShare("facebook");
                break;
            case ShareOption.SHARE_OPTION_IG:
                listener.onInstagramShare(false);
                GoogleAnalyticsHelper.sendEvent("Social Share", "Optional Instagram Tapped");
                FirebaseAnalyticsTracker.getInstance().logOptionalSocialShare("instagram");
                break;
            case ShareOption.SHARE_OPTION_TW:
                listener.onTwitterShare(false);
                GoogleAnalyticsHelper.sendEvent("Social Share", "Optional Twitter Tapped");
                FirebaseAnalyticsTracker.getInstance().logOptionalSocialShare("twitter");
                break;
        }
    }

    @OnClick(R.id.closeButton)
    public void onClick(View view) {
        // The switch has only the close case, so any other view id does nothing.
        switch (view.getId()) {
            case R.id.closeButton:
                dismiss();
                GoogleAnalyticsHelper.sendEvent("Social Share", "Optional Share Tap Close Button");
                break;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = emptyListener;
    }

    public interface ShareOptionsListener {
        void onFacebookShare(boolean rewardEligible);
        void onInstagramShare(boolean rewardEligible);
        void onTwitterShare(boolean rewardEligible);
    }
}
