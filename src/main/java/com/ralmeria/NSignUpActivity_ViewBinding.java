/*
 * Binds the annotated view fields and click handlers of NSignUpActivity to views found in a
 * layout, and clears them in unbind. The constructor looks up each required view by id, casts it,
 * and installs debouncing click listeners that call loginWithFacebook, onSignUpClicked and
 * onBackClicked on the target. Views that carry listeners are kept in fields so unbind can detach
 * them, and unbind can run only once.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NSignUpActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a second unbind is detected.
   */
  private NSignUpActivity target;

  /**
   * Kept only so unbind can remove the click listeners.
   */
  private View connectWithFacebookView;
  private View signupView;
  private View backView;

  public NSignUpActivity_ViewBinding(NSignUpActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public NSignUpActivity_ViewBinding(final NSignUpActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the field, if the id is missing or the view has a different type.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.emailEt = Utils.findRequiredViewAsType(source, R.id.email_et, "field 'emailEt'", EditText.class);
    target.confirmEmailEt = Utils.findRequiredViewAsType(source, R.id.confirm_email_et, "field 'confirmEmailEt'", EditText.class);
    target.passwordEt = Utils.findRequiredViewAsType(source, R.id.password_et, "field 'passwordEt'", EditText.class);
    target.confirmPasswordEt = Utils.findRequiredViewAsType(source, R.id.confirm_password_et, "field 'confirmPasswordEt'", EditText.class);
    target.orTv = Utils.findRequiredViewAsType(source, R.id.or_tv, "field 'orTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.connect_with_facebook_btn, "field 'connectWithFacebookBtn' and method 'loginWithFacebook'");
    target.connectWithFacebookBtn = Utils.castView(view, R.id.connect_with_facebook_btn, "field 'connectWithFacebookBtn'", Button.class);
    connectWithFacebookView = view;
    // Debouncing listeners ignore quick repeat clicks, so one tap cannot start two logins or
    // sign-ups.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginWithFacebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.signup_btn, "field 'signupBtn' and method 'onSignUpClicked'");
    target.signupBtn = Utils.castView(view, R.id.signup_btn, "field 'signupBtn'", Button.class);
    signupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignUpClicked();
      }
    });
    // The back button is bound only for its click; no field receives it.
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NSignUpActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.emailEt = null;
    target.confirmEmailEt = null;
    target.passwordEt = null;
    target.confirmPasswordEt = null;
    target.orTv = null;
    target.connectWithFacebookBtn = null;
    target.signupBtn = null;

    // Removing the listeners stops the views from keeping a reference to the activity.
    connectWithFacebookView.setOnClickListener(null);
    connectWithFacebookView = null;
    signupView.setOnClickListener(null);
    signupView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
