/*
 * Binds ProfilePagerActivity's four view fields and four click handlers to views found under a
 * root view. The one-argument constructor searches the window's whole decor view, while the
 * two-argument one takes any root, such as the container the activity binds against. Each lookup
 * throws if its id is absent or mistyped. unbind nulls the fields and listeners, and only once.
 */
package com.ralmeria;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProfilePagerActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as cleared.
   */
  private ProfilePagerActivity target;

  /**
   * Each of the four View fields holds one clicked view only so unbind can remove its listener.
   */
  private View view2131296357;

  private View view2131296746;

  private View view2131296977;

  private View view2131296387;

  public ProfilePagerActivity_ViewBinding(ProfilePagerActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  public ProfilePagerActivity_ViewBinding(final ProfilePagerActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.genericVp = Utils.findRequiredViewAsType(source, R.id.generic_vp, "field 'genericVp'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.left_iv, "field 'leftIv' and method 'onLeftClicked'");
    target.leftIv = Utils.castView(view, R.id.left_iv, "field 'leftIv'", ImageView.class);
    view2131296746 = view;
    // Debouncing drops quick repeat clicks, so one tap advances the pager one page.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.right_iv, "field 'rightIv' and method 'onRightClicked'");
    target.rightIv = Utils.castView(view, R.id.right_iv, "field 'rightIv'", ImageView.class);
    view2131296977 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightClicked();
      }
    });
    // back_ib and close_ib have a click handler but no field, so only the listener field refers to
    // them.
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    view2131296357 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_ib, "method 'onCloseClicked'");
    view2131296387 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ProfilePagerActivity target = this.target;
    // Calling unbind twice throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.genericVp = null;
    target.leftIv = null;
    target.rightIv = null;

    // Clearing listeners drops the anonymous listeners that capture the activity.
    view2131296746.setOnClickListener(null);
    view2131296746 = null;
    view2131296977.setOnClickListener(null);
    view2131296977 = null;
    view2131296357.setOnClickListener(null);
    view2131296357 = null;
    view2131296387.setOnClickListener(null);
    view2131296387 = null;
  }
}
