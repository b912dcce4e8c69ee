/*
 * Shows the signed-in user's profile with up to two dogs and the user, each reachable through one
 * of three thumbnails. loadData clears the LocalUser cache, loads both dogs asynchronously, then
 * calls showImages, showData and setWagAndStatus in that order. The shared field selectedType
 * decides which thumbnail is highlighted, which details fill the text views, what the edit button
 * opens, and whether the add button reads Add Dog or Remove Dog. Edits happen in other activities,
 * and an OK result restarts this screen. Removing the second dog fetches the user info, unlinks
 * the dog, saves, deletes the dog object, then reloads.
 */
package com.ralmeria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.profile.creation.NDogProfileActivity;
import com.ralmeria.profile.creation.NUserProfileActivity;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.RoundedImageView;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.Date;

public class NMyProfileActivity extends NBaseNotiActivity {

    public static final int REQ_CODE_ACCESS_CODE_ACTIVITY = 1019;

    /**
     * Selection codes stored in selectedType; each maps to one thumbnail: dog 1 to profilePic1Iv,
     * dog 2 to profilePic2Iv, the user (0) to profilePic3Iv.
     */
    private static final int TYPE_DOG_1 = 1;
    private static final int TYPE_DOG_2 = 2;
    private static final int TYPE_USER = 0;

    @BindView(R.id.profile_iv)          ImageView profileIv;
    @BindView(R.id.status_tv)           TextView statusTv;
    @BindView(R.id.wag_count_tv)        TextView wagCountTv;
    @BindView(R.id.name_tv)             TextView nameTv;
    @BindView(R.id.breed_tv)            TextView breedTv;
    @BindView(R.id.description_tv)      TextView descriptionTv;
    @BindView(R.id.edit_profile_tv)     TextView editProfileTv;
    @BindView(R.id.add_dog_tv)          TextView addDogTv;
    @BindView(R.id.title_tv)            TextView titleTv;
    @BindView(R.id.profile_pic_1_iv)    RoundedImageView profilePic1Iv;
    @BindView(R.id.profile_pic_2_iv)    RoundedImageView profilePic2Iv;
    @BindView(R.id.profile_pic_3_iv)    RoundedImageView profilePic3Iv;
    @BindView(R.id.content_sv)          ScrollView  contentSv;
    @BindView(R.id.loading_pb)          ProgressBar loadingPb;

    private ImageLoader imageLoader;

    private User user;
    private ParseObject userInfo;
    private Dog firstDog;
    private Dog secondDog;

    /**
     * Shared by all three image loads: whichever image finishes, it copies the drawable of the
     * currently selected thumbnail into the large image, so the big picture follows the selection
     * rather than the image that just arrived; the null check skips the update once unbind has
     * cleared profileIv.
     */
    private BHImageLoadingListener imageLoadingListener = new BHImageLoadingListener() {
        @Override
        public void onLoadingComplete(
                String imageUri, View view, Bitmap bm) {

            Utils.log("onImageLoad bm=" + bm);
            if (null != profileIv) {
                if (TYPE_DOG_1 == selectedType) {
                    profileIv.setImageDrawable(profilePic1Iv.getDrawable());
                } else if (TYPE_DOG_2 == selectedType) {
                    profileIv.setImageDrawable(profilePic2Iv.getDrawable());
                } else if (TYPE_USER == selectedType) {
                    profileIv.setImageDrawable(profilePic3Iv.getDrawable());
                }
            }
        }
    };

    /**
     * Starts on dog 1 and is kept across reloads, because loadData ends by calling showData with
     * the current value.
     */
    private int selectedType = TYPE_DOG_1;

