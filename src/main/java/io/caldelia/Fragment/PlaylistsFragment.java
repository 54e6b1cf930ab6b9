/*
 * Shows the current playlist's tracks in a list whose rows can be dragged, lets the user rename
 * the playlist or open a playlist editing dialog from the toolbar, and passes a tapped track to
 * the host activity. The host must implement OnFragmentInteractionListener; it is captured in
 * onAttach and replaced by a no-op listener in onDetach. A medium-rectangle banner from one of two
 * ad SDKs, picked by AppSettings.isAerServEnabled, shares the adLoaded flag with its listeners.
 * refreshPlaylistView sets the banner's visibility from the row count, and updateBannerState then
 * loads, shows or pauses it. EventBus messages, received between onStart and onStop, trigger list
 * reloads, banner updates and ad reconfiguration.
 */
package io.caldelia.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.crashlytics.android.Crashlytics;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import io.audiorave.R;
import io.caldelia.Adapter.RecyclerListAdapter;
import io.caldelia.Fragment.Dialog.EditPlaylistsDialogFragment;
import io.caldelia.Model.MessageEvent;
import io.caldelia.Model.Track;
import io.caldelia.Util.SmoothScrollLinearLayoutManager;
import io.caldelia.Util.GoogleAnalyticsHelper;
import io.caldelia.Util.OnStartDragListener;
import io.caldelia.Util.ItemTouchCallback;
import io.caldelia.Util.AppSettings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the adapter's row click listener and as its drag starter, so taps and drag handles both
 * come back here.
 */
public class PlaylistsFragment extends Fragment implements RecyclerListAdapter.OnItemClickListener, OnStartDragListener {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.playlistTracksRecyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    /**
     * Set in onAttach and swapped for noOpListener in onDetach, so code calling it after detach
     * does not need a null check.
     */
    private OnFragmentInteractionListener listener;

    RecyclerListAdapter adapter;

    private ItemTouchHelper itemTouchHelper;

    public PlaylistsFragment() {
    }

    /**
     * Used after detach: position 0 sends updateBannerState into its stop or pause branch, and
     * track selections are ignored.
     */
    private static OnFragmentInteractionListener noOpListener = new OnFragmentInteractionListener() {
        @Override
        public void onTrackSelected(Track track) {

        }

        @Override
        public int getCurrentPosition() {
            return 0;
        }
    };

