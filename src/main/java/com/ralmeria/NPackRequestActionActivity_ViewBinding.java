/*
 * Wires NPackRequestActionActivity to its layout: the constructor finds each required view under
 * the source root, stores it in the activity's fields, and attaches debounced click listeners that
 * forward taps to the activity's handler methods. The clickable views are also kept in this
 * object's own fields so that unbind can detach those listeners later. unbind may run only once,
 * after construction, and it clears the activity's view fields and the listeners together.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.utils.RoundedImageView;

public class NPackRequestActionActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private NPackRequestActionActivity target;

  /**
   * Kept only so unbind can remove the listener; the same view is also stored in target.messageTv.
   */
  private View messageTvClickView;

  private View profilePic1ClickView;

  private View profilePic2ClickView;

  private View profilePic3ClickView;

  private View acceptBtnClickView;

  private View declineBtnClickView;

  private View backIbClickView;

  /**
   * Searches from the window's decor view, so every bound id must exist in the activity's content
   * once its layout has been set.
   */
  public NPackRequestActionActivity_ViewBinding(NPackRequestActionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NPackRequestActionActivity_ViewBinding(final NPackRequestActionActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.profileIv = Utils.findRequiredViewAsType(source, R.id.profile_iv, "field 'profileIv'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.breedTv = Utils.findRequiredViewAsType(source, R.id.breed_tv, "field 'breedTv'", TextView.class);
    target.descriptionTv = Utils.findRequiredViewAsType(source, R.id.description_tv, "field 'descriptionTv'", TextView.class);
    // Views that are both a field and a click target are found once, then cast and given a
    // listener, so the field and the listener share one view.
    view = Utils.findRequiredView(source, R.id.message_tv, "field 'messageTv' and method 'onMessageClicked'");
    target.messageTv = Utils.castView(view, R.id.message_tv, "field 'messageTv'", TextView.class);
    messageTvClickView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks that arrive before it re-enables
    // itself on the main thread, so a fast double tap calls onMessageClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMessageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_pic_1_iv, "field 'profilePic1Iv' and method 'onPic1Clicked'");
    target.profilePic1Iv = Utils.castView(view, R.id.profile_pic_1_iv, "field 'profilePic1Iv'", RoundedImageView.class);
    profilePic1ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPic1Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_pic_2_iv, "field 'profilePic2Iv' and method 'onPic2Clicked'");
    target.profilePic2Iv = Utils.castView(view, R.id.profile_pic_2_iv, "field 'profilePic2Iv'", RoundedImageView.class);
    profilePic2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPic2Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_pic_3_iv, "field 'profilePic3Iv' and method 'onPic3Clicked'");
    target.profilePic3Iv = Utils.castView(view, R.id.profile_pic_3_iv, "field 'profilePic3Iv'", RoundedImageView.class);
    profilePic3ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPic3Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.accept_btn, "field 'acceptBtn' and method 'onAcceptClickedCloud'");
    target.acceptBtn = Utils.castView(view, R.id.accept_btn, "field 'acceptBtn'", Button.class);
    acceptBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptClickedCloud();
      }
    });
    view = Utils.findRequiredView(source, R.id.decline_btn, "field 'declineBtn' and method 'onDeclineClickedCloud'");
    target.declineBtn = Utils.castView(view, R.id.decline_btn, "field 'declineBtn'", Button.class);
    declineBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeclineClickedCloud();
      }
    });
    target.contentSv = Utils.findRequiredViewAsType(source, R.id.content_sv, "field 'contentSv'", ScrollView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    // back_ib has no matching field, only a click handler, so it is tracked only in
    // backIbClickView.
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    backIbClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NPackRequestActionActivity target = this.target;
    // A second call throws instead of doing nothing, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, so activity code that runs later, such as
    // late callbacks, must check them.
    target.titleTv = null;
    target.profileIv = null;
    target.nameTv = null;
    target.breedTv = null;
    target.descriptionTv = null;
    target.messageTv = null;
    target.profilePic1Iv = null;
    target.profilePic2Iv = null;
    target.profilePic3Iv = null;
    target.acceptBtn = null;
    target.declineBtn = null;
    target.contentSv = null;
    target.loadingPb = null;

    // Listeners are removed before the references are dropped, so the views stop holding listeners
    // that capture the target activity.
    messageTvClickView.setOnClickListener(null);
    messageTvClickView = null;
    profilePic1ClickView.setOnClickListener(null);
    profilePic1ClickView = null;
    profilePic2ClickView.setOnClickListener(null);
    profilePic2ClickView = null;
    profilePic3ClickView.setOnClickListener(null);
    profilePic3ClickView = null;
    acceptBtnClickView.setOnClickListener(null);
    acceptBtnClickView = null;
    declineBtnClickView.setOnClickListener(null);
    declineBtnClickView = null;
    backIbClickView.setOnClickListener(null);
    backIbClickView = null;
  }
}
