/*
 * Shows another user's profile and lets the local user act on it. On view creation it calls the
 * "getUserProfile" cloud function with both users' ids. The reply then sets the wag, pack and meet
 * buttons, the status and wag-count labels, and up to three thumbnails: first dog, second dog and
 * owner. Tapping a thumbnail calls showData, which records selectedType, rewrites the detail text
 * and copies that thumbnail into the large image. The wag, message, pack, meet, report and block
 * handlers share the userInfo and firstDog fields. The wag, pack, meet, report and block paths
 * fetch either field when it is still null and then call themselves again. Blocking sets
 * userBlocked, which the wag, message, pack and meet handlers check first.
 */
package com.ralmeria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.dao.RouteFetcher;
import com.ralmeria.home.NearByLSFragment;
import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.Route;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.profile.creation.NDogProfileActivity;
import com.ralmeria.route.navigation.RouteHelper;
import com.ralmeria.utils.AsyncCallback;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.RoundedImageView;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileFragment extends Fragment {

    @BindView(R.id.status_tv)
    TextView statusTv;
    @BindView(R.id.profile_iv)
    ImageView profileIv;
    @BindView(R.id.profile_pic_1_iv)
    RoundedImageView profilePic1Iv;
    @BindView(R.id.profile_pic_2_iv)
    RoundedImageView profilePic2Iv;
    @BindView(R.id.profile_pic_3_iv)
    RoundedImageView profilePic3Iv;
    @BindView(R.id.content_sv)
    ScrollView contentSv;
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;
    @BindView(R.id.report_block_tv)
    TextView reportBlockTv;
    @BindView(R.id.meet_now_btn)
    Button meetNowTv;
    @BindView(R.id.wag_count_tv)
    TextView wagCountTv;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.breed_tv)
    TextView breedTv;
    @BindView(R.id.description_tv)
    TextView descriptionTv;
    @BindView(R.id.send_wag_tv)
    TextView sendWagTv;
    @BindView(R.id.message_tv)
    TextView messageTv;
    @BindView(R.id.add_to_pack_tv)
    TextView addToPackTv;

    /**
     * The process-wide Universal Image Loader instance, assigned in onViewCreated; it is used only
     * to fetch thumbnail bitmaps.
     */
    private ImageLoader imageLoader;
    /**
     * The local user, built in onViewCreated before getUserProfile runs. Its userInfoObjectId and
     * first-dog fields identify the sender in every cloud call made here.
     */
    private User user;
    // other user info
    private Dog firstDog;
    /**
     * Remains null when the profile has no "secondDog"; in that case the second thumbnail is
     * hidden.
     */
    private Dog secondDog;
    /**
     * The viewed user's record. updateUserInfo replaces it, and the wag, report and block handlers
     * fetch it lazily when it is null.
     */
    private ParseObject userInfo;

    /**
     * Id of the viewed user's record, set only by newInstance. It is sent as the receiver to
     * getUserProfile and compared, ignoring case, with pack owners in checkIfInMyPack.
     */
    private String userObjectId;
    private String dogObjectId;
    /**
     * Cleared when the profile's "messagingClosed" is true. onMessageClicked then shows an alert
     * instead of opening the chat.
     */
    private boolean sendMessageEnabled = true;

    /**
     * Id of an open play invite between the two users. When it is non-empty, Meet Now opens the
     * meet-request screen for that invite instead of starting a new one.
     */
    private String playInviteObjectId = null;

    public static final int REQ_CODE_ACCESS_CODE_ACTIVITY = 1019;


    /**
     * Loaded from resources in onViewCreated. showData passes color 0 to clear every thumbnail's
     * border and selectionColor to mark the active one.
     */
    private int selectionWidth = 0;
    private int selectionColor = 0;

    /**
     * Shared by all three thumbnail loads. Whichever image finishes, the listener copies the
     * currently selected thumbnail's drawable into profileIv. This lets the large image catch up
     * when showData ran before its thumbnail arrived. For example, showData(TYPE_DOG_1) runs while
     * picture 1 is still loading, so profileIv gets the empty drawable. When picture 1 later
     * completes, this listener copies the loaded drawable across.
     */
    private BHImageLoadingListener imageLoadingListener = new BHImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Utils.log("onImageLoad bm=" + loadedImage + ", size=" + NDogProfileActivity.getByteCount(loadedImage));
            if (profileIv != null) {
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
     * These constants identify which thumbnail and detail panel are active. selectedType starts at
     * TYPE_USER, but updateUserInfo switches it to TYPE_DOG_1 once the profile arrives.
     */
    private static final int TYPE_USER = 0;
    private static final int TYPE_DOG_1 = 1;
    private static final int TYPE_DOG_2 = 2;

    private int selectedType = TYPE_USER;


    /**
     * The id is stored straight into the field rather than in an arguments Bundle, so it must be
     * set this way before onViewCreated reads it.
     */
    public static ProfileFragment newInstance(String userObjectId) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.userObjectId = userObjectId;
        return fragment;
    }


    /**
     * Set only through setUserBlocked after a block request. While it is true, the wag, message,
     * pack and meet handlers show a toast and return.
     */
    private boolean userBlocked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing a null root means the layout parameters declared on the layout's root element
        // are not applied against the container.
        View view = inflater.inflate(R.layout.profile_fragment, null);

        // Connects the @BindView fields and the @OnClick handlers below to this inflated view.
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must be built before getUserProfile, which reads user.userInfoObjectId for the sender
        // parameter.
        user = new User(getActivity());

        imageLoader = ImageLoader.getInstance();

        NFontLoader.setSofiaMediumTypeface(reportBlockTv, meetNowTv);
        NFontLoader.setSofiaRegularTypeface(statusTv, wagCountTv, nameTv, breedTv, descriptionTv, sendWagTv, messageTv, addToPackTv);

        // make the main profile image square once it has been laid out
        profileIv.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = profileIv.getLayoutParams();
                lp.height = profileIv.getWidth();

                profileIv.setLayoutParams(lp);
            }
        }, 10);

        // getDimension returns pixels as a float, truncated here to an int border width.
        selectionWidth = (int) getResources().getDimension(R.dimen.size_tiny);
        selectionColor = getResources().getColor(R.color.blue_light_bg);

        // Starts the single profile load; handleProgress keeps the content hidden until its
        // callback runs.
        getUserProfile(userObjectId);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The progress dialog cannot be cancelled by the user, so one left open by a pending
        // request is closed here with the fragment.
        dismissProgressDialog();

        super.onDestroy();
    }

    /**
     * All three overloads put the target id under the "userObjectId" extra; this one adds nothing
     * else.
     */
    public static Intent getIntent(Context ctxt, String userInfoObjectId) {
        Intent intent = new Intent(ctxt, ProfileFragment.class);
        intent.putExtra("userObjectId", userInfoObjectId);
        return intent;
    }

    /**
     * Adds the invite id under "playInviteObjectId" alongside the user id.
     */
    public static Intent getIntent(Context ctxt, String playInviteObjectId, String userInfoObjectId) {
        Intent intent = new Intent(ctxt, ProfileFragment.class);
        intent.putExtra("playInviteObjectId", playInviteObjectId);
        intent.putExtra("userObjectId", userInfoObjectId);
        return intent;
    }

    /**
     * Stores the title resource under "titleResId" and the given dog id under the "userObjectId"
     * key.
     */
    public static Intent getIntent(Context ctxt, int topHeaderTitle, String dogObjectId) {
        Intent intent = new Intent(ctxt, ProfileFragment.class);
        intent.putExtra("titleResId", topHeaderTitle);
        intent.putExtra("userObjectId", dogObjectId);
        return intent;
    }

    /**
     * Picture 1 is the first dog, picture 2 the second dog and picture 3 the owner.
     */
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
     * Fallback used when getUserProfile returned no pack request. It loads the current user's
     * "myPacks" relation with each member's "owner" included. If any member's owner id equals
     * userObjectId, ignoring case, it labels the button "In your Pack", dims it and disables it,
     * then stops at that first match. With no match or an error, the button is left as
     * updatePackBtnStatus set it.
     */
    private void checkIfInMyPack() {
        ParseObject userInfo = LocalUser.getInstance().getUserInfo();
        // When the local user's record is not loaded yet, nothing is queried and the button stays
        // enabled.
        if (userInfo != null) {
            ParseRelation<ParseObject> relations = userInfo.getRelation("myPacks");
            ParseQuery<ParseObject> inStanceQuery = relations.getQuery();
            // The owner is included so getParseObject("owner").getObjectId() can be read from each
            // result without a second fetch.
            inStanceQuery.include("owner");
            inStanceQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    if (e == null) {
                        if (addToPackTv == null) {
                            return;
                        }
                        for (ParseObject object : objects) {
                            if (object != null && object.getParseObject("owner") != null
                                    && object.getParseObject("owner").getObjectId().equalsIgnoreCase(userObjectId)) {
                                addToPackTv.setText("In your Pack");
                                addToPackTv.setAlpha(0.5f);
                                addToPackTv.setEnabled(false);
                                return;
                            }
                        }
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Maps a status text to a badge color by matching it, ignoring case, against three localized
     * strings. Index 0 gives blue, 1 yellow and 2 red. A status matching nothing, including an
     * empty or null one, leaves statusType at 0 and gives blue. For example, the text of
     * R.string.Resting_unable_to_play matches at index 2 and returns status_red.
     */
    public static int getStatusColor(Activity ctxt, String status) {
        int statusType = 0;
        String[] stringArray = new String[]{ctxt.getString(R.string.Out_and_about_lets), ctxt.getString(R.string.Looking_to_play_later), ctxt.getString(R.string.Resting_unable_to_play)};
        for (int i = 0; i < stringArray.length; i++) {
            if (stringArray[i].equalsIgnoreCase(status)) {
                statusType = i;
                break;
            }
        }

        switch (statusType) {
            // default falls through into case 0, so any unmatched index also returns the blue
            // color.
            default:
            case 0:
                return ctxt.getResources().getColor(R.color.status_blue);
            case 1:
                return ctxt.getResources().getColor(R.color.status_yellow);
            case 2:
                return ctxt.getResources().getColor(R.color.status_red);
        }
    }

    /**
     * With running true, it hides the scroll content and shows the spinner; with false, it does
     * the reverse. A non-empty text on completion is treated as a load failure: it is shown as a
     * toast and the host activity is finished.
     */
    private void handleProgress(boolean running, String progressText) {
        if (running) {
            contentSv.setVisibility(View.INVISIBLE);
            loadingPb.setVisibility(View.VISIBLE);
        } else {
            contentSv.setVisibility(View.VISIBLE);
            loadingPb.setVisibility(View.INVISIBLE);

            if (!TextUtils.isEmpty(progressText)) {
                Toast.makeText(getActivity(), progressText, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    /**
     * Starts up to three independent loads: first dog, second dog and owner picture. Each sets its
     * own thumbnail and then calls the shared listener so the large image follows the selection.
     * Completion order is not fixed. A missing record or file simply skips that load and leaves
     * the thumbnail unchanged.
     */
    private void showImages() {
        if (firstDog != null) {
            ParseFile file = firstDog.getParseFile("profileImageFile");
            if (file != null) {
                imageLoader.loadImage(file.getUrl(), UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        profilePic1Iv.setImageBitmap(loadedImage);
                        imageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
                    }
                });
            }
        }
        if (secondDog != null) {
            ParseFile file = secondDog.getParseFile("profileImageFile");
            if (file != null) {
                imageLoader.loadImage(file.getUrl(), UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        profilePic2Iv.setImageBitmap(loadedImage);
                        imageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
                    }
                });
            }
        }
        if (userInfo != null) {
            ParseFile file = ParseUtil.optParseFile(userInfo, "profileImageFile");
            if (file != null) {
                imageLoader.loadImage(file.getUrl(), UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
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
     * Clears all three borders with color 0 before highlighting the chosen one, so only one
     * thumbnail is marked at a time. It then fills the text fields and fades in the chosen
     * thumbnail's current drawable. If that thumbnail has not loaded yet, the shared listener
     * replaces the image later.
     */
    private void showData(int type) {
        selectedType = type;
        profilePic1Iv.setSelected(0, selectionWidth);
        profilePic2Iv.setSelected(0, selectionWidth);
        profilePic3Iv.setSelected(0, selectionWidth);
        switch (type) {
            case TYPE_USER:
                setUserInfo(userInfo);
                setImageWithAnim(profileIv, profilePic3Iv.getDrawable());
                profilePic3Iv.setSelected(selectionColor, selectionWidth);
                break;
            case TYPE_DOG_1:
                setDogInfo(firstDog);
                setImageWithAnim(profileIv, profilePic1Iv.getDrawable());
                profilePic1Iv.setSelected(selectionColor, selectionWidth);
                break;
            case TYPE_DOG_2:
                setDogInfo(secondDog);
                setImageWithAnim(profileIv, profilePic2Iv.getDrawable());
                profilePic2Iv.setSelected(selectionColor, selectionWidth);
                break;
        }
    }

    /**
     * Builds the owner's detail line as "age | sex" plus " | city" when a city is set. A
     * relationship line is added underneath when present. For example, a male aged 3 in a city
     * named Austin gives "3 | Male | Austin". A missing birthdate shows "0"; when Utils.yearsSince
     * returns 0 or less, the age shows "<1".
     */
    private void setUserInfo(ParseObject parseObject) {
        if (parseObject != null) {
            boolean male = parseObject.getBoolean("male");
            String sex = male ? "Male" : "Female";
            String city = "";
            if (!TextUtils.isEmpty(parseObject.getString("city"))) {
                city = " | " + parseObject.getString("city");
            }

            String relationship = parseObject.getString("relationship");
            Date date = parseObject.getDate("birthdate");
            String age = "0";
            if (date != null) {
                int age1 = Utils.yearsSince(date);
                if (age1 <= 0) {
                    age = "<1";
                } else {
                    age = Integer.toString(age1);
                }
            }
            String description = age + " | " + sex + city;

            // The relationship is skipped when it is null, blank after trimming, or the literal
            // text "null" in any case.
            if (relationship != null && !("null".equalsIgnoreCase(relationship.trim())) && relationship.trim().length() > 0) {
                description += "\n" + relationship;
            }

            nameTv.setText(parseObject.getString("firstname"));
            descriptionTv.setText(description);
            // Owners have no breed, so the breed line is hidden here and shown again by
            // setDogInfo.
            breedTv.setVisibility(View.GONE);
        }
    }

    /**
     * Builds "size | age | sex" from the dog, then a gets-along line, then the owner's zipcode
     * when userInfo has a non-empty one. getAlongWith returns an empty string when no value is
     * set, so that line is then blank.
     */
    private void setDogInfo(Dog dog) {
        if (dog != null) {
            nameTv.setText(dog.getName());
            breedTv.setText(dog.getBreed());
            breedTv.setVisibility(View.VISIBLE);

            String description = dog.getSize() + " | " + dog.getAgeWithYears(dog.getAge()) + " | " + (dog.isMale() ? "Male" : "Female");
            description += "\n " + getAlongWith(dog);

            if (userInfo != null && userInfo.has("zipcode") && !TextUtils.isEmpty(userInfo.getString("zipcode"))) {
                description += "\n " + userInfo.getString("zipcode");
            }

            descriptionTv.setText(description);
        }

    }

    /**
     * Turns a value such as "Cats" into "Gets along with cats"; a null value gives an empty
     * string.
     */
    private String getAlongWith(Dog dog) {
        String description = "";
        String get_along_string = dog.getAlong();
        if (get_along_string != null) {
            description = "Gets along with " + get_along_string.toLowerCase();
        }
        return description;
    }

    private void initMeetNowBtn() {
        ParseQuery<ParseObject> toPlayInviteQuery = new ParseQuery<ParseObject>("PlayInvite");
        toPlayInviteQuery.whereEqualTo("to", LocalUser.getInstance().getUserInfo());

        ParseQuery<ParseObject> fromPlayInviteQuery = new ParseQuery<ParseObject>("PlayInvite");
        fromPlayInviteQuery.whereEqualTo("from", LocalUser.getInstance().getUserInfo());

        ParseQuery[] queries = {toPlayInviteQuery, fromPlayInviteQuery};
        // ParseQuery.or combines the two queries, so invites in either direction come back in a
        // single result list.
        ParseQuery<ParseObject> playInviteQuery = ParseQuery.or(new ArrayList<>(Arrays.asList(queries)));
        playInviteQuery.addDescendingOrder("updatedAt");
        // Both dog pointers are included so getName and getObjectId can be read from each row
        // without fetching the dogs separately.
        playInviteQuery.include("fromDog");
        playInviteQuery.include("toDog");
        playInviteQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    for (ParseObject object : objects) {
                        Dog fromDog = (Dog) object.getParseObject("fromDog");
                        Dog toDog = (Dog) object.getParseObject("toDog");
                        Utils.log("initMeetNowBtn fromDog=" + fromDog.getName() + ", toDog=" + toDog.getName());
                        if (firstDog.getObjectId().equalsIgnoreCase(fromDog.getObjectId()) || firstDog.getObjectId().equalsIgnoreCase(toDog.getObjectId())) {
                            String status = object.getString("status");
                            if ("accepted".equalsIgnoreCase(status) || "waiting".equalsIgnoreCase(status) || "suggested".equalsIgnoreCase(status)) {
                                if (meetNowTv != null) {
                                    playInviteObjectId = object.getObjectId();
                                    meetNowTv.setText("View Invitation");
                                }
                                return;
                            }
                        }
                    }
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds the most recently shown dialog; dismissProgressDialog acts only on this reference.
     */
    private ProgressDialog progressDialog;

    private void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        // The dialog cannot be closed by touch or back, so every path that shows it must call
        // dismissProgressDialog, which is why each failure branch in onMeetNowClicked does.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Null-safe helper that pairs the enabled state with full opacity and the disabled state with
     * half opacity.
     */
    private void setStatus(View v, boolean enabled) {
        if (v == null) {
            return;
        }
        if (enabled) {
            v.setAlpha(1f);
            v.setEnabled(true);
        } else {
            v.setAlpha(0.5f);
            v.setEnabled(false);
        }
    }

    /**
     * The button is disabled before any network work so repeated taps do not send duplicate wags.
     * When userInfo is missing, it fetches the UserInfo record by userObjectId, stores it and
     * re-enters this method; that retry happens only when the fetch succeeds.
     */
    @OnClick(R.id.send_wag_tv)
    public void onSendWagClicked() {
        if (userBlocked) {
            Toast.makeText(getActivity(), R.string.You_have_blocked, Toast.LENGTH_SHORT).show();
            return;
        }
        sendWagTv.setEnabled(false);
        if (userInfo == null) {
            ParseQueryExecutor.getExecutor(getActivity()).execute("onSendWagClicked.userInfo", "UserInfo", userObjectId, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        userInfo = object;
                        onSendWagClicked();
                    }
                }
            });
            return;
        }

        showProgressDialog("Sending wag...");
        // The sender is the local user and their first dog; the receiver is the viewed user's
        // record id. These go to the "sendWag" cloud function.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("senderUserObjectId", user.userInfoObjectId);
        params.put("senderDogObjectId", user.dog1InfoObjectId);
        params.put("senderDogName", user.dog1Name);
        params.put("receiverUserObjectId", userInfo.getObjectId());
        ParseQueryExecutor.getExecutor(getActivity()).execute("onSendWagClicked", "sendWag", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                dismissProgressDialog();
                // Success relabels the button "Wag Sent" and leaves it dimmed and disabled.
                // Failure re-enables it so the user can try again.
                if (e == null) {
                    if (sendWagTv != null) {
                        sendWagTv.setText("Wag Sent");
                        setStatus(sendWagTv, false);
                    }
                } else {
                    e.printStackTrace();
                    if (sendWagTv != null) {
                        sendWagTv.setEnabled(true);
                        Toast.makeText(sendWagTv.getContext(), "Unable to send wag. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Opens ChatActivity with the viewed user's id under "user_info_key" and logs the tap with the
     * current time in milliseconds. When messaging is closed, it shows an alert instead.
     */
    @OnClick(R.id.message_tv)
    public void onMessageClicked() {
        if (userBlocked) {
            Toast.makeText(getActivity(), R.string.You_have_blocked, Toast.LENGTH_SHORT).show();
            return;
        }
        if (sendMessageEnabled) {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("user_info_key", userObjectId);
            startActivity(intent);

            MainApplication.sendForAnalysis("MessageTapped", "Message Button Tapped", Long.toString(System.currentTimeMillis()));
        } else {
            OkAlertDialog.show(getActivity(), 0, R.string.This_user_only_accepts, null);
        }
    }

    /**
     * Lazily fetches firstDog, then calls the "packAction" cloud function with action
     * "invite_for_pack" from the local first dog to the viewed user's first dog. On success, it
     * logs analytics and marks the button "Request Sent". On error, only the stack trace is
     * printed and the button is left unchanged.
     */
    @OnClick(R.id.add_to_pack_tv)
    public void onAddToPackClickedCloud() {
        if (userBlocked) {
            Toast.makeText(getActivity(), R.string.You_have_blocked, Toast.LENGTH_SHORT).show();
            return;
        }

        if (firstDog == null) {
            ParseQueryExecutor.getExecutor(getActivity()).execute("onAddToPackClickedCloud.firstDog", "DogInfo", dogObjectId, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        firstDog = (Dog) object;
                        onAddToPackClickedCloud();
                    }
                }
            });
            return;
        }
        showProgressDialog("Processing add to pack request...");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("senderDogObjectId", user.dog1InfoObjectId);
        params.put("receiverDogObjectId", firstDog.getObjectId());
        params.put("action", "invite_for_pack");
        ParseCloud.callFunctionInBackground("packAction", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                dismissProgressDialog();
                if (e == null) {
                    MainApplication.sendForAnalysis("PackInviteSent", "Pack Invite Sent", Long.toString(System.currentTimeMillis()));
                    if (addToPackTv != null) {
                        setStatus(addToPackTv, false);
                        addToPackTv.setText("Request Sent");
                    }
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * When an open invite id is known, it opens the meet-request screen for that invite. Otherwise
     * it fetches firstDog if needed, reads the current location and fetches the dog's owner to get
     * their "geoLocation". It then computes a route midpoint between the two points and opens the
     * confirm-invite screen at that point. Each branch that stops early also closes the progress
     * dialog.
     */
    @OnClick(R.id.meet_now_btn)
    public void onMeetNowClicked() {
        if (userBlocked) {
            Toast.makeText(getActivity(), R.string.You_have_blocked, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(playInviteObjectId)) {
            // 1021: meet request screen
            startActivityForResult(NMeetRequestActivity.getIntent(getActivity(), playInviteObjectId), 1021);
        } else {
            if (firstDog == null) {
                ParseQueryExecutor.getExecutor(getActivity()).execute("onMeetNowClicked.firstDog", "DogInfo",
                        dogObjectId, new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {
                                if (e == null) {
                                    firstDog = (Dog) object;
                                    onMeetNowClicked();
                                }
                            }
                        });
                return;
            }
            showProgressDialog("Finding meet up location...");

            // Without a current location, the dialog is closed and nothing else happens.
            final Location loc = LocalUser.getInstance().getCurrentLocation();

            if (loc != null) {
                // The viewed dog's "owner" pointer; fetchIfNeededInBackground loads its fields
                // only when they are not already present.
                final ParseObject recipientDogOwner = firstDog.getParseObject("owner");
                recipientDogOwner.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(final ParseObject parseObject, ParseException e) {
                        Utils.log("MyPackDialogFragment.playinvite recipientDogOwner parseObject=" + parseObject);
                        if (e == null) {
                            ParseGeoPoint recipientUserLoc = recipientDogOwner.getParseGeoPoint("geoLocation");
                            // An owner with no stored geoLocation ends the flow with the dialog
                            // closed.
                            if (recipientUserLoc != null) {

                                LatLng initialPoint = new LatLng(loc.getLatitude(), loc.getLongitude());
                                LatLng destinationPoint = new LatLng(recipientUserLoc.getLatitude(), recipientUserLoc.getLongitude());
                                calculateMidpoint(initialPoint, destinationPoint, new AsyncCallback<ParseGeoPoint>() {
                                    @Override
                                    public void onOperationCompleted(ParseGeoPoint recipientUserLoc, Exception e) {
                                        Utils.log("MyPackDialogFragment.playinvite onOperationCompleted result=" + recipientUserLoc);
                                        dismissProgressDialog();
                                        if (e == null) {
                                            // 1027: confirm invite screen
                                            if (recipientUserLoc == null) {
                                                startActivityForResult(NConfirmInviteActivity.getIntent(getActivity(), loc.getLatitude(),
                                                        loc.getLongitude(), firstDog.getObjectId(), userInfo.getObjectId()), NConfirmInviteActivity.REQ_CODE_CONFIRM_INVITE_ACTIVITY);
                                            } else {
                                                startActivityForResult(NConfirmInviteActivity.getIntent(getActivity(), recipientUserLoc.getLatitude(),
                                                        recipientUserLoc.getLongitude(), firstDog.getObjectId(), userInfo.getObjectId()), NConfirmInviteActivity.REQ_CODE_CONFIRM_INVITE_ACTIVITY);
                                            }
                                        } else {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                dismissProgressDialog();
                            }
                        } else {
                            dismissProgressDialog();
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Both meet screens refresh the Meet Now button on RESULT_OK by re-querying invites; other
     * results and request codes are only passed on to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1021:
                if (resultCode == Activity.RESULT_OK) {
                    initMeetNowBtn();
                }
                break;
            case NConfirmInviteActivity.REQ_CODE_CONFIRM_INVITE_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    initMeetNowBtn();
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches a route between the two points and walks the decoded polyline points of every step.
     * It sums straight-line distances from each previous point until the total exceeds half of the
     * route's reported distance, then returns that point. Example: for a 10,000 m route the target
     * is 5,000 m; if consecutive points sit at 4,800 m and 5,200 m, the 5,200 m point is returned.
     * If the sum never passes half, the start point is returned. A fetch error yields null
     * together with the exception.
     */
    public void calculateMidpoint(LatLng initPoint, LatLng destPoint, final AsyncCallback<ParseGeoPoint> callback) {
        RouteFetcher routeFetcher = new RouteFetcher(initPoint, destPoint);
        routeFetcher.query(new AsyncCallback<Route>() {
            @Override
            public void onOperationCompleted(Route result, Exception e) {
                Utils.log("MyPackDialogFragment.playinvite routeFetcher result=" + result);
                if (e == null) {
                    double totalDistance = result.getDistanceMeters();
                    double midPointDistance = totalDistance / 2.0;
                    double accumulatedDistance = 0;
                    ArrayList<Route.Step> steps = result.getSteps();
                    LatLng prevPoint = null;
                    // prevPoint is seeded with the first step's start so the first segment is
                    // measured from the route start. With no steps, the loop never runs and the
                    // start point is returned.
                    if (steps.size() > 0) {
                        prevPoint = steps.get(0).getStartLocation();
                    }
                    // walk the route until half of its length is covered
                    for (Route.Step step : steps) {
                        String encodedPoly = step.getPolyline();
                        List<LatLng> points = RouteHelper.decodePoly(encodedPoly);
                        for (LatLng point : points) {
                            double distance = RouteHelper.getDistanceMeters(prevPoint.latitude, prevPoint.longitude, point.latitude, point.longitude);
                            accumulatedDistance += distance;
                            if (accumulatedDistance > midPointDistance) {
                                callback.onOperationCompleted(new ParseGeoPoint(point.latitude, point.longitude), null);
                                return;
                            }
                            // prevPoint advances only after a point fails to cross the midpoint,
                            // so each distance covers exactly one segment.
                            prevPoint = point;
                        }
                    }
                    callback.onOperationCompleted(new ParseGeoPoint(initPoint.latitude, initPoint.longitude), null);
                } else {
                    e.printStackTrace();
                    callback.onOperationCompleted(null, e);
                }
            }
        });
    }

    @OnClick(R.id.report_block_tv)
    public void onReportProblemClicked() {
        // The index of each item is the buttonType received below: 0 opens the report dialog and 1
        // opens the block confirmation.
        final CharSequence[] items = {"Report",
                "Block"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Would you like to report or block this user?");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int buttonType) {
                if (0 == buttonType) {
                    showReportProblemDialog();
                } else if (1 == buttonType) {
                    showBlockConfirmDialog();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Asks for confirmation; only the "Block" button calls blockUser.
     */
    public void showBlockConfirmDialog() {
        AlertDialog.Builder alert2 = new AlertDialog.Builder(getActivity());
        alert2.setTitle("Block this User");
        alert2.setMessage("Do you really want to block this user?");
        alert2.setPositiveButton("Block", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                blockUser();
            }
        });
        alert2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert2.show();
    }

    /**
     * Places an EditText inside a LinearLayout so it can carry margins. The margins use
     * activity_vertical_margin on all sides, and the height is six times that margin; for example,
     * a 16 px margin gives a 96 px tall field. Empty text shows a toast and sends nothing.
     */
    public void showReportProblemDialog() {
        AlertDialog.Builder alert2 = new AlertDialog.Builder(getActivity());
        alert2.setTitle("Report a Problem");

        LinearLayout layout = new LinearLayout(getActivity());
        final EditText inputEt = new EditText(getActivity());
        inputEt.setHint("Please describe your concerns with this user");
        inputEt.setGravity(Gravity.TOP);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int topMargin = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        params.setMargins(topMargin, topMargin, topMargin, topMargin);
        params.height = topMargin * 6;

        layout.addView(inputEt, params);

        alert2.setView(layout);

        alert2.setPositiveButton("Report", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String problem = inputEt.getText().toString();
                if (TextUtils.isEmpty(problem)) {
                    Toast.makeText(getActivity(), "Problem description is empty!", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    reportProblem(problem);
                }
            }
        });
        alert2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert2.show();
    }

    /**
     * Lazily fetches userInfo, then sends the reporter id, the reported user's id and the reason
     * to the "reportUser" cloud function. Success is logged to analytics and a thank-you toast is
     * shown; failure shows a retry toast.
     */
    public void reportProblem(final String problem) {
        if (userInfo == null) {
            ParseQueryExecutor.getExecutor(getActivity()).execute("reportProblem.userInfo", "UserInfo", userObjectId, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        userInfo = object;
                        reportProblem(problem);
                    }
                }
            });
            return;
        }

        showProgressDialog("Sending problem report...");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("senderUserObjectId", user.userInfoObjectId);
        params.put("receiverUserObjectId", userInfo.getObjectId());
        params.put("reason", problem);
        ParseQueryExecutor.getExecutor(getActivity()).execute("reportProblem", "reportUser", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                dismissProgressDialog();
                if (e == null) {
                    MainApplication.sendForAnalysis("UserProblemReport", "Report User", Long.toString(System.currentTimeMillis()));
                    if (reportBlockTv != null) {
                        String message = (e == null) ? "Thank you for report" : "Unable to report problem. Please try again.";
                        Toast.makeText(reportBlockTv.getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    e.printStackTrace();
                    if (reportBlockTv != null) {
                        Toast.makeText(reportBlockTv.getContext(), "Unable to report problem. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Lazily fetches userInfo, then calls the "blockUser" cloud function with both user ids.
     * Success sets the blocked flag, shows a toast and hides the report/block option. Failure
     * clears the flag.
     */
    public void blockUser() {
        if (userInfo == null) {
            ParseQueryExecutor.getExecutor(getActivity()).execute("blockUser.userInfo", "UserInfo", userObjectId, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        userInfo = object;
                        blockUser();
                    }
                }
            });
            return;
        }

        showProgressDialog("Processing block user request...");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("currentUserInfoId", user.userInfoObjectId);
        params.put("blockUserInfoId", userInfo.getObjectId());
        ParseQueryExecutor.getExecutor(getActivity()).execute("blockUser", "blockUser", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                dismissProgressDialog();
                if (e == null) {
                    MainApplication.sendForAnalysis("UserBlocked", "Blocked a User", Long.toString(System.currentTimeMillis()));

                    setUserBlocked(true);
                    if (reportBlockTv != null) {
                        String message = (e == null) ? "User has been blocked" : "Unable to block user. Please try again.";
                        Toast.makeText(reportBlockTv.getContext(), message, Toast.LENGTH_SHORT).show();
                        reportBlockTv.setVisibility(View.INVISIBLE);
                    }
                } else {
                    setUserBlocked(false);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the flag and passes the same value as the reload-on-resume flag of four other list
     * screens. A successful block therefore asks each of them to reload when next resumed, while a
     * failure passes false.
     */
    private void setUserBlocked(boolean blocked) {
        userBlocked = blocked;
        NearByLSFragment.setListReloadRequiredOnResume(userBlocked);
        WagsActivity.setListReloadRequiredOnResume(userBlocked);
        NMyPackActivity.setListReloadRequiredOnResume(userBlocked);
        NPackRequestsActivity.setListReloadRequiredOnResume(userBlocked);
    }

    /**
     * Shows the spinner, then calls the "getUserProfile" cloud function with sender and receiver
     * ids. The reply is a map with keys "wag", "pack_request", "play_invite", "messaging_closed",
     * "user_is_blocked" and "user". Returning early when getActivity is null skips the update once
     * the fragment is detached. On error, handleProgress shows a generic message and finishes the
     * host activity.
     */
    private void getUserProfile(String userInfoObjectId) {
        handleProgress(true, null);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("senderUserObjectId", user.userInfoObjectId);
        params.put("receiverUserObjectId", userInfoObjectId);
        ParseQueryExecutor.getExecutor(getActivity()).execute("getUserProfile", "getUserProfile", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap object, ParseException e) {
                if (getActivity() == null) {
                    return;
                }
                if (e == null) {
                    Object wagObject = object.get("wag");
                    Object packObject = object.get("pack_request");
                    Object playInviteObject = object.get("play_invite");
                    Object messageDisabledObject = object.get("messaging_closed");
                    Object userBlockedObject = object.get("user_is_blocked");
                    // This local shadows the userInfo field; the field is assigned inside
                    // updateUserInfo.
                    ParseObject userInfo = (ParseObject) object.get("user");

                    Utils.log("getUserProfile object=" + object.toString()
                            + "wag=" + wagObject + ", pack_request=" + packObject + ", play_invite=" + playInviteObject
                            + ", messaging_closed=" + messageDisabledObject + ", user_is_blocked=" + userBlockedObject
                            + ", userInfo=" + userInfo
                    );

                    // The three button updates run before updateUserInfo. The content is revealed
                    // only after all of them, so the user never sees the buttons in their default
                    // state.
                    updateWagBtnStatus(wagObject);
                    updatePackBtnStatus(packObject);
                    updateMeetNowBtnStatus(playInviteObject);

                    updateUserInfo(userInfo);

                    handleProgress(false, null);
                } else {
                    e.printStackTrace();
                    handleProgress(false, getString(R.string.Something_went_wrong));
                }
            }
        });
    }

    /**
     * Starts enabled. It is disabled and relabeled only when the returned wag's "from" is the
     * local user; a wag sent by the other user leaves it enabled.
     */
    private void updateWagBtnStatus(Object wagObject) {
        sendWagTv.setEnabled(true);
        if (wagObject != null && wagObject instanceof ParseObject) {
            ParseObject wag = (ParseObject) wagObject;
            if (wag.getParseObject("from") != null && wag.getParseObject("from").getObjectId().equalsIgnoreCase(user.userInfoObjectId)) {
                sendWagTv.setText("Wag Sent");
                sendWagTv.setAlpha(0.5f);
                sendWagTv.setEnabled(false);
            }
        }
    }

    /**
     * Starts enabled, then decides from the pack request. A waiting request gives "Request Sent"
     * when it came from the local user and "Request Received" otherwise. An accepted request gives
     * "In your Pack". Any other status re-enables the button. With no request object, the check
     * falls back to checkIfInMyPack.
     */
    private void updatePackBtnStatus(Object packObject) {
        addToPackTv.setEnabled(true);
        if (packObject != null && packObject instanceof ParseObject) {
            addToPackTv.setEnabled(false);
            ParseObject packRequest = (ParseObject) packObject;
            if ("waiting".equalsIgnoreCase(packRequest.getString("status"))) {
                if (packRequest.getParseObject("from") != null && packRequest.getParseObject("from").getObjectId().equalsIgnoreCase(user.userInfoObjectId)) {
                    addToPackTv.setText("Request Sent");
                    addToPackTv.setAlpha(0.5f);
                } else {
                    addToPackTv.setText("Request Received");
                    addToPackTv.setAlpha(0.5f);
                }
            } else if ("accepted".equalsIgnoreCase(packRequest.getString("status"))) {
                addToPackTv.setText("In your Pack");
                addToPackTv.setAlpha(0.5f);
            } else {
                // Any status other than waiting or accepted re-enables the button, so a new pack
                // request can be sent.
                addToPackTv.setEnabled(true);
            }
        } else {
            checkIfInMyPack();
        }
    }

    /**
     * A waiting, accepted or suggested invite stores its id, so Meet Now opens that invite. Only
     * waiting and accepted invites also relabel the button "View Invitation"; a suggested one
     * keeps the original label.
     */
    private void updateMeetNowBtnStatus(Object playPlayObject) {
        meetNowTv.setEnabled(true);
        if (playPlayObject != null && playPlayObject instanceof ParseObject) {
            ParseObject playInvite = (ParseObject) playPlayObject;
            String status = ParseUtil.optString(playInvite, "status", "");
            if ("waiting".equalsIgnoreCase(status) || "accepted".equalsIgnoreCase(status) || "suggested".equalsIgnoreCase(status)) {
                playInviteObjectId = playInvite.getObjectId();
            }
            if ("waiting".equalsIgnoreCase(status) || "accepted".equalsIgnoreCase(status)) {
                meetNowTv.setText("View Invitation");
            }
        }
    }

    /**
     * The field is assigned first because showImages, setDogInfo and showData all read
     * this.userInfo. Reading "messagingClosed" inside the try means a failure leaves messaging
     * allowed. The wag count hides its label at 0 or below; exactly 1 uses the singular
     * R.string.Wag and any other count the plural, uppercased after the number.
     */
    private void updateUserInfo(final ParseObject userInfo) {
        this.userInfo = userInfo;
        boolean disAllowMsg = false;
        try {
            disAllowMsg = userInfo.getBoolean("messagingClosed");
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        Utils.log("getInBackground disAllowMsg=" + disAllowMsg);
        sendMessageEnabled = !disAllowMsg;
        messageTv.setAlpha(sendMessageEnabled ? 1f : 0.5f);

        String lookingFor = ParseUtil.optString(userInfo, "currentStatus", "");
        statusTv.setText(lookingFor);
        // An empty status hides the badge, while getStatusColor still gives it the blue default
        // color.
        statusTv.setVisibility(TextUtils.isEmpty(lookingFor) ? View.GONE : View.VISIBLE);
        statusTv.setBackgroundColor(getStatusColor(getActivity(), lookingFor));

        int wagCount = ParseUtil.optNumber(userInfo, "wagsReceived", 0);
        wagCountTv.setVisibility(wagCount <= 0 ? View.GONE : View.VISIBLE);
        String wag = getString(wagCount == 1 ? R.string.Wag : R.string.Wags).toUpperCase();
        wagCountTv.setText(wagCount + " " + wag);

        {
            firstDog = (Dog) userInfo.getParseObject("myDog");
        }
        {
            ParseObject sDog = userInfo.getParseObject("secondDog");
            if (sDog != null) {
                secondDog = (Dog) sDog;
            } else {
                // With no second dog, the second thumbnail is hidden and secondDog keeps its
                // previous value, which is null on the first load.
                profilePic2Iv.setVisibility(View.GONE);
            }
        }

        // Image loads start before showData so the shared listener can fill the large image later.
        // The first dog is then selected by default.
        showImages();
        showData(TYPE_DOG_1);
    }

    /**
     * Sets the drawable first and then plays the fade_out animation resource on the same view.
     */
    protected void setImageWithAnim(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        view.startAnimation(anim);
    }
}
