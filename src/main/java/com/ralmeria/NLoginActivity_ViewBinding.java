/*
 * Binds NLoginActivity's view fields and click handlers to a source view, and undoes the binding
 * in unbind. The constructor looks up each required view by id, casts it, and assigns it to the
 * target's field. Views that get click handlers are also kept in private fields so unbind can
 * later detach their listeners. Clicks go through DebouncingOnClickListener, which drops repeated
 * clicks that arrive before the first has been handled.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NLoginActivity_ViewBinding implements Unbinder {
  private NLoginActivity target;

  /**
   * These four fields exist only so unbind can remove the click listeners.
   */
  private View view7f0900d6;

  private View view7f090214;

  private View view7f090192;

  private View view7f090083;

  public NLoginActivity_ViewBinding(NLoginActivity target) {
    // Binds against the whole decor view. onCreate instead binds with container_ll, which reaches
    // the two-argument constructor.
    this(target, target.getWindow().getDecorView());
  }

  public NLoginActivity_ViewBinding(final NLoginActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the view is missing or has the wrong type, with a message naming the field.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.emailEt = Utils.findRequiredViewAsType(source, R.id.email_et, "field 'emailEt'", EditText.class);
    target.passwordEt = Utils.findRequiredViewAsType(source, R.id.password_et, "field 'passwordEt'", EditText.class);
    target.orTv = Utils.findRequiredViewAsType(source, R.id.or_tv, "field 'orTv'", TextView.class);
    // The view is looked up once and then cast, so the same instance serves as both the field and
    // the click source.
    view = Utils.findRequiredView(source, R.id.connect_with_facebook_btn, "field 'connectWithFacebookBtn' and method 'loginWithFacebook'");
    target.connectWithFacebookBtn = Utils.castView(view, R.id.connect_with_facebook_btn, "field 'connectWithFacebookBtn'", Button.class);
    view7f0900d6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginWithFacebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_btn, "field 'loginBtn' and method 'onLoginClicked'");
    target.loginBtn = Utils.castView(view, R.id.login_btn, "field 'loginBtn'", Button.class);
    view7f090214 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password_tv, "field 'forgotPasswordTv' and method 'onForgotPasswordClicked'");
    target.forgotPasswordTv = Utils.castView(view, R.id.forgot_password_tv, "field 'forgotPasswordTv'", TextView.class);
    view7f090192 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPasswordClicked();
      }
    });
    // back_ib is not assigned to any field and only gets a click handler.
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
    NLoginActivity target = this.target;
    // A second unbind fails here because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.emailEt = null;
    target.passwordEt = null;
    target.orTv = null;
    target.connectWithFacebookBtn = null;
    target.loginBtn = null;
    target.forgotPasswordTv = null;

    // Removing the listeners means the views no longer hold references to the activity.
    view7f0900d6.setOnClickListener(null);
    view7f0900d6 = null;
    view7f090214.setOnClickListener(null);
    view7f090214 = null;
    view7f090192.setOnClickListener(null);
    view7f090192 = null;
    view7f090083.setOnClickListener(null);
    view7f090083 = null;
  }
}
