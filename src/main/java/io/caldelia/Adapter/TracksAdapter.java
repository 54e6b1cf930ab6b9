/*
 * Lists tracks from a search, genre or related screen. Each row shows title, artist and artwork,
 * plus an add button whose icon shows whether the track's id is in AppSettings.playlistTrackIds.
 * getView binds a row through a ViewHolder kept in the view's tag and stores the row position on
 * the add button. A click reads that position back, logs an analytics event under the screen's
 * source name and passes the track to the OnTrackAddListener. It then redraws all rows so every
 * icon is recomputed.
 */
package io.caldelia.Adapter;


import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;

import glide.transformations.BlurTransformation;

import io.audiorave.R;
import io.caldelia.Fragment.GenreResultsFragment;
import io.caldelia.Fragment.RelatedFragment;
import io.caldelia.Fragment.SearchFragment;
import io.caldelia.Model.Track;
import io.caldelia.Util.AppSettings;
import io.caldelia.Util.GoogleAnalyticsHelper;

import java.util.List;

public class TracksAdapter extends ArrayAdapter<Track> {
    private Fragment fragment;
    /**
     * Holder of the row most recently bound by getView; bindPlaceholderText writes through it, so
     * it must run inside that same getView call.
     */
    ViewHolder viewHolder;
    private OnTrackAddListener listener;

    /**
     * Analytics category for add-button events, fixed in the constructor by the fragment's type.
     */
    private String sourceName = "";

    public TracksAdapter(Context context, List<Track> tracks, Fragment fragment) {
        super(context, 0, tracks);

        this.fragment = fragment;

        // A fragment of any other type, or null, falls through to N/A.
        if(this.fragment instanceof GenreResultsFragment) {
            sourceName = "Genre Results";
        } else if(fragment instanceof SearchFragment) {
            sourceName = "Search";
        } else if (fragment instanceof RelatedFragment) {
            sourceName = "Related";
        } else {

            sourceName = "N/A";
        }
    }

    public void setOnTrackAddListener(OnTrackAddListener onTrackAddListener) {
        listener = onTrackAddListener;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        Track track = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Fonts and the button tint are set only when a row is inflated; recycled rows keep them.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.track_item, parent, false);

            viewHolder = new ViewHolder(convertView);

            viewHolder.trackTitle.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.FuturaStdCondensedLight)));
            viewHolder.trackArtist.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.FuturaStdCondensedLight)));
            viewHolder.addButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.playlistAddColor));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.trackTitle.setText(track.title);
        viewHolder.trackArtist.setText(track.getArtist());



        // The position is stored on every bind, so a recycled button resolves to the track it now
        // shows. The key must be a resource id, which this string id is.
        viewHolder.addButton.setTag(R.string.playlist_track_added_position, position);

        // The else branch matters because a recycled button may still show the done icon from
        // another track.
        if(AppSettings.getInstance().playlistTrackIds.contains(track.getId())) {
            viewHolder.addButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_done));
        } else {
            viewHolder.addButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.add_button));
        }

        // Premium users get blurred artwork, and bindPlaceholderText overwrites the title and
        // artist set above.
        if (!AppSettings.getInstance().isPremiumUser()) {
            try {
                Glide.with(getContext())
                        .load(track.getArtworkUrlSmall())
                        .placeholder(R.drawable.placeholder_icon)
                        .crossFade()
                        .into(viewHolder.trackImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Glide.with(getContext())
                    .load(track.getArtworkUrlSmall())
                    .bitmapTransform(new Transformation[]{new BlurTransformation(getContext())})
                    .into(viewHolder.trackImage);

            bindPlaceholderText(position);
        }

        return convertView;
    }

    public class ViewHolder implements View.OnClickListener {
        @BindView(R.id.trackImage) ImageView trackImage;
        @BindView(R.id.trackTitle) TextView trackTitle;
        @BindView(R.id.trackArtist) TextView trackArtist;
        @BindView(R.id.addButton) ImageView addButton;


        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            addButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, clicks are ignored entirely, including the analytics event.
            if(listener != null) {
                switch (v.getId()) {
                    case R.id.addButton:
                        Log.i("PLAYLIST", "ADD BUTTON CLICKED");

                        // Reads back the Integer stored by getView for this button.
                        int position = (int) v.getTag(R.string.playlist_track_added_position);
                        Track track = TracksAdapter.this.getItem(position);

                        // Membership is checked before the listener runs. The action name is
                        // Remove when the id is already listed and Add otherwise, and the track
                        // title is the event label.
                        GoogleAnalyticsHelper.sendLabeledEvent(sourceName, AppSettings.getInstance().playlistTrackIds.contains(track.getId()) ? "Remove Track From Playlist" : "Add Track to Playlist", track.title);

                        listener.onTrackAdded(track);
                        // Redraws every row so the add icons are recomputed from playlistTrackIds.
                        TracksAdapter.this.notifyDataSetChanged();
                        break;
                }
            }
        }
    }

    public interface OnTrackAddListener {
        void onTrackAdded(Track track);
    }

    /**
     * Positions 0 to 6 get fixed titles and artists; any other position gets empty strings.
     */
    private void bindPlaceholderText(final int position) {
        String title = "";
        String artist = "";

        switch(position) {
            case 0:
                title = "Savage Stuntin";
                artist = "HideYoKids";
                break;
            case 1:
                title = "Trappin Everyday";
                artist = "Trap Gods";
                break;
            case 2:
                title = "I've Got You";
                artist = "Mira Castell";
                break;
            case 3:
                title = "Us Amongst You";
                artist = "Tenacity 6";
                break;
            case 4:
                title = "Trap It Out";
                artist = "Trap Gods";
                break;
            case 5:
                title = "Boomin In The Room";
                artist = "Beat Kings";
                break;
            case 6:
                title = "Daily Grind";
                artist = "The Weekday";
                break;
        }

        viewHolder.trackTitle.setText(title);
        viewHolder.trackArtist.setText(artist);
    }
}
