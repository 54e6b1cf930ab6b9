/*
 * Attaches the share label TextView of a ShareOptionsAdapter.ViewHolder and detaches it in unbind.
 * The lookup throws if the id is missing or is not a TextView, and a second unbind throws because
 * target is already null.
 */
package io.caldelia.Adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.audiorave.R;

public class ShareOptionsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ShareOptionsAdapter.ViewHolder target;

  public ShareOptionsAdapter$ViewHolder_ViewBinding(ShareOptionsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.shareLabel, "field 'label'", TextView.class);
  }

  @Override
  public void unbind() {
    ShareOptionsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
  }
}
