/*
 * Finds NEventDetailActivity's views under a root view, stores thirty of them in the activity's
 * fields and wires twelve clickable views to its handlers. These range from invite, place and
 * creator taps to edit, delete, share and back. Every lookup is required, so the constructor fails
 * with an exception naming the field or method if the layout lacks one. The twelve clickable views
 * are also kept here, because unbind clears the activity's fields first and then needs them to
 * detach each listener. A second unbind throws.
 */
package com.ralmeria;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.utils.RoundedImageView;

public class NEventDetailActivity_ViewBinding implements Unbinder {
  private NEventDetailActivity target;

  /**
   * One stored view per clickable view, kept only so unbind can detach its listener. backBtnView
   * and dateTimeRlView have no activity field, so these are their only handles.
   */
  private View inviteTvView;

  private View placeRlView;

  private View createdByRivView;

  private View actionTvView;

  private View editEventTvView;

  private View deleteEventTvView;

  private View optionIbView;

  private View eventIvView;

  private View attendeesRlView;

  private View fbShareTvView;

  private View backBtnView;

  private View dateTimeRlView;

  public NEventDetailActivity_ViewBinding(NEventDetailActivity target) {
    // The decor view is the search root, so the activity's content view must be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  public NEventDetailActivity_ViewBinding(final NEventDetailActivity target, View source) {
    // The target is stored first; unbind treats a non-null target as the sign that bindings are
    // live.
    this.target = target;

    View view;
    target.eventDescLl = Utils.findRequiredViewAsType(source, R.id.event_desc_ll, "field 'eventDescLl'", LinearLayout.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    // A view that is both a field and a handler target is looked up once, then cast to the field's
    // type and given the listener.
    view = Utils.findRequiredView(source, R.id.invite_tv, "field 'inviteTv' and method 'onInviteClicked'");
    target.inviteTv = Utils.castView(view, R.id.invite_tv, "field 'inviteTv'", TextView.class);
    inviteTvView = view;
    // Each listener is debounced: taps are dropped until the main thread has run the re-enable
    // step. The flag behind this is shared by all debounced listeners, so a quick second tap on
    // any other bound view in that moment is dropped too.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInviteClicked();
      }
    });
    target.startDateTv = Utils.findRequiredViewAsType(source, R.id.start_date_tv, "field 'startDateTv'", TextView.class);
    target.startTimeTv = Utils.findRequiredViewAsType(source, R.id.start_time_tv, "field 'startTimeTv'", TextView.class);
    target.toTv = Utils.findRequiredViewAsType(source, R.id.to_tv, "field 'toTv'", TextView.class);
    target.endDateTv = Utils.findRequiredViewAsType(source, R.id.end_date_tv, "field 'endDateTv'", TextView.class);
    target.endTimeTv = Utils.findRequiredViewAsType(source, R.id.end_time_tv, "field 'endTimeTv'", TextView.class);
    target.attendeesCountTv = Utils.findRequiredViewAsType(source, R.id.attendees_count_tv, "field 'attendeesCountTv'", TextView.class);
    target.attendeesLimitTv = Utils.findRequiredViewAsType(source, R.id.attendees_limit_tv, "field 'attendeesLimitTv'", TextView.class);
    // eventRiv is a RoundedImageView with no click handler, separate from the clickable eventIv
    // bound below.
    target.eventRiv = Utils.findRequiredViewAsType(source, R.id.event_riv, "field 'eventRiv'", RoundedImageView.class);
    target.publicTv = Utils.findRequiredViewAsType(source, R.id.public_tv, "field 'publicTv'", TextView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.locationTv = Utils.findRequiredViewAsType(source, R.id.location_tv, "field 'locationTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.place_rl, "field 'placeRl' and method 'onPlaceClicked'");
    // The place row is cast to RelativeLayout; any other view type under place_rl makes the cast
    // fail with an exception naming the field.
    target.placeRl = Utils.castView(view, R.id.place_rl, "field 'placeRl'", RelativeLayout.class);
    placeRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlaceClicked();
      }
    });
    target.descriptionTv = Utils.findRequiredViewAsType(source, R.id.description_tv, "field 'descriptionTv'", TextView.class);
    target.changePhotoTv = Utils.findRequiredViewAsType(source, R.id.change_photo_tv, "field 'changePhotoTv'", TextView.class);
    // The creator's rounded image is clickable, while createdByTv is bound below with no listener.
    view = Utils.findRequiredView(source, R.id.created_by_riv, "field 'createdByRiv' and method 'onCreatedByClicked'");
    target.createdByRiv = Utils.castView(view, R.id.created_by_riv, "field 'createdByRiv'", RoundedImageView.class);
    createdByRivView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreatedByClicked();
      }
    });
    target.createdByTv = Utils.findRequiredViewAsType(source, R.id.created_by_tv, "field 'createdByTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_tv, "field 'actionTv' and method 'onActionClicked'");
    target.actionTv = Utils.castView(view, R.id.action_tv, "field 'actionTv'", TextView.class);
    actionTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionClicked();
      }
    });
    target.statusTv = Utils.findRequiredViewAsType(source, R.id.status_tv, "field 'statusTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edit_event_tv, "field 'editEventTv' and method 'onEditEventClicked'");
    target.editEventTv = Utils.castView(view, R.id.edit_event_tv, "field 'editEventTv'", TextView.class);
    editEventTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditEventClicked();
      }
    });
    // Bound as a plain View, with no type check.
    target.actionSeparatorView = Utils.findRequiredView(source, R.id.action_separator_view, "field 'actionSeparatorView'");
    view = Utils.findRequiredView(source, R.id.delete_event_tv, "field 'deleteEventTv' and method 'onDeleteEventClicked'");
    target.deleteEventTv = Utils.castView(view, R.id.delete_event_tv, "field 'deleteEventTv'", TextView.class);
    deleteEventTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteEventClicked();
      }
    });
    // The option view is cast to ImageButton, so a plain ImageView under option_ib would fail the
    // cast.
    view = Utils.findRequiredView(source, R.id.option_ib, "field 'optionIb' and method 'onOptionClicked'");
    target.optionIb = Utils.castView(view, R.id.option_ib, "field 'optionIb'", ImageButton.class);
    optionIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.event_iv, "field 'eventIv' and method 'onEventImageClicked'");
    target.eventIv = Utils.castView(view, R.id.event_iv, "field 'eventIv'", ImageView.class);
    eventIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEventImageClicked();
      }
    });
    target.containerSv = Utils.findRequiredViewAsType(source, R.id.container_sv, "field 'containerSv'", ScrollView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    // The attendees row is clickable as a whole, while the attendee count and limit texts are
    // plain fields with no handler.
    view = Utils.findRequiredView(source, R.id.attendees_rl, "field 'attendeesRl' and method 'onAttendeesClicked'");
    target.attendeesRl = Utils.castView(view, R.id.attendees_rl, "field 'attendeesRl'", RelativeLayout.class);
    attendeesRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttendeesClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fb_share_tv, "field 'fbShareTv' and method 'onFbShareClicked'");
    target.fbShareTv = Utils.castView(view, R.id.fb_share_tv, "field 'fbShareTv'", TextView.class);
    fbShareTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFbShareClicked();
      }
    });
    // back_btn is bound for its click only; its type is never checked.
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onBackClicked'");
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    // The date-time row is likewise bound only for its click, with onDateTimeClicked as the
    // handler.
    view = Utils.findRequiredView(source, R.id.date_time_rl, "method 'onDateTimeClicked'");
    dateTimeRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateTimeClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NEventDetailActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All thirty activity fields are cleared before any listener is detached; the stored views
    // below do not depend on them.
    target.eventDescLl = null;
    target.titleTv = null;
    target.inviteTv = null;
    target.startDateTv = null;
    target.startTimeTv = null;
    target.toTv = null;
    target.endDateTv = null;
    target.endTimeTv = null;
    target.attendeesCountTv = null;
    target.attendeesLimitTv = null;
    target.eventRiv = null;
    target.publicTv = null;
    target.nameTv = null;
    target.locationTv = null;
    target.placeRl = null;
    target.descriptionTv = null;
    target.changePhotoTv = null;
    target.createdByRiv = null;
    target.createdByTv = null;
    target.actionTv = null;
    target.statusTv = null;
    target.editEventTv = null;
    target.actionSeparatorView = null;
    target.deleteEventTv = null;
    target.optionIb = null;
    target.eventIv = null;
    target.containerSv = null;
    target.loadingPb = null;
    target.attendeesRl = null;
    target.fbShareTv = null;

    // Detaching drops the anonymous listeners, each of which holds the activity, so the views no
    // longer keep it reachable.
    inviteTvView.setOnClickListener(null);
    inviteTvView = null;
    placeRlView.setOnClickListener(null);
    placeRlView = null;
    createdByRivView.setOnClickListener(null);
    createdByRivView = null;
    actionTvView.setOnClickListener(null);
    actionTvView = null;
    editEventTvView.setOnClickListener(null);
    editEventTvView = null;
    deleteEventTvView.setOnClickListener(null);
    deleteEventTvView = null;
    optionIbView.setOnClickListener(null);
    optionIbView = null;
    eventIvView.setOnClickListener(null);
    eventIvView = null;
    attendeesRlView.setOnClickListener(null);
    attendeesRlView = null;
    fbShareTvView.setOnClickListener(null);
    fbShareTvView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    dateTimeRlView.setOnClickListener(null);
    dateTimeRlView = null;
  }
}
