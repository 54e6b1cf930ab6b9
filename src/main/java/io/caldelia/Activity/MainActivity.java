/*
 * Runs the app's main screen: a bottom bar picks one of four pages in a pager that cannot be
 * swiped, and each pick posts a refresh event for that page and logs a screen view. Playback
 * requests from the fragments are forwarded to a bound PlayerService, or trigger a bind when none
 * is connected yet. Track plays and playlist edits are first checked against a share limit, and
 * while it is reached a share dialog is shown instead. Plays also raise a count that drives
 * interstitial ads. Banner ads are set up in onCreate if remote config is already fetched, or else
 * by the FBConfigRefresh event. onStart binds the service and joins the event bus, onStop leaves
 * the bus, and onDestroy tears down the ad views before unbinding.
 */
package io.caldelia.Activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.admarvel.android.ads.AdMarvelUtils;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServSdk;
import com.applovin.sdk.AppLovinSdk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.MobileAds;
import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;

import io.audiorave.R;
import io.caldelia.Adapter.MainPagerAdapter;
import io.caldelia.Fragment.BackHandlingFragment;
import io.caldelia.Fragment.BrowseFragment;
import io.caldelia.Fragment.Dialog.EditPlaylistsDialogFragment;
import io.caldelia.Fragment.Dialog.OptionalShareDialogFragment;
import io.caldelia.Fragment.Dialog.RateDialog;
import io.caldelia.Fragment.Dialog.ShareDialogFragment;
import io.caldelia.Fragment.GenreResultsFragment;
import io.caldelia.Fragment.HostFragment;
import io.caldelia.Fragment.PlayerControlsFragment;
import io.caldelia.Fragment.PlaylistsFragment;
import io.caldelia.Fragment.RelatedFragment;
import io.caldelia.Fragment.SearchFragment;
import io.caldelia.Model.Command;
import io.caldelia.Model.MessageEvent;
import io.caldelia.Model.MessageEventType;
import io.caldelia.Model.NotificationData;
import io.caldelia.Model.TopNotification;
import io.caldelia.Model.Track;
import io.caldelia.Model.TracksResponse;
import io.caldelia.Model.WebNotification;
import io.caldelia.Service.PlayerService;
import io.caldelia.Util.AerServBannerWithMaxHeight;
import io.caldelia.Util.ApiClient;
import io.caldelia.Util.AppSettings;
import io.caldelia.Util.FirebaseAnalyticsTracker;
import io.caldelia.Util.GoogleAnalyticsHelper;
import io.caldelia.Util.MoPubViewWithMaxHeight;
import io.caldelia.Util.NonSwipeableViewPager;
import io.caldelia.Util.NotificationHelper;
import io.caldelia.Util.ShareManager;
import io.caldelia.Util.TopSongScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the listener interfaces of its fragments and dialogs and the service's playback
 * callbacks, so child screens and PlayerService call straight into this activity rather than into
 * each other.
 */