    /**
     * Both stay 0 until onCreate reads them from resources, so showData must not run before that.
     */
    private int selectionWidth = 0;
    private int selectionColor = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_my_profile_activity);

        // Binds against container_ll rather than the whole window, so every bound id, back_ib and
        // close_ib included, must sit inside that layout or binding throws.
        ButterKnife.bind(this, findViewById(R.id.container_ll));

        imageLoader = ImageLoader.getInstance();

        user = new User(this);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(
                statusTv, wagCountTv, nameTv,
                breedTv, descriptionTv, editProfileTv,
                addDogTv);

        // make the profile image square once it has been laid out
        profileIv.postDelayed(new Runnable() {
            @Override
            public void run() {

                ViewGroup.LayoutParams lp = profileIv.getLayoutParams();
                lp.height = profileIv.getWidth();
                profileIv.setLayoutParams(lp);
            }
        }, 10);

        // getDimension returns pixels as a float; the cast truncates it to whole pixels for the
        // border width.
        selectionWidth = (int) NMyProfileActivity.this.getResources()
                .getDimension(R.dimen.size_tiny);
        selectionColor = getResources().getColor(R.color.blue_light_bg);

        loadData();
    }

    /**
     * Static factory taking a Context; unlike the inherited no-argument getIntent used in
     * onActivityResult, it builds a fresh intent.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, NMyProfileActivity.class);
        return intent;
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.close_ib)
    public void onCloseClicked() {
        finish();
    }

    @OnClick(R.id.edit_profile_tv)
    public void onEditProfileClicked() {

        // firstDog stays null until loadData succeeds, so this blocks editing before data has
        // arrived.
        if (null == firstDog) {
            Utils.log("onEditProfileClicked firstDog=" + firstDog);
            return;
        }

        if (TYPE_DOG_1 == selectedType) {
            startActivityForResult(NDogProfileActivity.getIntent(this, firstDog.getObjectId(), 0, true, false), NDogProfileActivity.REQ_CODE_DOG_PROFILE_ACTIVITY);
        } else if (TYPE_DOG_2 == selectedType) {
            startActivityForResult(NDogProfileActivity.getIntent(this, secondDog.getObjectId(), 1, true, false), NDogProfileActivity.REQ_CODE_DOG_PROFILE_ACTIVITY);
        } else if (TYPE_USER == selectedType) {
            // The user editor is opened with the first dog's id and request code 1011, which
            // onActivityResult checks along with the dog editor's code.
            startActivityForResult(NUserProfileActivity.getIntent(this, firstDog.getObjectId(), true), 1011);
        }
    }

    @OnClick(R.id.add_dog_tv)
    public void onAddDogClicked() {

        // The button's mode is read from its visible text, which showData sets: Remove Dog appears
        // only when dog 2 is selected and exists; the match ignores case.
        if (addDogTv.getText().toString().equalsIgnoreCase(getString(R.string.Add_Dog))) {

            if (null != secondDog) {
                OkAlertDialog.show(this, 0, R.string.Only_three_dogs_allowed, null);
            } else {
                // This branch runs only when secondDog is null, so the index argument is always 1
                // and the empty id asks the editor for a new dog.
                startActivityForResult(NDogProfileActivity.getIntent(this, "",
                        (null == secondDog) ? 1 : 2, true, false), NDogProfileActivity.REQ_CODE_DOG_PROFILE_ACTIVITY);
            }
        } else if (addDogTv.getText().toString().equalsIgnoreCase(getString(R.string.Remove_Dog))) {

            // Removal deletes data on the server, so it waits for explicit confirmation; Cancel
            // just closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Remove Dog!")
                    .setMessage("This action will remove your second dog, are you sure you want to remove?")
                    .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeSecondDog();
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    @OnClick(R.id.profile_pic_1_iv)
    public void onPic1Clicked() {
        showData(TYPE_DOG_1);
    }

    @OnClick(R.id.profile_pic_2_iv)
    public void onPic2Clicked() {
        showData(TYPE_DOG_2);
    }

    @OnClick(R.id.profile_pic_3_iv)
    public void onPic3Clicked() {
        showData(TYPE_USER);
    }

    /**
     * Hides the content and shows the spinner until loadDogInfo answers; on error the content
     * stays hidden and a Retry button calls loadData again, on success the dogs, images, selection
     * and counters are refreshed.
     */
    private void loadData() {

        contentSv.setVisibility(View.INVISIBLE);
        loadingPb.setVisibility(View.VISIBLE);

        // reset local user
        LocalUser.getInstance().setUserData(null, null, null);

        LocalUser.getInstance().loadDogInfo(user, new LocalUser.DogInfoListener() {
            @Override
            public void onDogInfoLoaded(Dog dog1, Dog dog2, ParseException e) {

                if (null != e) {
                    e.printStackTrace();
                    loadingPb.setVisibility(View.INVISIBLE);
                    // Showing a dialog for an activity that has already finished would fail to
                    // attach a window, so the error is only logged in that case.
                    if (isActivityFinished()) {
                        return;
                    }

                    new AlertDialog.Builder(NMyProfileActivity.this)
                            .setMessage("Unable to load profile, please try again.")
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadData();
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .show();
                    return;
                }

                // Taken from LocalUser after loadDogInfo; it may be null, which showImages,
                // removeSecondDog and setUserInfo check and setWagAndStatus passes to ParseUtil
                // opt helpers with defaults.
                userInfo = LocalUser.getInstance().getUserInfo();

                firstDog = dog1;
                secondDog = dog2;

                // The second thumbnail is only ever hidden here, never made visible again within
                // this class.
                if (null == secondDog) {
                    profilePic2Iv.setVisibility(View.GONE);
                }

                contentSv.setVisibility(View.VISIBLE);
                loadingPb.setVisibility(View.INVISIBLE);

                showImages();

                showData(selectedType);

                setWagAndStatus();
            }
        });
    }

    /**
     * Starts up to three independent asynchronous loads; each sets its own thumbnail and then
     * forwards to the shared listener so the large image can refresh. A missing file or entity
     * leaves that thumbnail unchanged.
     */
    private void showImages() {

        ParseFile imgFile;

        if (null != firstDog) {
            imgFile = firstDog.getParseFile("profileImageFile");
            if (null != imgFile) {
                imageLoader.loadImage(imgFile.getUrl(), UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        profilePic1Iv.setImageBitmap(loadedImage);
                        imageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
                    }
                });
            }
        }

        if (null != secondDog) {
            imgFile = secondDog.getParseFile("profileImageFile");
            if (null != imgFile) {
                imageLoader.loadImage(imgFile.getUrl(), UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        profilePic2Iv.setImageBitmap(loadedImage);
                        imageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
                    }
                });
            }
        }

        if (null != userInfo) {

            // The user record uses ParseUtil.optParseFile, while the dogs read their file directly
            // through getParseFile.
            imgFile = ParseUtil.optParseFile(userInfo, "profileImageFile");
            if (null != imgFile) {
                imageLoader.loadImage(imgFile.getUrl(), UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        profilePic3Iv.setImageBitmap(loadedImage);
                        imageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
                    }
                });
            }
        }
    }

    /**
     * Steps run strictly in sequence: fetch the user info, drop the dog from the myDogs relation
     * and the secondDog field, save, and only after a successful save delete the dog object. If
     * the delete then fails, the saved user record already no longer references the dog. A failed
     * fetch only dismisses the progress dialog.
     */
    private void removeSecondDog() {

        // Returns before any dialog is shown if there is no second dog or no user info to unlink
        // it from.
        if (null == secondDog) return;

        if (null == userInfo) {
            return;
        }

        final ProgressDialog    dlg = new ProgressDialog(this);
        dlg.setMessage("Removing dog...");
        dlg.show();

        userInfo.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {

                if (null == e) {

                    userInfo.getRelation("myDogs").remove(secondDog);

                    userInfo.remove("secondDog");
                    userInfo.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException saveError) {

                            if (null != saveError) {
                                saveError.printStackTrace();

                                if (dlg.isShowing()) {
                                    dlg.dismiss();
                                }

                                Toast.makeText(NMyProfileActivity.this,
                                        "Unable to remove dog, please try again.",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }

                    secondDog.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {

                            if (null != dlg && dlg.isShowing()) {
                                dlg.dismiss();;
                            }

                            if (null == e) {

                                // Clears the locally persisted second-dog fields so other screens
                                // reading User stop showing it.
                                user.dog2InfoObjectId = "";
                                user.dog2Name = "";
                                user.persist(NMyProfileActivity.this);

                                Toast.makeText(NMyProfileActivity.this,
                                        R.string.Dog_removed_successfully, Toast.LENGTH_SHORT).show();

                                secondDog = null;
                                // Selection is forced back to dog 1 because the dog 2 entry no
                                // longer exists when loadData rebuilds the screen.
                                selectedType = TYPE_DOG_1;
                                loadData();

                            } else {
                                e.printStackTrace();

                                Toast.makeText(NMyProfileActivity.this,
                                        "Unable to remove dog, please try again.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                        }
                    });
                } else {
                    e.printStackTrace();

                    if (dlg.isShowing()) {
                        dlg.dismiss();
                    }
                }
            }
        });
    }

    /**
     * An empty status hides its label and its colour comes from NProfileActivity.getStatusColor.
     * Wags are hidden at 0; 1 gives "1 " plus the Wag string uppercased, any other positive count
     * such as 3 uses Wags.
     */
    private void setWagAndStatus() {

        String status = ParseUtil.optString(userInfo, "currentStatus", "");
        statusTv.setText(status);
        statusTv.setVisibility(TextUtils.isEmpty(status)?View.GONE:View.VISIBLE);
        statusTv.setBackgroundColor(NProfileActivity.getStatusColor(this, status));

        int wagsReceived = ParseUtil.optNumber(userInfo, "wagsReceived", 0);
        wagCountTv.setVisibility(wagsReceived>0?View.VISIBLE:View.GONE);
        wagCountTv.setText("" + wagsReceived+" "+
                getString((wagsReceived != 1 ? R.string.Wags : R.string.Wag)).toUpperCase());
    }

    /**
     * Clears all three highlights, then highlights the chosen thumbnail, fills the text for that
     * entry, swaps the large image and sets the add/remove label. An unknown type leaves every
     * thumbnail unhighlighted and the text untouched, and a null dog or user also leaves the
     * previous text in place.
     */
    private void showData(int type) {

        selectedType = type;

        // A transparent border of the same width keeps unselected thumbnails the same size as the
        // highlighted one.
        profilePic1Iv.setSelected(Color.TRANSPARENT, selectionWidth);
        profilePic2Iv.setSelected(Color.TRANSPARENT, selectionWidth);
        profilePic3Iv.setSelected(Color.TRANSPARENT, selectionWidth);

        switch (selectedType) {
            case TYPE_DOG_1: {
                setDogInfo(firstDog);

                setImageWithAnim(profileIv, profilePic1Iv.getDrawable());
                profilePic1Iv.setSelected(selectionColor, selectionWidth);

                addDogTv.setText(R.string.Add_Dog);
            }
            break;

            case TYPE_DOG_2: {
                setDogInfo(secondDog);

                setImageWithAnim(profileIv, profilePic2Iv.getDrawable());
                profilePic2Iv.setSelected(selectionColor, selectionWidth);

                if (secondDog != null) {
                    addDogTv.setText(R.string.Remove_Dog);
                } else {
                    addDogTv.setText(R.string.Add_Dog);
                }
            }
            break;

            case TYPE_USER: {
                setUserInfo(userInfo);

                setImageWithAnim(profileIv, profilePic3Iv.getDrawable());
                profilePic3Iv.setSelected(selectionColor, selectionWidth);

                addDogTv.setText(R.string.Add_Dog);
            }
            break;
        }
    }

    /**
     * Builds "age | sex" plus " | city" when a city is set, e.g. a male aged 25 with no city gives
     * "25 | Male". Age is "0" without a birthdate and "<1" when Utils.yearsSince returns 0. A
     * relationship line is appended unless it is null, blank or the literal text "null". Breed is
     * hidden here and shown again by setDogInfo.
     */
    private void setUserInfo(ParseObject userInfo) {

        if (null != userInfo) {

            String sex = userInfo.getBoolean("male") ? "Male" : "Female";

            String cityText = !TextUtils.isEmpty(userInfo.getString("city")) ?
                    " | " + userInfo.getString("city") : "";

            String age;
            String relationship = userInfo.getString("relationship");
            Date date = userInfo.getDate("birthdate");

            if (date != null) {
                int ageInYears = Utils.yearsSince(date);
                if (0 == ageInYears) {
                    age = "<1";
                } else {
                    age = Integer.toString(ageInYears);
                }

            } else {
                age = "0";
            }

            String detail = age+" | "+sex + cityText;
            if (relationship != null && !"null".equalsIgnoreCase(relationship.trim()) &&
                    relationship.trim().length() > 0) {
                detail += "\n" + relationship;
            }

            nameTv.setText(userInfo.getString("firstname"));

            descriptionTv.setText(detail);

            breedTv.setVisibility(View.GONE);
        }
    }

    /**
     * Detail reads "size | age | sex" followed by a newline and a leading space before the
     * gets-along text; when getAlong is null that second line holds only the space.
     */
    private void setDogInfo(Dog dog) {

        if (null != dog) {

            nameTv.setText(dog.getName());

            breedTv.setText(dog.getBreed());
            breedTv.setVisibility(View.VISIBLE);

            String detail = dog.getSize()+
                    " | "+dog.getAgeWithYears(dog.getAge())+
                    " | "+(dog.isMale() ? "Male" : "Female");
            detail += "\n " + getAlongWith(dog);

            descriptionTv.setText(detail);
        }
    }

    /**
     * Returns an empty string when the dog has no along value, so the caller can concatenate
     * without a null check.
     */
    private String getAlongWith(Dog dog) {

        if(dog.getAlong() != null) {

            return "Gets along with " + dog.getAlong().toLowerCase();
        }

        return "";
    }

    /**
     * An OK result from either editor relaunches this activity with its own launching intent and
     * finishes the current instance, so everything reloads from scratch; cancelled results and
     * other request codes change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (NDogProfileActivity.REQ_CODE_DOG_PROFILE_ACTIVITY == requestCode || 1011 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                startActivity(getIntent());
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
