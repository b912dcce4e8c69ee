/*
 * Runs the form that creates or edits one dog's profile, stored as a Parse "DogInfo" object, for
 * the first, second or third dog of a user (iDogIndex 0, 1 or 2). onCreate reads the launch extras
 * and does one of two things: it fetches an existing record asynchronously and fills the widgets
 * in populateUI, or it starts a fresh Dog. Widget listeners, picker results and image-loader
 * callbacks write the chosen values into shared fields. For the main picture those fields are
 * profilePicBitmap and photoAction; for the three extra-photo slots they are photo1Bitmap to
 * photo3Bitmap. On save, isValid copies the text inputs and checks every required value, then
 * saveDogProfile fills the record on a worker thread. It uploads the picture only when photoAction
 * reached PhotoSelected, and saveDogInfo then links the dog to the user's record and decides where
 * to navigate.
 */
package com.ralmeria.profile.creation;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.NBaseNotiActivity;
import com.ralmeria.NMainActivity;
import com.ralmeria.NSearchActivity;
import com.ralmeria.R;
import com.ralmeria.adapter.NSpinnerAdapter;
import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.FileUri;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.UIUtils;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.utils.UploadPhotoDialogHelper;
import com.ralmeria.utils.Utility;
import com.ralmeria.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.appkraft.parallax.ParallaxScrollView;

/**
 * Photo taps go through the base class's checkPermission, and the main picker opens only from the
 * onPermissionGranted override below. The same activity class is reused for each dog in the chain,
 * with each instance told its position through the launch extras.
 */
public class NDogProfileActivity extends NBaseNotiActivity {

  /**
   * In this class it bounds Facebook-picked extra photos through UIUtils.getOptimizedBitmap before
   * they are stored for upload.
   */
  public static final int MAX_IMG_DIMEN   = 720;                      // full image width or height

  /**
   * Request codes for the main profile picture. onActivityResult handles only the camera and
   * gallery codes; a Facebook pick reports back through the FbAlbumPickerActivity listener set in
   * selectImage.
   */
  private static final int REQUEST_CAMERA  = 0;
  private static final int SELECT_FILE     = 1;
  private static final int REQUEST_FACEBOOK  = 2;

  /**
   * Public so callers can start this screen for a result; in update mode without redirectToHome, a
   * successful save returns RESULT_OK.
   */
  public static final int REQ_CODE_DOG_PROFILE_ACTIVITY = 1010;
  /**
   * Codes 10 to 12 mirror 0 to 2 for the extra-photo slots; morePhotoIndex tells the result which
   * slot it belongs to.
   */
  private static final int REQUEST_CAMERA_MORE_PHOTOS  = 10;
  private static final int SELECT_FILE_MORE_PHOTOS     = 11;
  private static final int REQUEST_FACEBOOK_MORE_PHOTOS  = 12;

  /**
   * The camera writes its capture to this file name, built from the time in 10-second units
   * (123456789 ms gives 12345, so "dog_12345_dp.jpg"), and it is renamed after each successful
   * camera load. Main and extra-photo captures share it, and two captures in the same 10-second
   * window get the same name.
   */
  private String              DOG_PROFILE_PIC_DIR   = "dog_"+ System.currentTimeMillis()/10000+"_dp.jpg"; // external
  /**
   * Every view below is bound by ButterKnife.bind in onCreate against container_ll, so none may be
   * used before that call.
   */
  @BindView(R.id.container_psv)       ParallaxScrollView              containerPsv;
  @BindView(R.id.title_tv)            TextView                        titleTv;
  @BindView(R.id.add_another_dog_tv)  TextView                        addAnotherDogTv;
  @BindView(R.id.dog_profile_iv)      ImageView                       dogProfileIv;
  @BindView(R.id.upload_photo_btn)    Button                          uploadPhotoBtn;
  @BindView(R.id.name_et)             EditText                        nameEt;
  @BindView(R.id.name_tv)             TextView                        nameTv;
  @BindView(R.id.breed_tv)            TextView                        breedTv;
  @BindView(R.id.breed_sel_tv)        TextView                        breedSelTv;
  @BindView(R.id.size_tv)             TextView                        sizeTv;
  @BindView(R.id.size_rg)             RadioGroup                      sizeRg;
  @BindView(R.id.tiny_rb)             RadioButton                     tinyRb;
  @BindView(R.id.small_rb)            RadioButton                     smallRb;
  @BindView(R.id.medium_rb)           RadioButton                     mediumRb;
  @BindView(R.id.large_rb)            RadioButton                     largeRb;
  @BindView(R.id.huge_rb)             RadioButton                     hugeRb;
  @BindView(R.id.age_tv)              TextView                        ageTv;
  @BindView(R.id.age_spnr)            Spinner                         ageSpnr;
  @BindView(R.id.sex_tv)              TextView                        sexTv;
  @BindView(R.id.male_tv)             TextView                        maleTv;
  @BindView(R.id.female_tv)           TextView                        femaleTv;
  @BindView(R.id.gets_along_with_tv)  TextView                        getsAlongWithTv;
  @BindView(R.id.gets_along_with_rg)  RadioGroup                      getsAlongWithRg;
  @BindView(R.id.all_dogs_rb)         RadioButton                     allDogsRb;
  @BindView(R.id.small_dogs_only_rb)  RadioButton                     smallDogsOnlyRb;
  @BindView(R.id.large_dogs_only_rb)  RadioButton                     largeDogsOnlyRb;
  @BindView(R.id.just_people_rb)      RadioButton                     justPeopleRb;
  @BindView(R.id.on_to_your_profile_btn) Button                       onToYourProfileBtn;
  @BindView(R.id.loading_pb)          ProgressBar                     loadingPb;

  // User Profile
  @BindView(R.id.about_ll)              LinearLayout                  aboutLl;
  /**
   * The about, Instagram and extra-photo views are shown only for the first dog, matching the
   * fields saved only when iDogIndex is 0.
   */
  @BindView(R.id.about_tv)              TextView                      aboutTv;
  @BindView(R.id.about_et)              EditText                      aboutEt;
  @BindView(R.id.instagram_ll)          LinearLayout                  instagramLl;
  @BindView(R.id.instagram_tv)          TextView                      instagramTv;
  @BindView(R.id.instagram_et)          EditText                      instagramEt;
  @BindView(R.id.more_photos_ll)        LinearLayout                  morePhotosLl;
  @BindView(R.id.more_photos_tv)        TextView                      morePhotosTv;
  /**
   * Slots pair up by index: upload1Iv/cross1Iv are slot 0, upload2Iv/cross2Iv slot 1 and
   * upload3Iv/cross3Iv slot 2, the same order used by morePhotoIndex and the morePhotos list.
   */
  @BindView(R.id.upload_1_iv)           ImageView                     upload1Iv;
  @BindView(R.id.cross_1_iv)            ImageView                     cross1Iv;
  @BindView(R.id.upload_2_iv)           ImageView                     upload2Iv;
  @BindView(R.id.cross_2_iv)            ImageView                     cross2Iv;
  @BindView(R.id.upload_3_iv)           ImageView                     upload3Iv;
  @BindView(R.id.cross_3_iv)            ImageView                     cross3Iv;


