/*
 * Shows a prompt offering share and rate options. The message text is chosen by the shareType
 * argument, and the option list is assembled from remote config. onAttach takes the host activity
 * as the listener, and a tapped row calls the matching listener method and logs the choice.
 * onDetach swaps in a listener that does nothing. Message strings use __N__ as a placeholder,
 * filled either with a limit from remote config or with a line break.
 */
package io.caldelia.Fragment.Dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.audiorave.R;
import io.caldelia.Adapter.ShareOptionsAdapter;
import io.caldelia.Model.ShareOption;
import io.caldelia.Util.FirebaseAnalyticsTracker;
import io.caldelia.Util.GoogleAnalyticsHelper;
import io.caldelia.Util.ShareManager;
import io.caldelia.Util.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShareDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Stands in after detach, so a late row click calls a method that does nothing instead of
     * reaching a detached activity.
     */
    private static SocialShareListener noOpListener = new SocialShareListener() {
        @Override
        public void onRateSelected() { }

        @Override
        public void onFacebookShare(boolean shouldReward) { }

        @Override
        public void onTwitterShare(boolean shouldReward) { }

        @Override
        public void onInstagramShare(boolean shouldReward) { }
    };

    @BindView(R.id.socialShareTitle)
    TextView mTitle;

    @BindView(R.id.socialShareMessage)
    TextView mMessage;

    @BindView(R.id.socialShareSecondaryMessage)
    TextView mSecondaryMessage;

    @BindView(R.id.listView)
    ListView mListView;

    /**
     * Set to the host activity in onAttach and to noOpListener in onDetach.
     */
    private SocialShareListener listener;

    private ShareOptionsAdapter adapter;

    /**
     * Cached in onCreateView before buildShareOptions runs, which reads several switches and the
     * rate probability from it.
     */
    private FirebaseRemoteConfig remoteConfig;

    public interface SocialShareListener {
        void onRateSelected();

        void onFacebookShare(boolean shouldReward);

        void onTwitterShare(boolean shouldReward);

        void onInstagramShare(boolean shouldReward);
    }

    /**
     * Fragments need a no-argument constructor for recreation, so settings arrive through the
     * arguments bundle instead.
     */
    public ShareDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_social_share, container, false);
        ButterKnife.bind(this, rootView);
        // Drops the dialog's title area so only the layout's own title view shows.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        remoteConfig = AppSettings.getInstance().remoteConfig;

        // Callers must set arguments containing a shareType string; without them, this lookup or
        // the equals check below throws.
        String socialShareType = getArguments().getString("shareType");

        mTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.FuturaStdCondensedMedium)));
        mMessage.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.FuturaStdCondensedLight)));
        mSecondaryMessage.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.FuturaStdCondensedLight)));

        mTitle.setText(remoteConfig.getString("socialShareTitle"));

        String dialogMessage = null;
        // With totalPlaysLimit 50, every __N__ in the message becomes 50. A shareType matching
        // neither value leaves dialogMessage null.
        if (socialShareType.equals("share_type_total_plays"))
        {
            dialogMessage = remoteConfig.getString("socialShareDialogPlayMessage");
            dialogMessage = dialogMessage.replace("__N__", Long.toString(remoteConfig.getLong("totalPlaysLimit")));
        }

        else if (socialShareType.equals("share_type_playlist_tracks"))
        {
            dialogMessage = remoteConfig.getString("socialShareDialogPlaylistTracksMessage");
            dialogMessage = dialogMessage.replace("__N__", Long.toString(remoteConfig.getLong("totalPlaylistTracksLimit")));
        }

        mMessage.setText(dialogMessage);

        String secondaryMessage = remoteConfig.getString("socialShareDialogSecondaryMessage");
        // Here __N__ marks a line break rather than a number, so "A__N__B" is shown on two lines.
        secondaryMessage = secondaryMessage.replace("__N__", "\n");
        mSecondaryMessage.setText(secondaryMessage);

        // onItemClick reads the option back from this adapter by row position, so rows and options
        // stay in the built order.
        adapter = new ShareOptionsAdapter(getActivity(), buildShareOptions());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        GoogleAnalyticsHelper.sendScreenView("Social Share Prompt");
        FirebaseAnalyticsTracker.getInstance().logScreenView(getActivity(), "Social Share Prompt");

        return rootView;
    }

    /**
     * The type ids must match the switch in onItemClick. The list order sets the display order,
     * so Instagram comes before Twitter.
     */
    private List<ShareOption> buildShareOptions() {
        List<ShareOption> shareOptions = new ArrayList<>();

        Random rand = new Random();
        // nextDouble returns a value in [0, 1), so rateOptionPercent acts as a probability. A
        // value of 0.25 shows the rate row in about a quarter of prompts, 0 never shows it and 1
        // always does. The draw is repeated each time the view is created.
        if (rand.nextDouble() < remoteConfig.getDouble("rateOptionPercent"))
            shareOptions.add(new ShareOption(ShareOption.SHARE_OPTION_RATE, remoteConfig.getString("socialShareRateButton")));

        if (remoteConfig.getBoolean("enableFbOption"))
            shareOptions.add(new ShareOption(ShareOption.SHARE_OPTION_FB, remoteConfig.getString("socialShareFbButton")));

        // The Instagram row depends on ShareManager's check rather than on a remote-config switch.
        if (ShareManager.isInstagramShareAvailable())
            shareOptions.add(new ShareOption(ShareOption.SHARE_OPTION_IG, remoteConfig.getString("socialShareIgButton")));

        if (remoteConfig.getBoolean("enableTwOption"))
            shareOptions.add(new ShareOption(ShareOption.SHARE_OPTION_TW, remoteConfig.getString("socialShareTwButton")));

        return shareOptions;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final ShareOption shareOption = adapter.getItem(position);

        // The option's type chooses both the listener call and the label sent to the analytics
        // services; every share call passes true for shouldReward.
        switch (shareOption.shareOptionType) {
            case ShareOption.SHARE_OPTION_RATE:
                listener.onRateSelected();
                GoogleAnalyticsHelper.sendEvent("Social Share", "Rate Tapped");
                FirebaseAnalyticsTracker.getInstance().logForcedSocialShare("rate");
                break;

            case ShareOption.SHARE_OPTION_FB:
                listener.onFacebookShare(true);
                GoogleAnalyticsHelper.sendEvent("Social Share", "Facebook Tapped");
                FirebaseAnalyticsTracker.getInstance().logForcedSocialShare("facebook");
                break;

            case ShareOption.SHARE_OPTION_TW:
                listener.onTwitterShare(true);
                GoogleAnalyticsHelper.sendEvent("Social Share", "Twitter Tapped");
                FirebaseAnalyticsTracker.getInstance().logForcedSocialShare("twitter");
                break;

            case ShareOption.SHARE_OPTION_IG:
                listener.onInstagramShare(true);
                GoogleAnalyticsHelper.sendEvent("Social Share", "Instagram Tapped");
                FirebaseAnalyticsTracker.getInstance().logForcedSocialShare("instagram");
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement SocialShareListener; any other context throws, so the
        // fragment cannot attach there.
        if (context instanceof SocialShareListener) {
            listener = (SocialShareListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = noOpListener;
    }
}
