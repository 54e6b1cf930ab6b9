/*
 * Backs a RecyclerView directly with the shared playlist list in AppSettings, so every change here
 * edits that list in place. Binding colors the current playlist's title, and a touch on the handle
 * starts a drag through dragStartListener. onItemMove and onItemDismiss, the
 * ItemTouchHelperAdapter callbacks, note the current playlist by identity before changing the list
 * and store its new index afterward. Row clicks go to the optional listener with the adapter
 * position.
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
import android.widget.TextView;

import io.audiorave.R;
import io.caldelia.Model.Playlist;
import io.caldelia.Util.AppSettings;
import io.caldelia.Util.ItemTouchHelperAdapter;
import io.caldelia.Util.ItemTouchHelperViewHolder;
import io.caldelia.Util.OnStartDragListener;

import java.util.Collections;
import java.util.List;

/**
 * The playlists kept in AppSettings, the current one highlighted. Rows are dragged by their handle
 * to reorder and swiped away to delete; the current playlist stays current through both, and the
 * last playlist is never deleted.
 */
public class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistsAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    public interface OnPlaylistSelectedListener {
        void onPlaylistSelected(View view, int position);
    }

    private final Context context;
    private final OnStartDragListener dragStartListener;
    private OnPlaylistSelectedListener listener;

    public PlaylistsAdapter(Context context, OnStartDragListener dragStartListener) {
        this.context = context;
        this.dragStartListener = dragStartListener;
    }

    public void setListener(OnPlaylistSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds every row; needed when AppSettings' list or current playlist changes outside this
     * adapter.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * The list is read on each call rather than cached, so the adapter follows whatever list
     * AppSettings holds.
     */
    private List<Playlist> playlists() {
        return AppSettings.getInstance().playlists;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Playlist playlist = playlists().get(position);
        holder.title.setText(playlist.title);
        // The check compares identity with the current playlist, so an equal but distinct object
        // is not highlighted.
        holder.title.setTextColor(ContextCompat.getColor(context,
                playlist == AppSettings.getInstance().getCurrentPlaylist() ? R.color.textAccent : R.color.titleTextColor));
        holder.handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragStartListener.onStartDrag(holder);
                }
                // Returning false leaves the event to other handlers; only ACTION_DOWN starts the
                // drag.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return playlists().size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Playlist current = AppSettings.getInstance().getCurrentPlaylist();
        Collections.swap(playlists(), fromPosition, toPosition);
        // Example: with A,B,C and B current, moving 0 to 1 gives B,A,C and stores index 0.
        AppSettings.getInstance().setPlaylistsIndex(playlists().indexOf(current));
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // With one playlist left the swipe is undone: the row is redrawn in place and the list is
        // unchanged.
        if (playlists().size() <= 1) {
            notifyItemChanged(position);
            return;
        }
        Playlist current = AppSettings.getInstance().getCurrentPlaylist();
        playlists().remove(position);
        int index = playlists().indexOf(current);
        // The removed playlist was the current one. Example: with A,B,C and B current, dismissing
        // 1 gives A,C and index 0, and the track position restarts at 0. With C current, it gives
        // index 1 and the track position is kept.
        if (index < 0) {
            index = 0;
            AppSettings.getInstance().setPlaylistTrackIndex(0);
        }
        AppSettings.getInstance().setPlaylistsIndex(index);
        notifyItemRemoved(position);
        // Redraws the row that is now current, so its highlight color updates.
        notifyItemChanged(index);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHelperViewHolder {
        final TextView title;
        final View handle;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.playlistTitle);
            handle = itemView.findViewById(R.id.handleView);
            title.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.FuturaStdCondensedMedium)));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the row is being
                // removed or moved.
                listener.onPlaylistSelected(v, getAdapterPosition());
            }
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }
}
