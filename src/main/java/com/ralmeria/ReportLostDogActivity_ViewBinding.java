/*
 * Connects the lost-dog report screen's views to a ReportLostDogActivity: it fills the activity's
 * view fields and forwards taps on ten views to its handler methods. Construction does every
 * lookup against one source view and fails on the first missing or wrongly typed view. Each view
 * that gets a listener is also stored privately, so unbind can later clear the activity's fields,
 * remove those listeners and release the views. After one unbind, the instance refuses another.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ReportLostDogActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. The null check in unbind relies on this field being
   * the only state reset on the first call.
   */
  private ReportLostDogActivity target;

  /**
   * These references exist only for listener removal in unbind. The last three point to views that
   * the activity itself never receives.
   */
  private View profileViewRef;
  private View uploadPhotoViewRef;
  private View upload1ViewRef;
  private View upload2ViewRef;
  private View upload3ViewRef;
  private View breedViewRef;
  private View doneViewRef;
  private View backViewRef;
  private View maleViewRef;
  private View femaleViewRef;

  public ReportLostDogActivity_ViewBinding(ReportLostDogActivity target) {
    // The decor view covers the whole window content, so this form is only usable once the
    // activity's content view has been inflated.
    this(target, target.getWindow().getDecorView());
  }

  public ReportLostDogActivity_ViewBinding(final ReportLostDogActivity target, View source) {
    this.target = target;

    View view;
    // If the id is absent under source, or the view is not of the requested class, this throws
    // IllegalStateException naming the field. Binding therefore stops at the first mismatch.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    // The view is looked up untyped so that the same instance can be cast for the field and also
    // kept to receive the listener.
    view = Utils.findRequiredView(source, R.id.profile_iv, "field 'profileIv' and method 'onProfileImageClicked'");
    target.profileIv = Utils.castView(view, R.id.profile_iv, "field 'profileIv'", ImageView.class);
    profileViewRef = view;
    // The debouncing listener drops repeat taps that come before the main thread has processed the
    // previous one. It holds the constructor's target parameter, not the field, so it keeps
    // pointing at the activity until unbind detaches it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onProfileImageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_photo_btn, "field 'uploadPhotoBtn' and method 'onUploadImageClicked'");
    target.uploadPhotoBtn = Utils.castView(view, R.id.upload_photo_btn, "field 'uploadPhotoBtn'", Button.class);
    uploadPhotoViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUploadImageClicked();
      }
    });
    // The remaining plain lookups only assign fields and install no listener.
    target.lastSeenTv = Utils.findRequiredViewAsType(source, R.id.last_seen_tv, "field 'lastSeenTv'", TextView.class);
    target.lastSeenRl = Utils.findRequiredViewAsType(source, R.id.last_seen_rl, "field 'lastSeenRl'", RelativeLayout.class);
    target.aboutTv = Utils.findRequiredViewAsType(source, R.id.about_tv, "field 'aboutTv'", TextView.class);
    target.nameEt = Utils.findRequiredViewAsType(source, R.id.name_et, "field 'nameEt'", EditText.class);
    target.descriptionEt = Utils.findRequiredViewAsType(source, R.id.description_et, "field 'descriptionEt'", EditText.class);
    // Besides the last-seen views, this screen binds a reward field and a single microchipped
    // switch.
    target.rewardEt = Utils.findRequiredViewAsType(source, R.id.reward_et, "field 'rewardEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.upload_1_iv, "field 'upload1Iv' and method 'onUploadImage1Clicked'");
    target.upload1Iv = Utils.castView(view, R.id.upload_1_iv, "field 'upload1Iv'", ImageView.class);
    upload1ViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUploadImage1Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_2_iv, "field 'upload2Iv' and method 'onUploadImage2Clicked'");
    target.upload2Iv = Utils.castView(view, R.id.upload_2_iv, "field 'upload2Iv'", ImageView.class);
    upload2ViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUploadImage2Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_3_iv, "field 'upload3Iv' and method 'onUploadImage3Clicked'");
    target.upload3Iv = Utils.castView(view, R.id.upload_3_iv, "field 'upload3Iv'", ImageView.class);
    upload3ViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUploadImage3Clicked();
      }
    });
    target.contactTv = Utils.findRequiredViewAsType(source, R.id.contact_tv, "field 'contactTv'", TextView.class);
    target.yourNameEt = Utils.findRequiredViewAsType(source, R.id.your_name_et, "field 'yourNameEt'", EditText.class);
    target.yourPhoneEt = Utils.findRequiredViewAsType(source, R.id.your_phone_et, "field 'yourPhoneEt'", EditText.class);
    target.yourEmailEt = Utils.findRequiredViewAsType(source, R.id.your_email_et, "field 'yourEmailEt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.breed_tv, "field 'breedTv' and method 'onBreedClicked'");
    target.breedTv = Utils.castView(view, R.id.breed_tv, "field 'breedTv'", TextView.class);
    breedViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBreedClicked();
      }
    });
    target.maleTv = Utils.findRequiredViewAsType(source, R.id.male_tv, "field 'maleTv'", TextView.class);
    target.femaleTv = Utils.findRequiredViewAsType(source, R.id.female_tv, "field 'femaleTv'", TextView.class);
    target.microchippedTxtTv = Utils.findRequiredViewAsType(source, R.id.microchipped_txt_tv, "field 'microchippedTxtTv'", TextView.class);
    target.microchippedSwitchIv = Utils.findRequiredViewAsType(source, R.id.microchipped_switch_iv, "field 'microchippedSwitchIv'", ImageView.class);
    // onDoneClicked is reached only through this listener.
    view = Utils.findRequiredView(source, R.id.done_tv, "field 'doneTv' and method 'onDoneClicked'");
    target.doneTv = Utils.castView(view, R.id.done_tv, "field 'doneTv'", TextView.class);
    doneViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneClicked();
      }
    });
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    // Back, male and female are bound for clicks alone, so their descriptions mention only the
    // handler method.
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    backViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.male_ll, "method 'onMaleClicked'");
    maleViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMaleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.female_ll, "method 'onFemaleClicked'");
    femaleViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFemaleClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The activity is captured before this.target is cleared, because the field assignments below
    // still need it.
    ReportLostDogActivity target = this.target;
    // Calling unbind again throws rather than clearing anything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments, any access to the activity's view fields returns null until a new
    // binding is made.
    target.titleTv = null;
    target.profileIv = null;
    target.uploadPhotoBtn = null;
    target.lastSeenTv = null;
    target.lastSeenRl = null;
    target.aboutTv = null;
    target.nameEt = null;
    target.descriptionEt = null;
    target.rewardEt = null;
    target.upload1Iv = null;
    target.upload2Iv = null;
    target.upload3Iv = null;
    target.contactTv = null;
    target.yourNameEt = null;
    target.yourPhoneEt = null;
    target.yourEmailEt = null;
    target.breedTv = null;
    target.maleTv = null;
    target.femaleTv = null;
    target.microchippedTxtTv = null;
    target.microchippedSwitchIv = null;
    target.doneTv = null;
    target.loadingPb = null;

    // Each listener is removed before its reference is dropped, so the view no longer calls into
    // the activity. All ten references are set whenever construction completes, so none of these
    // calls meets null.
    profileViewRef.setOnClickListener(null);
    profileViewRef = null;
    uploadPhotoViewRef.setOnClickListener(null);
    uploadPhotoViewRef = null;
    upload1ViewRef.setOnClickListener(null);
    upload1ViewRef = null;
    upload2ViewRef.setOnClickListener(null);
    upload2ViewRef = null;
    upload3ViewRef.setOnClickListener(null);
    upload3ViewRef = null;
    breedViewRef.setOnClickListener(null);
    breedViewRef = null;
    doneViewRef.setOnClickListener(null);
    doneViewRef = null;
    backViewRef.setOnClickListener(null);
    backViewRef = null;
    maleViewRef.setOnClickListener(null);
    maleViewRef = null;
    femaleViewRef.setOnClickListener(null);
    femaleViewRef = null;
  }
}
