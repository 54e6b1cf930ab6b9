/*
 * Connects MainActivity's fields to views found in a source view and wires a click on the
 * notification view to openNotificationUrl. The constructor looks up each required view by id and
 * casts it to the field's type. unbind then nulls those fields and removes the click listener
 * through the kept notificationView. The target field doubles as the bound flag: null means the
 * bindings are cleared.
 */
package io.caldelia.Activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.roughike.bottombar.BottomBar;

import io.audiorave.R;
import io.caldelia.Util.AerServBannerWithMaxHeight;
import io.caldelia.Util.MoPubViewWithMaxHeight;
import io.caldelia.Util.NonSwipeableViewPager;

/**
 * Binds MainActivity's views and the top notification's click handler; unbind may run only once.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View notificationView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", NonSwipeableViewPager.class);
    target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'mBottomBar'", BottomBar.class);
    // The view is found untyped first, so the same instance can be cast into the field and also be
    // given the click listener.
    view = Utils.findRequiredView(source, R.id.notification, "field 'mNotification' and method 'openNotificationUrl'");
    target.mNotification = Utils.castView(view, R.id.notification, "field 'mNotification'", TextView.class);
    notificationView = view;
    // The debouncing listener filters rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openNotificationUrl();
      }
    });
    target.mMoPubView = Utils.findRequiredViewAsType(source, R.id.mopubView, "field 'mMoPubView'", MoPubViewWithMaxHeight.class);
    target.mAerServBanner = Utils.findRequiredViewAsType(source, R.id.aerserv_banner, "field 'mAerServBanner'", AerServBannerWithMaxHeight.class);
    target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.adContainer, "field 'mAdContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the other steps, so a second call fails the check above even if a later step
    // throws.
    this.target = null;

    target.mViewPager = null;
    target.mBottomBar = null;
    target.mNotification = null;
    target.mMoPubView = null;
    target.mAerServBanner = null;
    target.mAdContainer = null;

    notificationView.setOnClickListener(null);
    notificationView = null;
  }
}
