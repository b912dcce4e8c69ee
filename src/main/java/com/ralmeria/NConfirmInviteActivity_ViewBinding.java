/*
 * Wires NConfirmInviteActivity to its views: the constructor looks up title_tv, invite_tv,
 * loading_pb and cross_hair_iv in the source view and adds debounced listeners, so invite_tv calls
 * onInviteClickedNew and back_ib calls onBackClicked. unbind reverses this once, clearing the
 * fields and listeners.
 */
package com.ralmeria;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NConfirmInviteActivity_ViewBinding implements Unbinder {
  private NConfirmInviteActivity target;

  private View view7f0901d5;

  private View view7f090083;

  public NConfirmInviteActivity_ViewBinding(NConfirmInviteActivity target) {
    // Without a source view, ids are looked up across the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public NConfirmInviteActivity_ViewBinding(final NConfirmInviteActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.invite_tv, "field 'inviteTv' and method 'onInviteClickedNew'");
    target.inviteTv = Utils.castView(view, R.id.invite_tv, "field 'inviteTv'", TextView.class);
    // The clickable views are kept so unbind can remove their listeners.
    view7f0901d5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteClickedNew();
      }
    });
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    target.crossHairIv = Utils.findRequiredViewAsType(source, R.id.cross_hair_iv, "field 'crossHairIv'", ImageView.class);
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
    NConfirmInviteActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.inviteTv = null;
    target.loadingPb = null;
    target.crossHairIv = null;

    view7f0901d5.setOnClickListener(null);
    view7f0901d5 = null;
    view7f090083.setOnClickListener(null);
    view7f090083 = null;
  }
}
