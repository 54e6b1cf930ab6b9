/*
 * Binds the fragment's views by id to its fields and wires a click on the title to
 * onPlaylistTitleClick; unbind clears these references.
 */
package io.caldelia.Fragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aerserv.sdk.AerServBanner;
import com.mopub.mobileads.MoPubView;

import io.audiorave.R;

public class PlaylistsFragment_ViewBinding implements Unbinder {
  private PlaylistsFragment target;

  private View toolbarTitleView;

  /**
   * Each required lookup throws when the id is absent from the inflated layout or its view has
   * another type, so a layout mismatch fails during binding.
   */
  public PlaylistsFragment_ViewBinding(final PlaylistsFragment target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.playlistTracksRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_title, "field 'mToolbarTitle' and method 'onPlaylistTitleClick'");
    target.mToolbarTitle = Utils.castView(view, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    toolbarTitleView = view;
    // Debouncing ignores rapid repeated clicks, so one tap opens a single rename dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPlaylistTitleClick();
      }
    });
    target.mMoPubView = Utils.findRequiredViewAsType(source, R.id.mopubView, "field 'mMoPubView'", MoPubView.class);
    target.mAerServBanner = Utils.findRequiredViewAsType(source, R.id.aerServBanner, "field 'mAerServBanner'", AerServBanner.class);
  }

  @Override
  public void unbind() {
    PlaylistsFragment target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRecyclerView = null;
    target.mToolbarTitle = null;
    target.mMoPubView = null;
    target.mAerServBanner = null;

    // Detaches the listener so the title view no longer holds a reference to the fragment.
    toolbarTitleView.setOnClickListener(null);
    toolbarTitleView = null;
  }
}
