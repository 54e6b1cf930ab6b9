/*
 * Shows the tracks of one genre, chosen by its index in AppSettings' genres list, in a ListView
 * whose adapter mixes native ad rows in among track rows. Track rows come from the shared
 * AppSettings trackList, which loadTracks refills from a per-genre response cache or a network
 * request. loadMoreListener then adds pages by following the cached response's next URL and
 * storing the merged result back in the cache. Row clicks, playlist toggles and touches go to the
 * host through OnGenreResultsListener, required in onAttach and replaced by a no-op in onDetach.
 * Ads are loaded after the adapters are built and destroyed in onDestroyView, and a
 * GenreTracksRefresh event refreshes the ad adapter on the UI thread.
 */
package io.caldelia.Fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import io.caldelia.Model.Genre;
import io.caldelia.Model.MessageEvent;
import io.caldelia.Model.Track;
import io.caldelia.Model.TracksResponse;
import io.caldelia.Util.ApiClient;
import io.caldelia.Util.AppSettings;
import io.caldelia.Util.GoogleAnalyticsHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GenreResultsFragment extends Fragment implements TracksAdapter.OnTrackAddListener{
    /**
     * Index into AppSettings' genres list, read from the arguments in onCreate; genre is the entry
     * at that index. Without arguments they stay 0 and null.
     */
    private int genreIndex;
    private Genre genre;
    private OnGenreResultsListener listener;
    private static OnGenreResultsListener emptyListener = new OnGenreResultsListener() {
        @Override
        public void onTrackSelected(Track track) {
            return;
        }

        @Override
        public void togglePlaylistTrack(Track track) {
            return;
        }

        @Override
        public void setBarVisibility(int visibility) {
            return;
        }
    };

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.tracksListView) ListView mListView;
    @BindView(R.id.toolbar_title) TextView mToolbarTitle;

    private TracksAdapter tracksAdapter;

    /**
     * Wraps tracksAdapter and is the adapter the list actually uses, so list positions count ad
     * rows as well as tracks.
     */
    private MoPubAdAdapter adAdapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     **/
    public static GenreResultsFragment newInstance(int index) {
        // The index is kept in the arguments under browser_category_index, which onCreate reads
        // back.
        GenreResultsFragment fragment = new GenreResultsFragment();
        Bundle args = new Bundle();
        args.putInt("browser_category_index", index);
        fragment.setArguments(args);
        return fragment;
    }

    public GenreResultsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            genreIndex = getArguments().getInt("browser_category_index");
            // The genre object is looked up once here and then used by loadTracks and loadMore for
            // its cacheKey.
            genre = AppSettings.getInstance().genres.get(genreIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_genre_results, container, false);
        ButterKnife.bind(this, rootView);

        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(null);
        mToolbarTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.BebasNeueBold)));
        mToolbarTitle.setText(AppSettings.getInstance().genres.get(genreIndex).genreTitle);

        ViewGroup footerView = (ViewGroup)inflater.inflate(R.layout.footer_filler_view, mListView, false);
        mListView.addFooterView(footerView, null, false);

        // One ViewBinder from AppSettings is shared by all four renderers; MoPubServerPositioning
        // takes the ad positions from the ad server instead of fixed indexes.
        ViewBinder viewBinder = AppSettings.getInstance().getNativeAdViewBinder();
        InMobiNativeAdRenderer inmobiAdRenderer = new InMobiNativeAdRenderer(viewBinder);
        MoPubAdRenderer googleRenderer = new GooglePlayServicesAdRenderer(viewBinder);
        MoPubAdRenderer basicRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        MoPubAdRenderer fbRenderer = new FacebookAdRenderer(viewBinder);

        MoPubNativeAdPositioning.MoPubServerPositioning adPositioning = new MoPubNativeAdPositioning.MoPubServerPositioning();

        // The tracks adapter reads the shared trackList, and the fragment is registered as its
        // track-add listener.
        tracksAdapter = new TracksAdapter(getActivity(), AppSettings.getInstance().trackList, this);
        tracksAdapter.setOnTrackAddListener(this);
        // Renderers are registered on the wrapping adapter before the list receives it and before
        // loadAds runs.
        adAdapter = new MoPubAdAdapter(getActivity(), tracksAdapter, adPositioning);
        adAdapter.registerAdRenderer(googleRenderer);
        adAdapter.registerAdRenderer(inmobiAdRenderer);
        adAdapter.registerAdRenderer(fbRenderer);
        adAdapter.registerAdRenderer(basicRenderer);
        adAdapter.setAdLoadedListener(adLoadedListener);

        mListView.setAdapter(adAdapter);
        mListView.setOnItemClickListener(trackClickListener);
        mListView.setOnTouchListener(listTouchListener);
        ScrollListenerFactory.create(mListView, loadMoreListener)
                .start()
                .setThreshold(4);

        // Ads are requested before tracks; loadTracks may fill the list at once from the cache.
        loadAds();
        loadTracks();
        return rootView;
    }

    private void loadAds() {
        // No request is made when the adapter is missing or AppSettings says native ads are
        // hidden; the ad unit id comes from remote config.
        if(adAdapter == null || AppSettings.getInstance().shouldHideNativeAds()) return;
        adAdapter.loadAds(AppSettings.getInstance().remoteConfig.getString("mopubNativeIdIcon"),
                AppSettings.getInstance().getAdRequestParameters());
    }

    private void destroyAds(){
        if(adAdapter != null){
            // Runs from onDestroyView, before the superclass call.
            adAdapter.destroy();
        }
    }

    View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touching the list shows the bar; returning false leaves the touch to the list for
            // scrolling and clicks.
            listener.setBarVisibility(View.VISIBLE);
            return false;
        }
    };

    AdapterView.OnItemClickListener trackClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            try {
                // Positions come from the ad adapter, so an ad row gives an item that is not a
                // Track; the cast then throws ClassCastException, which is logged and the click
                // ignored.
                Track track = (Track) adapterView.getAdapter().getItem(position);
                // The track source is set to 0 before the host is told of the selection, and the
                // ad adapter is refreshed afterwards.
                AppSettings.getInstance().setTrackSource(0);
                listener.onTrackSelected(track);
                adAdapter.notifyDataSetChanged();
                GoogleAnalyticsHelper.sendLabeledEvent("Genre Results", String.format("%s Track Played", AppSettings.getInstance().genres.get(genreIndex).genreTitle ), track.title);
                GoogleAnalyticsHelper.sendEvent("Play Track", "From Genre");
            } catch(ClassCastException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onTrackAdded(Track track){
        // Adding from a row is forwarded to the host as a playlist toggle.
        listener.togglePlaylistTrack(track);
    }

    @Override
    public void onDestroyView() {
        destroyAds();
        super.onDestroyView();
    }

    private void loadTracks() {
        // The shared list is emptied first, so another genre's tracks never show here, even while
        // a request is pending.
        AppSettings.getInstance().trackList.clear();
        // A cached response for this genre's cacheKey is reused without a request; it holds every
        // page loaded so far, since loadMore caches merged responses.
        if(AppSettings.getInstance().tracksResponseCache.containsKey(genre.cacheKey)){
            AppSettings.getInstance().trackList.addAll(AppSettings.getInstance().tracksResponseCache.get(genre.cacheKey).collection);
            tracksAdapter.notifyDataSetChanged();
        }else{
            ApiClient.SoundCloudClient.getGenreTracks(genre, null, null, new Command<TracksResponse>() {
                @Override
                public void execute(TracksResponse tracksResponse) {
                    setTracks(tracksResponse);
                }
                public void setTracks(TracksResponse tracksResponse) {
                    // filterOutBlockedSongs runs before the response is shown or cached.
                    tracksResponse.filterOutBlockedSongs();
                    // The shared list is filled only while this screen is added: a late answer for
                    // a genre already left is only cached.
                    if (isAdded()) {
                        AppSettings.getInstance().trackList.clear();
                        AppSettings.getInstance().trackList.addAll(tracksResponse.collection);
                    }
                    // The response is cached even if the screen is gone, so coming back to this
                    // genre skips the request.
                    AppSettings.getInstance().tracksResponseCache.put(genre.cacheKey, tracksResponse);
                    tracksAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void refreshAds(){
        if(adAdapter != null)
            adAdapter.notifyDataSetChanged();
    }

    MoPubNativeAdLoadedListener adLoadedListener = new MoPubNativeAdLoadedListener() {
        @Override
        public void onAdLoaded(int position) {
            // Only when the remote flag is on is the newly loaded ad prepared with the fragment's
            // root view; the item at that position is cast to NativeAd, and any exception is
            // logged.
            if(AppSettings.getInstance().remoteConfig.getBoolean("useMobFoxNative")) {
                try {
                    NativeAd ad = (NativeAd) adAdapter.getItem(position);
                    if (ad != null && getView() != null)
                        ad.prepare(getView());
                }catch (Exception e){
                    Crashlytics.logException(e);
                }
            }
        }
        @Override
        public void onAdRemoved(int position) { }
    };

    LoadMoreCallbacks loadMoreListener = new LoadMoreCallbacks() {
        // True from sending a page request until its answer arrives or an error occurs; isLoading
        // reports it.
        boolean loading;

        @Override
        public void loadMore() {
            try {
                final Genre genre = GenreResultsFragment.this.genre;
                // Paging continues from this genre's cached response; if nothing is cached yet,
                // the exception is caught below and loading stays false.
                final TracksResponse cachedResponse = AppSettings.getInstance().tracksResponseCache.get(genre.cacheKey);

                String nextUrl = cachedResponse.getNextUrl();
                // A null next URL sends nothing and leaves loading unchanged.
                if (nextUrl != null) {
                    loading = true;
                    ApiClient.SoundCloudClient.getTracksByUrl(nextUrl, new Command<TracksResponse>() {
                        @Override
                        public void execute(TracksResponse tracksResponse) {
                            appendTracks(tracksResponse);
                        }

                        public void appendTracks(TracksResponse tracksResponse) {
                            // An answer without a collection changes nothing but still clears
                            // loading.
                            if (tracksResponse.collection != null) {
                                tracksResponse.filterOutBlockedSongs();
                                if (isAdded()) {
                                    // Only the new page goes into the shared list, after the
                                    // tracks already shown.
                                    AppSettings.getInstance().trackList.addAll(tracksResponse.collection);
                                }
                                // Earlier tracks are put in front of the new page, and that merged
                                // response, the new page's own object, replaces the cached one;
                                // e.g. 20 cached plus 20 new tracks cache 40, and the next call
                                // follows the second page's next URL.
                                tracksResponse.collection.addAll(0, cachedResponse.collection);
                                AppSettings.getInstance().tracksResponseCache.put(genre.cacheKey, tracksResponse);
                                tracksAdapter.notifyDataSetChanged();
                            }
                            loading = false;
                        }
                    });
                }
            }catch (Exception e){
                e.printStackTrace();
                loading = false;
                Crashlytics.logException(e);
            }
        }

        @Override
        public boolean isLoading() {
            return loading;
        }

        @Override
        public boolean isEndReached() {
            // Always false; paging ends only because loadMore does nothing once the next URL is
            // null.
            return false;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement OnGenreResultsListener fails at attach time with a
        // RuntimeException.
        if(context instanceof OnGenreResultsListener){
            this.listener = (OnGenreResultsListener) context;
        }else{
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, callbacks go to the no-op listener, so late touches, clicks or track
        // adds reach no host.
        listener = emptyListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        switch (event.eventType){
            case GenreTracksRefresh:
                // The refresh is posted to the UI thread because EventBus may deliver on the
                // posting thread; with no activity attached it is dropped.
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            refreshAds();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Callbacks the host provides for playing a track, toggling it in a playlist and setting a
     * bar's visibility.
     */
    public interface OnGenreResultsListener {
        public void onTrackSelected(Track track);
        public void togglePlaylistTrack(Track track);
        public void setBarVisibility(int visibility);
    }
}
