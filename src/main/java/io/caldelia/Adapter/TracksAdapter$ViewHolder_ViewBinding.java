package io.caldelia.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.audiorave.R;

/**
 * Assigns the four row views by id to the matching ViewHolder fields, each checked against its
 * view class.
 */
public class TracksAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TracksAdapter.ViewHolder target;

  public TracksAdapter$ViewHolder_ViewBinding(TracksAdapter.ViewHolder target, View source) {
    this.target = target;

    target.trackImage = Utils.a(source, R.id.trackImage, "field 'trackImage'", ImageView.class);
    target.trackTitle = Utils.a(source, R.id.trackTitle, "field 'trackTitle'", TextView.class);
    target.trackArtist = Utils.a(source, R.id.trackArtist, "field 'trackArtist'", TextView.class);
    target.addButton = Utils.a(source, R.id.addButton, "field 'addButton'", ImageView.class);
  }
}
