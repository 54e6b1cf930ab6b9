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

/**
 * Binds the views and click handlers that RelatedFragment declares through its BindView and
 * OnClick annotations.
 */
public class RelatedFragment_ViewBinding implements Unbinder {
  private RelatedFragment target;

  private View addButtonView;

  private View shareButtonView;

  public RelatedFragment_ViewBinding(RelatedFragment target, View source) {
    this.target = target;

    target.mTracksListView = Utils.a(source, R.id.relatedListView, "field 'mTracksListView'", ListView.class);
    target.mProgressBarContainer = Utils.a(source, R.id.progressBarContainer, "field 'mProgressBarContainer'", LinearLayout.class);
    target.mNowPlayingLabel = Utils.a(source, R.id.nowPlayingLabel, "field 'mNowPlayingLabel'", TextView.class);
    target.mTrackImage = Utils.a(source, R.id.trackImage, "field 'mTrackImage'", ImageView.class);
    target.mTrackTitle = Utils.a(source, R.id.trackTitle, "field 'mTrackTitle'", TextView.class);
    target.mTrackArtist = Utils.a(source, R.id.trackArtist, "field 'mTrackArtist'", TextView.class);
    // The add button is looked up once as a plain View, cast to ImageView for the field, and kept
    // so its listener can be detached.
    View view = Utils.a(source, R.id.addButton, "field 'mAddButton' and method 'onClick'");
    target.mAddButton = Utils.b(view, R.id.addButton, "field 'mAddButton'", ImageView.class);
    addButtonView = view;
    // A debounced listener ignores repeated taps in quick succession, so one tap toggles the
    // playlist once.
    addButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.a(source, R.id.shareButton, "field 'mShareButton' and method 'onClick'");
    target.mShareButton = Utils.b(view, R.id.shareButton, "field 'mShareButton'", ImageView.class);
    shareButtonView = view;
    // The share button routes through the same onClick, which uses the view id to tell the two
    // buttons apart.
    shareButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }
}
