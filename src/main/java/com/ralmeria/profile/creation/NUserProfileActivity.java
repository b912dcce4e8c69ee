/*
 * Form where the signed-in owner enters or edits their own profile, filled from the UserInfo
 * object that LocalUser loads asynchronously. The photo is picked after a storage-permission
 * check, by camera or gallery (returned through onActivityResult) or from Facebook albums
 * (returned through a listener). Each path ends in setSquareImage. Saving validates the form,
 * writes the fields into userInfo, uploads a newly picked photo first and then saves userInfo.
 * onSaved then persists the User locally and either returns RESULT_OK or completes sign-up.
 */
package com.ralmeria.profile.creation;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.ralmeria.NBaseNotiActivity;
import com.ralmeria.NLoginActivity;
import com.ralmeria.R;
import com.ralmeria.adapter.NSpinnerAdapter;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.utils.FileUri;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.UIUtils;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.utils.UploadPhotoDialogHelper;
import com.ralmeria.utils.Utility;
import com.ralmeria.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The owner's ("user") profile: photo, names, gender, age with show-age, relationship status, zip code and
 * city. Opened after the first dog during sign-up (then on to Home with the welcome e-mail) or for editing
 * from the profile screens (then RESULT_OK). Saves the fields ParseLoginUtil.isValidUserInfo checks.
 */
public class NUserProfileActivity extends NBaseNotiActivity {

    public static final String EXTRA_DOG_OBJECT_ID = "dogObjectId";
    public static final String EXTRA_IS_EDITING = "isEditing";
    public static final String SEND_WELCOME_EMAIL_FUNCTION = "sendWelcomeEmail";

    /**
     * Only the camera and gallery codes are handled in onActivityResult; a Facebook photo arrives
     * through the listener set in onFacebookSelected.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int SELECT_FILE = 1;
    private static final int REQUEST_FACEBOOK = 2;
    /**
     * With the placeholder at index 0 the age list holds 88 entries, and position p stands for age
     * p + 12 (position 1 is 13, position 87 is 99).
     */
    private static final int MIN_AGE = 13;
    private static final int MAX_AGE = 99;

    /**
     * Camera output file name, taken from the time in ten-second units (123456 ms gives
     * "user_12_dp.jpg"). onActivityResult reads the file back by this same name and renews it only
     * after a successful load.
     */
    private String USER_PROFILE_PIC_DIR = "user_" + System.currentTimeMillis() / 10000 + "_dp.jpg";

    TextView titleTv;
    ImageView userProfileIv;
    Button uploadPhotoBtn;
    TextView firstNameTv;
    EditText firstNameEt;
    TextView lastNameTv;
    EditText lastNameEt;
    TextView genderTv;
    TextView maleTv;
    TextView femaleTv;
    TextView ageTv;
    Spinner ageSpnr;
    TextView showAgeTxtTv;
    ImageView showAgeSwitchIv;
    TextView relationshipStatusTv;
    Spinner relationshipStatusSpnr;
    TextView zipCodeTv;
    EditText zipCodeEt;
    EditText addressEt;
    Button allSetLetsGoBtn;
    ProgressBar loadingPb;
    ScrollView containerSv;

    private User user;
    /**
     * Null until LocalUser's load succeeds; while it is null the save button does nothing.
     */
    private ParseObject userInfo;
    private boolean isEditing;
    /**
     * Bitmap that passes the photo check and, when photoSelected is true, the one uploaded. It is
     * either the image already on the server or the last one picked.
     */
    private Bitmap profilePicBitmap;
    private boolean photoSelected = false;
    /**
     * Holds the localized Male or Female string, or null when none is chosen.
     */
    private String gender;
    private boolean showAge = true;
    private List<String> ages;
    private ProgressDialog dlg;

    public static Intent getIntent(Context context, String dogObjectId, boolean isEditing) {
        Intent intent = new Intent(context, NUserProfileActivity.class);
        intent.putExtra(EXTRA_DOG_OBJECT_ID, dogObjectId);
        intent.putExtra(EXTRA_IS_EDITING, isEditing);
        return intent;
    }

