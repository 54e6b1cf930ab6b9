/*
 * Generated ButterKnife binding for the edit-playlists dialog. The constructor looks up each bound
 * view in the inflated root and assigns it to the fragment, failing with a message that names the
 * field if the view is missing or has the wrong type. It wires the close, save and restore buttons
 * to the fragment's onClick through debouncing listeners. unbind reverses all of this once and
 * refuses a second call.
 */
package io.caldelia.Fragment.Dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.audiorave.R;

public class EditPlaylistsDialogFragment_ViewBinding implements Unbinder {
  private EditPlaylistsDialogFragment target;

  /**
   * The button views are kept here so unbind can remove their click listeners.
   */
  private View closeButtonView;

  private View saveButtonView;

  private View restoreButtonView;

  @UiThread
  public EditPlaylistsDialogFragment_ViewBinding(final EditPlaylistsDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.playlistsRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mPlaylistsTitle = Utils.findRequiredViewAsType(source, R.id.playlistsTitle, "field 'mPlaylistsTitle'", TextView.class);
    target.mNewPlaylistEditText = Utils.findRequiredViewAsType(source, R.id.newPlaylistEditText, "field 'mNewPlaylistEditText'", EditText.class);
    // One lookup serves both the field and the click binding, which is why it is followed by
    // castView rather than findRequiredViewAsType.
    view = Utils.findRequiredView(source, R.id.closeButton, "field 'mCloseButton' and method 'onClick'");
    target.mCloseButton = Utils.castView(view, R.id.closeButton, "field 'mCloseButton'", ImageView.class);
    closeButtonView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so one quick double tap does not start
    // two backups or restores.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mAddButton = Utils.findRequiredViewAsType(source, R.id.addButton, "field 'mAddButton'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.save, "field 'mSaveButton' and method 'onClick'");
    target.mSaveButton = Utils.castView(view, R.id.save, "field 'mSaveButton'", TextView.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.restore, "field 'mRestoreButton' and method 'onClick'");
    target.mRestoreButton = Utils.castView(view, R.id.restore, "field 'mRestoreButton'", TextView.class);
    restoreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditPlaylistsDialogFragment target = this.target;
    // target is nulled on the first unbind, so a second call fails here instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mPlaylistsTitle = null;
    target.mNewPlaylistEditText = null;
    target.mCloseButton = null;
    target.mAddButton = null;
    target.mSaveButton = null;
    target.mRestoreButton = null;

    // Clears the click listeners, so the views no longer call back into the fragment after
    // unbinding.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    restoreButtonView.setOnClickListener(null);
    restoreButtonView = null;
  }
}
