/*
 * Binds the navigation activity's layout views to its fields and attaches click handlers for
 * Cancel, Go and the close button. The constructor looks each view up under a root view, by
 * default the window's decor view, and throws when a required view is missing or has the wrong
 * type. The three clickable views are kept in fields so that unbind can detach their listeners,
 * and unbind also nulls every bound field on the activity. After unbind, any further call to
 * unbind throws.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NNavigationActivity_ViewBinding implements Unbinder {
  private NNavigationActivity target;

  /**
   * Kept only so unbind can remove the listeners attached in the constructor.
   */
  private View cancelBtnView;
  private View goBtnView;
  private View crossIbView;

  public NNavigationActivity_ViewBinding(NNavigationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NNavigationActivity_ViewBinding(final NNavigationActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails at bind time, with the quoted field name in the message, rather than
    // leaving a null field to fail later.
    target.goCancelLl = Utils.findRequiredViewAsType(source, R.id.go_cancel_ll, "field 'goCancelLl'", LinearLayout.class);
    target.wholeMinuteTv = Utils.findRequiredViewAsType(source, R.id.whole_minute_tv, "field 'wholeMinuteTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onCanceledClicked'");
    target.cancelBtn = Utils.castView(view, R.id.cancel_btn, "field 'cancelBtn'", Button.class);
    cancelBtnView = view;
    // The debouncing listener ignores a rapid second tap, so a double tap on Cancel does not call
    // finish twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCanceledClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.go_btn, "field 'goBtn' and method 'onGoClicked'");
    target.goBtn = Utils.castView(view, R.id.go_btn, "field 'goBtn'", Button.class);
    goBtnView = view;
    // Debouncing keeps a double tap from invoking onGoClicked twice back to back.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoClicked();
      }
    });
    target.navigationLl = Utils.findRequiredViewAsType(source, R.id.navigation_ll, "field 'navigationLl'", RelativeLayout.class);
    target.arrowIv = Utils.findRequiredViewAsType(source, R.id.arrow_iv, "field 'arrowIv'", ImageView.class);
    target.instructionsTv = Utils.findRequiredViewAsType(source, R.id.instructions_tv, "field 'instructionsTv'", TextView.class);
    target.minuteTv = Utils.findRequiredViewAsType(source, R.id.minute_tv, "field 'minuteTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cross_ib, "field 'crossIb' and method 'onCrossClicked'");
    target.crossIb = Utils.castView(view, R.id.cross_ib, "field 'crossIb'", ImageButton.class);
    crossIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCrossClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NNavigationActivity target = this.target;
    // Clearing target first makes a second unbind fail loudly instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.goCancelLl = null;
    target.wholeMinuteTv = null;
    target.cancelBtn = null;
    target.goBtn = null;
    target.navigationLl = null;
    target.arrowIv = null;
    target.instructionsTv = null;
    target.minuteTv = null;
    target.crossIb = null;

    // Removing listeners drops the anonymous classes' reference to the activity, so the views no
    // longer call into it.
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
    goBtnView.setOnClickListener(null);
    goBtnView = null;
    crossIbView.setOnClickListener(null);
    crossIbView = null;
  }
}
