/*
 * Binds the fragment's view fields and tap zones to the views of an inflated layout, and can undo
 * that binding. The constructor looks up each id in source and stores the view in the matching
 * fragment field. A missing view, or one of the wrong type, fails there with the quoted field or
 * method description. Each of the five tap zones gets a debouncing click listener that forwards to
 * the fragment's onClick, which dispatches by view id. unbind nulls the fragment fields and
 * removes the click listeners, and may be called only once.
 */
package io.caldelia.Fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.audiorave.R;

public class PlayerControlsFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the binding as already undone.
   */
  private PlayerControlsFragment target;

  /**
   * The five tap-zone views are kept only so unbind can detach their click listeners.
   */
  private View shuffleTapZoneView;

  private View playPauseTapZoneView;

  private View previousTapZoneView;

  private View forwardTapZoneView;

  private View repeatTapZoneView;

  public PlayerControlsFragment_ViewBinding(final PlayerControlsFragment target, View source) {
    this.target = target;

    // Reused for each tap zone in turn, while the per-zone fields keep the lasting references.
    View view;
    target.mControlsContainer = Utils.findRequiredViewAsType(source, R.id.playerControlsContainer, "field 'mControlsContainer'", RelativeLayout.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.playerSeekbar, "field 'mSeekBar'", SeekBar.class);
    target.mSeekBarWithThumb = Utils.findRequiredViewAsType(source, R.id.playerSeekbarWithThumb, "field 'mSeekBarWithThumb'", SeekBar.class);
    target.mTrackTitle = Utils.findRequiredViewAsType(source, R.id.trackTitle, "field 'mTrackTitle'", TextView.class);
    target.mElapsed = Utils.findRequiredViewAsType(source, R.id.elapsed, "field 'mElapsed'", TextView.class);
    target.mRemaining = Utils.findRequiredViewAsType(source, R.id.remaining, "field 'mRemaining'", TextView.class);
    target.mPlayPauseButton = Utils.findRequiredViewAsType(source, R.id.playPauseButton, "field 'mPlayPauseButton'", ImageView.class);
    target.mRepeatButton = Utils.findRequiredViewAsType(source, R.id.repeatButton, "field 'mRepeatButton'", ImageView.class);
    target.mShuffleButton = Utils.findRequiredViewAsType(source, R.id.shuffleButton, "field 'mShuffleButton'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.repeatTapZone, "method 'onClick'");
    repeatTapZoneView = view;
    // Suppresses rapid repeat clicks before passing the clicked view on, so onClick can tell the
    // zones apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.previousTapZone, "method 'onClick'");
    previousTapZoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.playPauseTapZone, "method 'onClick'");
    playPauseTapZoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.forwardTapZone, "method 'onClick'");
    forwardTapZoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shuffleTapZone, "method 'onClick'");
    shuffleTapZoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PlayerControlsFragment target = this.target;
    // Since target is cleared before the fields are reset, a second call throws here instead of
    // touching the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields after unbind means any fragment code that uses these views later fails
    // with a null reference.
    target.mControlsContainer = null;
    target.mSeekBar = null;
    target.mSeekBarWithThumb = null;
    target.mTrackTitle = null;
    target.mElapsed = null;
    target.mRemaining = null;
    target.mPlayPauseButton = null;
    target.mRepeatButton = null;
    target.mShuffleButton = null;

    // Removing each listener drops the reference to the fragment that the anonymous listener holds
    // through target.
    repeatTapZoneView.setOnClickListener(null);
    repeatTapZoneView = null;
    previousTapZoneView.setOnClickListener(null);
    previousTapZoneView = null;
    playPauseTapZoneView.setOnClickListener(null);
    playPauseTapZoneView = null;
    forwardTapZoneView.setOnClickListener(null);
    forwardTapZoneView = null;
    shuffleTapZoneView.setOnClickListener(null);
    shuffleTapZoneView = null;
  }
}
