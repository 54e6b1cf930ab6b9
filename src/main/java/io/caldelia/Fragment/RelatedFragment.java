/*
 * Shows the track now playing and a paged list of tracks related to it, with native ads mixed into
 * the list. The related tracks live in the AppSettings singleton. loadRelatedTracks fills them
 * either from a per-track cache or from a SoundCloudClient query, which RelatedTracksCallback
 * caches and publishes. loadMore then appends further pages fetched from the last response's next
 * URL. Progress and refresh are driven by EventBus messages, which the fragment receives only
 * between onStart and onStop. The hosting activity must implement RelatedInteractionListener,
 * which supplies playback actions and the current position that gates loading, ads and refresh.
 */
package io.caldelia.Fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.crashlytics.android.Crashlytics;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.InMobiNativeAdRenderer;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.ViewBinder;

import com.raltator.LoadMoreCallbacks;
import com.raltator.ScrollListenerFactory;

import io.audiorave.R;
import io.caldelia.Adapter.TracksAdapter;
import io.caldelia.Model.Command;
import io.caldelia.Model.MessageEvent;
import io.caldelia.Model.MessageEventType;
import io.caldelia.Model.RelatedResponse;
import io.caldelia.Model.Track;
import io.caldelia.Model.TracksResponse;
import io.caldelia.Util.AppSettings;
import io.caldelia.Util.GoogleAnalyticsHelper;
import io.caldelia.Util.ApiClient.SoundCloudClient;
import io.caldelia.Util.ApiClient.SoundCloudWebClient;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link RelatedFragment.RelatedInteractionListener} interface
 * to handle interaction events.
 */
public class RelatedFragment extends Fragment implements TracksAdapter.OnTrackAddListener {
    @BindView(R.id.relatedListView)
    ListView mTracksListView;
    @BindView(R.id.progressBarContainer)
    LinearLayout mProgressBarContainer;
    @BindView(R.id.nowPlayingLabel)
    TextView mNowPlayingLabel;
    @BindView(R.id.trackImage)
    ImageView mTrackImage;
    @BindView(R.id.trackTitle)
    TextView mTrackTitle;
    @BindView(R.id.trackArtist)
    TextView mTrackArtist;
    @BindView(R.id.addButton)
    ImageView mAddButton;
    @BindView(R.id.shareButton)
    ImageView mShareButton;

    private TracksAdapter tracksAdapter;
    private MoPubAdAdapter adAdapter;
    /**
     * Set from the host in onAttach and replaced by NO_OP_LISTENER in onDetach, so callbacks that
     * arrive after detach reach empty methods rather than a detached activity.
     */
    private io.caldelia.Fragment.RelatedFragment.RelatedInteractionListener listener;