  private ImageLoader             imageLoader;
  /**
   * Local user built in onCreate; its dog1InfoObjectId and dog2InfoObjectId drive back navigation
   * and the sign-up hand-off after saving.
   */
  private User                    user;
  /**
   * Holds a camera file path, a gallery URI string or a Parse file URL; isValid accepts either
   * this or profilePicBitmap as proof a photo exists, and it survives recreation through the saved
   * state.
   */
  private String                  profileImagePath;               // external
  /**
   * Set only in setSquareImage and the server-load callback; saveDogProfile uploads it only when
   * photoAction is PhotoSelected.
   */
  private Bitmap                  profilePicBitmap      = null;   // internal
  /**
   * The form values are written by widget listeners, isValid or populateUI, and are read later by
   * the save thread, so isValid must run before saveDogProfile.
   */
  private String                  breed                 = null;
  private String                  size                  = null;
  private String                  age                   = null;
  private String                  getsAlongWith         = null;
  private String                  gender                = null;
  private String                  about                 = null;
  private String                  instagram             = null;
  /**
   * Either a fresh Dog for a new entry or the fetched record; saveDogProfile returns at once while
   * it is null, for example before a fetch completes.
   */
  private Dog                     dogInfo               = null;
  private String                  name;
  /**
   * 0, 1 or 2 for the first, second or third dog; it picks the title, the extra sections and which
   * user field receives the saved dog.
   */
  private int                     iDogIndex             = 0;
  private boolean                 addNewDog             = false;
  private boolean                 inUpdateMode          = false;
  private boolean                 redirectToHome        = false;
  /**
   * Progress dialog of the running save; dismissed in saveDogInfo's callback and cancelled in
   * onDestroy.
   */
  private ProgressDialog          dlg;
  /**
   * Tracks where the main picture came from; only the transition SelectionStarted to PhotoSelected
   * makes the save upload a new file.
   */
  private PhotoAction             photoAction           = PhotoAction.None;

  // Facebook integration
  private CallbackManager         callbackManager;
  /**
   * Created and given its logging callback in initFbShare, which onCreate calls last.
   */
  private ShareDialog shareDialog;

