/*
 * Wires ReportSuccessActivity's views to its fields and click methods, looking each one up by id
 * under a given root view. Every clickable view is also kept in a field of this class so unbind
 * can later detach its listener. Unbind then nulls the activity's view fields and its own.
 * Construction must come before unbind, and unbind may run only once.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ReportSuccessActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private ReportSuccessActivity target;

  /**
   * Holds the amount_1_tv view so unbind can remove its click listener.
   */
  private View view7f090070;

  private View view7f090071;

  private View view7f090072;

  private View view7f090269;

  private View view7f090146;

  private View view7f090083;

  /**
   * Uses the window's decor view as the root, so every id is searched across the whole window.
   */
  public ReportSuccessActivity_ViewBinding(ReportSuccessActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReportSuccessActivity_ViewBinding(final ReportSuccessActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is absent or the view has
    // another type, so a layout missing any bound view fails here.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.messageTv = Utils.findRequiredViewAsType(source, R.id.message_tv, "field 'messageTv'", TextView.class);
    target.descriptionTv = Utils.findRequiredViewAsType(source, R.id.description_tv, "field 'descriptionTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.amount_1_tv, "field 'amount1Tv' and method 'onAmount1Clicked'");
    target.amount1Tv = Utils.castView(view, R.id.amount_1_tv, "field 'amount1Tv'", TextView.class);
    view7f090070 = view;
    // DebouncingOnClickListener drops further clicks until the current one has been handled, so a
    // fast double tap does not fire the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAmount1Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.amount_2_tv, "field 'amount2Tv' and method 'onAmount2Clicked'");
    target.amount2Tv = Utils.castView(view, R.id.amount_2_tv, "field 'amount2Tv'", TextView.class);
    view7f090071 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAmount2Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.amount_3_tv, "field 'amount3Tv' and method 'onAmount3Clicked'");
    target.amount3Tv = Utils.castView(view, R.id.amount_3_tv, "field 'amount3Tv'", TextView.class);
    view7f090072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAmount3Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.no_thanks_btn, "field 'noThanksBtn' and method 'onNoThanksClicked'");
    target.noThanksBtn = Utils.castView(view, R.id.no_thanks_btn, "field 'noThanksBtn'", Button.class);
    view7f090269 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoThanksClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.done_btn, "field 'doneBtn' and method 'onDoneClicked'");
    target.doneBtn = Utils.castView(view, R.id.done_btn, "field 'doneBtn'", Button.class);
    view7f090146 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClicked();
      }
    });
    // The back button has only a click method and no field, so it is looked up without a cast.
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    view7f090083 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ReportSuccessActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.messageTv = null;
    target.descriptionTv = null;
    target.amount1Tv = null;
    target.amount2Tv = null;
    target.amount3Tv = null;
    target.noThanksBtn = null;
    target.doneBtn = null;

    // Detaching each listener drops its reference to the activity, which every anonymous listener
    // holds through target.
    view7f090070.setOnClickListener(null);
    view7f090070 = null;
    view7f090071.setOnClickListener(null);
    view7f090071 = null;
    view7f090072.setOnClickListener(null);
    view7f090072 = null;
    view7f090269.setOnClickListener(null);
    view7f090269 = null;
    view7f090146.setOnClickListener(null);
    view7f090146 = null;
    view7f090083.setOnClickListener(null);
    view7f090083 = null;
  }
}
