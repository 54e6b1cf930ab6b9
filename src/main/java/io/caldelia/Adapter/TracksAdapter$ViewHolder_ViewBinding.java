/*
 * Attaches the artwork, title, artist and add-button views of a TracksAdapter.ViewHolder to its
 * fields, and detaches them in unbind. A lookup throws if its id is missing from source or the
 * view has another class. A repeat unbind throws because target is already null.
 */
package io.caldelia.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.audiorave.R;

public class TracksAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TracksAdapter.ViewHolder target;

  public TracksAdapter$ViewHolder_ViewBinding(TracksAdapter.ViewHolder target, View source) {
    this.target = target;

    target.trackImage = Utils.findRequiredViewAsType(source, R.id.trackImage, "field 'trackImage'", ImageView.class);
    target.trackTitle = Utils.findRequiredViewAsType(source, R.id.trackTitle, "field 'trackTitle'", TextView.class);
    target.trackArtist = Utils.findRequiredViewAsType(source, R.id.trackArtist, "field 'trackArtist'", TextView.class);
    target.addButton = Utils.findRequiredViewAsType(source, R.id.addButton, "field 'addButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    TracksAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.trackImage = null;
    target.trackTitle = null;
    target.trackArtist = null;
    target.addButton = null;
  }
}
