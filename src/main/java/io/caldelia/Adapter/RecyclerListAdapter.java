/*
 * Shows the current playlist as a reorderable, swipe-to-remove list with a footer row after the
 * last track. The adapter keeps its own copy of the playlist's tracks, loaded in the constructor
 * and again by reloadTracks. Each move or in-range dismiss updates both that copy and the shared
 * AppSettings playlist, and adjusts AppSettings.playlistTrackIndex to match. Rows show title,
 * artist and artwork, with the playing track's title in the accent color. Row clicks go to an
 * optional OnItemClickListener, and touches on the drag handle start a drag through
 * OnStartDragListener.
 */
package io.caldelia.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.crashlytics.android.Crashlytics;

import glide.transformations.BlurTransformation;

import io.audiorave.R;
import io.caldelia.Model.MessageEvent;
import io.caldelia.Model.MessageEventType;
import io.caldelia.Model.Track;
import io.caldelia.Util.AppSettings;
import io.caldelia.Util.GoogleAnalyticsHelper;
import io.caldelia.Util.ItemTouchHelperAdapter;
import io.caldelia.Util.ItemTouchHelperViewHolder;
import io.caldelia.Util.OnStartDragListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchHelperAdapter {

    private Context context;
    /**
     * Adapter-side copy of the playlist whose indices match RecyclerView positions; the footer
     * sits at index tracks.size().
     */
    private final List<Track> tracks = new ArrayList<>();
    private final OnStartDragListener dragStartListener;

    public RecyclerListAdapter(Context context, OnStartDragListener dragListener) {
        this.context = context;
        dragStartListener = dragListener;

        // getCurrentPlaylist() is dereferenced directly, so a current playlist must exist before
        // the adapter is built.
        tracks.addAll(AppSettings.getInstance().getCurrentPlaylist().tracks);
    }

    /**
     * Optional; while null, row clicks do nothing.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;

        // Type 1 comes only from getItemViewType for the footer position; every other type
        // inflates a track row.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_filler_view, parent, false);
            holder = new FooterViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_track_item, parent, false);

            holder = new ItemViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            // Footer holders fail this check and are left unbound.
            if(holder instanceof ItemViewHolder) {
                final ItemViewHolder vh = (ItemViewHolder) holder;

                Track track = tracks.get(position);
                vh.trackTitle.setText(track.title);
                vh.trackArtist.setText(track.getArtist());

                // The highlight needs all four conditions: playback from the local source, this
                // row at the saved index, a current track present, and its id equal to this row's
                // id. A second copy of the playing track elsewhere in the list therefore stays
                // plain.
                if(AppSettings.getInstance().isLocalTrackSource() &&
                        AppSettings.getInstance().playlistTrackIndex == position &&
                        AppSettings.getInstance().currentTrack != null &&
                        track.getId().equals(AppSettings.getInstance().currentTrack.getId())
                        ) {
                    vh.trackTitle.setTextColor(ContextCompat.getColor(context, R.color.textAccent));
                } else {
                    // Resetting the color matters because a recycled holder may still carry the
                    // accent from an earlier row.
                    vh.trackTitle.setTextColor(ContextCompat.getColor(context, R.color.titleTextColor));
                }

                try {
                    // Non-premium users get the artwork with a placeholder and cross-fade; premium
                    // users get it blurred, with the row text replaced by bindPlaceholderText.
                    if (!AppSettings.getInstance().isPremiumUser()) {
                        Glide.with(context)
                                .load(track.getArtworkUrlSmall())
                                .placeholder(R.drawable.placeholder_icon)
                                .crossFade()
                                .into(vh.trackImage);
                    } else {
                        Glide.with(context)
                                .load(track.getArtworkUrlSmall())
                                .bitmapTransform(new Transformation[]{new BlurTransformation(context)})
                                .into(vh.trackImage);



                        bindPlaceholderText(position, vh);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // A new listener is set on each bind so that it captures this holder; returning
                // false leaves the touch event to other handlers.
                vh.handleView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                            dragStartListener.onStartDrag(holder);
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            // A failure while binding one row is reported and that row is skipped instead of
            // crashing the list.
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Replaces the copy wholesale from AppSettings and redraws every row; call it after the
     * playlist changes elsewhere.
     */
    public void reloadTracks() {
        tracks.clear();
        tracks.addAll(AppSettings.getInstance().getCurrentPlaylist().tracks);
        notifyDataSetChanged();
    }

    @Override
    public void onItemDismiss(int position) {
        // Positions past the last track, such as the footer, are ignored.
        if(position < tracks.size()) {
            int trackIndex = AppSettings.getInstance().playlistTrackIndex;

            // Example: with playing index 3, removing row 1 lowers the index to 2, so it still
            // names the same track; removing row 3 itself also lowers it to 2.
            if(position <= trackIndex) {
                AppSettings.getInstance().setPlaylistTrackIndex(trackIndex - 1);
            }

            // The track is read before removal so that the same object can be removed from the
            // AppSettings playlist.
            Track track = tracks.get(position);
            tracks.remove(position);
            AppSettings.getInstance().removeTrackFromPlaylist(track);

            notifyItemRemoved(position);

            EventBus.getDefault().post(new MessageEvent(MessageEventType.UpdateMRectRefresh));

            GoogleAnalyticsHelper.sendEvent("Playlist", "Delete Track");
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Both lists are swapped at the same indices, so they must already hold the same order, as
        // the constructor and reloadTracks copy it.
        Collections.swap(tracks, fromPosition, toPosition);
        Collections.swap(AppSettings.getInstance().getCurrentPlaylist().tracks, fromPosition, toPosition);

        // Example with playing index 3: moving 3 to 4 sets it to 4, moving 2 to 3 lowers it to 2,
        // and moving 4 to 3 raises it to 4.
        int trackIndex = AppSettings.getInstance().playlistTrackIndex;

        if(fromPosition == trackIndex) {
            AppSettings.getInstance().setPlaylistTrackIndex(toPosition);
        }

        // When the first branch ran, neither of these can, since fromPosition equals trackIndex
        // there.
        if(fromPosition < trackIndex && toPosition >= trackIndex) {
            AppSettings.getInstance().setPlaylistTrackIndex(trackIndex - 1);
        }

        if(fromPosition > trackIndex && toPosition <= trackIndex) {
            AppSettings.getInstance().setPlaylistTrackIndex(trackIndex + 1);
        }

        notifyItemMoved(fromPosition, toPosition);

        GoogleAnalyticsHelper.sendEvent("Playlist", "Move Track");

        return true;
    }

    // One extra row is always added for the footer
    @Override
    public int getItemCount() {
        // Example: three tracks give 4 rows, with positions 0 to 2 as tracks and 3 as the footer;
        // no tracks give 1, the footer alone.
        return tracks == null ? 0 : tracks.size() == 0 ? 1 : tracks.size() + 1;
    }

    // View type 1 marks the footer row after the last track
    @Override
    public int getItemViewType(int position) {
        // Other positions get the default type 0, which onCreateViewHolder treats as a track row.
        return position == tracks.size() ? 1 : super.getItemViewType(position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHelperViewHolder {
        @BindView(R.id.handleView) ImageView handleView;
        @BindView(R.id.trackImage) ImageView trackImage;
        @BindView(R.id.trackTitle) TextView trackTitle;
        @BindView(R.id.trackArtist) TextView trackArtist;

        public ItemViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            // Both fonts load from the asset path held in the FuturaStdCondensedLight string, once
            // per holder rather than once per bind.
            trackTitle.setTypeface(Typeface.createFromAsset(itemView.getContext().getAssets(), itemView.getContext().getString(R.string.FuturaStdCondensedLight)));
            trackArtist.setTypeface(Typeface.createFromAsset(itemView.getContext().getAssets(), itemView.getContext().getString(R.string.FuturaStdCondensedLight)));
            handleView.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.handle));

            itemView.setOnClickListener(this);
        }


        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }

        @Override
        public void onClick(View v) {
            if(RecyclerListAdapter.this.itemClickListener != null) {
                // getAdapterPosition reflects moves made since binding and is NO_POSITION (-1)
                // while the row is being removed.
                RecyclerListAdapter.this.itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }



    /**
     * Holds the footer_filler_view row; nothing is bound to it.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Positions 0 through 6 get fixed titles and artists, with position 1 taken from string
     * resources. Any other position gets empty strings, so those rows show blank text.
     */
    private void bindPlaceholderText(final int position, ItemViewHolder vh) {
        String title = "";
        String artist = "";

        switch(position) {
            case 0:
                title = "Trap It Out";
                artist = "Trap Gods";
                break;
            case 1:
                title = context.getString(R.string.ss_track_title);
                artist = context.getString(R.string.ss_track_artist);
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
                title = "Savage Stuntin";
                artist = "HideYoKids";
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

        vh.trackTitle.setText(title);
        vh.trackArtist.setText(artist);
    }
}