    /**
     * Drives paging for the scroll listener created in onCreateView. isLoading reports true while
     * a page request is pending. isEndReached always returns false, so whether paging can go on is
     * decided only inside loadMore.
     */
    LoadMoreCallbacks loadMoreListener = new LoadMoreCallbacks() {
        boolean loading;

        @Override
        public boolean isLoading() {
            return loading;
        }

        @Override
        public boolean isEndReached() {
            return false;
        }

        @Override
        public void loadMore() {
            // Paging works only from the last response stored in AppSettings. With no stored
            // response, or a next URL that is null or lacks "api-v2", nothing is requested and
            // loading stays false.
            final RelatedResponse lastRelatedResponse = AppSettings.getInstance().relatedResponse;
            if (lastRelatedResponse != null) {
                final String nextUrl = lastRelatedResponse.response.getNextUrl();
                if (nextUrl != null && nextUrl.contains("api-v2")) {
                    loading = true;
                    SoundCloudWebClient.getTracksByUrl(nextUrl, new Command<TracksResponse>() {
                        @Override
                        public void execute(TracksResponse data) {
                            handleResponse(data);
                        }

                        public void handleResponse(TracksResponse tracksResponse) {
                            if (tracksResponse != null && tracksResponse.collection != null) {
                                tracksResponse.filterOutBlockedSongs();
                                // The remote config value relatedQueryParams is parsed as JSON.
                                // When it is non-empty and its sortByPlayCount flag is true, this
                                // page alone is sorted by the natural order of its Track items
                                // before being added. A missing key throws JSONException, which is
                                // printed and leaves the page unsorted.
                                JSONObject relatedQueryParams = AppSettings.parseJsonObject(AppSettings.getInstance().remoteConfig.getString("relatedQueryParams"));
                                if (relatedQueryParams.length() > 0) {
                                    try {
                                        boolean sortByPlayCount = relatedQueryParams.getBoolean("sortByPlayCount");
                                        if (sortByPlayCount) {
                                            Collections.sort(tracksResponse.collection);
                                            Log.i("RELATED", "SORT BY PLAY COUNT");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The new page is appended to the related tracks before the previous
                                // pages are merged into it, so the list grows only by this page.
                                AppSettings.getInstance().relatedTracks.addAll(tracksResponse.collection);
                                // Stores the new page as the latest response, keeping the original
                                // track, so the next loadMore follows this page's next URL.
                                AppSettings.getInstance().relatedResponse = new RelatedResponse(lastRelatedResponse.track, tracksResponse);
                                // Prepends the earlier pages to this page's collection, so the
                                // cache entry for the track holds every page so far; for example,
                                // a first page of 20 tracks and this page of 10 leave a 30-track
                                // entry, which loadRelatedTracks restores in one piece.
                                tracksResponse.collection.addAll(0, lastRelatedResponse.response.collection);
                                AppSettings.getInstance().relatedResponseCache.put(lastRelatedResponse.track.getId(), tracksResponse);
                                tracksAdapter.notifyDataSetChanged();
                            }
                            // Reset even when the response or its collection is null, so a page
                            // that brought nothing does not keep isLoading true.
                            loading = false;
                        }
                    });
                }
            }

        }
    };
    /**
     * Plays the tapped row and refreshes the header and rows. Any exception is reported to
     * Crashlytics and printed rather than propagated.
     */
    AdapterView.OnItemClickListener trackClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // With a header added, ListView wraps its adapter, so getItem takes the raw list
                // position, header included, and maps it through adAdapter to the row's item.
                Track track = (Track) parent.getAdapter().getItem(position);
                // Source 2 is what loadRelatedTracks checks, so playing a track picked here does
                // not replace this list with that track's related tracks unless the list is empty.
                AppSettings.getInstance().setTrackSource(2);
                listener.onTrackSelected(track);
                tracksAdapter.notifyDataSetChanged();
                updateNowPlaying();
                GoogleAnalyticsHelper.sendLabeledEvent("Related", "Play Track", track.title);
                GoogleAnalyticsHelper.sendEvent("Play Track", "From Related");
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }

        }
    };
    /**
     * Installed in onDetach. Its getCurrentPosition returns 0, so the position-3 checks in
     * loadRelatedTracks, loadNativeAds and onEvent all skip while detached.
     */
    private static final RelatedFragment.RelatedInteractionListener NO_OP_LISTENER = new RelatedFragment.RelatedInteractionListener() {
        @Override
        public void onTrackSelected(Track track) {
        }

        @Override
        public void togglePlaylistTrack(Track track) {

        }

        @Override
        public int getCurrentPosition() {
            return 0;
        }

        @Override
        public void onShareRequested() {

        }

    };

