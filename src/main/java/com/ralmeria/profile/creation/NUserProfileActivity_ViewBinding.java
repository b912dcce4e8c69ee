/*
 * Binds the views of a user profile form to the fields of NUserProfileActivity and sends clicks on
 * six views to its handler methods through ButterKnife's Utils lookups. The constructor finds each
 * required view under a root view, stores it on the activity, and gives clickable views a
 * debouncing listener that calls the matching handler. Those clickable views are also kept in this
 * object so unbind can remove their listeners after nulling the activity's fields.
 */
package com.ralmeria.profile.creation;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.R;

public class NUserProfileActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, and that null is what rejects a second unbind.
   */
  private NUserProfileActivity target;

  /**
   * The View fields here exist only so unbind can detach listeners, including the back button,
   * which has no activity field.
   */
  private View userProfileIvView;

  private View uploadPhotoBtnView;

  private View maleTvView;

  private View femaleTvView;

  private View allSetLetsGoBtnView;

  private View backIbView;

  /**
   * Searches the whole window by using its decor view as the root; the layout must be set before
   * this runs.
   */
  public NUserProfileActivity_ViewBinding(NUserProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id or wrong view type makes the Utils calls throw IllegalStateException, and fields
   * assigned before the failure stay set.
   */
  public NUserProfileActivity_ViewBinding(final NUserProfileActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    // castView checks the found view's type before the same instance is stored, kept, and given a
    // listener; the text names the field and handler for the error message.
    view = Utils.findRequiredView(source, R.id.user_profile_iv, "field 'userProfileIv' and method 'onUserProfileImageClicked'");
    target.userProfileIv = Utils.castView(view, R.id.user_profile_iv, "field 'userProfileIv'", ImageView.class);
    userProfileIvView = view;
    // The listener captures target and ignores the clicked view; rapid repeat clicks are
    // suppressed by the debouncing base class.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserProfileImageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_photo_btn, "field 'uploadPhotoBtn' and method 'onUploadPhotoClicked'");
    target.uploadPhotoBtn = Utils.castView(view, R.id.upload_photo_btn, "field 'uploadPhotoBtn'", Button.class);
    uploadPhotoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUploadPhotoClicked();
      }
    });
    target.firstNameTv = Utils.findRequiredViewAsType(source, R.id.first_name_tv, "field 'firstNameTv'", TextView.class);
    target.firstNameEt = Utils.findRequiredViewAsType(source, R.id.first_name_et, "field 'firstNameEt'", EditText.class);
    target.lastNameTv = Utils.findRequiredViewAsType(source, R.id.last_name_tv, "field 'lastNameTv'", TextView.class);
    target.lastNameEt = Utils.findRequiredViewAsType(source, R.id.last_name_et, "field 'lastNameEt'", EditText.class);
    target.genderTv = Utils.findRequiredViewAsType(source, R.id.gender_tv, "field 'genderTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.male_tv, "field 'maleTv' and method 'onMaleClicked'");
    target.maleTv = Utils.castView(view, R.id.male_tv, "field 'maleTv'", TextView.class);
    maleTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.female_tv, "field 'femaleTv' and method 'onFemaleClicked'");
    target.femaleTv = Utils.castView(view, R.id.female_tv, "field 'femaleTv'", TextView.class);
    femaleTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFemaleClicked();
      }
    });
    target.ageTv = Utils.findRequiredViewAsType(source, R.id.age_tv, "field 'ageTv'", TextView.class);
    target.ageSpnr = Utils.findRequiredViewAsType(source, R.id.age_spnr, "field 'ageSpnr'", Spinner.class);
    target.showAgeTxtTv = Utils.findRequiredViewAsType(source, R.id.show_age_txt_tv, "field 'showAgeTxtTv'", TextView.class);
    // The show-age switch is bound as a plain ImageView with no listener here, so toggling it is
    // handled outside this class.
    target.showAgeSwitchIv = Utils.findRequiredViewAsType(source, R.id.show_age_switch_iv, "field 'showAgeSwitchIv'", ImageView.class);
    target.relationshipStatusTv = Utils.findRequiredViewAsType(source, R.id.relationship_status_tv, "field 'relationshipStatusTv'", TextView.class);
    target.relationshipStatusSpnr = Utils.findRequiredViewAsType(source, R.id.relationship_status_spnr, "field 'relationshipStatusSpnr'", Spinner.class);
    target.zipCodeTv = Utils.findRequiredViewAsType(source, R.id.zip_code_tv, "field 'zipCodeTv'", TextView.class);
    target.zipCodeEt = Utils.findRequiredViewAsType(source, R.id.zip_code_et, "field 'zipCodeEt'", EditText.class);
    target.addressEt = Utils.findRequiredViewAsType(source, R.id.address_et, "field 'addressEt'", EditText.class);
    // This button's handler is onAllSetLetsGoBtn; the quoted description must match the names used
    // here for the error message to be accurate.
    view = Utils.findRequiredView(source, R.id.all_set_lets_go_btn, "field 'allSetLetsGoBtn' and method 'onAllSetLetsGoBtn'");
    target.allSetLetsGoBtn = Utils.castView(view, R.id.all_set_lets_go_btn, "field 'allSetLetsGoBtn'", Button.class);
    allSetLetsGoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAllSetLetsGoBtn();
      }
    });
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    target.containerSv = Utils.findRequiredViewAsType(source, R.id.container_sv, "field 'containerSv'", ScrollView.class);
    // The back button is bound only for its click handler, so its view reference is kept here and
    // nowhere on the activity.
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    backIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NUserProfileActivity target = this.target;
    // A second call fails here because this.target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.userProfileIv = null;
    target.uploadPhotoBtn = null;
    target.firstNameTv = null;
    target.firstNameEt = null;
    target.lastNameTv = null;
    target.lastNameEt = null;
    target.genderTv = null;
    target.maleTv = null;
    target.femaleTv = null;
    target.ageTv = null;
    target.ageSpnr = null;
    target.showAgeTxtTv = null;
    target.showAgeSwitchIv = null;
    target.relationshipStatusTv = null;
    target.relationshipStatusSpnr = null;
    target.zipCodeTv = null;
    target.zipCodeEt = null;
    target.addressEt = null;
    target.allSetLetsGoBtn = null;
    target.loadingPb = null;
    target.containerSv = null;

    // Removing the listeners stops the views from reaching the activity through the captured
    // target, then the kept references are released.
    userProfileIvView.setOnClickListener(null);
    userProfileIvView = null;
    uploadPhotoBtnView.setOnClickListener(null);
    uploadPhotoBtnView = null;
    maleTvView.setOnClickListener(null);
    maleTvView = null;
    femaleTvView.setOnClickListener(null);
    femaleTvView = null;
    allSetLetsGoBtnView.setOnClickListener(null);
    allSetLetsGoBtnView = null;
    backIbView.setOnClickListener(null);
    backIbView = null;
  }
}