    //ad stuff
    @BindView(R.id.mopubView)
    MoPubView mMoPubView;
    @BindView(R.id.aerServBanner)
    AerServBanner mAerServBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlists, container, false);
        // Must come first, because every @BindView field used below is null until this call.
        ButterKnife.bind(this, rootView);

        mToolbarTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.FuturaStdCondensedMedium)));
        mToolbarTitle.setText(AppSettings.getInstance().getCurrentPlaylist().title);

        mToolbar.inflateMenu(R.menu.menu_playlist);
        mToolbar.setOnMenuItemClickListener(menuItemListener);

        adapter = new RecyclerListAdapter(getActivity(), this);
        adapter.setOnItemClickListener(this);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));

        // ItemTouchCallback is given the adapter, and onStartDrag later passes view holders to
        // this helper.
        ItemTouchHelper.Callback callback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        // On the main thread runOnUiThread runs at once, so the ad view is configured before
        // refreshPlaylistView sets its visibility; updateBannerState may then start a load.
        loadAds();
        refreshPlaylistView();
        updateBannerState();

        return rootView;
    }

    /**
     * Only actionPlaylistsMenu is handled; returning false for any other item lets it be handled
     * elsewhere.
     */
    Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.actionPlaylistsMenu:
                    EditPlaylistsDialogFragment editPlaylistsDialogFragment = new EditPlaylistsDialogFragment();
                    // Refreshes on dismiss so the list, title and banner match whatever playlist
                    // is current once the dialog closes.
                    editPlaylistsDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            refreshPlaylistView();
                        }
                    });
                    // Added with a tag and no container, which is how a dialog fragment is shown.
                    getFragmentManager().beginTransaction()
                            .add(editPlaylistsDialogFragment, "dialog")
                            .commit();
                    GoogleAnalyticsHelper.sendEvent("Playlist", "Open Playlists Menu");
                    return true;
            }
            return false;
        }
    };

    @OnClick(R.id.toolbar_title)
    public void onPlaylistTitleClick() {
        showTitleEditDialog();
        GoogleAnalyticsHelper.sendEvent("Playlist", "Tap Edit Playlist Title");

    }

    //ad stuff
    private boolean adLoaded;

    /**
     * Only configures the selected SDK; the MoPub load and the AerServ show happen later in
     * updateBannerState. Ad unit ids come from remote config, so FBConfigRefresh runs this again.
     */
    private void loadAds() {
        if (!AppSettings.getInstance().isAerServEnabled()) {
            mMoPubView.setAdUnitId(AppSettings.getInstance().remoteConfig.getString("mopub300x250BannerId"));
            mMoPubView.setBannerAdListener(bannerListener);
            mMoPubView.setKeywords(String.format("m_package:%s,m_versionName:%s", AppSettings.getInstance().packageName, "1.0.2"));
            Map<String, Object> localExtras = new HashMap<>();
            // Passes the 300x250 medium-rectangle size to MoPub alongside the ad unit.
            localExtras.put("com_mopub_ad_width", 300);
            localExtras.put("com_mopub_ad_height", 250);
            mMoPubView.setLocalExtras(localExtras);
        } else {
            AerServConfig config = new AerServConfig(getActivity(), AppSettings.getInstance().remoteConfig.getString("aerServMrectPLC"))
                .setKeywords(Arrays.asList(AppSettings.getInstance().packageName))
                .setEventListener(aerServListener);
            mAerServBanner.configure(config);
        }
    }

    /**
     * Both listeners record load time under the same key that shouldRefreshMrecAd reads, and they
     * clear adLoaded on failure so the next update retries.
     */
    AerServEventListener aerServListener = new AerServEventListener() {
        @Override
        public void onAerServEvent(AerServEvent event, List<Object> list) {
            switch (event) {
                case AD_LOADED:
                    AppSettings.getInstance().markAdLoaded("mrect_ad_last_loaded");
                    adLoaded = true;
                    break;
                case AD_FAILED:
                    adLoaded = false;
                    break;
            }
        }
    };

    MoPubView.BannerAdListener bannerListener = new MoPubView.BannerAdListener() {
        @Override
        public void onBannerLoaded(MoPubView banner) {
            AppSettings.getInstance().markAdLoaded("mrect_ad_last_loaded");
            adLoaded = true;
        }

        @Override
        public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode) {
            adLoaded = false;
        }

        @Override
        public void onBannerClicked(MoPubView moPubView) {

        }

        @Override
        public void onBannerExpanded(MoPubView moPubView) {

        }

        @Override
        public void onBannerCollapsed(MoPubView moPubView) {

        }
    };

    /**
     * GONE removes the banner from layout, unlike INVISIBLE; updateBannerState afterwards reads
     * this visibility to decide whether to run or pause the ad.
     */
    private void setBannerVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        if (!AppSettings.getInstance().isAerServEnabled()) {
            if (mMoPubView != null) {
                mMoPubView.setVisibility(visibility);
            }
        } else {
            if ((mAerServBanner != null) && AppSettings.getInstance().isAerServEnabled()) {
                mAerServBanner.setVisibility(visibility);
            }
        }
        updateBannerState();
    }

    /**
     * Example: MoPub mode, banner visible, host at position 2, and adLoaded false after a failed
     * load: autorefresh is turned on and loadAd is called. If the same banner had loaded and
     * shouldRefreshMrecAd returns false, autorefresh is enabled but no new load is requested.
     */
    private void updateBannerState() {
        if (!AppSettings.getInstance().isAerServEnabled()) {
            if (mMoPubView != null) {
                // Position 2 is the only host position where the banner runs; any other value,
                // including 0 from noOpListener, turns autorefresh off.
                if ((mMoPubView.getVisibility() == View.VISIBLE) && (listener.getCurrentPosition() == 2)) {
                    mMoPubView.setAutorefreshEnabled(true);
                    if (AppSettings.getInstance().shouldRefreshMrecAd("mrect_ad_last_loaded") || !adLoaded) {
                        mMoPubView.loadAd();
                    }
                } else {
                    mMoPubView.setAutorefreshEnabled(false);
                }
            }
        } else {
            if (mAerServBanner != null) {
                if ((mAerServBanner.getVisibility() == View.VISIBLE) && (listener.getCurrentPosition() == 2)) {
                    if (AppSettings.getInstance().shouldRefreshMrecAd("mrect_ad_last_loaded") || !adLoaded) {
                        mAerServBanner.show();
                    }
                } else {
                    mAerServBanner.pause();
                }
            }
        }
    }

    /**
     * Runs through runOnUiThread because it is also reached from EventBus handlers, which may run
     * off the main thread; it does nothing once the fragment has no activity.
     */
    private void refreshPlaylistView() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        notifyAdapterChanged();
                        // More than one track hides the banner; an empty or single-track playlist
                        // shows it. The count includes the footer row.
                        if (adapter.getItemCount() > 2) {
                            setBannerVisible(false);
                            Log.i("MRECT", "hide banner");
                        } else {
                            setBannerVisible(true);
                            Log.i("MRECT", "show banner");
                        }
                    }
                    // Null-checked because onDestroyView can leave the bound views empty while a
                    // posted run is still pending.
                    if (mToolbarTitle != null) {
                        mToolbarTitle.setText(AppSettings.getInstance().getCurrentPlaylist().title);
                    }
                }
            });
        }
    }


    /**
     * Builds a single-line EditText, padded 20dp on each side, prefilled with the current title.
     */
    private void showTitleEditDialog(){
        LinearLayout container = new LinearLayout(getActivity());

        container.setPadding(AppSettings.dpToPx(20), 0, AppSettings.dpToPx(20), 0);
        final EditText editText = new EditText(getActivity());
        editText.setText(AppSettings.getInstance().getCurrentPlaylist().title);
        editText.setMaxLines(1);
        editText.setSingleLine(true);
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.addView(editText);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Edit Playlist Name");
        alert.setView(container);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Writes straight into the playlist object held by AppSettings; any text,
                // including an empty one, is accepted.
                AppSettings.getInstance().getCurrentPlaylist().title = editText.getText().toString();
                refreshPlaylistView();

                GoogleAnalyticsHelper.sendEvent("Playlist", "Update Playlist Name");

            }
        });

        alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                GoogleAnalyticsHelper.sendEvent("Playlist", "Cancel Playlist Name Update");
            }
        });

        // A dismiss follows either button as well as a back press, so this event is sent in
        // addition to the OK or CANCEL event.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GoogleAnalyticsHelper.sendEvent("Playlist", "Dismiss Playlist Name Update");
            }
        });

        alert.create().show();
    }

    @Override
    public void onItemClick(View view, int position) {

        try {

            // A position with no matching track, such as the footer row, makes get throw; the
            // catch below logs it and nothing is selected, because the settings calls come after
            // this line.
            Track tappedTrack = AppSettings.getInstance().getCurrentPlaylist().tracks.get(position);
            AppSettings.getInstance().setTrackSource(1);
            AppSettings.getInstance().setPlaylistTrackIndex(position);
            listener.onTrackSelected(tappedTrack);

            // Reloads the rows after the index change, then scrolls so the new track is on screen.
            notifyAdapterChanged();
            scrollToCurrentTrack();

            GoogleAnalyticsHelper.sendLabeledEvent("Playlist", "Play Track", tappedTrack.title);
            GoogleAnalyticsHelper.sendEvent("Play Track", "From Playlist");

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

    }

    /**
     * Skips until onCreateView has created the adapter, since EventBus events and onResume can
     * call it.
     */
    private void notifyAdapterChanged() {
            if (adapter != null) {
                adapter.reloadTracks();
            }

    }

    private void scrollToCurrentTrack() {
        // Guards against a stored index left over from a longer playlist, and against -1 once the
        // playing row was removed.
        if(AppSettings.getInstance().playlistTrackIndex >= 0 && AppSettings.getInstance().playlistTrackIndex < AppSettings.getInstance().getCurrentPlaylist().tracks.size()){
            mRecyclerView.smoothScrollToPosition(AppSettings.getInstance().playlistTrackIndex);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * Called by the adapter when a row's drag starts, handing the holder to the attached touch
     * helper.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host activity does not implement the callback interface.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = noOpListener;
    }

    /**
     * Ad views are released before super.onDestroyView; nulling them makes later ad calls skip.
     */
    @Override
    public void onDestroyView() {

        if (mMoPubView != null) {
            mMoPubView.destroy();
            mMoPubView = null;
        }

        if (mAerServBanner != null) {
            mAerServBanner.kill();
            mAerServBanner = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing is done for AerServ only; MoPub is stopped through setAutorefreshEnabled in
        // updateBannerState.
        if (mAerServBanner != null) {
            mAerServBanner.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        notifyAdapterChanged();
        scrollToCurrentTrack();

        // Resumes AerServ only in AerServ mode, after the list has been reloaded and scrolled to
        // the stored index.
        if (mAerServBanner != null && AppSettings.getInstance().isAerServEnabled()) {
            mAerServBanner.play();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events arrive only while the fragment is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        switch (event.eventType) {
            // Posted to the main thread because the reload and scroll touch the adapter and
            // RecyclerView.
            case PlaylistRefresh:
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyAdapterChanged();
                            scrollToCurrentTrack();
                        }
                    });
                }
                break;
            case UpdateMRectRefresh:
                // When this runs off the main thread, refreshPlaylistView is only posted, so the
                // updateBannerState below can act before the visibility changes; the posted run
                // then calls it again through setBannerVisible.
                refreshPlaylistView();
                updateBannerState();
                break;
            case FBConfigRefresh:
                // Reconfigures the ad view with the current remote config ids.
                loadAds();
                break;
            default:
                break;
        }
    }

    /**
     * getCurrentPosition is compared with 2 to decide whether the banner should run.
     */
    public interface OnFragmentInteractionListener {
        void onTrackSelected(Track t);

        int getCurrentPosition();
    }
}