  // All more photos
  private Bitmap    photo1Bitmap              = null;
  private Bitmap    photo2Bitmap              = null;
  private Bitmap    photo3Bitmap              = null;
  /**
   * Set by the upload_N click handlers before selectMorePhotos, and read when the picker result
   * arrives, to choose the target slot.
   */
  private int       morePhotoIndex            = 0;
  private boolean   morePhotoDeleted          = false; // a delete closes its gap in morePhotos, not on screen

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.n_dog_profile_activity);
    // Binding targets the container_ll subtree, so every bound view must live inside it.
    ButterKnife.bind(this, findViewById(R.id.container_ll));
    imageLoader = ImageLoader.getInstance();
    user = new User(this);
    // age, size, getsAlongWith and gender are still null here, so these calls only attach
    // listeners and start from defaults: age spinner at position 0, no radio checked, neither sex
    // highlighted.
    setAdapters(age);
    setSizeListeners(size);
    setAlongWithListeners(getsAlongWith);
    setGenderChangeListener(gender);

    NFontLoader.setSofiaSemiBoldTypeface(titleTv);
    NFontLoader.setSofiaRegularTypeface(uploadPhotoBtn, nameTv, nameEt, breedTv,sizeTv
        , tinyRb, smallRb, mediumRb, largeRb, hugeRb, ageTv, sexTv, maleTv, femaleTv, getsAlongWithTv
        , allDogsRb, smallDogsOnlyRb, largeDogsOnlyRb, justPeopleRb, addAnotherDogTv
        , onToYourProfileBtn, aboutTv, aboutEt, instagramTv, instagramEt, morePhotosTv
        , findViewById(R.id.option_tv), findViewById(R.id.optional_tv)
        , findViewById(R.id.optional_abt_tv), findViewById(R.id.more_subtitle_tv));

    // Runs after binding because it writes into views, and before the intent is handled, so a
    // restored profileImagePath makes populateUI skip the server photo. populateUI still
    // overwrites the restored name and, when stored, the breed.
    restoreState(savedInstanceState);

    // Step 1: Get DogInfo Id
    iDogIndex = getIntent().getIntExtra("dogIndex", 0);
    String existingDogId = getIntent().getStringExtra("dogObjectId");
    inUpdateMode = getIntent().getBooleanExtra("inUpdateMode", false);
    redirectToHome = getIntent().getBooleanExtra("redirectToHome", false);
    Utils.log("NDogProfileActivity.onCreate existingDogId="+existingDogId+", iDogIndex="+iDogIndex
        +", inUpdateMode="+inUpdateMode+", redirectToHome="+redirectToHome);

    // Step 2: Perform action
    if(!TextUtils.isEmpty(existingDogId)) {
      fetchDogInfo(existingDogId);
      addNewDog = false;
    } else {
      addNewDog = true;
      dogInfo = new Dog();
    }
    // Later dogs get the plural "we get along with" label. The second dog shows the add-another
    // link and the third hides it, so the chain stops at three.
    if(iDogIndex >= 1) {
      getsAlongWithTv.setText(R.string.WE_GET_ALONG_WITH);
      if (iDogIndex == 1) {
        addAnotherDogTv.setVisibility(View.VISIBLE);
        titleTv.setText(R.string.About_your_second_dog);
      } else {
        addAnotherDogTv.setVisibility(View.INVISIBLE);
        titleTv.setText(R.string.About_your_third_dog);
      }
    }
    // Update mode relabels the main button as Save, hides add-another and reports a different
    // analytics view name from sign-up.
    if(inUpdateMode) {
      onToYourProfileBtn.setText(R.string.SAVE);
      addAnotherDogTv.setVisibility(View.INVISIBLE);
      MainApplication.sendViewForAnalysis("dog.profile");
    } else {
      MainApplication.sendViewForAnalysis("create.profile.add.dog");
    }
    // Must run after iDogIndex is read because section visibility depends on it.
    handleExtraUIVisibility();
    initFbShare();
  }

  /**
   * Builds the launch intent whose four extras onCreate reads back; pass a null or empty id to
   * create a new dog.
   */
  public static Intent getIntent(Context context, String dogObjectId
      , int dogIndex, boolean inUpdateMode, boolean redirectToHome) {
    Intent intent = new Intent(context, NDogProfileActivity.class);
    intent.putExtra("dogObjectId", dogObjectId);
    intent.putExtra("dogIndex", dogIndex);
    intent.putExtra("inUpdateMode", inUpdateMode);
    intent.putExtra("redirectToHome", redirectToHome);
    return intent;
  }

  /**
   * Reuses this activity's own launching intent, so redirectToHome and any other extras carry
   * over. The id is cleared so the next instance creates a new dog, and create mode is forced.
   */
  private Intent getNextDogIntent(int dogIndex) {
    Intent intent = getIntent();
    intent.putExtra("dogObjectId", "");
    intent.putExtra("dogIndex", dogIndex);
    intent.putExtra("inUpdateMode", false);
    return intent;
  }

  @OnClick(2131296387)
  public void onBackClicked() {
    if (!inUpdateMode) {
      goBack();
    } else { // User clicked on right icon in profile settings mode for changing dog profile
      finish();
    }
  }

  @OnClick(R.id.add_another_dog_tv)
  public void onAddAnotherDogClicked() {
    // Saving with forAddAnotherDog true makes saveDogInfo open the form for the next index once
    // the save succeeds.
    if (isValid()) {
      saveDogProfile(true);
    }
  }

  @OnClick(R.id.upload_photo_btn)
  public void onUploadPhotoClicked() {
    // Both this button and the profile image ask for the storage permission first; the picker
    // opens from onPermissionGranted.
    checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.Permission_external_storage, null);
  }

  @OnClick(R.id.dog_profile_iv)
  public void onDogProfileImageClicked() {
    checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.Permission_external_storage, null);
  }

  @OnClick(R.id.breed_sel_tv)
  public void onBreedSelectionClicked() {
    // The chosen breed comes back in onActivityResult under REQ_CODE_SEARCH_ACTIVITY as the
    // "searchItem" extra.
    startActivityForResult(NSearchActivity.getIntent(this, R.string.Choose_breed
        , R.string.Choose_a_breed, getResources().getStringArray(R.array.option_breed))
        , NSearchActivity.REQ_CODE_SEARCH_ACTIVITY);
  }

  @OnClick(R.id.on_to_your_profile_btn)
  public void onOnToYourProfileClicked() {
    if (isValid()) {
      saveDogProfile(false);
    }
  }

  @OnClick(R.id.male_tv)
  public void onMaleClicked() {
    // setGenderChangeListener both restyles the two options and stores gender, so a click is all
    // that is needed.
    setGenderChangeListener(getString(R.string.Male));
  }

  @OnClick(R.id.female_tv)
  public void onFemaleClicked() {
    setGenderChangeListener(getString(R.string.Female));
  }

  // Add more photos: 3 working pieces
  @OnClick(R.id.upload_1_iv)
  public void onUploadImage1Clicked() {
    // The slot index must be set before the picker opens because every result path reads it to
    // pick the view and bitmap field.
    morePhotoIndex = 0;
    selectMorePhotos();
  }
  @OnClick(R.id.upload_2_iv)
  public void onUploadImage2Clicked() {
    morePhotoIndex = 1;
    selectMorePhotos();
  }
  @OnClick(R.id.upload_3_iv)
  public void onUploadImage3Clicked() {
    morePhotoIndex = 2;
    selectMorePhotos();
  }

  //========================== UI ====================================
  private void handleExtraUIVisibility() {
    // Extra sections exist only for the first dog; later dogs collapse them with GONE so they take
    // no space.
    aboutLl.setVisibility(iDogIndex == 0 ? View.VISIBLE : View.GONE);
    instagramLl.setVisibility(iDogIndex == 0 ? View.VISIBLE : View.GONE);
    morePhotosLl.setVisibility(iDogIndex == 0 ? View.VISIBLE : View.GONE);

    Display display = getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int width = size.x;
    // Each dimension is truncated to int before being multiplied. For example, a 1080 px wide
    // screen with padding_large 16 px and padding_small_mid 8 px gives (1080 - 64 - 16) / 3 = 333
    // px per square slot.
    int padding = (int) getResources().getDimension(R.dimen.padding_large)*4;
    int spacing = (int) getResources().getDimension(R.dimen.padding_small_mid)*2;
    int imageWidth=  (width-padding-spacing) / 3;

    ViewGroup.LayoutParams params =  upload1Iv.getLayoutParams();
    params.width = imageWidth; params.height = imageWidth;
    upload1Iv.setLayoutParams(params);

    ViewGroup.LayoutParams params2 =  upload2Iv.getLayoutParams();
    params2.width = imageWidth; params2.height = imageWidth;
    upload2Iv.setLayoutParams(params2);

    ViewGroup.LayoutParams params3 =  upload3Iv.getLayoutParams();
    params3.width = imageWidth; params3.height = imageWidth;
    upload3Iv.setLayoutParams(params3);
  }

  /**
   * Despite its name it sets no listener: it restyles the male/female options and writes gender.
   * Icons get explicit bounds in a 2.67:2 ratio, so padding_mid_large 30 px gives 80×60, because
   * setCompoundDrawables draws at the bounds it is given.
   */
  private void setGenderChangeListener(String selGender) {
    int width = (int) (getResources().getDimension(R.dimen.padding_mid_large)*2.67);
    int height  = (int) (getResources().getDimension(R.dimen.padding_mid_large)*2);
    Drawable mNormal    = getResources().getDrawable(R.drawable.n_male_normal);
    mNormal.setBounds(0, 0, width, height);
    Drawable mPressed   = getResources().getDrawable(R.drawable.n_male_pressed);
    mPressed.setBounds(0, 0, width, height);
    Drawable fNormal    = getResources().getDrawable(R.drawable.n_female_normal);
    fNormal.setBounds(0, 0, width, height);
    Drawable fPressed   = getResources().getDrawable(R.drawable.n_female_pressed);
    fPressed.setBounds(0, 0, width, height);

    // Matching ignores case. Any value other than the two labels, including null, unhighlights
    // both options and clears gender, which isValid then rejects.
    if(getString(R.string.Male).equalsIgnoreCase(selGender)) {
      maleTv.setTextColor(getResources().getColor(R.color.blue_bg));
      maleTv.setCompoundDrawables(null, mPressed, null, null);
      femaleTv.setTextColor(getResources().getColor(R.color.gray_text));
      femaleTv.setCompoundDrawables(null, fNormal, null, null);
      gender = getString(R.string.Male);
    } else if(getString(R.string.Female).equalsIgnoreCase(selGender)){
      maleTv.setTextColor(getResources().getColor(R.color.gray_text));
      maleTv.setCompoundDrawables(null, mNormal, null, null);
      femaleTv.setTextColor(getResources().getColor(R.color.blue_bg));
      femaleTv.setCompoundDrawables(null, fPressed, null, null);
      gender = getString(R.string.Female);
    } else {
      maleTv.setTextColor(getResources().getColor(R.color.gray_text));
      maleTv.setCompoundDrawables(null, mNormal, null, null);
      femaleTv.setTextColor(getResources().getColor(R.color.gray_text));
      femaleTv.setCompoundDrawables(null, fNormal, null, null);
      gender = null;
    }
  }

  /**
   * Each call replaces the adapter and listener, which is why populateUI can call it again with
   * the fetched age.
   */
  private void setAdapters(String selAge) {
    Utils.log("setAdapters selAge="+selAge);
    String[] ages = getResources().getStringArray(R.array.option_dog_age);
    final NSpinnerAdapter ageAdapter = new NSpinnerAdapter(this, R.layout.n_spinner_gcenter_layout, ages);
    ageAdapter.setAdditionalText("years old");
    ageSpnr.setAdapter(ageAdapter);
    ageSpnr.setOnItemSelectedListener(new  AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 1 is always stored as "<1", whatever its label says. Every other position
        // stores the adapter's text, which the save thread later parses as a number of years.
        if(1 == i) {
          age = "<1";
        } else {
          age = ageAdapter.getItem(i);
        }
        Utils.log("onItemClick age="+age);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    // Starts at position 1 for "<1" or "0", else at 0, and then any exact case-insensitive match
    // in the array wins. For example "3" selects the entry equal to "3", and null stays at 0. The
    // spinner's listener, not this method, writes age.
    int selPos = 1;
    boolean bIsLessThanOne = "<1".equalsIgnoreCase(selAge) || "0".equalsIgnoreCase(selAge);
    if(!bIsLessThanOne) {
      selPos = 0;
    }
    for(int i=0; i<ages.length; i++) {
      if(ages[i].equalsIgnoreCase(selAge)) {
        selPos = i;
        break;
      }
    }

    ageSpnr.setSelection(selPos);
  }

  /**
   * Checking a radio button below fires the group listener, so size is set through it. A selection
   * matching no label leaves the check state untouched.
   */
  private void setSizeListeners(String selection) {
    Utils.log("setSizeListeners selection="+selection);
    sizeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Stores the localized label of the checked button; a cleared group (id -1) falls to
        // default and nulls size.
        switch (id) {
          case R.id.tiny_rb:
            size = getString(R.string.Tiny); break;
          case R.id.small_rb:
            size = getString(R.string.Small); break;
          case R.id.medium_rb:
            size = getString(R.string.Medium); break;
          case R.id.large_rb:
            size = getString(R.string.Large); break;
          case R.id.huge_rb:
            size = getString(R.string.Huge); break;
          default:
            size = null;
        }
        Utils.log("onCheckedChanged size="+size);
      }
    });

    if(getString(R.string.Tiny).equalsIgnoreCase(selection)) {
      tinyRb.setChecked(true);
    } else if(getString(R.string.Small).equalsIgnoreCase(selection)) {
      smallRb.setChecked(true);
    } else if(getString(R.string.Medium).equalsIgnoreCase(selection)) {
      mediumRb.setChecked(true);
    } else if(getString(R.string.Large).equalsIgnoreCase(selection)) {
      largeRb.setChecked(true);
    } else if(getString(R.string.Huge).equalsIgnoreCase(selection)) {
      hugeRb.setChecked(true);
    }
  }

  /**
   * Same pattern as the size group: checking a button below fires the listener, which is what
   * writes getsAlongWith.
   */
  private void setAlongWithListeners(String selection) {
    Utils.log("setAlongWithListeners selection="+selection);
    getsAlongWithRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (id) {
          case R.id.all_dogs_rb:
            getsAlongWith = getString(R.string.All_Dogs); break;
          case R.id.small_dogs_only_rb:
            getsAlongWith = getString(R.string.Small_Dogs_Only); break;
          case R.id.large_dogs_only_rb:
            getsAlongWith = getString(R.string.Large_Dogs_Only); break;
          case R.id.just_people_rb:
            getsAlongWith = getString(R.string.Just_People); break;
          default:
            getsAlongWith = null;
        }
        Utils.log("onCheckedChanged getsAlongWith="+getsAlongWith);
      }
    });
    if(getString(R.string.All_Dogs).equalsIgnoreCase(selection)) {
      allDogsRb.setChecked(true);
    } else if(getString(R.string.Small_Dogs_Only).equalsIgnoreCase(selection)) {
      smallDogsOnlyRb.setChecked(true);
    } else if(getString(R.string.Large_Dogs_Only).equalsIgnoreCase(selection)) {
      largeDogsOnlyRb.setChecked(true);
    } else if(getString(R.string.Just_People).equalsIgnoreCase(selection)) {
      justPeopleRb.setChecked(true);
    }
  }

  private boolean isValid() {
    // The text inputs are copied into fields here, so saveDogProfile relies on this running first;
    // about and Instagram are optional and never checked.
    name = nameEt.getText().toString().trim();
    breed = breedSelTv.getText().toString().trim();

    about = aboutEt.getText().toString().trim();
    instagram = instagramEt.getText().toString().trim();

    // Checks run in a fixed order and only the first failure is shown. A photo is accepted as
    // either a loaded bitmap or a recorded path.
    if(profilePicBitmap == null && TextUtils.isEmpty(profileImagePath)) {
      OkAlertDialog.show(this, 0, R.string.Please_upload_a_Profile_, null);
      return false;
    }
    if(TextUtils.isEmpty(name)) {
      OkAlertDialog.show(this, 0, R.string.Dog_name_is_empty, null);
      return false;
    }
    // Breed and age also fail when they still hold their "Choose …" prompt text, compared ignoring
    // case.
    if(TextUtils.isEmpty(breed) || getString(R.string.Choose_breed).equalsIgnoreCase(breed)) {
      OkAlertDialog.show(this, 0, R.string.Please_choose_breed, null);
      return false;
    } else if(TextUtils.isEmpty(size)) {
      OkAlertDialog.show(this, 0, R.string.Please_select_size, null);
      return false;
    } else if(TextUtils.isEmpty(age) || getString(R.string.Choose_age).equalsIgnoreCase(age)) {
      OkAlertDialog.show(this, 0, R.string.Please_choose_age, null);
      return false;
    } else if(TextUtils.isEmpty(gender)) {
      OkAlertDialog.show(this, 0, R.string.Please_select_sex, null);
      return false;
    } else if(TextUtils.isEmpty(getsAlongWith)) {
      OkAlertDialog.show(this, 0, R.string.Please_select_gets_along_with, null);
      return false;
    }
    return true;
  }

  /**
   * Including owner and morePhotos makes the query return those pointed objects with their fields,
   * which showExtraPhotos needs for each photo's thumbnail file. On failure the error is only
   * printed, dogInfo stays null and saveDogProfile returns at its first check.
   */
  public void fetchDogInfo(String existingDogId) {
    loadingPb.setVisibility(View.VISIBLE);
    ParseQuery<Dog> query = ParseQuery.getQuery("DogInfo");
    query.include("owner");
    query.include("morePhotos");
    query.getInBackground(existingDogId, new GetCallback<Dog>() {
      @Override
      public void done(Dog dogInfo, ParseException e) {
        loadingPb.setVisibility(View.GONE);
        if (e == null) {
          populateUI(dogInfo);
        } else {
          e.printStackTrace();
        }
      }
    });
  }

  public void populateUI(Dog dogInfo) {
    this.dogInfo = dogInfo;
    // A stored name of "noName" clears both name and age, so the form asks the user for them
    // again.
    age = this.dogInfo.getAge(this.dogInfo.getAge());
    name = this.dogInfo.getName();
    if("noName".equalsIgnoreCase(name)) {
      name = null;
      age = "";
    }
    nameEt.setText(name);
    setAdapters(age);
    // The breed text is replaced only when one is stored, otherwise the prompt stays and isValid
    // keeps rejecting it.
    if (!TextUtils.isEmpty(this.dogInfo.getBreed())) {
      breedSelTv.setText(this.dogInfo.getBreed());
      breedSelTv.setTextColor(getResources().getColor(R.color.darker_grey));
    }
    size = this.dogInfo.getSize();
    setSizeListeners(size);
    getsAlongWith = this.dogInfo.getAlong();
    setAlongWithListeners(getsAlongWith);
    String selGender = null;
    // Sex is restored only when a gets-along value is stored; otherwise both options stay
    // unhighlighted and gender stays null.
    if (!TextUtils.isEmpty(getsAlongWith)) {
      selGender = this.dogInfo.isMale() ? getString(R.string.Male) : getString(R.string.Female);
    }
    gender = selGender;
    setGenderChangeListener(selGender);

    // Extra fields only for the first dog
    if(iDogIndex == 0) {
      // Missing aboutMe or instagramName fall back to an empty string, so the fields show blank
      // rather than "null".
      about = ParseUtil.optString(dogInfo, "aboutMe", "");
      aboutEt.setText(about);
      instagram = ParseUtil.optString(dogInfo, "instagramName", "");
      instagramEt.setText(instagram);
      showExtraPhotos(dogInfo.getList("morePhotos"));
    }

    // The completion callback stores the loaded bitmap and marks it LoadedFromServer, so a save
    // without a new pick does not re-upload the same picture.
    ParseFile profileImageFile = ParseUtil.optParseFile(dogInfo, "profileImageFile");
    if(profileImageFile != null && profileImagePath == null) { // else restoreState shows the photo chosen before a recreation
      profileImagePath = profileImageFile.getUrl();
      imageLoader.displayImage(profileImagePath, dogProfileIv
          , UnivImgCfg.fullImgDIO(), new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
              if(dogProfileIv != null) {
                profilePicBitmap  = bitmap;
                photoAction       = PhotoAction.LoadedFromServer;
                setSquareImage(profilePicBitmap);
              }
            }
          });
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancelling here means a save still running does not leave its dialog attached to a destroyed
    // window.
    if(dlg != null) {
      dlg.cancel();
    }
  }

  //====================Save Dog Profile ===============================
  public void saveDogProfile(final boolean forAddAnotherDog) {
    // If the cached user record or its myDogs relation is missing, it is loaded first and this
    // method calls itself again after a successful load. A failed load shows a toast and stops.
    if(dogInfo == null) return;
    final ParseObject userInfo = LocalUser.getInstance().getUserInfo();
    if(userInfo == null || userInfo.getRelation("myDogs") == null) {
      LocalUser.getInstance().loadUserInfo(user, new LocalUser.UserInfoListener() {
        @Override
        public void onUserInfoLoaded(ParseObject userInfo2, ParseException e) {
          if(e != null) {
            e.printStackTrace();
            if(!isActivityFinished()) Toast.makeText(NDogProfileActivity.this, "Error saving dog", Toast.LENGTH_SHORT).show();
            return;
          }
          saveDogProfile(forAddAnotherDog);
        }
      });
      return;
    }
    // The dialog is shown on the UI thread before the worker starts; the worker does blocking
    // Parse calls.
    if(isActivityFinished()) return;
    dlg = new ProgressDialog(this);
    dlg.setMessage("Saving dog profile...");
    dlg.show();

    new Thread(new Runnable() {
      @Override
      public void run() {
        // A new dog is saved once first so it has an objectId, which savePhoto stamps on each
        // extra photo as dogInfoId. A failure here is only printed.
        if(TextUtils.isEmpty(dogInfo.getObjectId())) {
          try { dogInfo.save(); } catch (ParseException e) { e.printStackTrace(); }
        }
        dogInfo.put("name", name);
        dogInfo.put("breed", breed);
        dogInfo.put("getAlong", getsAlongWith);
        // The male flag is true only when gender equals "Male" ignoring case; any other value,
        // including "Female", stores false.
        dogInfo.put("male", "Male".equalsIgnoreCase(gender));
        dogInfo.put("size", size);

        // Extra fields only for the first dog
        if (iDogIndex == 0) {
          dogInfo.put("aboutMe", about);
          dogInfo.put("instagramName", instagram);
          // Does blocking uploads, which is why the whole save runs off the UI thread.
          saveAllExtraDogPhotos();
        }

        // Age becomes a birthdate counted back from now. "<1" means today. "3.5" goes back 6
        // months and 2 days for the half, then 3 years. "3" goes back exactly 3 years.
        if ("<1".equalsIgnoreCase(age)) {
          dogInfo.put("birthdate", new Date());
        } else { //3.5, 3, 4
          Calendar cal = Calendar.getInstance();
          float ageFlt = Float.parseFloat(age);
          int ageInt = (int) ageFlt;
          float fltPart = ageFlt - ageInt;
          Utils.log("saveDogProfile intPart=" + ageInt + ", fltPart=" + fltPart);
          if (fltPart >= 0.5f) {
            cal.add(Calendar.MONTH, -6);
            cal.add(Calendar.DAY_OF_MONTH, -2);
          }
          cal.add(Calendar.YEAR, -ageInt);
          Date birthDate = cal.getTime();
          dogInfo.put("birthdate", birthDate);
        }
        // Only a picture picked in this session (PhotoSelected) is compressed to JPEG at quality
        // 80 and uploaded. Once the file upload calls back, its pointer is put on the dog and
        // saveDogInfo continues the chain.
        if (profilePicBitmap != null && PhotoAction.PhotoSelected == photoAction) { // save image
          ByteArrayOutputStream stream = new ByteArrayOutputStream();
          profilePicBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
          final byte[] bytes = stream.toByteArray();
          final ParseFile parseFile = new ParseFile(bytes, "image.jpg");
          parseFile.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
              dogInfo.put("profileImageFile", parseFile);
              saveDogInfo(userInfo, forAddAnotherDog);
            }
          });
        } else { // save only dog info
          saveDogInfo(userInfo, forAddAnotherDog);
        }
      }
    }).start();
  }

  /**
   * Sets the owner and saves the dog in the background. The callback returns early once the
   * activity is finishing, so neither navigation nor local persistence happens then.
   */
  private void saveDogInfo(final ParseObject userInfo, final boolean forAddAnotherDog) {
    dogInfo.put("owner", userInfo);
    dogInfo.saveInBackground(new SaveCallback() {
      @Override
      public void done(ParseException e) {
        if(isActivityFinished()) return;
        if(dlg != null && dlg.isShowing()) dlg.dismiss();
        if (e == null) {
          if (userInfo != null) {
            // The dog is added to myDogs and also stored in the index-specific pointer: myDog,
            // which also clears isLimitedUser, then secondDog or thirdDog. The user record is
            // saved without waiting for the result.
            ParseRelation<Dog> myDogs = userInfo.getRelation("myDogs");
            myDogs.add(dogInfo);
            if (iDogIndex == 0) {
              userInfo.put("myDog", dogInfo);
              userInfo.put("isLimitedUser", false);
            } else if (iDogIndex == 1) {
              userInfo.put("secondDog", dogInfo);
            } else {
              userInfo.put("thirdDog", dogInfo);
            }
            userInfo.saveInBackground();
          }
          // Redirect
          if (inUpdateMode) {
            // Update mode either goes home or returns RESULT_OK to the caller. Create mode either
            // opens the next dog's form, finishing this one, or hands off to the user profile
            // using the activity field user's dog1InfoObjectId.
            if (redirectToHome) {
              startActivity(NMainActivity.getIntent(NDogProfileActivity.this));
            } else {
              setResult(Activity.RESULT_OK);
              finish();
            }
          } else {
            if (forAddAnotherDog) {
              startActivity(getNextDogIntent(iDogIndex + 1));
              finish();
            } else {
              // For sign-up: on to the user profile
              startActivity(NUserProfileActivity.getIntent(NDogProfileActivity.this, user.dog1InfoObjectId, false));
            }
          }

          // Update Local User
          User user = new User(NDogProfileActivity.this);
          // A fresh local User is built and only the first or second dog is written to it before
          // persisting; index 2 persists it without a dog change.
          if (iDogIndex == 0) {
            user.setDogInfo(dogInfo);
            user.isLimitedUser = false;
          } else if (iDogIndex == 1) {
            user.setSecondDogInfo(dogInfo);
          }
          user.persist(NDogProfileActivity.this);
        }
        else {
          e.printStackTrace();
          Toast.makeText(NDogProfileActivity.this, "Error saving dog", Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  // More Photos
  private void showExtraPhotos(List<Object> dogPhotos) {
    // A null list leaves every slot and cross as laid out.
    if(dogPhotos == null) return;
    // Entries map to slots in list order and show their thumbnailFile; an entry without that file
    // gets neither an image nor a delete handler.
    for(int i=0; i<dogPhotos.size(); i++) {
      ParseObject dogPhoto = (ParseObject) dogPhotos.get(i);
      ParseFile imageFile = ParseUtil.optParseFile(dogPhoto, "thumbnailFile");
      if(imageFile != null) {
        final ImageView imageView = i == 0 ? upload1Iv : 1 == i ? upload2Iv : upload3Iv;
        final ImageView crossIv = i == 0 ? cross1Iv : 1 == i ? cross2Iv : cross3Iv;
        ImageLoader.getInstance().displayImage(imageFile.getUrl(), imageView
            , UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
              @Override
              public ImageView getImageView() {
                return imageView;
              }
            });
        final ParseObject parseObject = dogPhoto;
        crossIv.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            // The handler removes itself while the delete runs so repeated taps send one request;
            // the progress dialog cannot be cancelled meanwhile. On failure it reattaches itself.
            final View.OnClickListener deleteListener = this;
            v.setOnClickListener(null);
            final ProgressDialog pd = ProgressDialog.show(NDogProfileActivity.this, null, "Deleting photo...", true, false);
            parseObject.deleteInBackground(new DeleteCallback() {
              @Override
              public void done(ParseException e) {
                // On success the slot shows the placeholder and the photo leaves the list, which
                // is written back to the dog and saved. morePhotoDeleted makes the next save
                // append new photos instead of replacing by slot.
                if(e == null) {
                  pd.dismiss();
                  imageView.setImageResource(R.drawable.placeholder_imge);
                  crossIv.setVisibility(View.GONE);
                  morePhotoDeleted = true;
                  dogPhotos.remove(parseObject);
                  dogInfo.put("morePhotos", dogPhotos);
                  dogInfo.saveInBackground();
                } else {
                  pd.dismiss();
                  v.setOnClickListener(deleteListener);
                  Toast.makeText(NDogProfileActivity.this, "Unable to delete photo.", Toast.LENGTH_SHORT).show();
                }
              }
            });
          }
        });
      }
    } // for

    // show cross icon for available photos
    cross3Iv.setVisibility(View.INVISIBLE);
    // All crosses are hidden, then the fall-through switch shows one per stored photo from the top
    // down: size 3 shows all three, size 2 shows crosses 2 and 1.
    cross2Iv.setVisibility(View.INVISIBLE);
    cross1Iv.setVisibility(View.INVISIBLE);
    switch (dogPhotos.size()) {
      case 3:
        cross3Iv.setVisibility(View.VISIBLE);
      case 2:
        cross2Iv.setVisibility(View.VISIBLE);
      case 1:
        cross1Iv.setVisibility(View.VISIBLE);
    }
    cross1Iv.setVisibility(View.VISIBLE);
  }

  // With caption and imageFile
  private void saveAllExtraDogPhotos() {
    // Called from the save thread only; every savePhoto here blocks on network calls. Nothing
    // reaches the server list until saveDogInfo saves the dog.
    ParseRelation<ParseObject> dogPhotosRelation = (ParseRelation<ParseObject>) dogInfo.getRelation("dogPhotos");
    if(dogPhotosRelation == null) return;
    String dogId = dogInfo.getObjectId();
    List morePhotos = dogInfo.getList("morePhotos");
    if(morePhotos == null) {
      morePhotos = new ArrayList<ParseObject>();
    }

    // 1. Drop photos beyond the first 3 from the list
    if(morePhotos.size() > 3) {
      ArrayList<ParseObject> deletePhotos = new ArrayList<>();
      for(int i=3; i<morePhotos.size(); i++) {
        deletePhotos.add((ParseObject)morePhotos.get(i));
      }
      morePhotos.removeAll(deletePhotos);
    }

    // 2. Create & add the newly selected photos
    ParseObject dogPhoto = null;
    // Each pending slot is uploaded, added to the dogPhotos relation and placed in the list. With
    // no delete this session it replaces by position, so [A,B,C] plus a new slot-2 photo N gives
    // [A,N,C]; otherwise it is appended. A failed upload keeps the bitmap pending.
    if (photo1Bitmap != null) {
      dogPhoto = savePhoto(dogId, photo1Bitmap, 0);
      if(dogPhoto != null && dogPhotosRelation != null) {
        dogPhotosRelation.add(dogPhoto);
        if (morePhotos.size() > 0 && !morePhotoDeleted) {
          morePhotos.remove(0);
          morePhotos.add(0, dogPhoto);
        } else {
          morePhotos.add(dogPhoto);
        }
        photo1Bitmap = null;
      }
    }
    if (photo2Bitmap != null) {
      dogPhoto = savePhoto(dogId, photo2Bitmap, 0);
      if(dogPhoto != null && dogPhotosRelation != null) {
        dogPhotosRelation.add(dogPhoto);
        if (morePhotos.size() > 1 && !morePhotoDeleted) {
          morePhotos.remove(1);
          morePhotos.add(1, dogPhoto);
        } else {
          morePhotos.add(dogPhoto);
        }
        photo2Bitmap = null;
      }
    }
    if (photo3Bitmap != null) {
      dogPhoto = savePhoto(dogId, photo3Bitmap, 0);
      if(dogPhoto != null && dogPhotosRelation != null) {
        dogPhotosRelation.add(dogPhoto);
        // Unlike the first two slots, the third replaces index 2 whenever the list has three
        // entries, whether or not a delete happened.
        if (morePhotos.size() > 2) {
          morePhotos.remove(2);
          morePhotos.add(2, dogPhoto);
        } else {
          morePhotos.add(dogPhoto);
        }
        photo3Bitmap = null;
      }
    }
    dogInfo.put("morePhotos", morePhotos);
  }

  /**
   * Blocking upload with up to three attempts, retryCount 0, 1 and 2; at 3 it returns null, which
   * the caller treats as not saved. Each retry recompresses the bitmap.
   */
  private ParseObject savePhoto(String dogInfoId, Bitmap bitmap, int retryCount) {
    if(retryCount >= 3) return null;
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
    final byte[] bytes = stream.toByteArray();
    final ParseFile parseFile = new ParseFile(bytes, "image.jpg");

    try {
      parseFile.save();
      ParseObject dogPhoto = new ParseObject("DogPhoto");
      dogPhoto.put("caption", "");
      dogPhoto.put("imageFile", parseFile);
      // A null dog id falls back to the locally stored first-dog id.
      dogPhoto.put("dogInfoId", dogInfoId != null? dogInfoId : new User(this).dog1InfoObjectId);
      dogPhoto.save();
      return dogPhoto;
    } catch (ParseException e) {
      e.printStackTrace();
      return savePhoto(dogInfoId, bitmap, retryCount + 1);
    }
  }

  //=========================== UI ====================================
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Main-photo results end in setSquareImage, which turns SelectionStarted into PhotoSelected.
    // Extra-photo results end in setMorePhoto for the slot in morePhotoIndex.
    switch (requestCode) {
      case REQUEST_CAMERA:
        if (resultCode == Activity.RESULT_OK) {
          // The camera wrote its capture to the file named by DOG_PROFILE_PIC_DIR, so the name is
          // rotated only after the load succeeds and the next capture gets a new file.
          File file       = FileUri.getAppFile(DOG_PROFILE_PIC_DIR);
          profileImagePath = file.getAbsolutePath();
          Utils.log("onActivityResult requestCode=REQUEST_CAMERA, file="+file
          +", profileImagePath="+profileImagePath);
          Utils.loadProfileImage(FileUri.fromFile(this, DOG_PROFILE_PIC_DIR), profileImagePath
              , dogProfileIv, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
              //Set Image
              profileImagePath = imageUri;
              setSquareImage(bitmap);
              DOG_PROFILE_PIC_DIR = "dog_"+System.currentTimeMillis()/10000+"_dp.jpg";
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
              Toast.makeText(NDogProfileActivity.this, R.string.Invalid_photo,
                  Toast.LENGTH_SHORT).show();
            }
          });
        }
        break;

      case SELECT_FILE:
        if (resultCode == Activity.RESULT_OK) {
          Uri imageUri = data.getData();
          // A gallery pick is recorded as the returned content URI string.
          profileImagePath = (imageUri != null)? imageUri.toString() : Utils.getPath(imageUri,this);
          Utils.log("onActivityResult requestCode=SELECT_FILE, imageUri="+imageUri
              +", profileImagePath="+profileImagePath);
          Utils.loadProfileImage(imageUri, profileImagePath, dogProfileIv, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
              //Set Image
              setSquareImage(bitmap);
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
              Toast.makeText(NDogProfileActivity.this, R.string.Invalid_photo,
                  Toast.LENGTH_SHORT).show();
            }
          });
        }
        break;

      case REQUEST_CAMERA_MORE_PHOTOS:
        if (resultCode == Activity.RESULT_OK) {
          File file       = FileUri.getAppFile(DOG_PROFILE_PIC_DIR);
          final String imagePath = file.getAbsolutePath();
          Utils.log("onActivityResult requestCode=REQUEST_CAMERA_MORE_PHOTOS, file="+file
              +", imagePath="+imagePath);
          // The loader shows the image in the current slot's view, and setMorePhoto then replaces
          // it with a square thumbnail.
          ImageView photoImageView = morePhotoIndex==0? upload1Iv : 1 == morePhotoIndex ? upload2Iv : upload3Iv;
          Utils.loadProfileImage(FileUri.fromFile(this, DOG_PROFILE_PIC_DIR), imagePath
              , photoImageView, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
              //Set Image
              setMorePhoto(bitmap);
              DOG_PROFILE_PIC_DIR = "dog_"+System.currentTimeMillis()/10000+"_dp.jpg";
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
              Toast.makeText(NDogProfileActivity.this, R.string.Invalid_photo,
                  Toast.LENGTH_SHORT).show();
            }
          });
        }
        break;
      case SELECT_FILE_MORE_PHOTOS:
        if (resultCode == Activity.RESULT_OK) {
          Uri imageUri = data.getData();
          final String imagePath = (imageUri != null)? imageUri.toString() : Utils.getPath(imageUri,this);
          Utils.log("onActivityResult requestCode=SELECT_FILE_MORE_PHOTOS, imageUri="+imageUri
              +", imagePath="+imagePath);
          ImageView photoImageView = morePhotoIndex==0? upload1Iv : 1 == morePhotoIndex ? upload2Iv : upload3Iv;
          Utils.loadProfileImage(imageUri, imagePath, photoImageView, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
              //Set Image
              setMorePhoto(bitmap);
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
              Toast.makeText(NDogProfileActivity.this, R.string.Invalid_photo,
                  Toast.LENGTH_SHORT).show();
            }
          });
        }
        break;

      // The search screen returns the picked breed as "searchItem"; the text colour change marks
      // it as a real choice rather than the prompt.
      case NSearchActivity.REQ_CODE_SEARCH_ACTIVITY:
        if (resultCode == Activity.RESULT_OK) {
          breed = data.getStringExtra("searchItem");
          breedSelTv.setText(breed);
          breedSelTv.setTextColor(getResources().getColor(R.color.darker_grey));
        }
        break;
    }
    // Called after handling so the base class also sees every request code, including the Facebook
    // ones not matched above.
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onPermissionGranted(String permission, Object extra) {
    // The only checkPermission calls in this class come from the two main-photo handlers, so a
    // grant always opens the main picker.
    super.onPermissionGranted(permission, extra);
    selectImage();
  }

  /**
   * Every option first sets SelectionStarted, so that setSquareImage promotes it to PhotoSelected
   * when a picture actually arrives. A cancelled pick leaves it at SelectionStarted, which never
   * triggers an upload.
   */
  private void selectImage() {
    new UploadPhotoDialogHelper(this, new UploadPhotoDialogHelper.UploadPhotoItemSelectedListener() {
      @Override
      public void onCameraSelected() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUri.fromFile(NDogProfileActivity.this, DOG_PROFILE_PIC_DIR));
        startActivityForResult(intent, REQUEST_CAMERA);
        photoAction = PhotoAction.SelectionStarted;
      }

      @Override
      public void onGallerySelected() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
        photoAction = PhotoAction.SelectionStarted;
      }

      @Override
      public void onFacebookSelected() {
        startActivityForResult(FbAlbumPickerActivity.getIntent(NDogProfileActivity.this), REQUEST_FACEBOOK);
        photoAction = PhotoAction.SelectionStarted;
        // A Facebook pick is delivered through this listener rather than onActivityResult, going
        // straight to setSquareImage.
        FbAlbumPickerActivity.setOnFbPhotoListener(new FbAlbumPickerActivity.OnFbPhotoListener() {
          @Override
          public void onPhotoSelected(String url, Bitmap bitmap) {
            Utils.log("onPhotoSelected url=" + url +", bitmap="+bitmap);
            setSquareImage(bitmap);
          }
        });
      }
    }).show(R.string.Upload_your_dog);
  }

  private void setSquareImage(Bitmap bitmap) {
    // The square side is the shorter edge, so 1200×800 gives 800×800. The view is made as tall as
    // the screen is wide, and if cropping runs out of memory the uncropped bitmap is shown
    // instead.
    if(bitmap == null) return;
    int size = (bitmap.getWidth() < bitmap.getHeight()) ? bitmap.getWidth() : bitmap.getHeight();
    if(dogProfileIv == null) return;
    // profilePicBitmap keeps the uncropped bitmap passed in, and that is what saveDogProfile
    // uploads.
    profilePicBitmap = bitmap;
    ViewGroup.LayoutParams params = dogProfileIv.getLayoutParams();
    params.height = getWindowManager().getDefaultDisplay().getWidth();
    dogProfileIv.setLayoutParams(params);
    try {
      Bitmap resizedBitmap = Utility.extractThumbnail( bitmap, size, size );
      setImageWithAnim(dogProfileIv, resizedBitmap);
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      setImageWithAnim(dogProfileIv, bitmap);
    }
    // The upload button is dimmed to 40% once a picture is present. Only SelectionStarted is
    // promoted, so server-loaded pictures stay LoadedFromServer.
    if(profilePicBitmap != null) {
      uploadPhotoBtn.setAlpha(0.4f);
      if(PhotoAction.SelectionStarted == photoAction) {
        photoAction = PhotoAction.PhotoSelected;
      }
    }
  }

  /**
   * Mirrors selectImage for the extra slots but leaves photoAction alone, so extra photos never
   * affect the profile picture upload.
   */
  private void selectMorePhotos() {
    new UploadPhotoDialogHelper(this, new UploadPhotoDialogHelper.UploadPhotoItemSelectedListener() {
      @Override
      public void onCameraSelected() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUri.fromFile(NDogProfileActivity.this, DOG_PROFILE_PIC_DIR));
        startActivityForResult(intent, REQUEST_CAMERA_MORE_PHOTOS);
      }

      @Override
      public void onGallerySelected() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE_MORE_PHOTOS);
      }

      @Override
      public void onFacebookSelected() {
        startActivityForResult(FbAlbumPickerActivity.getIntent(NDogProfileActivity.this), REQUEST_FACEBOOK_MORE_PHOTOS);
        FbAlbumPickerActivity.setOnFbPhotoListener(new FbAlbumPickerActivity.OnFbPhotoListener() {
          @Override
          public void onPhotoSelected(String url, Bitmap bitmap) {
            Utils.log("onPhotoSelected url=" + url +", bitmap="+bitmap);
            // Facebook picks are scaled to at most MAX_IMG_DIMEN per side before storing; camera
            // and gallery picks keep the size the loader produced.
            bitmap = UIUtils.getOptimizedBitmap(bitmap, MAX_IMG_DIMEN, MAX_IMG_DIMEN);

            setMorePhoto(bitmap);
          }
        });
      }
    }).show(R.string.Upload_your_dog);
  }

  // More photo selected
  private void setMorePhoto(Bitmap bitmap) {
    // The view gets a centre-cropped ws×ws thumbnail while the full bitmap is kept for upload. An
    // index outside 0 to 2 changes nothing.
    int ws = (int) getResources().getDimension(R.dimen.more_photos_size);

    if(morePhotoIndex == 0) {
      photo1Bitmap = bitmap;
      upload1Iv.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, ws, ws) );
      cross1Iv.setVisibility(View.VISIBLE);
      // This listener replaces any server-delete listener set in showExtraPhotos. Tapping the
      // cross only discards the pending bitmap and hides the cross, so the server photo it
      // replaced stays stored.
      cross1Iv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          v.setOnClickListener(null);
          upload1Iv.setImageResource(R.drawable.placeholder_imge);
          cross1Iv.setVisibility(View.GONE);
          photo1Bitmap = null;
        }
      });
    } else if(morePhotoIndex == 1) {
      photo2Bitmap = bitmap;
      upload2Iv.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, ws, ws) );
      cross2Iv.setVisibility(View.VISIBLE);
      cross2Iv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          v.setOnClickListener(null);
          upload2Iv.setImageResource(R.drawable.placeholder_imge);
          cross2Iv.setVisibility(View.GONE);
          photo2Bitmap = null;
        }
      });
    } else if(morePhotoIndex == 2) {
      photo3Bitmap = bitmap;
      upload3Iv.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, ws, ws) );
      cross3Iv.setVisibility(View.VISIBLE);
      cross3Iv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          v.setOnClickListener(null);
          upload3Iv.setImageResource(R.drawable.placeholder_imge);
          cross3Iv.setVisibility(View.GONE);
          photo3Bitmap = null;
        }
      });
    }
  }

  /**
   * Before API 12 getByteCount is unavailable, so row bytes times height is used. For example,
   * ARGB_8888 at 100 px wide has 400 row bytes, and at 50 rows that is 20,000 bytes. Null counts
   * as 0.
   */
  public static int getByteCount(Bitmap bitmap) {
    if(bitmap == null) return 0;
    if (Build.VERSION.SDK_INT < 12) {
      return bitmap.getRowBytes() * bitmap.getHeight();
    }
    return bitmap.getByteCount();
  }

  public static Bitmap getDrawing(View view, int width, int height) {
    // ARGB_8888 uses 4 bytes per pixel, so 200×100 allocates 80,000 bytes. Calling layout moves
    // and resizes the passed view itself before it is drawn.
    Bitmap b = Bitmap.createBitmap(width, height,  Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(b);
    view.layout(0, 0, width, height);
    view.draw(c);
    return b;
  }

  /**
   * None at start, LoadedFromServer after the fetched picture loads, SelectionStarted when a main
   * picker opens, PhotoSelected after a picked picture is displayed.
   */
  public enum PhotoAction {None, LoadedFromServer, SelectionStarted, PhotoSelected}

  private void initFbShare() {
    // The SDK is initialised before the callback manager and share dialog are created. The
    // registered callbacks only log the outcome.
    FacebookSdk.sdkInitialize(getApplicationContext());
    callbackManager = CallbackManager.Factory.create();
    shareDialog = new ShareDialog(this);
    shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
      @Override
      public void onSuccess(Sharer.Result result) {
        Utils.log("shareDialog.registerCallback.onSuccess result="+result);
      }
      @Override
      public void onCancel() {
        Utils.log("shareDialog.registerCallback.onCancel");
      }
      @Override
      public void onError(FacebookException error) {
        Utils.log("shareDialog.registerCallback.onError error="+error);
      }
    });
  }

  private void sharePhotoOnFacebook(Bitmap bitmap, String title, String desc) {
    // Wraps the bitmap as the single photo of the share content and opens the share dialog with
    // it.
    SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
    SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
    shareDialog.show(content);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Only the photo path, breed, typed name and photoAction are written here; restoreState reads
    // back exactly these four keys.
    outState.putString("profileImagePath", profileImagePath);
    outState.putString("breed", breed);
    outState.putString("name", nameEt.getText().toString());
    outState.putSerializable("photoAction", photoAction);
    super.onSaveInstanceState(outState);
  }

  private void restoreState(Bundle savedInstanceState) {
    // Reloads the saved picture and restores photoAction, so a picture picked but not yet saved is
    // still uploaded after recreation. If recreation happened while a picker was open,
    // setSquareImage promotes SelectionStarted once the image loads.
    if(savedInstanceState != null) {
      profileImagePath = savedInstanceState.getString("profileImagePath");
      photoAction = (PhotoAction) savedInstanceState.getSerializable("photoAction");
      Utils.log("restoreState profileImagePath=" + profileImagePath);
      Utils.loadProfileImage(null, profileImagePath, dogProfileIv, new SimpleImageLoadingListener(){
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
          //Set Image
          setSquareImage(bitmap);
        }
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
          Toast.makeText(NDogProfileActivity.this, R.string.Invalid_photo,
              Toast.LENGTH_SHORT).show();
        }
      });
      breed = savedInstanceState.getString("breed");
      breedSelTv.setText(breed);
      breedSelTv.setTextColor(getResources().getColor(R.color.darker_grey));
      nameEt.setText(savedInstanceState.getString("name"));
    }
  }

  private void goBack() {
    // In create mode, back from the second or third dog reopens the previous dog's form by its
    // stored id, one index lower, and finishes this one.
    if (iDogIndex == 1) { // Second dog
      startActivity(NDogProfileActivity.getIntent(NDogProfileActivity.this
          , user.dog1InfoObjectId, 0, false, false));
      finish();
    } else if (iDogIndex == 2) { // Third Dog
      startActivity(NDogProfileActivity.getIntent(NDogProfileActivity.this
          , user.dog2InfoObjectId, 1, false, false));
      finish();
    } else {
      // From the first dog a logged-in user just closes the screen; otherwise the app restarts at
      // the main screen and every activity is finished.
      if (User.isLoggedIn(this)) {
        finish();
      } else {
        startActivity(NMainActivity.getIntent(NDogProfileActivity.this));
        finishAllActivities();
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // In create mode the hardware back key is consumed and routed through goBack, matching the
    // on-screen back button; update mode keeps the default behaviour.
    if(keyCode == KeyEvent.KEYCODE_BACK && !inUpdateMode) {
      goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
