/*
 * Connects NCreateEventActivity's fields to views found in a source view and routes taps to its
 * handler methods. The constructor binds each field with a required lookup and type cast. For
 * eleven clickable views it also stores the view in a field of its own and attaches a debounced
 * listener that calls the matching method. unbind runs once: it drops the target, nulls every
 * bound field on the activity and removes the listeners from the stored views, so they no longer
 * call into the activity.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.utils.RoundedImageView;

public class NCreateEventActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives views and clicks; unbind sets it to null, which marks the binding
   * as cleared.
   */
  private NCreateEventActivity target;

  /**
   * Each of these fields keeps one clickable view so unbind can detach its listener; back_ib is
   * the only one not also stored on the activity.
   */
  private View view7f0903ac;

  private View view7f0900b7;

  private View view7f090339;

  private View view7f09033b;

  private View view7f090158;

  private View view7f09015b;

  private View view7f090211;

  private View view7f0901d1;

  private View view7f0902fe;

  private View view7f090147;

  private View view7f090083;

  /**
   * Binds against the window's decor view, so every id is looked up across the whole activity
   * layout.
   */
  public NCreateEventActivity_ViewBinding(NCreateEventActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: a missing id or a view of the wrong type throws with the quoted
   * field or method name in the message, and fields after that point stay unset.
   */
  public NCreateEventActivity_ViewBinding(final NCreateEventActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.eventIv = Utils.findRequiredViewAsType(source, R.id.event_iv, "field 'eventIv'", ImageView.class);
    // For a view with a click handler, the view is looked up once, cast for the field, remembered
    // for unbind and then given its listener.
    view = Utils.findRequiredView(source, R.id.upload_photo_btn, "field 'uploadPhotoBtn' and method 'onUploadPhotoClicked'");
    target.uploadPhotoBtn = Utils.castView(view, R.id.upload_photo_btn, "field 'uploadPhotoBtn'", Button.class);
    view7f0903ac = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been posted
    // through, so a fast double tap runs onUploadPhotoClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUploadPhotoClicked();
      }
    });
    target.eventRiv = Utils.findRequiredViewAsType(source, R.id.event_riv, "field 'eventRiv'", RoundedImageView.class);
    view = Utils.findRequiredView(source, R.id.change_photo_tv, "field 'changePhotoTv' and method 'onChangePhotoClicked'");
    target.changePhotoTv = Utils.castView(view, R.id.change_photo_tv, "field 'changePhotoTv'", TextView.class);
    view7f0900b7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePhotoClicked();
      }
    });
    target.eventTypeTv = Utils.findRequiredViewAsType(source, R.id.event_type_tv, "field 'eventTypeTv'", TextView.class);
    // The spinner is bound only as a field, with no click handler.
    target.eventTypeSpnr = Utils.findRequiredViewAsType(source, R.id.event_type_spnr, "field 'eventTypeSpnr'", Spinner.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.nameEt = Utils.findRequiredViewAsType(source, R.id.name_et, "field 'nameEt'", EditText.class);
    target.descriptionEt = Utils.findRequiredViewAsType(source, R.id.description_et, "field 'descriptionEt'", EditText.class);
    target.limitTv = Utils.findRequiredViewAsType(source, R.id.limit_tv, "field 'limitTv'", TextView.class);
    target.limitEt = Utils.findRequiredViewAsType(source, R.id.limit_et, "field 'limitEt'", EditText.class);
    // Start date, start time, end date and end time each get their own view, listener and handler
    // method.
    view = Utils.findRequiredView(source, R.id.start_date_tv, "field 'startDateTv' and method 'onStartDateClicked'");
    target.startDateTv = Utils.castView(view, R.id.start_date_tv, "field 'startDateTv'", TextView.class);
    view7f090339 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartDateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.start_time_tv, "field 'startTimeTv' and method 'onStartTimeClicked'");
    target.startTimeTv = Utils.castView(view, R.id.start_time_tv, "field 'startTimeTv'", TextView.class);
    view7f09033b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartTimeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.end_date_tv, "field 'endDateTv' and method 'onEndDateClicked'");
    target.endDateTv = Utils.castView(view, R.id.end_date_tv, "field 'endDateTv'", TextView.class);
    view7f090158 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEndDateClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.end_time_tv, "field 'endTimeTv' and method 'onEndTimeClicked'");
    target.endTimeTv = Utils.castView(view, R.id.end_time_tv, "field 'endTimeTv'", TextView.class);
    view7f09015b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEndTimeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_tv, "field 'locationTv' and method 'onLocationClicked'");
    target.locationTv = Utils.castView(view, R.id.location_tv, "field 'locationTv'", TextView.class);
    view7f090211 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationClicked();
      }
    });
    // The three public views, including the switch image, are bound only as fields, with no click
    // handlers.
    target.publicTv = Utils.findRequiredViewAsType(source, R.id.public_tv, "field 'publicTv'", TextView.class);
    target.publicSwitchIv = Utils.findRequiredViewAsType(source, R.id.public_switch_iv, "field 'publicSwitchIv'", ImageView.class);
    target.publicHintTv = Utils.findRequiredViewAsType(source, R.id.public_hint_tv, "field 'publicHintTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.invite_friends_tv, "field 'inviteFriendsTv' and method 'onInviteFriendsClicked'");
    target.inviteFriendsTv = Utils.castView(view, R.id.invite_friends_tv, "field 'inviteFriendsTv'", TextView.class);
    view7f0901d1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteFriendsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.see_all_tv, "field 'seeAllTv' and method 'onSeeAllClicked'");
    target.seeAllTv = Utils.castView(view, R.id.see_all_tv, "field 'seeAllTv'", TextView.class);
    view7f0902fe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeeAllClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.done_tv, "field 'doneTv' and method 'onDoneClicked'");
    target.doneTv = Utils.castView(view, R.id.done_tv, "field 'doneTv'", TextView.class);
    view7f090147 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClicked();
      }
    });
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    target.containerSv = Utils.findRequiredViewAsType(source, R.id.container_sv, "field 'containerSv'", ScrollView.class);
    target.attendeesLl = Utils.findRequiredViewAsType(source, R.id.attendees_ll, "field 'attendeesLl'", LinearLayout.class);
    target.publicRl = Utils.findRequiredViewAsType(source, R.id.public_rl, "field 'publicRl'", RelativeLayout.class);
    // back_ib has no field on the activity, so it is stored only here, for unbind.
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
    // Copying target into a local lets the rest of unbind use it after this.target is cleared; a
    // null here means unbind already ran.
    NCreateEventActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every view field set in the constructor, so the activity stops holding these views
    // after unbinding.
    target.titleTv = null;
    target.eventIv = null;
    target.uploadPhotoBtn = null;
    target.eventRiv = null;
    target.changePhotoTv = null;
    target.eventTypeTv = null;
    target.eventTypeSpnr = null;
    target.nameTv = null;
    target.nameEt = null;
    target.descriptionEt = null;
    target.limitTv = null;
    target.limitEt = null;
    target.startDateTv = null;
    target.startTimeTv = null;
    target.endDateTv = null;
    target.endTimeTv = null;
    target.locationTv = null;
    target.publicTv = null;
    target.publicSwitchIv = null;
    target.publicHintTv = null;
    target.inviteFriendsTv = null;
    target.seeAllTv = null;
    target.doneTv = null;
    target.loadingPb = null;
    target.containerSv = null;
    target.attendeesLl = null;
    target.publicRl = null;

    // Each listener holds target, so removing the listeners breaks the link from the views back to
    // the activity; the stored view references are then dropped.
    view7f0903ac.setOnClickListener(null);
    view7f0903ac = null;
    view7f0900b7.setOnClickListener(null);
    view7f0900b7 = null;
    view7f090339.setOnClickListener(null);
    view7f090339 = null;
    view7f09033b.setOnClickListener(null);
    view7f09033b = null;
    view7f090158.setOnClickListener(null);
    view7f090158 = null;
    view7f09015b.setOnClickListener(null);
    view7f09015b = null;
    view7f090211.setOnClickListener(null);
    view7f090211 = null;
    view7f0901d1.setOnClickListener(null);
    view7f0901d1 = null;
    view7f0902fe.setOnClickListener(null);
    view7f0902fe = null;
    view7f090147.setOnClickListener(null);
    view7f090147 = null;
    view7f090083.setOnClickListener(null);
    view7f090083 = null;
  }
}
