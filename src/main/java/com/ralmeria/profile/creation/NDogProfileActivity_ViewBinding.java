/*
 * Binds the views of a dog profile form to the fields of NDogProfileActivity and routes clicks on
 * eleven of them to its handler methods, using ButterKnife's Utils lookups. The constructor finds
 * each view by id under a root view, assigns it to the activity field, and for clickable views
 * also installs a DebouncingOnClickListener that calls the matching handler. The clickable views
 * are kept in this object so that unbind can later detach their listeners. unbind must run at most
 * once: it nulls every bound field on the activity and removes every listener.
 */
package com.ralmeria.profile.creation;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.R;

import net.appkraft.parallax.ParallaxScrollView;

public class NDogProfileActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled and whose handlers are called; set to null by unbind, which
   * is how a second unbind call is detected.
   */
  private NDogProfileActivity target;

  /**
   * The View fields in this block are kept only so unbind can detach each listener; the activity's
   * own typed fields point at the same instances.
   */
  private View dogProfileIvView;

  private View uploadPhotoBtnView;

  private View upload1IvView;

  private View upload2IvView;

  private View upload3IvView;

  private View breedSelTvView;

  private View maleTvView;

  private View femaleTvView;

  private View addAnotherDogTvView;

  private View onToYourProfileBtnView;

  private View backIbView;

  /**
   * Uses the window's decor view as the search root, so any view in the activity's content can be
   * found; the window must already hold the inflated layout.
   */
  public NDogProfileActivity_ViewBinding(NDogProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: ButterKnife throws IllegalStateException if an id is missing under
   * source or the view is not of the requested class, so the layout must supply every id used
   * here. Lookups run in order, so a failure partway leaves the fields before it already set.
   */
  public NDogProfileActivity_ViewBinding(final NDogProfileActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    // Clickable views take two steps: findRequiredView returns the raw View, and castView checks
    // its type. The same instance is then stored on the activity, kept here, and given a listener.
    // The quoted text names the field and the handler, and it only appears in the error message.
    view = Utils.findRequiredView(source, R.id.dog_profile_iv, "field 'dogProfileIv' and method 'onDogProfileImageClicked'");
    target.dogProfileIv = Utils.castView(view, R.id.dog_profile_iv, "field 'dogProfileIv'", ImageView.class);
    dogProfileIvView = view;
    // The anonymous listener captures target, so the view keeps the activity reachable until
    // unbind clears it. The debouncing base class drops repeat clicks that arrive in quick
    // succession, and the clicked view p0 is not passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDogProfileImageClicked();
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
    // Views without handlers use findRequiredViewAsType, which does the lookup and the type check
    // in one call and keeps no reference here.
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.nameEt = Utils.findRequiredViewAsType(source, R.id.name_et, "field 'nameEt'", EditText.class);
    target.aboutTv = Utils.findRequiredViewAsType(source, R.id.about_tv, "field 'aboutTv'", TextView.class);
    target.aboutEt = Utils.findRequiredViewAsType(source, R.id.about_et, "field 'aboutEt'", EditText.class);
    target.instagramTv = Utils.findRequiredViewAsType(source, R.id.instagram_tv, "field 'instagramTv'", TextView.class);
    target.instagramEt = Utils.findRequiredViewAsType(source, R.id.instagram_et, "field 'instagramEt'", EditText.class);
    target.morePhotosTv = Utils.findRequiredViewAsType(source, R.id.more_photos_tv, "field 'morePhotosTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.upload_1_iv, "field 'upload1Iv' and method 'onUploadImage1Clicked'");
    target.upload1Iv = Utils.castView(view, R.id.upload_1_iv, "field 'upload1Iv'", ImageView.class);
    upload1IvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUploadImage1Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_2_iv, "field 'upload2Iv' and method 'onUploadImage2Clicked'");
    target.upload2Iv = Utils.castView(view, R.id.upload_2_iv, "field 'upload2Iv'", ImageView.class);
    upload2IvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUploadImage2Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_3_iv, "field 'upload3Iv' and method 'onUploadImage3Clicked'");
    target.upload3Iv = Utils.castView(view, R.id.upload_3_iv, "field 'upload3Iv'", ImageView.class);
    upload3IvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUploadImage3Clicked();
      }
    });
    // The three cross images are bound without click listeners, so any reaction to taps on them
    // has to be wired by the activity itself.
    target.cross1Iv = Utils.findRequiredViewAsType(source, R.id.cross_1_iv, "field 'cross1Iv'", ImageView.class);
    target.cross2Iv = Utils.findRequiredViewAsType(source, R.id.cross_2_iv, "field 'cross2Iv'", ImageView.class);
    target.cross3Iv = Utils.findRequiredViewAsType(source, R.id.cross_3_iv, "field 'cross3Iv'", ImageView.class);
    target.aboutLl = Utils.findRequiredViewAsType(source, R.id.about_ll, "field 'aboutLl'", LinearLayout.class);
    target.instagramLl = Utils.findRequiredViewAsType(source, R.id.instagram_ll, "field 'instagramLl'", LinearLayout.class);
    target.morePhotosLl = Utils.findRequiredViewAsType(source, R.id.more_photos_ll, "field 'morePhotosLl'", LinearLayout.class);
    target.breedTv = Utils.findRequiredViewAsType(source, R.id.breed_tv, "field 'breedTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.breed_sel_tv, "field 'breedSelTv' and method 'onBreedSelectionClicked'");
    target.breedSelTv = Utils.castView(view, R.id.breed_sel_tv, "field 'breedSelTv'", TextView.class);
    breedSelTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBreedSelectionClicked();
      }
    });
    target.sizeTv = Utils.findRequiredViewAsType(source, R.id.size_tv, "field 'sizeTv'", TextView.class);
    // The size RadioGroup and its five buttons are bound separately; this class attaches no
    // listener to them, so reading the checked button is left to the activity.
    target.sizeRg = Utils.findRequiredViewAsType(source, R.id.size_rg, "field 'sizeRg'", RadioGroup.class);
    target.tinyRb = Utils.findRequiredViewAsType(source, R.id.tiny_rb, "field 'tinyRb'", RadioButton.class);
    target.smallRb = Utils.findRequiredViewAsType(source, R.id.small_rb, "field 'smallRb'", RadioButton.class);
    target.mediumRb = Utils.findRequiredViewAsType(source, R.id.medium_rb, "field 'mediumRb'", RadioButton.class);
    target.largeRb = Utils.findRequiredViewAsType(source, R.id.large_rb, "field 'largeRb'", RadioButton.class);
    target.hugeRb = Utils.findRequiredViewAsType(source, R.id.huge_rb, "field 'hugeRb'", RadioButton.class);
    target.ageTv = Utils.findRequiredViewAsType(source, R.id.age_tv, "field 'ageTv'", TextView.class);
    // Only the Spinner reference is bound; adapter and selection handling are not set here.
    target.ageSpnr = Utils.findRequiredViewAsType(source, R.id.age_spnr, "field 'ageSpnr'", Spinner.class);
    target.sexTv = Utils.findRequiredViewAsType(source, R.id.sex_tv, "field 'sexTv'", TextView.class);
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
    target.getsAlongWithTv = Utils.findRequiredViewAsType(source, R.id.gets_along_with_tv, "field 'getsAlongWithTv'", TextView.class);
    target.getsAlongWithRg = Utils.findRequiredViewAsType(source, R.id.gets_along_with_rg, "field 'getsAlongWithRg'", RadioGroup.class);
    target.allDogsRb = Utils.findRequiredViewAsType(source, R.id.all_dogs_rb, "field 'allDogsRb'", RadioButton.class);
    target.smallDogsOnlyRb = Utils.findRequiredViewAsType(source, R.id.small_dogs_only_rb, "field 'smallDogsOnlyRb'", RadioButton.class);
    target.largeDogsOnlyRb = Utils.findRequiredViewAsType(source, R.id.large_dogs_only_rb, "field 'largeDogsOnlyRb'", RadioButton.class);
    target.justPeopleRb = Utils.findRequiredViewAsType(source, R.id.just_people_rb, "field 'justPeopleRb'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.add_another_dog_tv, "field 'addAnotherDogTv' and method 'onAddAnotherDogClicked'");
    target.addAnotherDogTv = Utils.castView(view, R.id.add_another_dog_tv, "field 'addAnotherDogTv'", TextView.class);
    addAnotherDogTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddAnotherDogClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.on_to_your_profile_btn, "field 'onToYourProfileBtn' and method 'onOnToYourProfileClicked'");
    target.onToYourProfileBtn = Utils.castView(view, R.id.on_to_your_profile_btn, "field 'onToYourProfileBtn'", Button.class);
    onToYourProfileBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOnToYourProfileClicked();
      }
    });
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    // The container must be a ParallaxScrollView from the net.appkraft.parallax library; a plain
    // ScrollView with this id would fail the type check.
    target.containerPsv = Utils.findRequiredViewAsType(source, R.id.container_psv, "field 'containerPsv'", ParallaxScrollView.class);
    // back_ib has no field on the activity, only a handler, so this View reference is the sole way
    // unbind can reach it to detach its listener.
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    backIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  /**
   * Called by the activity when its views go away, so that neither the views nor their listeners
   * keep it reachable.
   */
  @Override
  public void unbind() {
    NDogProfileActivity target = this.target;
    // The null target marks bindings already cleared; clearing this.target before the work below
    // makes any repeated call fail here instead of running against released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each view field bound in the constructor; activity code that reads these fields after
    // unbind will get null.
    target.titleTv = null;
    target.dogProfileIv = null;
    target.uploadPhotoBtn = null;
    target.nameTv = null;
    target.nameEt = null;
    target.aboutTv = null;
    target.aboutEt = null;
    target.instagramTv = null;
    target.instagramEt = null;
    target.morePhotosTv = null;
    target.upload1Iv = null;
    target.upload2Iv = null;
    target.upload3Iv = null;
    target.cross1Iv = null;
    target.cross2Iv = null;
    target.cross3Iv = null;
    target.aboutLl = null;
    target.instagramLl = null;
    target.morePhotosLl = null;
    target.breedTv = null;
    target.breedSelTv = null;
    target.sizeTv = null;
    target.sizeRg = null;
    target.tinyRb = null;
    target.smallRb = null;
    target.mediumRb = null;
    target.largeRb = null;
    target.hugeRb = null;
    target.ageTv = null;
    target.ageSpnr = null;
    target.sexTv = null;
    target.maleTv = null;
    target.femaleTv = null;
    target.getsAlongWithTv = null;
    target.getsAlongWithRg = null;
    target.allDogsRb = null;
    target.smallDogsOnlyRb = null;
    target.largeDogsOnlyRb = null;
    target.justPeopleRb = null;
    target.addAnotherDogTv = null;
    target.onToYourProfileBtn = null;
    target.loadingPb = null;
    target.containerPsv = null;

    // Detaching the listeners breaks the view-to-listener-to-activity chain; after that the stored
    // references are dropped too.
    dogProfileIvView.setOnClickListener(null);
    dogProfileIvView = null;
    uploadPhotoBtnView.setOnClickListener(null);
    uploadPhotoBtnView = null;
    upload1IvView.setOnClickListener(null);
    upload1IvView = null;
    upload2IvView.setOnClickListener(null);
    upload2IvView = null;
    upload3IvView.setOnClickListener(null);
    upload3IvView = null;
    breedSelTvView.setOnClickListener(null);
    breedSelTvView = null;
    maleTvView.setOnClickListener(null);
    maleTvView = null;
    femaleTvView.setOnClickListener(null);
    femaleTvView = null;
    addAnotherDogTvView.setOnClickListener(null);
    addAnotherDogTvView = null;
    onToYourProfileBtnView.setOnClickListener(null);
    onToYourProfileBtnView = null;
    backIbView.setOnClickListener(null);
    backIbView = null;
  }
}
