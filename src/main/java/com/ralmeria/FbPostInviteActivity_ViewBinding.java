/*
 * Binds the view fields of FbPostInviteActivity to views found by id under a source view, and
 * routes clicks on its three buttons to the activity's handlers through debouncing listeners.
 * unbind reverses this by nulling those fields and detaching the listeners; the binder keeps its
 * own references to the button views for that step.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FbPostInviteActivity_ViewBinding implements Unbinder {
  private FbPostInviteActivity target;

  private View noThanksBtnView;
  private View selectAllBtnView;
  private View inviteBtnView;

  public FbPostInviteActivity_ViewBinding(FbPostInviteActivity target) {
    // Uses the activity window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public FbPostInviteActivity_ViewBinding(final FbPostInviteActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field, and the handler where there is one, in the error
    // raised when a required view is missing or has the wrong type.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.no_thanks_btn, "field 'noThanksBtn' and method 'onNoThanksClicked'");
    target.noThanksBtn = Utils.castView(view, R.id.no_thanks_btn, "field 'noThanksBtn'", Button.class);
    // Kept so unbind can remove the listener even after the activity's field has been cleared.
    noThanksBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoThanksClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_all_btn, "field 'selectAllBtn' and method 'onSelectAllClicked'");
    target.selectAllBtn = Utils.castView(view, R.id.select_all_btn, "field 'selectAllBtn'", Button.class);
    selectAllBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAllClicked();
      }
    });
    target.genericLv = Utils.findRequiredViewAsType(source, R.id.generic_lv, "field 'genericLv'", ListView.class);
    view = Utils.findRequiredView(source, R.id.invite_btn, "field 'inviteBtn' and method 'onInviteClicked'");
    target.inviteBtn = Utils.castView(view, R.id.invite_btn, "field 'inviteBtn'", Button.class);
    inviteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteClicked();
      }
    });
    target.containerLl = Utils.findRequiredViewAsType(source, R.id.container_ll, "field 'containerLl'", LinearLayout.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FbPostInviteActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.noThanksBtn = null;
    target.selectAllBtn = null;
    target.genericLv = null;
    target.inviteBtn = null;
    target.containerLl = null;
    target.loadingPb = null;

    noThanksBtnView.setOnClickListener(null);
    noThanksBtnView = null;
    selectAllBtnView.setOnClickListener(null);
    selectAllBtnView = null;
    inviteBtnView.setOnClickListener(null);
    inviteBtnView = null;
  }
}
