/*
 * Runs a track search screen: text typed into the box, when at least three characters long,
 * schedules a debounced search, and the results replace the shared AppSettings.searchTrackList
 * shown by TracksAdapter. TracksAdapter is wrapped by a MoPubAdAdapter that inserts native ads,
 * and further pages are appended through infiniteScrollListener as long as the last response gave
 * a next URL. A single banner, MoPub or AerServ depending on AppSettings.isAerServEnabled, is
 * shown only while the list is empty and the host reports position 1. The host activity supplies
 * the listener in onAttach, and EventBus events are received only between onStart and onStop.
 */
package io.caldelia.Fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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

import io.audiorave.R;
import io.caldelia.Adapter.TracksAdapter;
import io.caldelia.Model.Command;
import io.caldelia.Model.MessageEvent;
import io.caldelia.Model.Track;
import io.caldelia.Model.TracksResponse;
import io.caldelia.Util.ApiClient;
import io.caldelia.Util.AppSettings;
import io.caldelia.Util.FirebaseAnalyticsTracker;
import io.caldelia.Util.GoogleAnalyticsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchFragment extends Fragment implements
        TracksAdapter.OnTrackAddListener {
    /**
     * One scheduler thread is shared by every instance of this fragment: it times the debounced
     * searches of all instances, which then run on the UI thread.
     */
    private static final ScheduledExecutorService searchExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Reads AppSettings.searchTrackList directly, so every change to that list must be followed by
     * notifyDataSetChanged for the screen to show it.
     */
    private TracksAdapter tracksAdapter;
    @BindView(R.id.searchEditText)
    EditText mSearchEditText;
    @BindView(R.id.tracksListView)
    ListView mTracksListView;
    @BindView(R.id.clearSearchButton)
    ImageView mClearSearchButton;
    @BindView(R.id.mopubView)
    MoPubView mMoPubView;
    @BindView(R.id.aerServBanner)
    AerServBanner mAerServBanner;
    private OnFragmentInteractionListener listener;
    /**
     * Futures of scheduled debounced searches; each new qualifying keystroke cancels the ones
     * before it, so a timer that has not yet fired is dropped while typing continues.
     */
    private List<ScheduledFuture<?>> pendingSearches = new ArrayList<>();
    /**
     * URL of the next result page from the latest response; while it is null, loadMore requests
     * nothing.
     */
    private String nextUrl;
    /**
     * Written by whichever banner listener is active; refreshAdState reloads the banner whenever
     * it is false, even if the refresh interval has not passed.
     */
    private boolean adLoaded;

    /**
     * AD_LOADED stores the load time under the mrect key that refreshAdState checks, and AD_FAILED
     * clears adLoaded so the next refresh retries; other events change nothing.
     */
    AerServEventListener aerServListener = new AerServEventListener() {
        @Override
        public void onAerServEvent(final AerServEvent event, List<Object> objects) {
            switch (event) {
                case AD_LOADED: {
                    AppSettings.getInstance().markAdLoaded("mrect_ad_last_loaded");
                    adLoaded = true;
                    break;
                }
                case AD_FAILED: {
                    adLoaded = false;
                    break;
                }
            }
        }
    };

    /**
     * Same bookkeeping as the AerServ listener, so refreshAdState works alike for either banner
     * network.
     */
    MoPubView.BannerAdListener bannerAdListener = new MoPubView.BannerAdListener(){
        @Override
        public void onBannerLoaded(MoPubView banner) {
            AppSettings.getInstance().markAdLoaded("mrect_ad_last_loaded");
            adLoaded = true;
        }

        @Override
        public void onBannerFailed(final MoPubView banner, final MoPubErrorCode errorCode) {
            adLoaded = false;
        }

        @Override
        public void onBannerClicked(MoPubView banner) {

        }

        @Override
        public void onBannerExpanded(MoPubView banner) {

        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {

        }
    };

    private MoPubAdAdapter adAdapter;

    MoPubNativeAdLoadedListener nativeAdLoadedListener = new MoPubNativeAdLoadedListener() {
        @Override
        public void onAdLoaded(final int position) {
            // The stored time for this key is updated only when shouldRefreshNativeAd reports that
            // a refresh is due, not on every ad placed in the list.
            if (AppSettings.getInstance().shouldRefreshNativeAd("search_ads_last_loaded")) {
                AppSettings.getInstance().markAdLoaded("search_ads_last_loaded");
            }

            // With this remote flag on, the ad item at the given position is prepared against the
            // fragment's root view; any failure, such as an item that is not a NativeAd, is logged
            // to Crashlytics instead of being thrown.
            if (AppSettings.getInstance().remoteConfig.getBoolean("useMobFoxNative")) {
                try {
                    NativeAd nativeAd = (NativeAd) adAdapter.getItem(position);
                    if (nativeAd != null && getView() != null) {
                        nativeAd.prepare(getView());
                    }
                } catch (Exception exc) {
                    Crashlytics.logException(exc);
                }
            }
        }

        @Override
        public void onAdRemoved(final int position) {

        }
    };

    /**
     * isLoading stays true until the page callback runs, and isLoading() reports it, so no second page
     * request starts while one is in flight.
     */
    com.raltator.LoadMoreCallbacks infiniteScrollListener = new com.raltator.LoadMoreCallbacks() {
        boolean isLoading = false;

        @Override
        public void loadMore() {
            // A null next URL means no further page: nothing is requested and isLoading stays
            // false.
            if (SearchFragment.this.nextUrl != null) {
                isLoading = true;
                ApiClient.SoundCloudClient.getTracksByUrl(nextUrl, new Command<TracksResponse>() {
                    @Override
                    public void execute(TracksResponse res) {
                        // A response without a collection leaves nextUrl and the list unchanged,
                        // but still clears isLoading so a later scroll can retry.
                        if (res.collection != null) {
                            res.filterOutBlockedSongs();
                            SearchFragment.this.nextUrl = res.getNextUrl();
                            AppSettings.getInstance().searchTrackList.addAll(res.collection);
                            SearchFragment.this.tracksAdapter.notifyDataSetChanged();
                        }

                        isLoading = false;
                    }
                });
            }
        }

        @Override
        public boolean isLoading() {
            return isLoading;
        }

        // Always false, so the end of results is signalled only by loadMore finding no next URL.
        @Override
        public boolean isEndReached() {
            return false;
        }
    };

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returns false so the list still receives the touch for scrolling and clicks.
            hideKeyboard();
            return false;
        }
    };

    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Only the key-down half of Enter triggers a search, so one press runs it once;
            // returning false leaves the event unconsumed.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                performSearch();
                GoogleAnalyticsHelper.sendLabeledEvent("Search", "Perform Search", "Enter Key Pressed");
                FirebaseAnalyticsTracker.getInstance().logSearch(
                        mSearchEditText.getText().toString(),
                        "enter_key_pressed");
            }

            return false;
        }
    };

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The bar is hidden while the box has focus and shown again when it loses focus.
            notifyVisibilityChanged(hasFocus ? View.GONE : View.VISIBLE);
        }
    };

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            boolean handled = false;
            // Only the keyboard's search action is consumed; returning false for other actions
            // keeps their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                GoogleAnalyticsHelper.sendLabeledEvent("Search", "Perform Search", "Enter Key Pressed");
                FirebaseAnalyticsTracker.getInstance().logSearch(
                        mSearchEditText.getText().toString(),
                        "enter_key_pressed");
                handled = true;
            }

            return handled;
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            // Any edit, including clearing the box, hides the bar before the text changes.
            notifyVisibilityChanged(View.GONE);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            // Shorter text, including an empty box, schedules nothing and only refreshes the clear
            // button and banner; for example "ab" starts no search, while "abc" does.
            if (editable.toString().length() >= 3) {
                cancelPendingSearches();

                Runnable searchTask = new Runnable() {
                    @Override
                    public void run() {
                        // The timer fires on the scheduler thread; the search is posted to the UI
                        // thread, and reads the box text at run time rather than the text that was
                        // typed when the timer was set.
                        mSearchEditText.post(new Runnable() {
                            @Override
                            public void run() {
                                performSearch();
                                GoogleAnalyticsHelper.sendLabeledEvent("Search", "Perform Search", "Auto Search");
                                FirebaseAnalyticsTracker.getInstance().logSearch(
                                        mSearchEditText.getText().toString(),
                                        "auto_search");
                            }
                        });
                    }
                };

                // Debounce of 600 ms: typing "abc" and then "abcd" 100 ms later cancels the first
                // timer, so a single search for "abcd" runs about 700 ms after the first
                // keystroke.
                pendingSearches.add(searchExecutor.schedule(searchTask, 600, TimeUnit.MILLISECONDS));
            }

            refreshSearchState();

            // The current text is also saved in AppSettings on every change, whatever its length.
            AppSettings.getInstance().searchText = editable.toString();
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapterView, View view, int position, long id) {
            try {
                // The ad adapter sits between the list and the tracks, so a position can hold a
                // non-Track item; the ClassCastException is logged and the click ignored.
                Track selectedTrack = (Track) adapterView.getAdapter().getItem(position);
                if (selectedTrack != null) {
                    AppSettings.getInstance().setTrackSource(0);
                    listener.onTrackSelected(selectedTrack);
                    adAdapter.notifyDataSetChanged();
                    GoogleAnalyticsHelper.sendLabeledEvent("Search", "Play Track", selectedTrack.title);
                    GoogleAnalyticsHelper.sendEvent("Play Track", "From Search");
                }
            } catch (ClassCastException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }

        }
    };

    /**
     * Installed on detach so that callbacks arriving later do not reach a null listener; its
     * getCurrentPosition returns 0, so refreshAdState treats the banner as off screen and disables
     * or pauses it.
     */
    private static SearchFragment.OnFragmentInteractionListener noOpListener = new SearchFragment.OnFragmentInteractionListener() {
        @Override
        public void setBarVisibility(int visibility) {
        }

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

    };

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        // Must run before any view field is used; it fills the fields through
        // SearchFragment_ViewBinding.
        ButterKnife.bind(this, rootView);

        // set custom font
        mSearchEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                getString(R.string.FuturaStdCondensedMedium)));

        // add text changed listener
        mSearchEditText.addTextChangedListener(textWatcher);

        // add key listener to search box
        mSearchEditText.setOnKeyListener(keyListener);

        // add editor listener to edit text box
        mSearchEditText.setOnEditorActionListener(editorActionListener);
        // set focus change listener
        mSearchEditText.setOnFocusChangeListener(focusListener);

        // set proper colors for search clear button
        mClearSearchButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.clearSearchButton));

        // add the footer view
        ViewGroup footerView = (ViewGroup) inflater.inflate(R.layout.footer_filler_view, mTracksListView, false);
        // Passing false makes the footer unselectable, so clicks on it never reach
        // itemClickListener.
        mTracksListView.addFooterView(footerView, null, false);

        // setup the tracks adapter
        tracksAdapter = new TracksAdapter(getActivity(),
                AppSettings.getInstance().searchTrackList, this);
        // The constructor takes the fragment only to name the analytics source; the add listener
        // is set here.
        tracksAdapter.setOnTrackAddListener(this);

        // Must follow creation of tracksAdapter, because the ad adapter wraps it and becomes the
        // list's adapter.
        initAdRenderers();

        // dismiss keyboard when touching listview
        mTracksListView.setOnTouchListener(touchListener);

        mTracksListView.setOnItemClickListener(itemClickListener);

        com.raltator.ScrollListenerFactory.create(mTracksListView, infiniteScrollListener)
                .start()
                .setThreshold(4);

        // Order matters: native ads load only if the shared list already holds tracks, and
        // refreshSearchState then chooses banner visibility, which itself calls refreshAdState.
        loadNativeAds();
        loadBannerAd();
        refreshSearchState();
        refreshAdState();

        return rootView;
    }

    private void initAdRenderers() {
        // A config refresh runs this again: the previous ad adapter is destroyed first.
        destroyAdAdapter();
        // setup the ad loader
        ViewBinder viewBinder = AppSettings.getInstance().getNativeAdViewBinder();

        InMobiNativeAdRenderer inmobiAdRenderer = new InMobiNativeAdRenderer(viewBinder);
        MoPubAdRenderer googleAdRenderer = new GooglePlayServicesAdRenderer(viewBinder);
        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(viewBinder);

        // Where native ads are inserted in the list is decided by the MoPub server, not by this
        // code.
        final MoPubNativeAdPositioning.MoPubServerPositioning adPositioning =
                MoPubNativeAdPositioning.serverPositioning();

        // setup ads adapter
        adAdapter = new MoPubAdAdapter(getActivity(), tracksAdapter, adPositioning);
        adAdapter.registerAdRenderer(googleAdRenderer);
        adAdapter.registerAdRenderer(inmobiAdRenderer);
        adAdapter.registerAdRenderer(facebookAdRenderer);
        adAdapter.registerAdRenderer(adRenderer);
        adAdapter.setAdLoadedListener(nativeAdLoadedListener);
        mTracksListView.setAdapter(adAdapter);
    }

    /**
     * Only configures the banner; MoPub loading and AerServ showing happen later in
     * refreshAdState, once the banner is known to be visible.
     */
    private void loadBannerAd() {
        if (!AppSettings.getInstance().isAerServEnabled()) {
            mMoPubView.setAdUnitId(AppSettings.getInstance().remoteConfig.getString("mopub300x250BannerId"));
            mMoPubView.setBannerAdListener(bannerAdListener); // Add a listener for loading/failing banner ad

            // Add any desired keywords for ad targeting
            mMoPubView.setKeywords(String.format("m_package:%s,m_versionName:%s",
                    AppSettings.getInstance().packageName, "1.0.2"));
            Map<String, Object> localExtras = new HashMap<String, Object>();
            // Fixed 300 by 250 size passed to MoPub through local extras, matching the
            // medium-rectangle unit from remote config.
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
     * Sets visibility only on the banner of the active network, then calls refreshAdState so
     * loading follows the new visibility.
     */
    private void updateAdVisibility(boolean shouldShow) {
        int visibility = View.GONE;
        if (shouldShow) {
            visibility = View.VISIBLE;
        }

        if (!AppSettings.getInstance().isAerServEnabled()) {
            if (mMoPubView != null) {
                mMoPubView.setVisibility(visibility);
            }
        } else {
            if (mAerServBanner != null && AppSettings.getInstance().isAerServEnabled()) {
                mAerServBanner.setVisibility(visibility);
            }
        }

        refreshAdState();
    }

    /**
     * The banner is active only when it is visible and the host reports position 1. For example,
     * with an empty list, position 1 and adLoaded false, MoPub turns on autorefresh and loads; at
     * any other position it turns autorefresh off, or AerServ pauses.
     */
    private void refreshAdState() {
        if (!AppSettings.getInstance().isAerServEnabled()) {
            if (mMoPubView != null) {
                if (mMoPubView.getVisibility() == View.VISIBLE &&
                        listener.getCurrentPosition() == 1) {
                    mMoPubView.setAutorefreshEnabled(true);
                    if (AppSettings.getInstance().shouldRefreshMrecAd("mrect_ad_last_loaded")
                            || !adLoaded) {
                        mMoPubView.loadAd();
                    }
                } else {
                    mMoPubView.setAutorefreshEnabled(false);
                }
            }
        } else {
            if (mAerServBanner != null) {
                if (mAerServBanner.getVisibility() == View.VISIBLE &&
                        listener.getCurrentPosition() == 1) {
                    // only show the mrec view if display time has elapsed or no ad has
                    // loaded yet
                    if (AppSettings.getInstance().shouldRefreshMrecAd("mrect_ad_last_loaded") || !adLoaded) {
                        mAerServBanner.show();
                    }
                } else {
                    mAerServBanner.pause();
                }
            }
        }
    }

    // OnTrackAddListener Overidden Methods
    @Override
    public void onTrackAdded(Track track) {
        listener.togglePlaylistTrack(track);
    }

    /**
     * The banner appears only while there are no results: 20 tracks hide it and stop its refresh,
     * and an empty list shows it.
     */
    private void refreshSearchState() {
        // show or hide the clear search button based on search box value
        mClearSearchButton.setVisibility(mSearchEditText.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);

        // refresh adapter
        if (tracksAdapter != null) {
            tracksAdapter.notifyDataSetChanged();
            if (tracksAdapter.getCount() > 0) {
                updateAdVisibility(false);
            } else {
                updateAdVisibility(true);
            }
        }
    }

    private void loadNativeAds() {
        // Needs both the ad adapter and at least one track, and loads only when the refresh
        // interval for this key has passed.
        if (adAdapter != null && tracksAdapter.getCount() > 0) {
            if (AppSettings.getInstance().shouldRefreshNativeAd("search_ads_last_loaded")) {
                adAdapter.loadAds(AppSettings.getInstance().remoteConfig.getString("mopubNativeIdIcon"),
                        AppSettings.getInstance().getAdRequestParameters());
                Log.i("SEARCH FRAGMENT", "LOAD NATIVE ADS");
            }
        }
    }

    /**
     * Setting the text to empty goes through textWatcher, which schedules nothing for short text;
     * the shared list is then cleared so the banner can return. The analytics event is sent even
     * when the box was already empty.
     */
    @OnClick
            (R.id.clearSearchButton)
    public void clearSearch() {
        if (mSearchEditText != null) {
            if (mSearchEditText.getText().toString().length() > 0) {
                if (tracksAdapter != null) {

                    mSearchEditText.setText("");
                    AppSettings.getInstance().searchTrackList.clear();
                    refreshSearchState();
                }
            }
        }
        GoogleAnalyticsHelper.sendEvent("Search", "Clear Search");
    }

    private void notifyVisibilityChanged(int visibility) {
        listener.setBarVisibility(visibility);
    }

    private void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
        notifyVisibilityChanged(View.VISIBLE);
    }

    private void cancelPendingSearches() {
        for (ScheduledFuture<?> future : pendingSearches) {
            // cancel(true) has no effect on a task that has already run; a search already posted
            // to the UI thread still runs.
            future.cancel(true);
        }
    }

    private void performSearch() {
        String query = mSearchEditText.getText().toString();
        // An empty box sends no request.
        if (query.length() != 0) {
            ApiClient.SoundCloudClient.searchTracks(query, null, null, null,
                    new Command<TracksResponse>() {
                        @Override
                        public void execute(TracksResponse res) {
                            handleResponse(res);
                        }

                        public void handleResponse(TracksResponse res) {
                            try {

                                // A result replaces the list rather than appending to it, and its
                                // next URL resets paging for infiniteScrollListener.
                                SearchFragment.this.nextUrl = res.getNextUrl();
                                res.filterOutBlockedSongs();
                                AppSettings.getInstance().searchTrackList.clear();
                                AppSettings.getInstance().searchTrackList.addAll(res.collection);
                                refreshSearchState();
                                loadNativeAds();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }

                        }
                    });
        }
    }

    private void refreshAdapter() {
        if (adAdapter != null) {
            adAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // Received only between onStart and onStop, when this fragment is registered with
        // EventBus.
        switch (event.eventType) {
            case FBConfigRefresh: {
                // A config refresh rebuilds the native ad adapter, destroying the old one, and
                // configures the banner again.
                initAdRenderers();
                loadBannerAd();
                break;
            }
            case UpdateMRectRefresh: {
                refreshAdState();
                break;
            }

            case SearchResultsRefresh: {
                if (getActivity() != null) {
                    // Posted through runOnUiThread so the adapter is notified on the UI thread,
                    // whichever thread posted the event; skipped when the fragment is not
                    // attached.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SearchFragment.this.refreshAdapter();
                        }
                    });
                }

                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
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
        // The host activity must implement the listener; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = noOpListener;
    }

    @Override
    public void onDestroyView() {
        // The banner views are destroyed and nulled here, so the null checks in updateAdVisibility
        // and refreshAdState skip them until the view is created again.
        destroyAdAdapter();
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

    private void destroyAdAdapter() {
        if (adAdapter != null) {
            adAdapter.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAerServBanner != null) {
            // Only AerServ is paused here; MoPub autorefresh is switched by refreshAdState
            // instead.
            mAerServBanner.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the bar to match the current focus, as focusListener would.
        notifyVisibilityChanged(mSearchEditText.hasFocus() ? View.GONE : View.VISIBLE);
        if (mAerServBanner != null) {
            if (AppSettings.getInstance().isAerServEnabled()) {
                mAerServBanner.play();
            }
        }

        Log.i("SEARCH FRAGMENT", "ON RESUME");
    }

    /**
     * Contract the host activity must fulfil; refreshAdState compares getCurrentPosition with 1 to
     * decide whether the banner is on screen.
     */
    public interface OnFragmentInteractionListener {
        void setBarVisibility(int visibility);

        void onTrackSelected(Track track);

        void togglePlaylistTrack(Track track);

        public int getCurrentPosition();


    }
}
