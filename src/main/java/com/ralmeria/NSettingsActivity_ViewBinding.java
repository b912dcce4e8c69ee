/*
 * Connects NSettingsActivity's annotated fields and click methods to the views under a given root.
 * Each required view is looked up by id and cast. Views that have a click method get a
 * DebouncingOnClickListener that forwards to the activity. The clickable views are also kept here
 * so that unbind can detach their listeners. unbind nulls every field on the activity and every
 * stored view, and it can run only once.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Holds the activity as target until unbind. Each lookup throws if the id is missing or the view
 * has the wrong type, and the error message names the field.
 */
public class NSettingsActivity_ViewBinding implements Unbinder {
  private NSettingsActivity target;

  /**
   * These references are kept only so unbind can remove the listeners set on them.
   */
  private View tipsView;
  private View privacyPolicyView;
  private View termsConditionsView;
  private View supportView;
  private View safetyTipsView;
  private View deleteAccountView;
  private View logoutView;
  private View backView;

  /**
   * This constructor searches the whole window's decor view. NSettingsActivity itself binds with
   * container_ll instead.
   */
  public NSettingsActivity_ViewBinding(NSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NSettingsActivity_ViewBinding(final NSettingsActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    // Clickable fields use two steps, a lookup then a cast, so the same View object is both
    // assigned to the field and given the listener.
    view = Utils.findRequiredView(source, R.id.tips_tv, "field 'tipsTv' and method 'onTipsClicked'");
    target.tipsTv = Utils.castView(view, R.id.tips_tv, "field 'tipsTv'", TextView.class);
    tipsView = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable step runs on the main
    // thread. A fast double tap therefore calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTipsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_policy_tv, "field 'privacyPolicyTv' and method 'onPrivacyPolicyClicked'");
    target.privacyPolicyTv = Utils.castView(view, R.id.privacy_policy_tv, "field 'privacyPolicyTv'", TextView.class);
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrivacyPolicyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.terms_conditions_tv, "field 'termsConditionsTv' and method 'onTermsConditionsClicked'");
    target.termsConditionsTv = Utils.castView(view, R.id.terms_conditions_tv, "field 'termsConditionsTv'", TextView.class);
    termsConditionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTermsConditionsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.support_tv, "field 'supportTv' and method 'onSupportClicked'");
    target.supportTv = Utils.castView(view, R.id.support_tv, "field 'supportTv'", TextView.class);
    supportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSupportClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.safety_tips_tv, "field 'safetyTipsTv' and method 'onSafetyTipsClicked'");
    target.safetyTipsTv = Utils.castView(view, R.id.safety_tips_tv, "field 'safetyTipsTv'", TextView.class);
    safetyTipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSafetyTipsClicked();
      }
    });
    // These fields have no click method, so each is looked up and cast in one step and nothing is
    // kept for unbind.
    target.hideProfileTxtTv = Utils.findRequiredViewAsType(source, R.id.hide_profile_txt_tv, "field 'hideProfileTxtTv'", TextView.class);
    target.hideSubTitleTxtTv = Utils.findRequiredViewAsType(source, R.id.hide_subtitle_txt_tv, "field 'hideSubTitleTxtTv'", TextView.class);
    target.hideProfileSwitchIv = Utils.findRequiredViewAsType(source, R.id.hide_profile_switch_iv, "field 'hideProfileSwitchIv'", ImageView.class);
    target.messagingTxtTv = Utils.findRequiredViewAsType(source, R.id.messaging_txt_tv, "field 'messagingTxtTv'", TextView.class);
    target.messagingSwitchIv = Utils.findRequiredViewAsType(source, R.id.messaging_switch_iv, "field 'messagingSwitchIv'", ImageView.class);
    target.proximityAlertTxtTv = Utils.findRequiredViewAsType(source, R.id.proximity_alert_txt_tv, "field 'proximityAlertTxtTv'", TextView.class);
    target.proximityAlertSwitchIv = Utils.findRequiredViewAsType(source, R.id.proximity_alert_switch_iv, "field 'proximityAlertSwitchIv'", ImageView.class);
    target.seeMyLocationTxtTv = Utils.findRequiredViewAsType(source, R.id.see_my_location_txt_tv, "field 'seeMyLocationTxtTv'", TextView.class);
    target.seeMyLocationSwitchIv = Utils.findRequiredViewAsType(source, R.id.see_my_location_switch_iv, "field 'seeMyLocationSwitchIv'", ImageView.class);
    target.dailyMatchTxtTv = Utils.findRequiredViewAsType(source, R.id.daily_match_txt_tv, "field 'dailyMatchTxtTv'", TextView.class);
    target.dailyMatchSwitchIv = Utils.findRequiredViewAsType(source, R.id.daily_match_switch_iv, "field 'dailyMatchSwitchIv'", ImageView.class);
    target.muteSoundTxtTv = Utils.findRequiredViewAsType(source, R.id.mute_sound_txt_tv, "field 'muteSoundTxtTv'", TextView.class);
    target.muteSoundSwitchIv = Utils.findRequiredViewAsType(source, R.id.mute_sound_switch_iv, "field 'muteSoundSwitchIv'", ImageView.class);
    target.blockedUsersTv = Utils.findRequiredViewAsType(source, R.id.blocked_users_tv, "field 'blockedUsersTv'", TextView.class);
    // The click opens only a confirmation dialog; the actual deletion waits for the dialog's
    // Delete button.
    view = Utils.findRequiredView(source, R.id.delete_account_tv, "field 'deleteAccountTv' and method 'onDeleteAccountClicked'");
    target.deleteAccountTv = Utils.castView(view, R.id.delete_account_tv, "field 'deleteAccountTv'", TextView.class);
    deleteAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteAccountClicked();
      }
    });
    // Debouncing here keeps a double tap from starting two logout saves.
    view = Utils.findRequiredView(source, R.id.logout_btn, "field 'logoutBtn' and method 'onLogOutClicked'");
    target.logoutBtn = Utils.castView(view, R.id.logout_btn, "field 'logoutBtn'", Button.class);
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLogOutClicked();
      }
    });
    // back_ib has no field on the activity; only its click is bound, so the view is stored just
    // for unbind.
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NSettingsActivity target = this.target;
    // A second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later call fail at the check above instead of touching
    // nulled fields.
    this.target = null;

    // Nulls the activity's fields so it no longer holds references to these views.
    target.titleTv = null;
    target.tipsTv = null;
    target.privacyPolicyTv = null;
    target.termsConditionsTv = null;
    target.supportTv = null;
    target.safetyTipsTv = null;
    target.hideProfileTxtTv = null;
    target.hideSubTitleTxtTv = null;
    target.hideProfileSwitchIv = null;
    target.messagingTxtTv = null;
    target.messagingSwitchIv = null;
    target.proximityAlertTxtTv = null;
    target.proximityAlertSwitchIv = null;
    target.seeMyLocationTxtTv = null;
    target.seeMyLocationSwitchIv = null;
    target.dailyMatchTxtTv = null;
    target.dailyMatchSwitchIv = null;
    target.muteSoundTxtTv = null;
    target.muteSoundSwitchIv = null;
    target.blockedUsersTv = null;
    target.deleteAccountTv = null;
    target.logoutBtn = null;

    // Each listener is removed before its reference is dropped, because the anonymous listeners
    // capture the target activity.
    tipsView.setOnClickListener(null);
    tipsView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    termsConditionsView.setOnClickListener(null);
    termsConditionsView = null;
    supportView.setOnClickListener(null);
    supportView = null;
    safetyTipsView.setOnClickListener(null);
    safetyTipsView = null;
    deleteAccountView.setOnClickListener(null);
    deleteAccountView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
