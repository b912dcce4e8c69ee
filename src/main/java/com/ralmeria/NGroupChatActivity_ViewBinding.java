/*
 * Attaches NGroupChatActivity's view fields and its title, send and back click handlers to views
 * found under a root view, and releases them in unbind.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NGroupChatActivity_ViewBinding implements Unbinder {
  private NGroupChatActivity target;

  /**
   * These keep the clickable views so that unbind can remove their listeners.
   */
  private View view7f09037d;

  private View view7f090309;

  private View view7f090083;

  public NGroupChatActivity_ViewBinding(NGroupChatActivity target) {
    // Binds against the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup fails at once if its id is absent or has another view type. The
   * description string names the field or method for that error.
   */
  public NGroupChatActivity_ViewBinding(final NGroupChatActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.title_tv, "field 'titleTv' and method 'onTitleClicked'");
    target.titleTv = Utils.castView(view, R.id.title_tv, "field 'titleTv'", TextView.class);
    view7f09037d = view;
    // The title text is clickable. The debouncing listener drops repeated taps that come in a
    // quick burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleClicked();
      }
    });
    target.messageLv = Utils.findRequiredViewAsType(source, R.id.message_lv, "field 'messageLv'", ListView.class);
    target.messageEt = Utils.findRequiredViewAsType(source, R.id.message_et, "field 'messageEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.send_btn, "field 'sendBtn' and method 'onSendClicked'");
    target.sendBtn = Utils.castView(view, R.id.send_btn, "field 'sendBtn'", Button.class);
    view7f090309 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClicked();
      }
    });
    // sendPhotoBtn is bound as a field only; no click handler is attached to it here.
    target.sendPhotoBtn = Utils.findRequiredViewAsType(source, R.id.send_photo_btn, "field 'sendPhotoBtn'", ImageButton.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    // back_ib gets a click handler but no field.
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
    NGroupChatActivity target = this.target;
    // A second unbind call throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every bound field, so the activity's references to these views are null after
    // unbinding.
    target.titleTv = null;
    target.messageLv = null;
    target.messageEt = null;
    target.sendBtn = null;
    target.sendPhotoBtn = null;
    target.loadingPb = null;

    // Removing the listeners keeps the views from calling the released target.
    view7f09037d.setOnClickListener(null);
    view7f09037d = null;
    view7f090309.setOnClickListener(null);
    view7f090309 = null;
    view7f090083.setOnClickListener(null);
    view7f090083 = null;
  }
}
