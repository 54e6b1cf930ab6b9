/*
 * Shows the shared genre list in a ListView under a custom toolbar and fills in each genre's
 * artwork, reusing a saved copy of the list when it is under an hour old. onCreateView binds the
 * views, builds the adapter over AppSettings' genres list and calls loadGenres. loadGenres either
 * restores the list from a saved JSON preference or requests top tracks for every genre and stores
 * the first artwork found. Clicks and touches go to the host activity through OnBrowseListener,
 * which onAttach requires and onDetach replaces with a no-op. While started, the fragment also
 * listens on the default EventBus for a config refresh.
 */
package io.caldelia.Fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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

import io.audiorave.R;
import io.caldelia.Adapter.GenreAdapter;
import io.caldelia.Model.Command;
import io.caldelia.Model.Genre;
import io.caldelia.Model.GenreList;
import io.caldelia.Model.MessageEvent;
import io.caldelia.Model.Track;
import io.caldelia.Model.TracksResponse;
import io.caldelia.Util.ApiClient;
import io.caldelia.Util.AppSettings;
import io.caldelia.Util.FirebaseAnalyticsTracker;
import io.caldelia.Util.GoogleAnalyticsHelper;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BrowseFragment extends Fragment {

    /**
     * Host activity set in onAttach; onDetach replaces it with emptyListener, so a late click or
     * touch does nothing instead of reaching a detached host.
     */
    private OnBrowseListener browseListener;
    private static OnBrowseListener emptyListener = new OnBrowseListener() {
        @Override
        public void onGenreSelected(int index) {
            return;
        }

        @Override
        public void setBarVisibility(int visibility) {
            return;
        }
    };
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.browserListView) ListView mGenreListView;
    @BindView(R.id.toolbar_title) TextView mToolbarTitle;

    private GenreAdapter genreAdapter;

    public BrowseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_browse, container, false);
        ButterKnife.bind(this, rootView);

        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(null);
        mToolbarTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.BebasNeueBold)));
        mToolbarTitle.setText(getString(R.string.app_name));

        // The filler footer is added with isSelectable false, so it cannot be clicked and each
        // clickable position is also an index into the genres list.
        ViewGroup footerView = (ViewGroup)inflater.inflate(R.layout.footer_filler_view, mGenreListView, false);
        mGenreListView.addFooterView(footerView, null, false);
        // The adapter is built over AppSettings' genres list; loadGenres and applyArtwork change
        // that list and then call notifyDataSetChanged.
        genreAdapter = new GenreAdapter(getActivity(), AppSettings.getInstance().genres);
        mGenreListView.setAdapter(genreAdapter);
        mGenreListView.setOnItemClickListener(genreClickListener);
        mGenreListView.setOnTouchListener(listTouchListener);

        loadGenres();
        return rootView;
    }

    private void loadGenres() {
        String previousJson = AppSettings.getInstance().prefs.getString("browser_category_list", null);
        // The saved list is used only if a JSON copy exists and the artwork cache time is at most
        // one hour old; e.g. saved 30 minutes ago gives 1,800,000 ms, within the 3,600,000 ms
        // limit.
        if (System.currentTimeMillis() - AppSettings.getInstance().getArtworkCacheTime() <= TimeUnit.HOURS.toMillis(1)
                && previousJson != null){
            GenreList genreList = GenreList.create(previousJson, GenreList.class);
            // Clearing first makes the restored list replace the current genres instead of being
            // appended as duplicates.
            AppSettings.getInstance().genres.clear();
            AppSettings.getInstance().genres.addAll(genreList.genres);
            genreAdapter.notifyDataSetChanged();
        }else{
            // Otherwise one request is sent per genre; each answer updates only its own genre and
            // then rewrites the saved list.
            for(Genre genre: AppSettings.getInstance().genres){
                loadGenreArtwork(genre);
            }
        }
    }

    /**
     * Takes the small artwork URL of the first track that has one; if no track has one, the genre
     * keeps its previous artworkUrl.
     */
    private void loadGenreArtwork(final Genre genre) {
        ApiClient.SoundCloudClient.getGenreTopTracks(genre.genreKey, new Command<TracksResponse>() {
            @Override
            public void execute(TracksResponse tracksResponse) {
                applyArtwork(tracksResponse);
            }

            public void applyArtwork(TracksResponse tracksResponse) {
                try {
                    for (Track track : tracksResponse.collection) {
                        if (track.getArtworkUrlSmall() != null) {
                            genre.artworkUrl = track.getArtworkUrlSmall();
                            break;
                        }
                    }
                    // After each answer the whole genres list is serialized, saved and the cache
                    // time restarted, so the saved copy holds every answer received so far; any
                    // exception, such as a null collection, is printed and logged to Crashlytics
                    // instead of escaping the callback.
                    genreAdapter.notifyDataSetChanged();
                    GenreList genreList = new GenreList();
                    genreList.genres.addAll(AppSettings.getInstance().genres);
                    AppSettings.getInstance().prefsEditor.putString("browser_category_list", genreList.serialize());
                    AppSettings.getInstance().prefsEditor.apply();
                    AppSettings.getInstance().updateArtworkCacheTime();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }});
    }

    AdapterView.OnItemClickListener genreClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position is used directly as the genre index, which holds because the footer is
            // not selectable.
            browseListener.onGenreSelected(position);
            GoogleAnalyticsHelper.sendLabeledEvent("Browse", "Select Genre", AppSettings.getInstance().genres.get(position).genreTitle);
            FirebaseAnalyticsTracker.getInstance().logViewItemList(AppSettings.getInstance().genres.get(position).genreTitle);
        }
    };

    View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            browseListener.setBarVisibility(View.VISIBLE);
            // Returning false leaves the touch unconsumed, so the list still scrolls and handles
            // clicks after the bar is shown.
            return false;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement OnBrowseListener fails at attach time with a
        // RuntimeException.
        if(context instanceof OnBrowseListener){
            this.browseListener = (OnBrowseListener) context;
        }else{
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        browseListener = emptyListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only from onStart to onStop, so events posted while the fragment is stopped
        // never reach it.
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
            case FBConfigRefresh:
                Log.i("FBCONFIG", "GETTING TRENDING ART AGAIN");
                // A config refresh re-fetches artwork for the first genre only, so the genres list
                // must not be empty here.
                loadGenreArtwork(AppSettings.getInstance().genres.get(0));
                break;
        }
    }

    /**
     * Callbacks the host provides: selecting a genre by its list index and setting a bar's
     * visibility.
     */
    public interface OnBrowseListener {
        public void onGenreSelected(int index);
        public void setBarVisibility(int visibility);
    }
}