    /** Asks the server (Cloud function "sendWelcomeEmail", param userInfoId) to e-mail the welcome message. */
    public static void sendWelcomeEmailCloud(Context context, final String userInfoObjectId) {
        // The call runs in the background and its outcome is only logged; nothing here waits for
        // it.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userInfoId", userInfoObjectId);
        ParseCloud.callFunctionInBackground(SEND_WELCOME_EMAIL_FUNCTION, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                Utils.log("sendWelcomeEmail userInfoId=" + userInfoObjectId + " e=" + e);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_user_profile_activity);
        ButterKnife.bind(this);
        user = new User(this);
        isEditing = getIntent().getBooleanExtra(EXTRA_IS_EDITING, false);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(uploadPhotoBtn, firstNameTv, firstNameEt, lastNameTv, lastNameEt, genderTv
                , maleTv, femaleTv, ageTv, showAgeTxtTv, relationshipStatusTv, zipCodeTv, zipCodeEt, addressEt, allSetLetsGoBtn);

        // Index 0 is the "choose" placeholder, which isValid rejects, followed by the ages as
        // decimal strings.
        ages = new ArrayList<>();
        ages.add(getString(R.string.Choose_age));
        for (int age = MIN_AGE; age <= MAX_AGE; age++) {
            ages.add(Integer.toString(age));
        }
        NSpinnerAdapter ageAdapter = new NSpinnerAdapter(this, R.layout.n_spinner_gcenter_layout, ages.toArray(new String[0]));
        ageAdapter.setAdditionalText("years old");
        ageSpnr.setAdapter(ageAdapter);
        relationshipStatusSpnr.setAdapter(new NSpinnerAdapter(this, R.layout.n_spinner_gcenter_layout
                , getResources().getStringArray(R.array.option_relationship_status)));
        showAgeSwitchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowAge(!showAge);
            }
        });
        // Initial state before the data arrives: show-age on and neither gender highlighted.
        setShowAge(true);
        setGender(null);
        if (isEditing) {
            allSetLetsGoBtn.setText(R.string.SAVE);
        }

        loadingPb.setVisibility(View.VISIBLE);
        LocalUser.getInstance().loadUserInfo(user, new LocalUser.UserInfoListener() {
            @Override
            public void onUserInfoLoaded(ParseObject parseObject, ParseException e) {
                // The load may finish after the user has left, so nothing touches the views then.
                if (isActivityFinished()) return;
                loadingPb.setVisibility(View.GONE);
                if (e == null) {
                    populateUI(parseObject);
                } else {
                    Toast.makeText(NUserProfileActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void populateUI(ParseObject parseObject) {
        userInfo = parseObject;
        firstNameEt.setText(ParseUtil.optString(userInfo, "firstname", ""));
        lastNameEt.setText(ParseUtil.optString(userInfo, "lastname", ""));
        if (userInfo.has("male")) {
            setGender(getString(userInfo.getBoolean("male") ? R.string.Male : R.string.Female));
        }
        Date birthdate = ParseUtil.optDate(userInfo, "birthdate", null);
        if (birthdate != null) {
            // Ages outside 13–99 are not in the list (indexOf gives -1) and fall back to the
            // placeholder. An age of 45 selects position 33.
            int pos = ages.indexOf(Integer.toString(Utils.yearsSince(birthdate)));
            ageSpnr.setSelection(Math.max(pos, 0));
        }
        setShowAge(ParseUtil.optBoolean(userInfo, "showAge", true));
        // The stored relationship must equal an option string exactly; anything else shows
        // position 0, which saving treats as no relationship.
        int pos = Arrays.asList(getResources().getStringArray(R.array.option_relationship_status))
                .indexOf(ParseUtil.optString(userInfo, "relationship", ""));
        relationshipStatusSpnr.setSelection(Math.max(pos, 0));
        zipCodeEt.setText(ParseUtil.optString(userInfo, "zipcode", ""));
        String city = ParseUtil.optString(userInfo, "city", "");
        String state = ParseUtil.optString(userInfo, "state", "");
        // Rebuilt as "City, State" so that saveUserProfile's split at the last comma gives back
        // the same two fields.
        addressEt.setText(TextUtils.isEmpty(state) ? city : city + ", " + state);

        ParseFile profileImageFile = ParseUtil.optParseFile(userInfo, "profileImageFile");
        if (profileImageFile != null) {
            ImageLoader.getInstance().displayImage(profileImageFile.getUrl(), userProfileIv, UnivImgCfg.fullImgDIO()
                    , new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            // Kept only if no new photo was picked while this download ran.
                            // photoSelected stays false, so this image only satisfies the photo
                            // check and is not uploaded again.
                            if (profilePicBitmap == null) {
                                profilePicBitmap = bitmap;
                            }
                        }
                    });
        }
    }

    private void setShowAge(boolean show) {
        showAge = show;
        showAgeSwitchIv.setImageResource(show ? R.drawable.switch_ios_yes : R.drawable.switch_ios_no);
    }

    private void setGender(String selGender) {
        // Both gender icons are drawn at a 2.67:2 ratio of padding_mid_large; a 30 px dimension
        // gives 80x60.
        int width = (int) (getResources().getDimension(R.dimen.padding_mid_large) * 2.67);
        int height = (int) (getResources().getDimension(R.dimen.padding_mid_large) * 2);
        // The match ignores case; null or any other string leaves both unselected and gender null.
        boolean isMale = getString(R.string.Male).equalsIgnoreCase(selGender);
        boolean isFemale = getString(R.string.Female).equalsIgnoreCase(selGender);
        Drawable mDrawable = getResources().getDrawable(isMale ? R.drawable.n_male_pressed : R.drawable.n_male_normal);
        mDrawable.setBounds(0, 0, width, height);
        Drawable fDrawable = getResources().getDrawable(isFemale ? R.drawable.n_female_pressed : R.drawable.n_female_normal);
        fDrawable.setBounds(0, 0, width, height);
        maleTv.setTextColor(getResources().getColor(isMale ? R.color.blue_bg : R.color.gray_text));
        maleTv.setCompoundDrawables(null, mDrawable, null, null);
        femaleTv.setTextColor(getResources().getColor(isFemale ? R.color.blue_bg : R.color.gray_text));
        femaleTv.setCompoundDrawables(null, fDrawable, null, null);
        gender = isMale || isFemale ? selGender : null;
    }

    /**
     * Both photo entry points only request storage permission; the picker dialog opens from
     * onPermissionGranted.
     */
    public void onUserProfileImageClicked() {
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.Permission_external_storage, null);
    }

    public void onUploadPhotoClicked() {
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.Permission_external_storage, null);
    }

    public void onMaleClicked() {
        setGender(getString(R.string.Male));
    }

    public void onFemaleClicked() {
        setGender(getString(R.string.Female));
    }

    public void onAllSetLetsGoBtn() {
        if (userInfo != null && isValid()) {
            saveUserProfile();
        }
    }

    public void onBackClicked() {
        finish();
    }

    @Override
    public void onPermissionGranted(String permission, Object extra) {
        super.onPermissionGranted(permission, extra);
        new UploadPhotoDialogHelper(this, new UploadPhotoDialogHelper.UploadPhotoItemSelectedListener() {
            @Override
            public void onCameraSelected() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its picture to the file named by USER_PROFILE_PIC_DIR, which
                // onActivityResult reads back.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUri.fromFile(NUserProfileActivity.this, USER_PROFILE_PIC_DIR));
                startActivityForResult(intent, REQUEST_CAMERA);
            }

            @Override
            public void onGallerySelected() {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
            }

            @Override
            public void onFacebookSelected() {
                startActivityForResult(FbAlbumPickerActivity.getIntent(NUserProfileActivity.this), REQUEST_FACEBOOK);
                // The listener is set after the picker starts and delivers the chosen photo
                // straight to setSquareImage.
                FbAlbumPickerActivity.setOnFbPhotoListener(new FbAlbumPickerActivity.OnFbPhotoListener() {
                    @Override
                    public void onPhotoSelected(String url, Bitmap bitmap) {
                        setSquareImage(bitmap);
                    }
                });
            }
        }).show(R.string.Upload_your_picture);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and the Facebook request code end here.
        if (resultCode != Activity.RESULT_OK || (requestCode != REQUEST_CAMERA && requestCode != SELECT_FILE)) {
            return;
        }
        // Camera results come from the known output file, with its path given too; gallery results
        // only supply the returned content Uri.
        Uri imageUri = requestCode == REQUEST_CAMERA ? FileUri.fromFile(this, USER_PROFILE_PIC_DIR) : data.getData();
        String imagePath = requestCode == REQUEST_CAMERA ? FileUri.getAppFile(USER_PROFILE_PIC_DIR).getAbsolutePath() : null;
        Utils.loadProfileImage(imageUri, imagePath, userProfileIv, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                setSquareImage(bitmap);
                // A fresh name after a successful load means the next capture writes a new file.
                USER_PROFILE_PIC_DIR = "user_" + System.currentTimeMillis() / 10000 + "_dp.jpg";
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Toast.makeText(NUserProfileActivity.this, R.string.Invalid_photo, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setSquareImage(Bitmap bitmap) {
        if (bitmap == null || userProfileIv == null) return;
        // The preview is square with the shorter side, while profilePicBitmap keeps the scaled
        // full image for upload.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        profilePicBitmap = UIUtils.getOptimizedBitmap(bitmap, NDogProfileActivity.MAX_IMG_DIMEN, NDogProfileActivity.MAX_IMG_DIMEN);
        // Marks the picture for upload on the next save.
        photoSelected = true;
        setImageWithAnim(userProfileIv, Utility.extractThumbnail(bitmap, size, size));
        uploadPhotoBtn.setText(R.string.CHANGE_PHOTO);
    }

    private boolean isValid() {
        String zipcode = zipCodeEt.getText().toString().trim();
        // A photo counts if one is held in memory or the saved UserInfo already has a file.
        if (profilePicBitmap == null && ParseUtil.optParseFile(userInfo, "profileImageFile") == null) {
            OkAlertDialog.show(this, 0, R.string.Please_upload_your_photo, null);
        } else if (TextUtils.isEmpty(firstNameEt.getText().toString().trim())) {
            OkAlertDialog.show(this, 0, R.string.First_name_is_empty, null);
        } else if (TextUtils.isEmpty(lastNameEt.getText().toString().trim())) {
            OkAlertDialog.show(this, 0, R.string.Last_name_is_empty, null);
        } else if (TextUtils.isEmpty(gender)) {
            OkAlertDialog.show(this, 0, R.string.Please_select_gender, null);
        } else if (ageSpnr.getSelectedItemPosition() < 1) {
            OkAlertDialog.show(this, 0, R.string.Please_choose_age, null);
        } else if (zipcode.length() < 5 || zipcode.length() > 6) {
            OkAlertDialog.show(this, 0, R.string.Invalid_zip_code, null);
        } else if (TextUtils.isEmpty(addressEt.getText().toString().trim())) {
            OkAlertDialog.show(this, 0, R.string.City_is_empty, null);
        } else {
            return true;
        }
        return false;
    }

    //==================== Save User Profile ===============================
    private void saveUserProfile() {
        // Indeterminate and not cancelable; onSaved or onDestroy removes it.
        dlg = ProgressDialog.show(this, null, "Saving your profile...", true, false);
        userInfo.put("firstname", firstNameEt.getText().toString().trim());
        userInfo.put("lastname", lastNameEt.getText().toString().trim());
        userInfo.put("male", getString(R.string.Male).equalsIgnoreCase(gender));
        Calendar cal = Calendar.getInstance();
        // The birthdate is today moved back by the chosen number of years; choosing "30" stores
        // today's day and month, 30 years earlier.
        cal.add(Calendar.YEAR, -Integer.parseInt(ages.get(ageSpnr.getSelectedItemPosition())));
        userInfo.put("birthdate", cal.getTime());
        userInfo.put("showAge", showAge);
        // The first option means no status, so the field is removed rather than stored.
        if (relationshipStatusSpnr.getSelectedItemPosition() > 0) {
            userInfo.put("relationship", relationshipStatusSpnr.getSelectedItem());
        } else {
            userInfo.remove("relationship");
        }
        userInfo.put("zipcode", zipCodeEt.getText().toString().trim());
        // "City, State": the state follows the last comma
        String address = addressEt.getText().toString().trim();
        // "Austin, TX" splits at index 6 into "Austin" and "TX". Text without a comma, or with one
        // only at index 0, is all city and the state is empty.
        int comma = address.lastIndexOf(',');
        userInfo.put("city", comma > 0 ? address.substring(0, comma).trim() : address);
        userInfo.put("state", comma > 0 ? address.substring(comma + 1).trim() : "");

        if (photoSelected) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 80, from the scaled bitmap.
            profilePicBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            final ParseFile parseFile = new ParseFile("image.jpg", stream.toByteArray());
            parseFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        userInfo.put("profileImageFile", parseFile);
                        // Reset only on success, so a retry after a failed upload uploads again.
                        photoSelected = false;
                    }
                    saveUserInfo(e);
                }
            });
        } else {
            saveUserInfo(null);
        }
    }

    private void saveUserInfo(ParseException fileError) {
        // A failed photo upload skips saving userInfo and reports that error instead.
        if (fileError != null) {
            onSaved(fileError);
            return;
        }
        userInfo.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                onSaved(e);
            }
        });
    }

    private void onSaved(ParseException e) {
        // Results arriving after the screen has closed are dropped.
        if (isActivityFinished()) return;
        if (dlg != null && dlg.isShowing()) dlg.dismiss();
        if (e != null) {
            e.printStackTrace();
            Toast.makeText(this, "Error saving profile", Toast.LENGTH_SHORT).show();
            return;
        }
        // The local copy is updated only after the server has accepted the save.
        user.setUserInfo(userInfo).persist(this);
        if (isEditing) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        // Sign-up complete: on to Home, with the welcome e-mail once
        NLoginActivity.onLoggedIn(this, user, new NLoginActivity.LoginListener() {
            @Override
            public void onLoggedIn(User user) {
                // The flag is set as soon as the request is sent, not when the server confirms it,
                // so the e-mail is asked for at most once per flag.
                if (!User.isWelcomeEmailSent(NUserProfileActivity.this)) {
                    sendWelcomeEmailCloud(NUserProfileActivity.this, user.userInfoObjectId);
                    User.setWelcomeEmailSent(NUserProfileActivity.this, true);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a save dialog still showing when the activity goes away; a later onSaved then
        // returns early through its finished check.
        if (dlg != null) {
            dlg.cancel();
        }
    }
}
