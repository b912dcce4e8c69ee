/*
 * Connects NPushActivity's annotated fields and click handlers to views in the inflated layout,
 * and undoes that wiring on unbind. The constructors look up each view by id under a source view
 * (the window's decor view by default) and assign it to the activity's package-visible fields.
 * They also attach debounced click listeners that call onSendPushClicked and onBackClicked.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NPushActivity_ViewBinding implements Unbinder {
  private NPushActivity target;

  /**
   * Kept so unbind can detach the back button's listener, since the activity has no field for that
   * button.
   */
  private View backIbView;

  private View sendPushBtnView;

  public NPushActivity_ViewBinding(NPushActivity target) {
    // The whole window is the search root, so setContentView must have run before this
    // constructor.
    this(target, target.getWindow().getDecorView());
  }

  public NPushActivity_ViewBinding(final NPushActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.alertEt = Utils.findRequiredViewAsType(source, R.id.alert_et, "field 'alertEt'", EditText.class);
    target.messageEt = Utils.findRequiredViewAsType(source, R.id.message_et, "field 'messageEt'", EditText.class);
    target.age_et = Utils.findRequiredViewAsType(source, R.id.age_et, "field 'age_et'", EditText.class);
    target.gender_et = Utils.findRequiredViewAsType(source, R.id.gender_et, "field 'gender_et'", EditText.class);
    target.city_et = Utils.findRequiredViewAsType(source, R.id.city_et, "field 'city_et'", EditText.class);
    target.first_name_et = Utils.findRequiredViewAsType(source, R.id.first_name_et, "field 'first_name_et'", EditText.class);
    target.last_name_et = Utils.findRequiredViewAsType(source, R.id.last_name_et, "field 'last_name_et'", EditText.class);
    target.geo_location_et = Utils.findRequiredViewAsType(source, R.id.geo_location_et, "field 'geo_location_et'", EditText.class);
    target.online_et = Utils.findRequiredViewAsType(source, R.id.online_et, "field 'online_et'", EditText.class);
    target.relationship_et = Utils.findRequiredViewAsType(source, R.id.relationship_et, "field 'relationship_et'", EditText.class);
    target.state_et = Utils.findRequiredViewAsType(source, R.id.state_et, "field 'state_et'", EditText.class);
    target.zip_et = Utils.findRequiredViewAsType(source, R.id.zip_et, "field 'zip_et'", EditText.class);
    // The send button is both a field and a click target, so it is looked up once, cast, and also
    // kept in sendPushBtnView.
    view = Utils.findRequiredView(source, R.id.send_push_btn, "field 'sendPushBtn' and method 'onSendPushClicked'");
    target.sendPushBtn = Utils.castView(view, R.id.send_push_btn, "field 'sendPushBtn'", Button.class);
    sendPushBtnView = view;
    // The debouncing listener drops repeat clicks that arrive before the first has been handled,
    // which limits double sends.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendPushClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    backIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NPushActivity target = this.target;
    // A second unbind throws at once instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.alertEt = null;
    target.messageEt = null;
    target.age_et = null;
    target.gender_et = null;
    target.city_et = null;
    target.first_name_et = null;
    target.last_name_et = null;
    target.geo_location_et = null;
    target.online_et = null;
    target.relationship_et = null;
    target.state_et = null;
    target.zip_et = null;
    target.sendPushBtn = null;

    // The anonymous listeners hold the activity, so removing them stops the views from keeping it
    // reachable.
    sendPushBtnView.setOnClickListener(null);
    sendPushBtnView = null;
    backIbView.setOnClickListener(null);
    backIbView = null;
  }
}
