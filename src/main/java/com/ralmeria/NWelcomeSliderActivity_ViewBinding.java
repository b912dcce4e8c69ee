/*
 * Binds NWelcomeSliderActivity's button row, the two action buttons, the swipe hint, the dot
 * indicator and the two arrow markers from a root view. It routes button taps to
 * onProceedWithoutClicked and onCreateProfileClicked through debouncing listeners. unbind clears
 * the fields and listeners and throws if called a second time.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.utils.DottedProgressBar;

public class NWelcomeSliderActivity_ViewBinding implements Unbinder {
  private NWelcomeSliderActivity target;

  /**
   * Keeps the proceed-without button so unbind can remove its listener.
   */
  private View view7f0902a8;

  /**
   * Keeps the create-profile button so unbind can remove its listener.
   */
  private View view7f0900ef;

  @UiThread
  public NWelcomeSliderActivity_ViewBinding(NWelcomeSliderActivity target) {
    // Uses the window's decor view as the root for all lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NWelcomeSliderActivity_ViewBinding(final NWelcomeSliderActivity target, View source) {
    this.target = target;

    View view;
    target.actionButtonsLl = Utils.findRequiredViewAsType(source, R.id.action_buttons_ll, "field 'actionButtonsLl'", LinearLayout.class);
    // A single lookup serves both the field and the click handler, so the error names both if the
    // id is missing.
    view = Utils.findRequiredView(source, R.id.proceed_without_btn, "field 'proceedWithoutBtn' and method 'onProceedWithoutClicked'");
    // castView checks that the found view really is a Button before storing it.
    target.proceedWithoutBtn = Utils.castView(view, R.id.proceed_without_btn, "field 'proceedWithoutBtn'", Button.class);
    view7f0902a8 = view;
    // The debouncing listener drops rapid repeat taps, so a double tap cannot start login or
    // profile creation twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onProceedWithoutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.create_profile_btn, "field 'createProfileBtn' and method 'onCreateProfileClicked'");
    target.createProfileBtn = Utils.castView(view, R.id.create_profile_btn, "field 'createProfileBtn'", Button.class);
    view7f0900ef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCreateProfileClicked();
      }
    });
    target.swipeTv = Utils.findRequiredViewAsType(source, R.id.swipe_tv, "field 'swipeTv'", TextView.class);
    target.indicatorDpb = Utils.findRequiredViewAsType(source, R.id.indicator_dpb, "field 'indicatorDpb'", DottedProgressBar.class);
    target.leftIv = Utils.findRequiredViewAsType(source, R.id.left_iv, "field 'leftIv'", ImageView.class);
    target.rightIv = Utils.findRequiredViewAsType(source, R.id.right_iv, "field 'rightIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    NWelcomeSliderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any repeat unbind fail the null check instead of running again.
    this.target = null;

    target.actionButtonsLl = null;
    target.proceedWithoutBtn = null;
    target.createProfileBtn = null;
    target.swipeTv = null;
    target.indicatorDpb = null;
    target.leftIv = null;
    target.rightIv = null;

    // Detaching the listeners drops their references to the activity as well as the button
    // references.
    view7f0902a8.setOnClickListener(null);
    view7f0902a8 = null;
    view7f0900ef.setOnClickListener(null);
    view7f0900ef = null;
  }
}
