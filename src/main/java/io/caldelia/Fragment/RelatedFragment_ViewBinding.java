/*
 * Connects RelatedFragment's bound fields to views found under a root view and routes add and
 * share clicks to its onClick. The constructor assigns each required view and fails if one is
 * missing or has the wrong type. unbind clears those fields and the click listeners, and it throws
 * if called a second time.
 */
package io.caldelia.Fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.audiorave.R;

public class RelatedFragment_ViewBinding implements Unbinder {
  private RelatedFragment target;

  private View addButtonView;

  private View shareButtonView;

  public RelatedFragment_ViewBinding(RelatedFragment target, View source) {
    this.target = target;

    target.mTracksListView = Utils.findRequiredViewAsType(source, R.id.relatedListView, "field 'mTracksListView'", ListView.class);
    target.mProgressBarContainer = Utils.findRequiredViewAsType(source, R.id.progressBarContainer, "field 'mProgressBarContainer'", LinearLayout.class);
    target.mNowPlayingLabel = Utils.findRequiredViewAsType(source, R.id.nowPlayingLabel, "field 'mNowPlayingLabel'", TextView.class);
    target.mTrackImage = Utils.findRequiredViewAsType(source, R.id.trackImage, "field 'mTrackImage'", ImageView.class);
    target.mTrackTitle = Utils.findRequiredViewAsType(source, R.id.trackTitle, "field 'mTrackTitle'", TextView.class);
    target.mTrackArtist = Utils.findRequiredViewAsType(source, R.id.trackArtist, "field 'mTrackArtist'", TextView.class);
    // The add button is looked up once as a plain View, so the same object can be cast into the
    // field and kept for removing its listener in unbind.
    View view = Utils.findRequiredView(source, R.id.addButton, "field 'mAddButton' and method 'onClick'");
    target.mAddButton = Utils.castView(view, R.id.addButton, "field 'mAddButton'", ImageView.class);
    addButtonView = view;
    // DebouncingOnClickListener drops clicks that follow another in quick succession before
    // forwarding to onClick.
    addButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shareButton, "field 'mShareButton' and method 'onClick'");
    target.mShareButton = Utils.castView(view, R.id.shareButton, "field 'mShareButton'", ImageView.class);
    shareButtonView = view;
    shareButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RelatedFragment target = this.target;
    // target is cleared right after this check, so a second unbind is caught here instead of
    // writing into a released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTracksListView = null;
    target.mProgressBarContainer = null;
    target.mNowPlayingLabel = null;
    target.mTrackImage = null;
    target.mTrackTitle = null;
    target.mTrackArtist = null;
    target.mAddButton = null;
    target.mShareButton = null;

    // Removing the listeners drops their reference to the fragment held through this binding.
    addButtonView.setOnClickListener(null);
    addButtonView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
  }
}