    MoPubNativeAdLoadedListener nativeAdLoadedListener = new MoPubNativeAdLoadedListener() {
        @Override
        public void onAdLoaded(int position) {
            // Records the load time under "related_ads_last_loaded", but only when
            // shouldRefreshNativeAd allows it; loadNativeAds checks the same key before asking for
            // ads.
            if (AppSettings.getInstance().shouldRefreshNativeAd("related_ads_last_loaded")) {
                AppSettings.getInstance().markAdLoaded("related_ads_last_loaded");
            }
            // When the remote flag useMobFoxNative is on, the loaded ad is prepared against the
            // fragment's root view, and this is skipped if the view is gone.
            if (AppSettings.getInstance().remoteConfig.getBoolean("useMobFoxNative")) {
                NativeAd nativeAd;
                try {
                    // The position refers to adAdapter, so the item there is the ad rather than a
                    // track; any cast or prepare failure is logged and ignored.
                    nativeAd = (NativeAd) adAdapter.getItem(position);
                    if (nativeAd != null) {
                        if (getView() != null) {
                            nativeAd.prepare(getView());
                        }
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

        }

        @Override
        public void onAdRemoved(int position) {

        }
    };
    public RelatedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_related, container, false);
        ButterKnife.bind(this, rootView);
        mNowPlayingLabel.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.FuturaStdCondensedMedium)));
        mTrackTitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.FuturaStdCondensedLight)));
        mTrackArtist.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.FuturaStdCondensedLight)));
        // A TextView marquee scrolls only while the view is selected.
        mTrackTitle.setSelected(true);
        ViewGroup fillerLayout = (ViewGroup) inflater.inflate(R.layout.player_header_filler_view, mTracksListView, false);
        TextView relatedTracksLabel = (TextView) fillerLayout.findViewById(R.id.related_tracks_label);
        relatedTracksLabel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.FuturaStdCondensedMedium)));
        // The header and footer are added before setupAdRenderers sets the adapter. Both are
        // passed as not selectable, so taps on them do not reach trackClickListener.
        mTracksListView.addHeaderView(fillerLayout, null, false);

        ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.footer_filler_view, mTracksListView, false);
        mTracksListView.addFooterView(footer, null, false);

        // The adapter shares the AppSettings related tracks, so pages appended by loadMore appear
        // once notifyDataSetChanged runs.
        tracksAdapter = new TracksAdapter(getActivity(), AppSettings.getInstance().relatedTracks,this);
        tracksAdapter.setOnTrackAddListener(this);
        setupAdRenderers();
        mTracksListView.setOnItemClickListener(trackClickListener);

        // Attaches loadMoreListener to the list's scrolling with a threshold of 4; the listener's
        // own checks decide whether a page is actually fetched.
        ScrollListenerFactory.create(mTracksListView, loadMoreListener).start().setThreshold(4);
        updateNowPlaying();
        return rootView;
    }

    /**
     * Wraps tracksAdapter in a MoPub adapter using server-side positioning and sets it on the
     * list; also rerun on FBConfigRefresh, which destroys the previous adAdapter first.
     */
    private void setupAdRenderers() {
        // Releases any previous ad adapter before a new one takes its place on the list.
        destroyAdAdapter();
        ViewBinder viewBinder = AppSettings.getInstance().getNativeAdViewBinder();
        InMobiNativeAdRenderer inMobiNativeAdRenderer = new InMobiNativeAdRenderer(viewBinder);
        MoPubAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(viewBinder);
        MoPubStaticNativeAdRenderer staticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(viewBinder);
        // Server positioning takes the ad slots from the ad server for the ad unit later passed to
        // loadAds.
        MoPubNativeAdPositioning.MoPubServerPositioning adPositioning = MoPubNativeAdPositioning.serverPositioning();
        adAdapter = new MoPubAdAdapter(getActivity(), tracksAdapter, adPositioning);
        adAdapter.registerAdRenderer(googlePlayServicesAdRenderer);
        adAdapter.registerAdRenderer(inMobiNativeAdRenderer);
        adAdapter.registerAdRenderer(facebookAdRenderer);
        adAdapter.registerAdRenderer(staticNativeAdRenderer);
        adAdapter.setAdLoadedListener(nativeAdLoadedListener);
        // From here the list shows adAdapter, so list positions map through it, and track rows
        // come from tracksAdapter with ads inserted between them.
        mTracksListView.setAdapter(adAdapter);
    }

    @Override
    public void onTrackAdded(Track track) {
        listener.togglePlaylistTrack(track);
    }

    /**
     * Requests ads only when all of these hold: an ad adapter exists, the track list is non-empty,
     * the interval stored under "related_ads_last_loaded" allows a refresh, and the listener
     * reports position 3. The ad unit id is read from the remote config key mopubNativeIdIcon.
     */
    private void loadNativeAds() {
        if (adAdapter != null) {
            if (tracksAdapter.getCount() > 0) {
                if (AppSettings.getInstance().shouldRefreshNativeAd("related_ads_last_loaded")) {
                    if(listener.getCurrentPosition() == 3){
                        String mopubNativeId = AppSettings.getInstance().remoteConfig.getString("mopubNativeIdIcon");
                        adAdapter.loadAds(mopubNativeId, AppSettings.getInstance().getAdRequestParameters());
                        Log.i("RELATED FRAGMENT","LOAD NATIVE ADS");
                    }

                }
            }
        }
    }

    /**
     * Runs only when the current track has a station URN and the listener reports position 3. It
     * also needs either a track source other than 2 or an empty list. RelatedQueryStarted is
     * posted first to show the progress bar. A cached response for the track id is restored at
     * once and followed by RelatedQueryDone; otherwise SoundCloudClient runs the query and
     * RelatedTracksCallback finishes.
     */
    private void loadRelatedTracks() {
        if (AppSettings.getInstance().currentTrack != null && AppSettings.getInstance().currentTrack.getStationUrn() != null
                && listener.getCurrentPosition() == 3
                && (AppSettings.getInstance().getTrackSource() != 2 || (tracksAdapter != null && tracksAdapter.isEmpty()))){
            EventBus.getDefault().post(new MessageEvent(MessageEventType.RelatedQueryStarted));
            TracksResponse cachedResponse = AppSettings.getInstance().relatedResponseCache.get(AppSettings.getInstance().currentTrack.getId());
            if (cachedResponse != null) {
                // Restoring also resets relatedResponse, so loadMore continues from the cached
                // response's next URL. Because loadMore merges earlier pages into the cache entry,
                // the restored list includes every page loaded before.
                AppSettings.getInstance().relatedResponse = new RelatedResponse(AppSettings.getInstance().currentTrack,cachedResponse);
                AppSettings.getInstance().setRelatedTracks(cachedResponse.collection);
                mTracksListView.smoothScrollToPosition(0);
                EventBus.getDefault().post(new MessageEvent(MessageEventType.RelatedQueryDone));
            } else {
                // The callback captures the track at request time, so the result is cached and
                // stored under that track even if currentTrack changes before the response
                // arrives.
                SoundCloudClient.getRelatedTracks(AppSettings.getInstance().currentTrack, null, null, null, new RelatedFragment.RelatedTracksCallback(AppSettings.getInstance().currentTrack));
            }
        }
    }

    /**
     * Fills the now-playing header from currentTrack. With no current track, only the add and
     * share buttons are hidden, and the earlier artwork and text stay in place.
     */
    private void updateNowPlaying() {
        if (AppSettings.getInstance().currentTrack != null) {
            if (getActivity() != null) {
                try {
                    // Non-premium users get the artwork with a placeholder and cross-fade. Premium
                    // users get it blurred, and below they see the generic title and artist
                    // strings instead of the track's own.
                    if (!AppSettings.getInstance().isPremiumUser()) {
                        Glide.with(getActivity()).load(AppSettings.getInstance().currentTrack.getArtworkUrlSmall()).placeholder(R.drawable.placeholder_icon).crossFade().into(mTrackImage);
                    } else {
                        Glide.with(getActivity()).load(AppSettings.getInstance().currentTrack.getArtworkUrlSmall()).bitmapTransform(new Transformation[]{new glide.transformations.BlurTransformation(getActivity())}).into(mTrackImage);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                if (!AppSettings.getInstance().isPremiumUser()) {
                    mTrackTitle.setText(AppSettings.getInstance().currentTrack.title);
                    mTrackArtist.setText(AppSettings.getInstance().currentTrack.getArtist());
                } else {
                    mTrackTitle.setText(getString(R.string.ss_track_title));
                    mTrackArtist.setText(getString(R.string.ss_track_artist));
                }
                mAddButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.playlistAddColor));
                mShareButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.playlistAddColor));
                mAddButton.setVisibility(View.VISIBLE);
                mShareButton.setVisibility(View.VISIBLE);
                // Shows the done icon when the track id is in playlistTrackIds and the add icon
                // otherwise; onClick toggles that same membership.
                if (AppSettings.getInstance().playlistTrackIds.contains(AppSettings.getInstance().currentTrack.getId())) {
                    mAddButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_done));
                } else {
                    mAddButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.add_button));
                }
            }
        } else {
            mAddButton.setVisibility(View.GONE);
            mShareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reached through the click listeners set in RelatedFragment_ViewBinding. The add button
     * toggles the current track in the playlist, then refreshes the header and the rows so that
     * both icons agree. The share button hands off to the listener.
     */
    @OnClick({R.id.addButton, R.id.shareButton})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addButton:
                if (AppSettings.getInstance().currentTrack != null) {
                    switch (view.getId()) {
                        case R.id.addButton:
                            if (AppSettings.getInstance().playlistTrackIds.contains(AppSettings.getInstance().currentTrack.getId())) {
                                AppSettings.getInstance().removeTrackFromPlaylist(AppSettings.getInstance().currentTrack);
                                GoogleAnalyticsHelper.sendEvent("Related", "Remove Current Track From Playlist");
                            } else {
                                AppSettings.getInstance().addTrackToPlaylist(AppSettings.getInstance().currentTrack);
                                GoogleAnalyticsHelper.sendEvent("Related", "Add Current Track To Playlist");
                            }
                            updateNowPlaying();
                            tracksAdapter.notifyDataSetChanged();
                            break;
                    }
                }
                break;
            case R.id.shareButton:
                listener.onShareRequested();
                GoogleAnalyticsHelper.sendEvent("Related", "Share Options Tapped");
                break;
        }

    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        switch (event.eventType) {
            case RelatedQueryStarted:
                mProgressBarContainer.setVisibility(View.VISIBLE);
                mTracksListView.setVisibility(View.GONE);
                break;
            // Reveals the list and redraws it, then may request ads; loadNativeAds needs a
            // non-empty adapter, which is why this comes after the tracks are set.
            case RelatedQueryDone:
                mProgressBarContainer.setVisibility(View.GONE);
                mTracksListView.setVisibility(View.VISIBLE);
                tracksAdapter.notifyDataSetChanged();
                loadNativeAds();
                break;
            // Refreshes only while the fragment is attached, visible and at position 3. The work
            // touches views, so it is posted to the UI thread.
            case RelatedTracksUpdate:
                if (getActivity() != null) {
                    if (isVisible()) {
                        if (listener.getCurrentPosition() == 3) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateNowPlaying();
                                    loadRelatedTracks();
                                }
                            });
                        }

                    }
                }
                break;
            // Rebuilds the ad adapter; setupAdRenderers destroys the old one and sets the new one
            // on the list.
            case FBConfigRefresh:
                setupAdRenderers();
                break;
        }

    }

    private void destroyAdAdapter() {
        if (adAdapter != null) {
            adAdapter.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        // The ad adapter is destroyed together with the view it was set on.
        destroyAdAdapter();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The related tracks are reloaded before the header is refreshed, so a track that changed
        // while paused gets its list and its header.
        loadRelatedTracks();
        updateNowPlaying();
        if(tracksAdapter != null){
            tracksAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so onEvent runs only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement RelatedInteractionListener makes attach fail with a
        // RuntimeException.
        if (context instanceof RelatedFragment.RelatedInteractionListener) {
            listener = (io.caldelia.Fragment.RelatedFragment.RelatedInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = NO_OP_LISTENER;
    }

    /**
     * Handles the first related query for a track: it caches the filtered result, makes it the
     * related tracks and signals RelatedQueryDone.
     */
    public class RelatedTracksCallback implements Command<TracksResponse> {

        /**
         * The track the query was made for. It is used as the cache key and in relatedResponse,
         * rather than whatever track is current when the response arrives.
         */
        Track track;

        public RelatedTracksCallback(Track track) {
            this.track = track;
        }

        @Override
        public void execute(TracksResponse data) {
            onTracksLoaded(data);
        }

        public void onTracksLoaded(TracksResponse tracksResponse) {
            if (tracksResponse != null && tracksResponse.collection != null) {
                // Blocked songs are filtered before the response is cached and published, so both
                // the cache entry and the shown list come from the filtered collection.
                tracksResponse.filterOutBlockedSongs();
                AppSettings.getInstance().relatedResponse = new RelatedResponse(this.track, tracksResponse);
                AppSettings.getInstance().relatedResponseCache.put(this.track.getId(), tracksResponse);
                AppSettings.getInstance().setRelatedTracks(tracksResponse.collection);
            }
            // Done is posted and the list scrolls to the top even on a null response, so a query
            // that brings no tracks still hides the progress bar and resets the list position.
            EventBus.getDefault().post(new MessageEvent(MessageEventType.RelatedQueryDone));
            mTracksListView.smoothScrollToPosition(0);
        }
    }

    /**
     * This fragment loads tracks, requests ads and handles refresh events only when
     * getCurrentPosition returns 3.
     */
    public interface RelatedInteractionListener {
        void onTrackSelected(Track track);

        void togglePlaylistTrack(Track track);

        int getCurrentPosition();

        void onShareRequested();
    }
}
