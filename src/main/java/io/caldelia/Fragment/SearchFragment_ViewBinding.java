/*
 * ButterKnife binding for SearchFragment: the constructor finds each required view by id, casts it
 * and assigns it to the fragment's fields, and wires the clear button's click to clearSearch.
 * unbind nulls those fields and removes the click listener. It can run only once, because a second
 * call throws.
 */
package io.caldelia.Fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aerserv.sdk.AerServBanner;
import com.mopub.mobileads.MoPubView;

import io.audiorave.R;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  private View clearSearchView;

  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the view is missing or of another type, naming the field in
    // the message.
    target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.searchEditText, "field 'mSearchEditText'", EditText.class);
    target.mTracksListView = Utils.findRequiredViewAsType(source, R.id.tracksListView, "field 'mTracksListView'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.clearSearchButton, "field 'mClearSearchButton' and method 'clearSearch'");
    target.mClearSearchButton = Utils.castView(view, R.id.clearSearchButton, "field 'mClearSearchButton'", ImageView.class);
    clearSearchView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled, so clearSearch is not run twice by one tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearSearch();
      }
    });
    target.mMoPubView = Utils.findRequiredViewAsType(source, R.id.mopubView, "field 'mMoPubView'", MoPubView.class);
    target.mAerServBanner = Utils.findRequiredViewAsType(source, R.id.aerServBanner, "field 'mAerServBanner'", AerServBanner.class);
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchEditText = null;
    target.mTracksListView = null;
    target.mClearSearchButton = null;
    target.mMoPubView = null;
    target.mAerServBanner = null;

    clearSearchView.setOnClickListener(null);
    clearSearchView = null;
  }
}
