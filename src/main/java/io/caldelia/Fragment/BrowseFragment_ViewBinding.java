/*
 * Connects BrowseFragment's three view fields to views in the inflated layout and clears them
 * again. The constructor looks each view up by id, requiring it to exist with the expected type.
 * unbind nulls the fields and drops its target, so a second unbind throws IllegalStateException.
 */
package io.caldelia.Fragment;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.audiorave.R;

public class BrowseFragment_ViewBinding implements Unbinder {
  private BrowseFragment target;

  public BrowseFragment_ViewBinding(BrowseFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mGenreListView = Utils.findRequiredViewAsType(source, R.id.browserListView, "field 'mGenreListView'", ListView.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    BrowseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mGenreListView = null;
    target.mToolbarTitle = null;
  }
}