public class MainActivity extends AppCompatActivity implements
        BrowseFragment.OnBrowseListener,
        EditPlaylistsDialogFragment.EditPlaylistsListener,
        OptionalShareDialogFragment.ShareOptionsListener,
        ShareDialogFragment.SocialShareListener,
        GenreResultsFragment.OnGenreResultsListener,
        PlayerControlsFragment.OnFragmentInteractionListener,
        PlaylistsFragment.OnFragmentInteractionListener,
        RelatedFragment.RelatedInteractionListener,
        SearchFragment.OnFragmentInteractionListener,
        PlayerService.PlaybackCallbacks {

    /**
     * These views are null until ButterKnife.bind in onCreate runs. mMoPubView and mAerServBanner
     * are set back to null in onDestroy, which is why the ad listeners null-check them.
     */
    @BindView(R.id.viewPager) NonSwipeableViewPager mViewPager;
    @BindView(R.id.bottomBar) BottomBar mBottomBar;
    @BindView(R.id.notification) TextView mNotification;
    @BindView(R.id.mopubView) MoPubViewWithMaxHeight mMoPubView;
    @BindView(R.id.aerserv_banner) AerServBannerWithMaxHeight mAerServBanner;
    @BindView(R.id.adContainer) LinearLayout mAdContainer;

    /**
     * Created on first use in loadInterstitial and reused for later loads until onDestroy destroys
     * it.
     */
    private MoPubInterstitial mopubInterstitial;
    private AerServInterstitial aerServInterstitial;
    /**
     * Written only by interstitialListener: true after PRELOAD_READY and false after
     * AD_IMPRESSION. It decides whether showInterstitial shows the AerServ ad and whether
     * loadInterstitial builds a new one.
     */
    boolean interstitialReady;

    private MainPagerAdapter pagerAdapter;
    /**
     * Holds the dialog most recently returned by prepareShareDialog, so that dismissShareDialog
     * can close it on resume once the user has shared or reviewed.
     */
    private ShareDialogFragment shareDialog;

    private ProgressDialog progressDialog;
    private PlayerControlsFragment playerControlsFragment;
    private ShareManager shareHelper;

    private ShareDialog facebookShareDialog;
    private CallbackManager callbackManager;

    /**
     * Set only by the service connection callbacks. unbindPlayerService acts only while this is
     * true, which avoids unbinding a connection that was never made.
     */
    boolean serviceBound = false;

    /**
     * Stays null until onServiceConnected assigns it. Each playback method checks it and starts a
     * bind instead of acting when it is null.
     */
    public PlayerService playerService;

    /**
     * Registered with callbackManager in onCreate. Results come back through onActivityResult, and
     * all three outcomes are ignored here.
     */
    FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) { }

        @Override
        public void onCancel() { }

        @Override
        public void onError(FacebookException error) { }
    };

    /**
     * Maps each tab id to a pager page from 0 to 3. Passing false to setCurrentItem skips the
     * scroll animation. Every tab selection also resets the up arrow, shows the player controls
     * and asks for a medium-rectangle ad refresh.
     */
    OnTabSelectListener onTabSelectListener = new OnTabSelectListener() {
        @Override
        public void onTabSelected(@IdRes int tabId) {
            switch (tabId) {
                case R.id.tab_browse:
                    mViewPager.setCurrentItem(0, false);
                    EventBus.getDefault().post(new MessageEvent(MessageEventType.GenreTracksRefresh));
                    GoogleAnalyticsHelper.sendScreenView("Browse");
                    FirebaseAnalyticsTracker.getInstance().logScreenView(MainActivity.this, "Browse");
                    break;
                case R.id.tab_search:
                    mViewPager.setCurrentItem(1, false);
                    EventBus.getDefault().post(new MessageEvent(MessageEventType.SearchResultsRefresh));
                    GoogleAnalyticsHelper.sendScreenView("Search");
                    FirebaseAnalyticsTracker.getInstance().logScreenView(MainActivity.this, "Search");
                    break;
                case R.id.tab_playlist:
                    mViewPager.setCurrentItem(2, false);
                    EventBus.getDefault().post(new MessageEvent(MessageEventType.PlaylistRefresh));
                    GoogleAnalyticsHelper.sendScreenView("Playlist");
                    FirebaseAnalyticsTracker.getInstance().logScreenView(MainActivity.this, "Playlist");
                    break;
                case R.id.tab_related:
                    mViewPager.setCurrentItem(3, false);
                    EventBus.getDefault().post(new MessageEvent(MessageEventType.RelatedTracksUpdate));
                    GoogleAnalyticsHelper.sendScreenView("Related");
                    FirebaseAnalyticsTracker.getInstance().logScreenView(MainActivity.this, "Related");
                    break;
            }
            // The up arrow depends on the browse page's own back stack, so it must be recomputed
            // whenever another tab becomes visible.
            updateHomeButton();
            setBarVisibility(View.VISIBLE);
            EventBus.getDefault().post(new MessageEvent(MessageEventType.UpdateMRectRefresh));
        }
    };

    /**
     * Reselecting a tab that is already shown acts on its content instead of switching pages. Only
     * the browse and search tabs react.
     */
    OnTabReselectListener tabReselectListener = new OnTabReselectListener() {
        @Override
        public void onTabReSelected(@IdRes int tabId) {
            switch(tabId) {
                case R.id.tab_browse:
                    // A reselected browse tab behaves like a back press inside the visible
                    // fragments, stepping back one level. The returned flag is not used here.
                    BackHandlingFragment.handleBackPressInVisibleFragments(getSupportFragmentManager());
                    break;
                case R.id.tab_search:
                    // A search is only cleared when searchText is non-empty. The call is wrapped
                    // because the casts in clearSearchResults throw if the hosted fragment is not
                    // yet a SearchFragment.
                    if (AppSettings.getInstance().searchText != null && !AppSettings.getInstance().searchText.isEmpty()) {
                        try {
                            clearSearchResults();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Registered on the pager in onCreate, but every callback is empty, so page changes have no
     * effect beyond what the tab listener does.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Tracks the AerServ interstitial's state through its events. Any event other than
     * PRELOAD_READY and AD_IMPRESSION is ignored.
     */
    AerServEventListener interstitialListener = new AerServEventListener() {
        @Override
        public void onAerServEvent(AerServEvent aerServEvent, List<Object> list) {
            switch (aerServEvent) {
                case PRELOAD_READY:
                    interstitialReady = true;
                    Log.i("AERSERV_INTERSTITIAL", "PRELOADED");
                    break;
                case AD_IMPRESSION:
                    interstitialReady = false;
                    // Setting the play count to zero at impression restarts the count that
                    // maybeShowInterstitial raises on each play.
                    AppSettings.getInstance().setInterstitialPlayCount(0);
                    Log.i("AERSERV_INTERSTITIAL", "SHOWN");
                    break;
            }
        }
    };

    /**
     * Only onInterstitialShown acts: like the AerServ impression handler, it sets the play count
     * back to zero.
     */
    MoPubInterstitial.InterstitialAdListener mopubInterstitialListener = new MoPubInterstitial.InterstitialAdListener() {
        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {

        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            AppSettings.getInstance().setInterstitialPlayCount(0);
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {

        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {

        }
    };

    /**
     * Visibility changes are posted to the UI thread. The null checks cover callbacks that arrive
     * after onDestroy has set the view to null.
     */
    MoPubView.BannerAdListener mopubBannerListener = new MoPubView.BannerAdListener() {
        @Override
        public void onBannerLoaded(MoPubView banner) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMoPubView != null) {
                        mMoPubView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMoPubView != null) {
                        mMoPubView.setVisibility(View.GONE);
                    }
                }
            });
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

    /**
     * Loads and failures show or hide the banner together with its container, so a failed banner
     * leaves no empty strip.
     */
    AerServEventListener aerServBannerListener = new AerServEventListener() {
        @Override
        public void onAerServEvent(AerServEvent aerServEvent, List<Object> list) {
            switch (aerServEvent) {
                case AD_LOADED:
                    Log.i("AERSERV_BANNER", "Banner loaded");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mAerServBanner != null && mAdContainer != null) {
                                mAerServBanner.setVisibility(View.VISIBLE);
                                mAdContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    break;
                case AD_FAILED:
                    Log.i("AERSERV_BANNER", "Banner failed");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mAerServBanner != null && mAdContainer != null) {
                                mAerServBanner.setVisibility(View.GONE);
                                mAdContainer.setVisibility(View.GONE);
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Receives the bound PlayerService and wires this activity in as its callback target.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i("SERVICE", "SERVICE CONNECTED");
            PlayerService.PlayerBinder binder = (PlayerService.PlayerBinder) service;
            //get service
            playerService = binder.getService();
            serviceBound = true;

            // Gives the service a reference back to this activity so it can call prepareTrack and
            // the other callbacks. unbindPlayerService clears it with setCallbacks(null).
            playerService.setCallbacks(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Only passed to requestAudioFocus in prepareTrack, so losing or regaining focus does nothing
     * here.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // focus changes are ignored
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // start the service
        Intent startForegroundIntent = new Intent("io.caldelia.Service.PlayerService.START");
        startForegroundIntent.setClass(this, PlayerService.class);
        startService(startForegroundIntent);

        mBottomBar.setOnTabSelectListener(onTabSelectListener);
        mBottomBar.setOnTabReselectListener(tabReselectListener);
        // A limit of 3 keeps all four pages alive, so getPageFragment(0) still finds the browse
        // host by its tag while another tab is showing.
        mViewPager.setOffscreenPageLimit(3);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(pageChangeListener);

        // Taken from the layout by id. It can be null, which is why setBarVisibility checks it.
        playerControlsFragment = (PlayerControlsFragment)getSupportFragmentManager().findFragmentById(R.id.playerControlsFragment);

        shareHelper = new ShareManager(this);

        // facebook
        callbackManager = CallbackManager.Factory.create();
        facebookShareDialog = new ShareDialog(this);
        facebookShareDialog.registerCallback(callbackManager, facebookCallback);

        mNotification.setTypeface(Typeface.createFromAsset(getAssets(), getString(R.string.FuturaStdCondensedMedium)));

        // ads
        // AdMob
        MobileAds.initialize(getApplicationContext(), AppSettings.getInstance().remoteConfig.getString("admobAppId"));

        // AppLovin
        AppLovinSdk.initializeSdk(getApplicationContext());

        // AdMarvel
        AdMarvelUtils.initialize(this, new HashMap<String, String>());

        // AerServ
        AerServSdk.init(this, AppSettings.getInstance().remoteConfig.getString("aerservAppId"));

        new MoPubConversionTracker().reportAppOpen(MainActivity.this);

        // Runs after the bottom bar listeners are set, so a tab chosen by a notification also goes
        // through onTabSelected and its refresh events.
        handleNotificationIntent();
        loadTopTrack();

        // The banner is set up here only when remote config is already fetched, and only when it is
        // not hidden. Otherwise the FBConfigRefresh event sets it up later, so it is never set up
        // twice on the same path.
        if (AppSettings.getInstance().configFetched) {
            if (!AppSettings.getInstance().shouldHideBannerAds()) {
                setupBanner();
            }
            Log.i("FBCONFIG_FETCH", "Already fetched, so we should setup banner.");
        } else {
            Log.i("FBCONFIG_FETCH", "NOT fetched yet, so we should NOT setup banner as fbconfig will do it when it is fetched.");
        }
    }

    /**
     * Fetches the top chart and saves its first track as the last active track, then schedules the
     * top-song alarm. A null or empty response leaves the saved track and the alarm unchanged.
     */
    private void loadTopTrack() {
        ApiClient.SoundCloudClient.getTopCharts(new Command<TracksResponse>() {
            @Override
            public void execute(TracksResponse response) {
                handleTopTracks(response);
            }

            public void handleTopTracks(TracksResponse response) {
                if (response != null && response.collection.size() > 0) {
                    Track currentTopSong = response.collection.get(0);

                    AppSettings.getInstance().saveLastActiveTrack(currentTopSong);
                    TopSongScheduler.getInstance().scheduleTopSongAlarm();
                }
            }
        });
    }

    /**
     * Handles two independent intent extras. A parsed notification selects its tab and is logged.
     * A "notification_url" extra opens that link in an external viewer.
     */
    private void handleNotificationIntent() {
        NotificationData notification = NotificationData.create(getIntent().getStringExtra(NotificationHelper.notificationExtraKey), NotificationData.class);
        // The tab switch and the analytics calls happen only when parsing produced an object that
        // has a key.
        if (notification != null && notification.key != null) {
            mBottomBar.selectTabAtPosition(notification.tabToOpen);
            GoogleAnalyticsHelper.sendLabeledEvent("Notification", "Retention Push Tapped", notification.key);
            FirebaseAnalyticsTracker.getInstance().logRetentionPushOpened(notification.key);
        }

        String url = getIntent().getStringExtra("notification_url");
        if (url != null) {
            Uri uri = Uri.parse(url);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(launchBrowser);
        }
    }

    /**
     * Assumes the current pager page hosts a SearchFragment. Callers reach it only from page 1 in
     * onBackPressed or from a reselected search tab, and the latter wraps it because the casts
     * throw otherwise.
     */
    private void clearSearchResults() {
        HostFragment searchHost = (HostFragment) pagerAdapter.getFragment(mViewPager.getCurrentItem());
        SearchFragment searchFragment = (SearchFragment) searchHost.getHostedFragment();
        searchFragment.clearSearch();
    }

    /**
     * Sets the up arrow from the browse host's child back stack: shown when it has at least one
     * entry and hidden when it is empty. Nothing happens before the adapter and action bar exist.
     */
    private void updateHomeButton() {
        if (pagerAdapter != null && getSupportActionBar() != null) {
            final HostFragment hostFragment = (HostFragment)getPageFragment(0);
            // The listener keeps the arrow in step with later back-stack changes. The check after
            // it sets the arrow right now.
            hostFragment.getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    if (hostFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    } else {
                        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    }
                }
            });
            if (hostFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }
    }

    /**
     * Reports page 0 when the pager view is not bound.
     */
    @Override
    public int getCurrentPosition() {
        if (mViewPager != null) {
            return mViewPager.getCurrentItem();
        } else {
            return 0;
        }
    }

    /**
     * Premium users get an empty menu. Everyone else gets one of two menu layouts, chosen by the
     * hideRemoveAds remote flag. Returning true still lets the menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!AppSettings.getInstance().isPremiumUser()) {
            // hide remove ads button if needed
            getMenuInflater().inflate(
                    AppSettings.getInstance().remoteConfig.getBoolean("hideRemoveAds") ? R.menu.menu_browse_no_ads : R.menu.menu_browse,
                    menu
            );
        }
        return true;
    }

    /**
     * Each case performs its action and logs a toolbar event. All cases then fall through to the
     * superclass, so unmatched items get default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                GoogleAnalyticsHelper.sendEvent("Toolbar", "Back Tapped");

                break;

            case R.id.actionTerms:
                // The terms page opens in WebViewActivity as a serialized WebNotification with
                // closing allowed, the same form showWebNotification uses.
                Intent intent = new Intent(this, WebViewActivity.class);
                WebNotification notification = new WebNotification();
                notification.url = AppSettings.getInstance().remoteConfig.getString("termsUrl");
                notification.allowClose = true;
                intent.putExtra("notification", notification.serialize());
                startActivity(intent);

                GoogleAnalyticsHelper.sendEvent("Toolbar", "Terms Tapped");

                break;

            // Remove Ads only logs the tap. No purchase flow is started here.
            case R.id.actionRemoveAds:

                GoogleAnalyticsHelper.sendEvent("Toolbar", "Remove Ads Tapped");

                break;

            case R.id.actionShare:
                onShareRequested();

                GoogleAnalyticsHelper.sendEvent("Toolbar", "Share Options Tapped");

                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onShareRequested() {
        if (shareHelper != null) {
            shareHelper.showOptionalShareDialog();
        }
    }

    /**
     * Visible fragments get the first chance to handle back. If none consumes it, back on the
     * search page with a non-empty query clears the search instead of leaving. Every other case
     * falls back to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (!BackHandlingFragment.handleBackPressInVisibleFragments(getSupportFragmentManager())) {

            switch (mViewPager.getCurrentItem()) {
                case 1:
                    if (AppSettings.getInstance().searchText != null && !AppSettings.getInstance().searchText.isEmpty()) {
                        clearSearchResults();
                    } else {
                        super.onBackPressed();
                    }
                    break;

                default:
                    super.onBackPressed();
                    break;
            }
        }
    }

    /**
     * Parses the "notification" remote config value. If it yields a message, the banner text is
     * shown with each "__N__" replaced by a line break, so "New__N__songs" shows as two lines. A
     * missing notification or message hides the banner.
     */
    private void showTopNotification() {
        TopNotification notification = TopNotification.create(AppSettings.getInstance().remoteConfig.getString("notification"), TopNotification.class);

        if (notification != null) {
            String message = notification.message;
            if (message != null) {
                message = message.replace("__N__", "\n");
                mNotification.setText(message);
                mNotification.setVisibility(View.VISIBLE);
                return;
            }
        }
        mNotification.setVisibility(View.GONE);
    }

    /**
     * Opens WebViewActivity when the notification has never been closed, or when it repeats and
     * configFlag is false. For example, a closed notification with repeat true and configFlag
     * false is shown again, while a closed notification with repeat false is not.
     */
    private void showWebNotification() {
        WebNotification notification = WebNotification.create(AppSettings.getInstance().remoteConfig.getString("webNotification"), WebNotification.class);

        if (notification != null) {
            // Whether the user closed this announcement before is stored in prefs under a key
            // derived from the notification's key. If nothing is stored, it counts as not closed.
            boolean hasClosed = AppSettings.getInstance().prefs.getBoolean(AppSettings.getInstance().getAnnouncementKey(notification.key), false);

            if ((notification.repeat && !AppSettings.getInstance().configFlag) || (!hasClosed)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("notification", notification.serialize());
                startActivity(intent);
            }
        }
    }

    /**
     * Bound by ButterKnife to taps on the top banner. The config is parsed again here rather than
     * kept from showTopNotification. Nothing happens when the notification has no url.
     */
    @OnClick(R.id.notification)
    public void openNotificationUrl() {
        TopNotification notification = TopNotification.create(AppSettings.getInstance().remoteConfig.getString("notification"), TopNotification.class);

        if (notification != null && notification.url != null) {
            Uri uri = Uri.parse(notification.url);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(launchBrowser);

            GoogleAnalyticsHelper.sendLabeledEvent("Notification", "Top Notification Tapped", notification.url);
        }
    }

    /**
     * When the playlist share limit is reached, a share dialog is shown and the track is left as
     * it was. Otherwise membership of the track's id decides between removing and adding, and that
     * outcome drives the tutorial and a playlist refresh.
     */
    @Override
    public void togglePlaylistTrack(Track track) {
        if (!prepareShareDialog("share_type_playlist_tracks")) {
            boolean trackAdded;
            if (AppSettings.getInstance().playlistTrackIds.contains(track.getId())) {
                AppSettings.getInstance().removeTrackFromPlaylist(track);
                trackAdded = false;
                Log.i("PLAYLIST", "TRACK REMOVED");
            } else {
                AppSettings.getInstance().addTrackToPlaylist(track);
                trackAdded = true;
                Log.i("PLAYLIST", "TRACK ADDED");
            }
            AppSettings.getInstance().showPlaylistTutorial(trackAdded);
            EventBus.getDefault().post(new MessageEvent(MessageEventType.PlaylistRefresh));
        }
    }

    /**
     * Runs in this order: rate prompt, playback, interstitial counting, playlist refresh. All of
     * it is skipped when the total-plays share limit is reached.
     */
    @Override
    public void onTrackSelected(Track track) {
        if (!prepareShareDialog("share_type_total_plays")) {
            maybeShowRateDialog();
            playTrackOnService(track);
            maybeShowInterstitial();
            EventBus.getDefault().post(new MessageEvent(MessageEventType.PlaylistRefresh));
        }
    }

    /**
     * Uses the same share gate as onTrackSelected. Without a connected service, only a bind is
     * started, yet the play still counts toward interstitials, and the track source is set to 1.
     */
    public void skipTrack(boolean forward) {
        if (!prepareShareDialog("share_type_total_plays")) {
            maybeShowRateDialog();
            if (forward) {
                if (playerService != null) {
                    playerService.skipToNext();
                } else {
                    bindPlayerService();
                }
            } else {
                if (playerService != null) {
                    playerService.skipToPrevious();
                } else {
                    bindPlayerService();
                }
            }
            maybeShowInterstitial();
            AppSettings.getInstance().setTrackSource(1);
            EventBus.getDefault().post(new MessageEvent(MessageEventType.PlaylistRefresh));
        }
    }

    @Override
    public void pause() {
        if (playerService != null)
            playerService.pausePlayback();
        else
            bindPlayerService();
    }

    /**
     * Whether a plain resume counts toward interstitials is controlled by the interstitialOnPlay
     * remote flag.
     */
    @Override
    public void play() {
        if (playerService != null)
            playerService.startPlayback();
        else
            bindPlayerService();

        if (AppSettings.getInstance().remoteConfig.getBoolean("interstitialOnPlay")) {
            maybeShowInterstitial();
        }
    }

    @Override
    public void skipNext() {
        skipTrack(true);
    }

    @Override
    public void skipPrevious() {
        skipTrack(false);
    }

    /**
     * When no service is connected yet, only a bind is started. This call does not play the track.
     */
    public void playTrackOnService(Track track) {
        if (playerService != null) {
            playerService.playTrack(track);
        } else {
            Log.i("SERVICE", "SERVICE IS NULL");
            bindPlayerService();
        }
    }

    @Override
    public PlayerService getPlayerService() {
        return playerService;
    }

    @Override
    public void seekTo(int pos) {
        if (playerService != null) {
            playerService.seekTo(pos);
        } else {
            bindPlayerService();
        }
    }

    /**
     * Does nothing while interstitials are hidden. Otherwise it stores the increased play count,
     * and both checks after it read that new count, so a load can start a few plays before the
     * play where the show is due.
     */
    private void maybeShowInterstitial() {
        if (!AppSettings.getInstance().shouldHideInterstitialAds()) {
            // update play count
            AppSettings.getInstance().setInterstitialPlayCount(AppSettings.getInstance().getInterstitialPlayCount() + 1);

            // should show interstitial soon?
            if (AppSettings.getInstance().shouldShowInterstitialSoon()) {
                loadInterstitial();
            }

            // should show interstitial?
            if (AppSettings.getInstance().shouldShowInterstitial()) {
                showInterstitial();
            }
        }
    }

    /**
     * Uses MoPub unless AerServ is enabled. The MoPub interstitial is built once with its listener
     * and keywords, and load runs only if it is not already ready.
     */
    private void loadInterstitial() {
        if (!AppSettings.getInstance().isAerServEnabled()) {
            if (mopubInterstitial == null) {
                String interstitialId = AppSettings.getInstance().remoteConfig.getString("mopubInterstitialId");
                mopubInterstitial = new MoPubInterstitial(this, interstitialId);
                mopubInterstitial.setInterstitialAdListener(mopubInterstitialListener);
                mopubInterstitial.setKeywords(String.format("m_package:%s,m_versionName:%s", AppSettings.getInstance().packageName, "1.0.2"));
            }
            if (!mopubInterstitial.isReady()) {
                mopubInterstitial.load();
            }
        } else if (!interstitialReady) {
            // A new preloading AerServ interstitial is built only when none is ready, so a ready
            // one is kept for the show. PRELOAD_READY from the listener then sets interstitialReady.
            createAerServInterstitial();
        }
    }

    /**
     * If MoPub is not ready when a show is due, it starts a load for the next chance. The AerServ
     * ad is shown only after PRELOAD_READY, which its listener reports only for an ad that
     * createAerServInterstitial built.
     */
    private void showInterstitial() {
        if (!AppSettings.getInstance().isAerServEnabled()) {
            if (mopubInterstitial != null && mopubInterstitial.isReady()) {
                mopubInterstitial.show();
            } else {
                loadInterstitial();
            }
        } else {
            if (interstitialReady) {
                aerServInterstitial.show();
            }
        }
    }

    /**
     * Preloading lets the ad fetch in the background and fire PRELOAD_READY before it is shown.
     * The back button is enabled so the user can leave the ad.
     */
    private void createAerServInterstitial() {
        AerServConfig config = new AerServConfig(this, AppSettings.getInstance().remoteConfig.getString("aerServInterstitialPLC"))
                .setEventListener(interstitialListener)
                .setPreload(true)
                .setKeywords(Arrays.asList(AppSettings.getInstance().packageName))
                .enableBackButton(true);
        aerServInterstitial = new AerServInterstitial(config);
    }

    /**
     * Returns true when the share limit for this type is reached and a share dialog was shown.
     * Callers then skip the action the user asked for.
     */
    private boolean prepareShareDialog(String shareType) {
        boolean shareDialogShown = false;
        if (shareHelper.isShareLimitReached(shareType)) {
            shareDialog = shareHelper.showShareDialog(shareType);
            shareDialogShown = true;
        }
        return shareDialogShown;
    }

    /**
     * A Handler made here posts to the main thread. After the socialShareUnlockDelaySeconds remote
     * value times 1000 ms, for example 30 becoming 30000 ms, it sets the given pref to true as the
     * reward.
     */
    private void rewardAfterDelay(final String key) {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppSettings.getInstance().prefsEditor.putBoolean(key, true);
                AppSettings.getInstance().prefsEditor.apply();
            }
        }, AppSettings.getInstance().remoteConfig.getLong("socialShareUnlockDelaySeconds") * 1000L);
    }

    /**
     * The dialog is closed only after the user has shared or reviewed, so a user returning from a
     * share app sees it gone.
     */
    private void dismissShareDialog() {
        if (AppSettings.getInstance().hasSharedOrReviewed()) {
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
        }
    }

    /**
     * Any dialog already showing is dismissed first, so only one progress dialog is open at a
     * time.
     */
    @Override
    public void showProgress(String title, String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = ProgressDialog.show(this, title, message);
    }

    /**
     * Called from onResume, which is how the dialog opened by onFacebookShare gets closed after
     * returning from the share flow.
     */
    @Override
    public void hideProgress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * Tries the store app's market link first and falls back to the web store page when no app
     * handles it. The review reward is granted after the delay even if the user does not rate.
     */
    @Override
    public void onRateSelected() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
        rewardAfterDelay("reviewed_app");

        FirebaseAnalyticsTracker.getInstance().logRateFiveStars();
    }

    @Override
    public void onFacebookShare(boolean shouldReward) {
        // Runs only when a track is current and the share dialog can display link content. That
        // guarantees buildFacebookShareUrl has a track to read.
        if (AppSettings.getInstance().currentTrack != null && ShareDialog.canShow(ShareLinkContent.class)) {
            showProgress("", "Loading...");

            String url = AppSettings.getInstance().remoteConfig.getString("fbShareUrl");
            // A non-empty fbShareUrl remote value replaces the built link entirely.
            if (url == null || url.length() == 0) {
                url = buildFacebookShareUrl();
            }

            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
            facebookShareDialog.show(linkContent);

            if (shouldReward) {
                rewardAfterDelay("shared_facebook");
            }

            FirebaseAnalyticsTracker.getInstance().logShare(AppSettings.getInstance().currentTrack, "facebook", shouldReward);
        }
    }

    /**
     * Builds an https link on the host from remote config. The track, share text, artwork, package
     * and app ids, and tracking tags are added as query parameters, which HttpUrl encodes.
     */
    private String buildFacebookShareUrl() {
        String title = shareHelper.getShareMessage(false);
        String description = shareHelper.getFacebookShareDescription();

        HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme("https")
                .host(AppSettings.getInstance().remoteConfig.getString("fbShareUrlHost"));
        builder.addQueryParameter("track_id", AppSettings.getInstance().currentTrack.getId());
        builder.addQueryParameter("title", title);
        builder.addQueryParameter("description", description);
        builder.addQueryParameter("image", AppSettings.getInstance().currentTrack.getArtworkUrlPlayer());
        builder.addQueryParameter("id", AppSettings.getInstance().packageName);
        builder.addQueryParameter("fb_app_id", getString(R.string.facebook_app_id));
        builder.addQueryParameter("utm_source", "facebook");
        builder.addQueryParameter("utm_medium", "social");
        builder.addQueryParameter("utm_campaign", "fb_social_share");

        HttpUrl url = builder.build();

        Log.i("FACEBOOK", url.toString());

        return url.toString();
    }

    /**
     * The share image loads asynchronously into instagramTarget, which does the actual sharing.
     * The reward timer starts right away and does not wait for the share.
     */
    @Override
    public void onInstagramShare(boolean shouldReward) {
        if (AppSettings.getInstance().currentTrack != null) {
            Glide.with(this)
                    .load(AppSettings.getInstance().remoteConfig.getString("igShareImg"))
                    .asBitmap()
                    .into(instagramTarget);
            if (shouldReward) {
                rewardAfterDelay("shared_instagram");
            }

            FirebaseAnalyticsTracker.getInstance().logShare(AppSettings.getInstance().currentTrack, "instagram", shouldReward);
        }
    }

    /**
     * The share itself is delegated to shareHelper. The reward and the analytics follow the same
     * pattern as the other share callbacks.
     */
    @Override
    public void onTwitterShare(boolean shouldReward) {
        if (AppSettings.getInstance().currentTrack != null) {
            shareHelper.shareToTwitter(shouldReward);
            if (shouldReward) {
                rewardAfterDelay("shared_twitter");
            }

            FirebaseAnalyticsTracker.getInstance().logShare(AppSettings.getInstance().currentTrack, "twitter", shouldReward);
        }
    }

    /**
     * AppSettings decides whether the prompt is due. It is checked on every play and skip.
     */
    private void maybeShowRateDialog() {
        if (AppSettings.getInstance().shouldShowRateDialog()) {
            new RateDialog(this).show();
        }
    }

    /**
     * The service is bound on every start. Registering on the event bus here, and unregistering in
     * onStop, means events posted while the activity is stopped are not delivered to it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        bindPlayerService();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MenuRefresh rebuilds the options menu on the UI thread. FBConfigRefresh reacts to freshly
     * fetched remote config by scheduling notifications, redrawing the top banner and setting up
     * the ad banner.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        switch (event.eventType) {
            case MenuRefresh:

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        supportInvalidateOptionsMenu();
                    }
                });

                break;
            case FBConfigRefresh:

                NotificationHelper.getInstance().scheduleStoredNotifications();
                showTopNotification();

                // Banner setup after a config refresh respects the hide-banner setting, as the
                // onCreate path does.
                if (!AppSettings.getInstance().shouldHideBannerAds()) {
                    setupBanner();
                }

                break;
        }
    }

    /**
     * Shows exactly one network's banner and hides the other. MoPub gets a 320x50 size in its
     * local extras, and both views are capped at 50 dp in height.
     */
    private void setupBanner() {
        if (!AppSettings.getInstance().isAerServEnabled()) {
            // setup mopub banner
            mMoPubView.setBannerAdListener(mopubBannerListener);
            mMoPubView.setMaxHeight(AppSettings.dpToPx(50));
            mMoPubView.setAdUnitId(AppSettings.getInstance().remoteConfig.getString("mopubBannerId"));
            Map<String, Object> localExtras = new HashMap<>();
            localExtras.put("com_mopub_ad_width", 320);
            localExtras.put("com_mopub_ad_height", 50);
            mMoPubView.setLocalExtras(localExtras);
            mMoPubView.setKeywords(String.format("m_package:%s,m_versionName:%s", AppSettings.getInstance().packageName, "1.0.2"));
            // The MoPub view is made visible before it loads. mopubBannerListener hides it again
            // if the load fails.
            mMoPubView.setVisibility(View.VISIBLE);
            mAerServBanner.setVisibility(View.GONE);
            mMoPubView.loadAd();
        } else {
            mAerServBanner.setMaxHeight(AppSettings.dpToPx(50));
            // setup AerServ Banner
            AerServConfig config = new AerServConfig(this, AppSettings.getInstance().remoteConfig.getString("aerServBannerPLC"))
                    .setKeywords(Arrays.asList(AppSettings.getInstance().packageName))
                    .setEventListener(aerServBannerListener);
            // configure returns the banner, so show can be chained on the same call.
            mAerServBanner
                    .configure(config)
                    .show();
            mAerServBanner.setVisibility(View.VISIBLE);
            mMoPubView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Ad objects are destroyed and nulled before the player service is unbound. The banner
        // listeners check for null views, so late callbacks do nothing.
        if (mopubInterstitial != null) {
            mopubInterstitial.destroy();
            mopubInterstitial = null;
        }

        if (mMoPubView != null) {
            mMoPubView.destroy();
            mMoPubView = null;
        }

        if (mAerServBanner != null) {
            mAerServBanner.kill();
            mAerServBanner = null;
        }

        // Unbinding comes after the ad teardown and before super.onDestroy.
        unbindPlayerService();
        super.onDestroy();
    }

    /**
     * The steps after super.onResume refresh what may have changed while the activity was away:
     * the up arrow, the progress and share dialogs, the notifications, the launch record,
     * scheduled notifications, and the AerServ banner that onPause paused.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateHomeButton();

        hideProgress();
        dismissShareDialog();

        showTopNotification();
        showWebNotification();

        AppSettings.getInstance().markAppLaunched();
        NotificationHelper.getInstance().scheduleStoredNotifications();

        if (mAerServBanner != null && AppSettings.getInstance().isAerServEnabled()) {
            mAerServBanner.play();
        }
    }

    /**
     * Playlists are saved on every pause, so edits made through togglePlaylistTrack are written
     * out before the activity can be stopped.
     */
    @Override
    protected void onPause() {
        super.onPause();

        AppSettings.getInstance().savePlaylists();

        if (mAerServBanner != null) {
            mAerServBanner.pause();
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The result arrives in
     * serviceConnection, not in this method.
     */
    private void bindPlayerService() {
        Intent intent = new Intent(this, PlayerService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The callbacks are cleared before unbinding so the service does not keep calling into an
     * activity being destroyed.
     */
    private void unbindPlayerService() {
        if (serviceBound) {
            playerService.setCallbacks(null);
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Requests lasting focus on the music stream before a track plays. The returned grant result
     * is not checked.
     */
    @Override
    public void prepareTrack() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Pushes the genre results onto the browse page's host fragment, which getPageFragment finds
     * by the pager's tag.
     */
    @Override
    public void onGenreSelected(int genreIndex) {
        HostFragment browseHost = (HostFragment)getPageFragment(0);
        browseHost.showFragment(GenreResultsFragment.newInstance(genreIndex), true);
    }

    /**
     * Matches the tag format FragmentPagerAdapter gives its pages, "android:switcher:<pager
     * id>:<position>". It returns null when no page with that tag has been added yet.
     */
    private Fragment getPageFragment(int position) {
        String tagName = "android:switcher:" + R.id.viewPager + ":" + position;
        return getSupportFragmentManager().findFragmentByTag(tagName);
    }

    @Override
    public void setBarVisibility(int visibility) {
        if (playerControlsFragment != null) {
            playerControlsFragment.setControlsVisibility(visibility);
        }
    }

    /**
     * Forwarding to callbackManager is what delivers share results to facebookCallback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the bitmap loaded by onInstagramShare. It saves the bitmap to a file and sends it
     * as an image share limited to one app's package through a chooser. If saving fails, nothing
     * is shared. Either way, the load is cleared.
     */
    private SimpleTarget<Bitmap> instagramTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            // save resource
            Uri uri = saveShareImage(resource);

            if (uri != null) {
                // share image
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setPackage("com.instagram.android");
                // show intent chooser
                MainActivity.this.startActivity(Intent.createChooser(shareIntent, "Share to"));
            }
            Glide.clear(this);
        }
    };

    /**
     * Writes the bitmap as a PNG into the app's external pictures folder, so the quality value of
     * 90 has no effect on lossless PNG. The millisecond timestamp in the name gives each share a
     * new file. Any failure is logged and returns null.
     */
    private Uri saveShareImage(Bitmap bmp) {
        Uri bmpUri = null;

        try {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return bmpUri;
    }
}
