/*
 * Wires the feedback form's views and click handlers. The constructor finds the title,
 * description, text box and two buttons in the inflated layout and stores them in the fragment's
 * package-private fields. It also sends button clicks to the fragment's cancel and submit methods.
 * unbind reverses this by clearing those fields and the click listeners, so the views no longer
 * point back at the fragment.
 */
package io.caldelia.Fragment.Dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.audiorave.R;

public class RateDialog$FeedbackDialogFragment_ViewBinding implements Unbinder {
  private RateDialog.FeedbackDialogFragment target;

  private View cancelButtonView;

  private View submitButtonView;

  public RateDialog$FeedbackDialogFragment_ViewBinding(final RateDialog.FeedbackDialogFragment target, View source) {
    this.target = target;

    View view;
    target.mFeedbackTitle = Utils.findRequiredViewAsType(source, R.id.feedbackTitle, "field 'mFeedbackTitle'", TextView.class);
    target.mFeedbackDescription = Utils.findRequiredViewAsType(source, R.id.feedbackDescription, "field 'mFeedbackDescription'", TextView.class);
    target.mFeedbackEditText = Utils.findRequiredViewAsType(source, R.id.feedbackEditText, "field 'mFeedbackEditText'", EditText.class);
    // The button view is kept in a field so unbind can detach its listener later; the description
    // string only shapes the error thrown when the id is missing from the layout or the view has
    // the wrong type.
    view = Utils.findRequiredView(source, R.id.cancelButton, "field 'mCancelButton' and method 'cancel'");
    target.mCancelButton = Utils.castView(view, R.id.cancelButton, "field 'mCancelButton'", TextView.class);
    cancelButtonView = view;
    // A debouncing listener drops a click that arrives while an earlier one is still being
    // handled, so a quick double tap does not call cancel twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.submitButton, "field 'mSubmitButton' and method 'submit'");
    target.mSubmitButton = Utils.castView(view, R.id.submitButton, "field 'mSubmitButton'", TextView.class);
    submitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
  }

  @Override
  public void unbind() {
    RateDialog.FeedbackDialogFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding may be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFeedbackTitle = null;
    target.mFeedbackDescription = null;
    target.mFeedbackEditText = null;
    target.mCancelButton = null;
    target.mSubmitButton = null;

    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
  }
}
