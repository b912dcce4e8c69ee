/*
 * Finds ChatActivity's views under a root view and stores them in the activity's fields. It also
 * wires three taps to handlers: the title to onTitleClicked, the send button to onSendClicked and
 * the back button to onBackClicked. Each lookup is required and fails with an exception naming the
 * missing field or method, so the constructor must run after the activity's content view is set.
 * unbind undoes this once: it clears the activity's fields and detaches the three listeners.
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

public class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  /**
   * Each clickable view is stored here only so unbind can detach its listener after the activity's
   * fields are nulled. The back button has no field on the activity, so backButtonView is its only
   * handle.
   */
  private View titleTvView;

  private View sendBtnView;

  private View backButtonView;

  public ChatActivity_ViewBinding(ChatActivity target) {
    // Uses the window's decor view as the search root, so every id in the activity's layout is in
    // reach.
    this(target, target.getWindow().getDecorView());
  }

  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.title_tv, "field 'titleTv' and method 'onTitleClicked'");
    target.titleTv = Utils.castView(view, R.id.title_tv, "field 'titleTv'", TextView.class);
    titleTvView = view;
    // The debouncing listener drops further taps until the main thread has run its re-enable step,
    // so a fast double tap calls onTitleClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleClicked();
      }
    });
    // Views with no handler are found and cast in one step.
    target.messagesListView = Utils.findRequiredViewAsType(source, R.id.chat_activity_messages_list_view, "field 'messagesListView'", ListView.class);
    target.sendMessageEditText = Utils.findRequiredViewAsType(source, R.id.chat_activity_message_edit_text, "field 'sendMessageEditText'", EditText.class);
    target.sendPhotoButton = Utils.findRequiredViewAsType(source, R.id.chat_activity_photo_button, "field 'sendPhotoButton'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.send_btn, "field 'sendBtn' and method 'onSendClicked'");
    target.sendBtn = Utils.castView(view, R.id.send_btn, "field 'sendBtn'", Button.class);
    sendBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClicked();
      }
    });
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    target.messagePb = Utils.findRequiredViewAsType(source, R.id.message_pb, "field 'messagePb'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackClicked'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ChatActivity target = this.target;
    // A second unbind throws here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.messagesListView = null;
    target.sendMessageEditText = null;
    target.sendPhotoButton = null;
    target.sendBtn = null;
    target.loadingPb = null;
    target.messagePb = null;

    titleTvView.setOnClickListener(null);
    titleTvView = null;
    sendBtnView.setOnClickListener(null);
    sendBtnView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
