package io.caldelia.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.audiorave.R;

/**
 * Looks up each view by id and assigns it to the ItemViewHolder field of the same name. The string
 * names the field when a view is missing.
 */
public class RecyclerListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private RecyclerListAdapter.ItemViewHolder target;

  public RecyclerListAdapter$ItemViewHolder_ViewBinding(RecyclerListAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.handleView = Utils.a(source, R.id.handleView, "field 'handleView'", ImageView.class);
    target.trackImage = Utils.a(source, R.id.trackImage, "field 'trackImage'", ImageView.class);
    target.trackTitle = Utils.a(source, R.id.trackTitle, "field 'trackTitle'", TextView.class);
    target.trackArtist = Utils.a(source, R.id.trackArtist, "field 'trackArtist'", TextView.class);
  }
}
