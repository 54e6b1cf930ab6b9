/*
 * Generated ButterKnife binding for the optional share dialog. The constructor assigns the title,
 * message, list and close button from the inflated root, failing with a message that names the
 * field if a view is missing or has the wrong type. It routes close-button taps to the fragment's
 * onClick through a debouncing listener, and unbind clears all of this once.
 */
package io.caldelia.Fragment.Dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.audiorave.R;

public class OptionalShareDialogFragment_ViewBinding implements Unbinder {
  private OptionalShareDialogFragment target;

  private View closeButtonView;

  @UiThread
  public OptionalShareDialogFragment_ViewBinding(final OptionalShareDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.socialShareTitle, "field 'mTitle'", TextView.class);
    target.mMessage = Utils.findRequiredViewAsType(source, R.id.socialShareMessage, "field 'mMessage'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    // One lookup serves both the field and the click binding, so the view is cast separately.
    view = Utils.findRequiredView(source, R.id.closeButton, "field 'mCloseButton' and method 'onClick'");
    target.mCloseButton = Utils.castView(view, R.id.closeButton, "field 'mCloseButton'", ImageView.class);
    closeButtonView = view;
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
    OptionalShareDialogFragment target = this.target;
    // target is nulled on the first unbind, so calling it again throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mMessage = null;
    target.mListView = null;
    target.mCloseButton = null;

    // Removes the click listener so the button no longer calls the fragment after unbinding.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
