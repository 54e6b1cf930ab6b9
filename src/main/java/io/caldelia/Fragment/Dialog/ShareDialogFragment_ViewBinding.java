/*
 * Binds the share prompt's views. The constructor finds the title, the two message views and the
 * list in the inflated layout and stores them in the fragment's fields, throwing if an id is
 * missing or a view has the wrong type. unbind clears those fields and may run only once, since a
 * second call finds no target and throws.
 */
package io.caldelia.Fragment.Dialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.audiorave.R;

public class ShareDialogFragment_ViewBinding implements Unbinder {
  private ShareDialogFragment target;

  public ShareDialogFragment_ViewBinding(ShareDialogFragment target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.socialShareTitle, "field 'mTitle'", TextView.class);
    target.mMessage = Utils.findRequiredViewAsType(source, R.id.socialShareMessage, "field 'mMessage'", TextView.class);
    target.mSecondaryMessage = Utils.findRequiredViewAsType(source, R.id.socialShareSecondaryMessage, "field 'mSecondaryMessage'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    ShareDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mMessage = null;
    target.mSecondaryMessage = null;
    target.mListView = null;
  }
}
