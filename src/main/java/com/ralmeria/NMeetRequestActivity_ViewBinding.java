/*
 * Binds sixteen view fields of NMeetRequestActivity and attaches click handlers to seven views,
 * then releases all of it on unbind. The constructor looks up each id under the source view, so a
 * missing or wrongly typed view throws at once and names the field or method in its message. Each
 * clickable view is also stored in this object's own field, and its debounced listener forwards to
 * one handler method on the activity. unbind nulls the activity's fields first and then detaches
 * each stored listener, leaving neither side holding the other's views. It may run only once.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.utils.RoundedImageView;

public class NMeetRequestActivity_ViewBinding implements Unbinder {
  private NMeetRequestActivity target;

  private View viewProfileTvView;

  private View suggestCancelTvView;

  private View arrivedTvView;

  private View cancelTvView;

  private View declineTvView;

  private View acceptBtnView;

  private View backIbView;

  /**
   * Without an explicit source view, the lookup starts at the window's decor view, so any id in
   * the layout can be found.
   */
  public NMeetRequestActivity_ViewBinding(NMeetRequestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NMeetRequestActivity_ViewBinding(final NMeetRequestActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.waitingDogTv = Utils.findRequiredViewAsType(source, R.id.waiting_dog_tv, "field 'waitingDogTv'", TextView.class);
    target.profileLl = Utils.findRequiredViewAsType(source, R.id.profile_ll, "field 'profileLl'", LinearLayout.class);
    target.profileRiv = Utils.findRequiredViewAsType(source, R.id.profile_riv, "field 'profileRiv'", RoundedImageView.class);
    target.meetDogTv = Utils.findRequiredViewAsType(source, R.id.meet_dog_tv, "field 'meetDogTv'", TextView.class);
    // The message names both the field and the handler, so the failure points at both when
    // view_profile_tv is absent.
    view = Utils.findRequiredView(source, R.id.view_profile_tv, "field 'viewProfileTv' and method 'onViewProfileClicked'");
    target.viewProfileTv = Utils.castView(view, R.id.view_profile_tv, "field 'viewProfileTv'", TextView.class);
    viewProfileTvView = view;
    // This debounced listener suppresses rapid repeat taps, so one quick double tap runs
    // onViewProfileClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewProfileClicked();
      }
    });
    // These three lookups have no click handler, so they only fill fields and keep no reference of
    // their own.
    target.halfwayPointTv = Utils.findRequiredViewAsType(source, R.id.halfway_point_tv, "field 'halfwayPointTv'", TextView.class);
    target.halfwayPointIv = Utils.findRequiredViewAsType(source, R.id.halfway_point_iv, "field 'halfwayPointIv'", ImageView.class);
    target.addressTv = Utils.findRequiredViewAsType(source, R.id.address_tv, "field 'addressTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.suggest_cancel_tv, "field 'suggestCancelTv' and method 'onSuggestCancelClicked'");
    target.suggestCancelTv = Utils.castView(view, R.id.suggest_cancel_tv, "field 'suggestCancelTv'", TextView.class);
    suggestCancelTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSuggestCancelClicked();
      }
    });
    // The layout is bound as a field, while its child views arrived_tv and cancel_tv get their own
    // handlers below.
    target.arrivedCancelLl = Utils.findRequiredViewAsType(source, R.id.arrived_cancel_ll, "field 'arrivedCancelLl'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.arrived_tv, "field 'arrivedTv' and method 'onArrivedClicked'");
    target.arrivedTv = Utils.castView(view, R.id.arrived_tv, "field 'arrivedTv'", TextView.class);
    arrivedTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onArrivedClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_tv, "field 'cancelTv' and method 'onCancelClicked'");
    target.cancelTv = Utils.castView(view, R.id.cancel_tv, "field 'cancelTv'", TextView.class);
    cancelTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.decline_tv, "field 'declineTv' and method 'onDeclineClicked'");
    target.declineTv = Utils.castView(view, R.id.decline_tv, "field 'declineTv'", TextView.class);
    declineTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeclineClicked();
      }
    });
    // Like the text views, the accept button gets both a typed field and its own stored reference
    // for the later unbind.
    view = Utils.findRequiredView(source, R.id.accept_btn, "field 'acceptBtn' and method 'onAcceptClicked'");
    target.acceptBtn = Utils.castView(view, R.id.accept_btn, "field 'acceptBtn'", Button.class);
    acceptBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptClicked();
      }
    });
    // The progress bar is only stored in a field, with no listener.
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    // back_ib has no activity field, only a click handler, so backIbView is the one reference
    // through which its listener is later removed.
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    backIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NMeetRequestActivity target = this.target;
    // Calling unbind twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are cleared before the listeners so the activity no longer holds views
    // from this layout.
    target.titleTv = null;
    target.waitingDogTv = null;
    target.profileLl = null;
    target.profileRiv = null;
    target.meetDogTv = null;
    target.viewProfileTv = null;
    target.halfwayPointTv = null;
    target.halfwayPointIv = null;
    target.addressTv = null;
    target.suggestCancelTv = null;
    target.arrivedCancelLl = null;
    target.arrivedTv = null;
    target.cancelTv = null;
    target.declineTv = null;
    target.acceptBtn = null;
    target.loadingPb = null;

    // Each stored view has its listener removed, so a later click cannot call into the activity
    // after its fields are nulled.
    viewProfileTvView.setOnClickListener(null);
    viewProfileTvView = null;
    suggestCancelTvView.setOnClickListener(null);
    suggestCancelTvView = null;
    arrivedTvView.setOnClickListener(null);
    arrivedTvView = null;
    cancelTvView.setOnClickListener(null);
    cancelTvView = null;
    declineTvView.setOnClickListener(null);
    declineTvView = null;
    acceptBtnView.setOnClickListener(null);
    acceptBtnView = null;
    // back_ib is released only here, since no activity field points to it.
    backIbView.setOnClickListener(null);
    backIbView = null;
  }
}
