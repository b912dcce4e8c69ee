/*
 * Shows another user's profile with up to two dogs, and lets the viewer send a wag, open a chat,
 * send a pack invite, propose a meet-up, or report or block the user. onCreate reads the profile
 * owner's UserInfo id from the intent and calls getUserProfile, which runs a cloud function. Its
 * result map sets the wag, pack and meet-now buttons and stores userInfo, firstDog and secondDog.
 * updateUserInfo then starts three image loads and shows the first dog. The thumbnails switch the
 * displayed data through showData, which records selectedType; the shared image listener reads
 * selectedType to refresh the large image when a load finishes. Action handlers first check
 * userBlocked, and those that need userInfo or firstDog fetch it and call themselves again.
 */
package com.ralmeria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Holds all profile state in instance fields that asynchronous Parse callbacks write on return, so
 * the handlers read whatever has arrived by the time they run.
 */
public class NProfileActivity extends NBaseNotiActivity {
    /**
     * Identifiers for the three thumbnails; selectedType holds one of them, and showData and the
     * shared image listener branch on it.
     */
    private static final int TYPE_DOG_2 = 2;
    private static final int TYPE_DOG_1 = 1;
    private static final int TYPE_USER = 0;

    @BindView(R.id.title_tv) TextView titleTv;
    @BindView(R.id.report_block_tv) TextView reportBlockTv;

    @BindView(R.id.content_sv) ScrollView contentSv;
    @BindView(R.id.loading_pb) ProgressBar loadingPb;
    
    @BindView(R.id.profile_iv)      ImageView profileIv;
    @BindView(R.id.profile_pic_1_iv) RoundedImageView profilePic1Iv;
    @BindView(R.id.profile_pic_2_iv) RoundedImageView profilePic2Iv;
    @BindView(R.id.profile_pic_3_iv) RoundedImageView profilePic3Iv;
    
    @BindView(R.id.status_tv) TextView statusTv;
    @BindView(R.id.wag_count_tv) TextView wagCountTv;
    @BindView(R.id.name_tv) TextView nameTv;
    @BindView(R.id.breed_tv) TextView breedTv;
    @BindView(R.id.description_tv) TextView descriptionTv;
    
    @BindView(R.id.send_wag_tv) TextView sendWagTv;
    @BindView(R.id.message_tv)  TextView messageTv;
    @BindView(R.id.add_to_pack_tv) TextView addToPackTv;
    @BindView(R.id.meet_now_btn)     Button   meetNowTv;

    /**
     * The viewer's own ids (userInfoObjectId, dog1InfoObjectId, dog1Name), sent as the sender in
     * every cloud call.
     */
    private User user;
    /**
     * The profile owner's UserInfo. updateUserInfo sets it from the getUserProfile result, and it
     * stays null until that call returns.
     */
    private ParseObject userInfo;
    /**
     * Set to false when the owner's messagingClosed flag is true; onMessageClicked then shows an
     * explanation instead of opening the chat.
     */
    private boolean sendMessageEnabled = true;
    private ImageLoader imageLoader;
    /**
     * Id of an existing play invite between the two users, either from the intent or found by
     * updateMeetNowBtnStatus or initMeetNowBtn; when it is non-empty, meet-now opens that invite
     * instead of creating a new one.
     */
    private String playInviteObjectId = null;

    /**
     * DogInfo id that the pack and meet-now handlers fetch when firstDog is still null.
     */
    private String dogObjectId;
    private String userObjectId;
    
    public static final int REQ_CODE_ACCESS_CODE_ACTIVITY = 1019;

    /**
     * Shared by all three thumbnail loads. Each per-image listener first sets its own thumbnail,
     * then calls this listener, so the large image is recopied from the thumbnail of the currently
     * selected type. A load for a different thumbnail just recopies the current selection, which
     * fills the large image if showData ran before its picture arrived.
     */
    private BHImageLoadingListener imageLoadingListener = new BHImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Utils.log("onImageLoad bm=" + loadedImage);
            
            // Show the thumbnail matching the selected type in the large image
            if (profileIv != null) {
                if (TYPE_DOG_1 == selectedType) {
                    profileIv.setImageDrawable(profilePic1Iv.getDrawable());
                } else if (TYPE_DOG_2 == selectedType) {
                    profileIv.setImageDrawable(profilePic2Iv.getDrawable());
                } else {
                    if (selectedType == TYPE_USER) {
                        profileIv.setImageDrawable(profilePic3Iv.getDrawable());
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.n_profile_activity);
        // Binding is scoped to container_ll, so every @BindView and @OnClick id has to be a
        // descendant of that view.
        ButterKnife.bind(this, findViewById(R.id.container_ll));
        
        // 0 means no title was passed, and the layout's own title text is kept (see the titleResId
        // != 0 check below).
        int titleResId = getIntent().getIntExtra("titleResId", 0);
        playInviteObjectId = getIntent().getStringExtra("playInviteObjectId");
        userObjectId = getIntent().getStringExtra("userObjectId");

        Utils.log("NProfileActivity.onCreate titleResId=" + titleResId
                + ", userObjectId=" + userObjectId + ", playInviteObjectId=" + playInviteObjectId);

        // Without a profile id there is nothing to load; returning here skips the view setup and
        // the getUserProfile request.
        if (TextUtils.isEmpty(userObjectId)) {
            Toast.makeText(this, "Invalid user or dog", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        user = new User(this);
        imageLoader = ImageLoader.getInstance();
        
        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaMediumTypeface(reportBlockTv, meetNowTv);
        NFontLoader.setSofiaRegularTypeface(statusTv, wagCountTv, nameTv, breedTv, 
            descriptionTv, sendWagTv, messageTv, addToPackTv);
        
        if (titleResId != 0) {
            titleTv.setText(titleResId);
        }
        
        // The width is only known after the first layout pass, so the resize is posted. Setting
        // the height equal to the width makes the large picture square; at this point in onCreate,
        // getWidth would still return 0.
        profileIv.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = profileIv.getLayoutParams();
                lp.height = profileIv.getWidth();
                profileIv.setLayoutParams(lp);
            }
        }, 10);
        
        // Border width and colour that showData applies to the selected thumbnail; unselected
        // thumbnails get colour 0 with the same width.
        selectionWidth = (int) getResources().getDimension(R.dimen.size_tiny);
        selectionColor = getResources().getColor(R.color.blue_light_bg);
        
        // Asynchronous call; the content stays hidden behind the progress bar until the callback
        // calls handleProgress(false, ...).
        getUserProfile(userObjectId);
    }
    
    @Override
    protected void onDestroy() {
        // Dismisses any dialog left open by a pending wag, pack, meet, report or block request, so
        // it does not outlive the activity window.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Builds the launch intent with only the profile owner's UserInfo id, so the screen keeps the
     * layout's default title.
     */
    public static Intent getIntent(Context context, String userObjectId) {
        Intent i = new Intent(context, NProfileActivity.class);
        i.putExtra("userObjectId", userObjectId);
        return i;
    }
    
    /**
     * Same as the shorter overload, but also passes a string resource to use as the screen title.
     */
    public static Intent getIntent(Context context, int titleResId, String userObjectId) {
        Intent i = new Intent(context, NProfileActivity.class);
        i.putExtra("titleResId", titleResId);
        i.putExtra("userObjectId", userObjectId);
        return i;
    }
    
    @OnClick(R.id.back_iv) public void onBackClicked() {
        finish();
    }
    
    @OnClick(R.id.close_light_iv) public void onCloseClicked() {
        finish();
    }
    
    /**
     * Each thumbnail tap switches the name, description and large image; the third thumbnail shows
     * the owner rather than a dog.
     */
    @OnClick(R.id.profile_pic_1_iv) public void onPic1Clicked() {
        showData(TYPE_DOG_1);
    }
    
    @OnClick(R.id.profile_pic_2_iv) public void onPic2Clicked() {
        showData(TYPE_DOG_2);
    }
    
    @OnClick(R.id.profile_pic_3_iv) public void onPic3Clicked() {
        showData(TYPE_USER);
    }
    
    /**
     * Fallback used when getUserProfile returned no pack request. It queries the viewer's own
     * myPacks relation with owner included, so each pack's owner id can be read without a further
     * fetch. It does nothing when the local UserInfo is null.
     */
    private void checkIfInMyPack() {
        ParseObject userInfo = LocalUser.getInstance().getUserInfo();
        if (userInfo != null) {
            ParseRelation<ParseObject> myPacks = userInfo.getRelation("myPacks");
            ParseQuery query = myPacks.getQuery();
            query.include("owner");

            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e == null) {
                        if (addToPackTv != null) {
                            // Stops at the first pack whose owner id matches the profile owner,
                            // ignoring case, and then dims and disables the button; an empty list
                            // leaves the button enabled.
                            for (ParseObject parseObject : list) {
                                String objectId = parseObject.getParseObject("owner").getObjectId();
                                if (objectId.equalsIgnoreCase(userObjectId)) {
                                    addToPackTv.setText("In your Pack");
                                    addToPackTv.setAlpha(0.5f);
                                    addToPackTv.setEnabled(false);
                                    break;
                                }
                            }
                        }
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void setWagAndStatus() {
        // An empty status hides the label, and its background colour is still set from
        // getStatusColor.
        String status = ParseUtil.optString(userInfo, "currentStatus", "");
        statusTv.setText(status);
        statusTv.setVisibility(TextUtils.isEmpty(status) ? View.GONE: View.VISIBLE);
        statusTv.setBackgroundColor(getStatusColor(this, status));

        // wagsReceived defaults to 0 when absent, and the label is hidden for 0.
        int wagCount = ParseUtil.optNumber(userInfo, "wagsReceived", 0);
        wagCountTv.setVisibility(wagCount > 0 ? View.VISIBLE: View.GONE);
        // Singular form only for exactly one, e.g. 1 gives "1 WAG" and 3 gives "3 WAGS", using the
        // upper-cased strings.
        wagCountTv.setText(wagCount + " " + (wagCount == 1 ? getString(R.string.Wag): getString(R.string.Wags)).toUpperCase());
    }

    /**
     * Matches the status text against three localized status strings, ignoring case; the first
     * match gives 0 blue, 1 yellow or 2 red. Text that matches none, including an empty status,
     * keeps index 0 and gets blue.
     */
    public static int getStatusColor(Activity activity, String status) {
        String[] statusArray = new String[3];
        statusArray[0] = activity.getString(R.string.Out_and_about_lets);
        statusArray[1] = activity.getString(R.string.Looking_to_play_later);
        statusArray[2] = activity.getString(R.string.Resting_unable_to_play);
        
        int statusIdx = 0;
        for (int i = 0; i < 3; i++) {
            if (statusArray[i].equalsIgnoreCase(status)) {
                statusIdx = i;
                break;
            }
        }
        
        int color;
        switch (statusIdx) {
            case 0: color = activity.getResources().getColor(R.color.status_blue); break;
            case 1: color = activity.getResources().getColor(R.color.status_yellow); break;
            case 2: color = activity.getResources().getColor(R.color.status_red); break;
            default:
                color = activity.getResources().getColor(R.color.status_blue);
        }

        return color;
    }

    /**
     * While loading, the content is hidden and the spinner shown; afterwards they swap. A
     * non-empty errorDesc also shows a toast and closes the screen, which is how a failed profile
     * load ends.
     */
    private void handleProgress(boolean isLoading, String errorDesc) {
        if (isLoading) {
            contentSv.setVisibility(View.INVISIBLE);
            loadingPb.setVisibility(View.VISIBLE);
        } else {
            contentSv.setVisibility(View.VISIBLE);
            loadingPb.setVisibility(View.INVISIBLE);
            
            if (!TextUtils.isEmpty(errorDesc)) {
                Toast.makeText(this, errorDesc, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Taken from the owner's myDog and secondDog pointers in updateUserInfo; firstDog is the dog
     * used by the message, pack and meet-now actions.
     */
    private Dog firstDog;
    private Dog secondDog;
    /**
     * Starts up to three independent loads that can finish in any order; a dog or owner without a
     * profileImageFile leaves that thumbnail unchanged.
     */
    private void showImages() {
        if (firstDog != null) {
            ParseFile parseFile = firstDog.getParseFile("profileImageFile");
            if (parseFile != null) {
                imageLoader.loadImage(parseFile.getUrl(), UnivImgCfg.fullImgFadeDIO(),
                        new BHImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                profilePic1Iv.setImageBitmap(bitmap);
                                imageLoadingListener.onLoadingComplete(imageUri, view, bitmap);
                            }
                });
            }
        }

        if (secondDog != null) {
            ParseFile parseFile = secondDog.getParseFile("profileImageFile");
            if (parseFile != null) {
                imageLoader.loadImage(parseFile.getUrl(), UnivImgCfg.fullImgFadeDIO(),
                        new BHImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                profilePic2Iv.setImageBitmap(bitmap);
                                imageLoadingListener.onLoadingComplete(imageUri, view, bitmap);
                            }
                });
            }
        }

        if (userInfo != null) {
            ParseFile parseFile = ParseUtil.optParseFile(userInfo, "profileImageFile");
            if (parseFile != null) {
                imageLoader.loadImage(parseFile.getUrl(), UnivImgCfg.fullImgFadeDIO(),
                        new BHImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                profilePic3Iv.setImageBitmap(bitmap);
                                imageLoadingListener.onLoadingComplete(imageUri, view, bitmap);
                            }
                });
            }
        }
    }
    
    /**
     * Filled from dimension and colour resources in onCreate, before any showData call.
     */
    private int selectionWidth = 0;
    private int selectionColor = 0;
    /**
     * Starts as TYPE_USER, but updateUserInfo immediately switches it to TYPE_DOG_1 through
     * showData.
     */
    private int selectedType = TYPE_USER;
    
    /**
     * Clears the border on all three thumbnails with colour 0, then highlights only the chosen
     * one. The large image copies whatever the thumbnail holds right now, which may be empty if
     * its load has not finished; the shared listener fills it in later.
     */
    private void showData(int type) {
        selectedType = type;

        profilePic1Iv.setSelected(0, selectionWidth);
        profilePic2Iv.setSelected(0, selectionWidth);
        profilePic3Iv.setSelected(0, selectionWidth);
        
        switch (type) {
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
            case TYPE_USER:
                setUserInfo(userInfo);
                setImageWithAnim(profileIv, profilePic3Iv.getDrawable());
                profilePic3Iv.setSelected(selectionColor, selectionWidth);
                break;
        }
    }

    /**
     * Builds a line like "3 | Female | Springfield", with the relationship text on a second line
     * when present. The owner has no breed, so that label is hidden.
     */
    private void setUserInfo(ParseObject userInfo) {
        if (userInfo != null) {
            String gender = userInfo.getBoolean("male") ? "Male": "Female";
            String locStr  = !TextUtils.isEmpty(userInfo.getString("city"))
                    ? (" | " + userInfo.getString("city")): "";
            String desc = userInfo.getString("relationship");

            Date dob = userInfo.getDate("birthdate");
            // "0" is shown when no birthdate is stored.
            String age = "0";
            if (dob != null) {
                // Whole years are counted; under one year gives "<1".
                int diff = Utils.yearsSince(dob);
                age = (diff == 0) ? "<1": Integer.toString(diff);
            }

            // The relationship text is added only when it is non-null, not blank, and not the
            // literal word "null".
            descriptionTv.setText(age + " | " + gender + locStr
                    + ((desc != null && !"null".equalsIgnoreCase(desc.trim()) && desc.trim().length() > 0)
                            ? ("\n" + desc): ""));
            nameTv.setText(userInfo.getString("firstname"));
            // Hidden for the owner; setDogInfo makes it visible again when a dog is selected.
            breedTv.setVisibility(View.GONE);
        }
    }

    /**
     * The zipcode on the last line comes from the owner's userInfo, not from the dog, so both dogs
     * show the same one.
     */
    private void setDogInfo(Dog dog) {
        if (dog != null) {
            nameTv.setText(dog.getName());
            breedTv.setText(dog.getBreed());
            breedTv.setVisibility(View.VISIBLE);
            // Empty when the dog has no along value, which leaves a line holding only a space.
            String along = getAlongWith(dog);
            descriptionTv.setText(dog.getSize() + " | " + dog.getAgeWithYears(dog.getAge())
                    + " | " + (dog.isMale() ? "Male": "Female") + "\n "
                    + along
                    + ((userInfo != null && userInfo.has("zipcode")
                            && !TextUtils.isEmpty(userInfo.getString("zipcode")))
                                ? ("\n " + userInfo.getString("zipcode")): ""));
        }
    }

    /**
     * Lower-cases the stored value after a fixed prefix, e.g. "Cats" gives "Gets along with cats".
     */
    private String getAlongWith(Dog dog) {
        String result = "";
        if (dog.getAlong() != null) {
            result = "Gets along with " + dog.getAlong().toLowerCase();
        }
        return result;
    }

    /**
     * Refreshes the meet-now button after an invite screen returns OK. It queries play invites
     * sent from or to the viewer (not the owner), newest first, with both dogs included. The first
     * invite involving firstDog on either side whose status is accepted, waiting or suggested
     * supplies playInviteObjectId and relabels the button.
     */
    private void initMeetNowBtn() {
        ParseQuery<ParseObject> query1 = new ParseQuery<ParseObject>("PlayInvite");
        query1.whereEqualTo("to", LocalUser.getInstance().getUserInfo());

        ParseQuery<ParseObject> query2 = new ParseQuery<ParseObject>("PlayInvite");
        query2.whereEqualTo("from", LocalUser.getInstance().getUserInfo());

        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
        queries.addAll(Arrays.asList(query1, query2));

        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);
        mainQuery.addDescendingOrder("updatedAt");
        mainQuery.include("fromDog");
        mainQuery.include("toDog");

        mainQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null) {
                    for (ParseObject parseObject : list) {
                        ParseObject fromDog = parseObject.getParseObject("fromDog");
                        ParseObject toDog   = parseObject.getParseObject("toDog");
                        if (fromDog == null || toDog == null || firstDog == null) {
                            continue;
                        }

                        Utils.log("initMeetNowBtn fromDog=" + ((Dog) fromDog).getName() + ", toDog=" + ((Dog) toDog).getName());

                        // The profile dog may be on either side, depending on who sent the invite.
                        if (firstDog.getObjectId().equalsIgnoreCase(fromDog.getObjectId())
                                || firstDog.getObjectId().equalsIgnoreCase(toDog.getObjectId())) {
                            String status = parseObject.getString("status");
                            if ("accepted".equalsIgnoreCase(status) || "waiting".equalsIgnoreCase(status) || "suggested".equalsIgnoreCase(status)) {
                                if (meetNowTv != null) {
                                    // Because the list is sorted newest first, the break keeps the
                                    // most recently updated matching invite.
                                    playInviteObjectId = parseObject.getObjectId();
                                    meetNowTv.setText("View Invitation");
                                }
                                break;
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
     * A single field; each showProgressDialog replaces the reference, so dismissProgressDialog
     * only closes the most recent dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Not cancelable, so the user cannot interact with the screen until the request callback
     * dismisses it.
     */
    private void showProgressDialog(String msg) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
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
     * Dims a view to half opacity and disables it, or restores it; a null view is ignored.
     */
    private void setStatus(View button, boolean isActive) {
        if (button == null) {
            return;
        }
        
        if (isActive) {
            button.setAlpha(1.0f);
            button.setEnabled(true);
        } else {
            button.setAlpha(0.5f);
            button.setEnabled(false);
        }
    }

    @OnClick(R.id.send_wag_tv) public void onSendWagClicked() {
        if (userBlocked) {
            Toast.makeText(this, R.string.You_have_blocked, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Disabled at once so repeated taps cannot send several wags while the request is pending.
        sendWagTv.setEnabled(false);

        // When userInfo is missing, fetches the UserInfo for userObjectId and calls this
        // method again; the second pass goes on because userInfo is now set. A failed fetch ends
        // the attempt silently.
        if (userInfo == null) {
            ParseQueryExecutor.getExecutor(this).execute("onSendWagClicked.userInfo", "UserInfo",
                userObjectId, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    if (e == null) {
                        userInfo = parseObject;
                        onSendWagClicked();
                    }
                }
            });
            return;
        }

        showProgressDialog("Sending wag...");
        // The wag goes from the viewer and their first dog to the profile owner's UserInfo id.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("senderUserObjectId", user.userInfoObjectId);
        params.put("senderDogObjectId", user.dog1InfoObjectId);
        params.put("senderDogName", user.dog1Name);
        params.put("receiverUserObjectId", userInfo.getObjectId());

        ParseQueryExecutor.getExecutor(this).execute("onSendWagClicked",
            "sendWag", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, ParseException e) {
                    dismissProgressDialog();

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
    
    @OnClick(R.id.message_tv) public void onMessageClicked() {
        if (userBlocked) {
            Toast.makeText(this, R.string.You_have_blocked, Toast.LENGTH_SHORT).show();
            return;
        }

        // The chat is keyed by the profile owner's UserInfo id. The tap is also reported for
        // analytics with the current time in milliseconds.
        if (sendMessageEnabled) {
            // start chat activity
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("user_info_key", userObjectId);
            startActivity(intent);

            MainApplication.sendForAnalysis("MessageTapped",
                "Message Button Tapped",
                Long.toString(System.currentTimeMillis()));
        } else {
            OkAlertDialog.show(this, 0, R.string.This_user_only_accepts, null);
        }
    }
    
    @OnClick(R.id.add_to_pack_tv) public void onAddToPackClickedCloud() {
        if (userBlocked) {
            Toast.makeText(this, R.string.You_have_blocked, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Loads the DogInfo for dogObjectId and calls this handler again once it arrives; a failed
        // fetch stops here without feedback.
        if (firstDog == null) {
            ParseQueryExecutor.getExecutor(this).execute("onAddToPackClickedCloud.firstDog",
                "DogInfo", dogObjectId, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    if (e == null) {
                        firstDog = (Dog) parseObject;
                        onAddToPackClickedCloud();
                    }
                }
            });
            return;
        }
        
        showProgressDialog("Processing add to pack request...");
        Map<String,Object> params = new HashMap<String, Object>();
        // The pack invite links the viewer's first dog to the profile's first dog, with the action
        // invite_for_pack.
        params.put("senderDogObjectId", user.dog1InfoObjectId);
        params.put("receiverDogObjectId", firstDog.getObjectId());
        params.put("action", "invite_for_pack");
        ParseCloud.callFunctionInBackground("packAction", params, new FunctionCallback<Object>() {

            @Override
            public void done(Object result, ParseException e) {
                dismissProgressDialog();
                if (e == null) {
                    MainApplication.sendForAnalysis("PackInviteSent",
                        "Pack Invite Sent", Long.toString(System.currentTimeMillis()));
                    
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
    
    @OnClick(R.id.meet_now_btn) public void onMeetNowClicked() {
        if (userBlocked) {
            Toast.makeText(this, R.string.You_have_blocked, Toast.LENGTH_SHORT).show();
            return;
        }

        // An existing invite is opened under request code 1021; on RESULT_OK, onActivityResult
        // refreshes the button.
        if (!TextUtils.isEmpty(playInviteObjectId)) {
            startActivityForResult(NMeetRequestActivity.getIntent(this, playInviteObjectId), 1021);
        } else {
            if (firstDog == null) {
                ParseQueryExecutor.getExecutor(this).execute("onMeetNowClicked.firstDog",
                    "DogInfo", dogObjectId, new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject parseObject, ParseException e) {
                        if (e == null) {
                            firstDog = (Dog) parseObject;
                            onMeetNowClicked();
                        }
                    }
                });
                return;
            }

            // Every branch below dismisses this dialog: no location, owner fetch failure, owner
            // without geoLocation, or the midpoint callback.
            showProgressDialog("Finding meet up location...");
            
            // Without a known location for the viewer, the dialog is dismissed and nothing else
            // happens.
            final Location currentUserLoc = LocalUser.getInstance().getCurrentLocation();
            if (currentUserLoc != null) {
                final ParseObject recipientDogOwner = firstDog.getParseObject("owner");
                // The owner pointer on the dog may not have its fields loaded yet; fetchIfNeeded
                // makes geoLocation available before it is read.
                recipientDogOwner.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject parseObject, ParseException e) {
                        Utils.log("MyPackDialogFragment.playinvite recipientDogOwner parseObject=" + parseObject);
                        if (e == null) {
                            ParseGeoPoint recipientDogOwnerLoc = recipientDogOwner.getParseGeoPoint("geoLocation");
                            if (recipientDogOwnerLoc != null) {
                                // Both users' positions go to calculateMidpoint, which walks the
                                // route between them to find the halfway point proposed as the
                                // meeting place.
                                calculateMidpoint(new LatLng(currentUserLoc.getLatitude(), currentUserLoc.getLongitude()),
                                        new LatLng(recipientDogOwnerLoc.getLatitude(), recipientDogOwnerLoc.getLongitude()),
                                            new AsyncCallback<ParseGeoPoint>() {
                                    @Override
                                    public void onOperationCompleted(ParseGeoPoint result, Exception ex) {
                                        Utils.log("MyPackDialogFragment.playinvite onOperationCompleted result=" + result);
                                        dismissProgressDialog();
                                        if (ex == null) {
                                            // When no point is returned, the viewer's own location
                                            // is used as the meeting place.
                                            if (result == null) {
                                                // Request code 1027; a RESULT_OK return triggers
                                                // initMeetNowBtn so the button picks up the newly
                                                // created invite.
                                                startActivityForResult(NConfirmInviteActivity.getIntent(NProfileActivity.this,
                                                    currentUserLoc.getLatitude(), currentUserLoc.getLongitude(),
                                                        firstDog.getObjectId(), userInfo.getObjectId()),
                                                            NConfirmInviteActivity.REQ_CODE_CONFIRM_INVITE_ACTIVITY);
                                            } else {
                                                startActivityForResult(NConfirmInviteActivity.getIntent(NProfileActivity.this,
                                                    result.getLatitude(), result.getLongitude(),
                                                        firstDog.getObjectId(), userInfo.getObjectId()),
                                                            NConfirmInviteActivity.REQ_CODE_CONFIRM_INVITE_ACTIVITY);
                                            }
                                        } else {
                                            ex.printStackTrace();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both invite screens lead to the same refresh, because either one can create or change a
        // play invite.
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
     * Reports the first decoded route point at which the distance walked from the start exceeds
     * half the route's total distance. If no point passes halfway, it reports the start
     * coordinates. A route error reports null together with the exception. The callback is called
     * exactly once per route result.
     */
    public void calculateMidpoint(final LatLng start, final LatLng end,
                                  final AsyncCallback<ParseGeoPoint> midpointCallback) {
        RouteFetcher routeFetcher = new RouteFetcher(start, end);
        routeFetcher.query(new AsyncCallback<Route>() {
            @Override
            public void onOperationCompleted(Route result, Exception ex) {
                Utils.log("MyPackDialogFragment.playinvite routeFetcher result=" + result);
                if (ex == null) {
                    // For example, a route of 1200 m gives 600 m.
                    double halfWayDistance = result.getDistanceMeters() / 2.0;
                    double totalMeasuredLength = 0.0;
                    LatLng previousLL = null;
                    boolean reachedCenter = false;

                    ArrayList<Route.Step> steps = result.getSteps();
                    // Seeding with the first step's start makes the first segment run from the
                    // route start; with no steps the loop is skipped and the start is returned.
                    if (steps.size() > 0) {
                        previousLL = steps.get(0).getStartLocation();
                    }

                    for (Route.Step step : steps) {
                        // Points are decoded step by step, but the running length carries across
                        // steps, so the halfway check spans the whole route.
                        ArrayList<LatLng> points = RouteHelper.decodePoly(step.getPolyline());
                        for (LatLng point : points) {
                            totalMeasuredLength += RouteHelper.getDistanceMeters(previousLL.latitude,
                                    previousLL.longitude, point.latitude, point.longitude);
                            previousLL = point;
                            // Strictly greater, so the reported point is the first one past
                            // halfway. With a 600 m target and running totals of 580 m then 640 m,
                            // the 640 m point is returned.
                            if (totalMeasuredLength > halfWayDistance) {
                                reachedCenter = true;
                                midpointCallback.onOperationCompleted(new ParseGeoPoint(point.latitude,
                                        point.longitude), null);
                                // Leaves the inner loop; reachedCenter then breaks the outer loop
                                // and also stops the start-location fallback below.
                                break;
                            }
                        }
                        if (reachedCenter) {
                            break;
                        }
                    }

                    // return the start location if midpoint is not found
                    if (!reachedCenter) {
                        midpointCallback.onOperationCompleted(new ParseGeoPoint(start.latitude,
                                start.longitude), null);
                    }
                } else {
                    ex.printStackTrace();
                    // Null is passed together with the exception, and onMeetNowClicked's callback
                    // only logs it.
                    midpointCallback.onOperationCompleted(null, ex);
                }
            }
        });
    }

    /**
     * Offers Report at index 0 and Block at index 1; each choice opens its own dialog before any
     * request is sent.
     */
    @OnClick(R.id.report_block_tv) public void onReportProblemClicked() {
        String[] optList = new String[2];
        optList[0] = "Report";
        optList[1] = "Block";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Would you like to report or block this user?");
        builder.setItems(optList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (0 == which) {
                    showReportProblemDialog();
                } else {
                    if (1 == which) {
                        showBlockConfirmDialog();
                    }
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Blocking is sent only after this explicit confirmation.
     */
    public void showBlockConfirmDialog() {
        AlertDialog.Builder blockUserAlertDialog = new AlertDialog.Builder(this);
        blockUserAlertDialog.setTitle("Block this User");

        blockUserAlertDialog.setMessage("Do you really want to block this user?");

        blockUserAlertDialog.setPositiveButton("Block", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                blockUser();
            }
        });

        blockUserAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        blockUserAlertDialog.show();
    }

    /**
     * The input area's height is set to six times the activity's vertical margin, with that margin
     * on every side.
     */
    public void showReportProblemDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Report a Problem");

        LinearLayout linearLayout = new LinearLayout(this);
        final EditText inputEt = new EditText(this);
        inputEt.setHint("Please describe your concerns with this user");
        inputEt.setGravity(Gravity.TOP);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        layoutParams.setMargins(margin, margin, margin, margin);
        layoutParams.height = margin * 6;
        linearLayout.addView(inputEt, layoutParams);
        alertDialog.setView(linearLayout);

        alertDialog.setPositiveButton("Report", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String problem = inputEt.getText().toString();
                // A blank description is not sent; only a non-empty one closes the dialog and goes
                // to reportProblem.
                if (TextUtils.isEmpty(problem)) {
                    Toast.makeText(NProfileActivity.this, "Problem description is empty!", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    reportProblem(problem);
                }
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    public void reportProblem(final String problem) {
        // Same fetch-then-retry pattern as the wag handler; the captured problem text is passed
        // again on the retry.
        if (userInfo == null) {
            ParseQueryExecutor.getExecutor(this).execute("reportProblem.userInfo", "UserInfo",
                userObjectId, new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject parseObject, ParseException e) {
                        if (e == null) {
                            userInfo = parseObject;
                            reportProblem(problem);
                        }
                    }
                });
            return;
        }

        showProgressDialog("Sending problem report...");
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("senderUserObjectId", user.userInfoObjectId);
        // The report names the viewer as sender and the profile owner as the reported user, with
        // the typed text as the reason.
        params.put("receiverUserObjectId", userInfo.getObjectId());
        params.put("reason", problem);
        ParseQueryExecutor.getExecutor(this).execute("reportProblem",
            "reportUser", params, new FunctionCallback<Object>() {

                @Override
                public void done(Object result, ParseException e) {
                    dismissProgressDialog();
                    if (e == null) {
                        MainApplication.sendForAnalysis("UserProblemReport",
                            "Report User", Long.toString(System.currentTimeMillis()));
                        
                        if (reportBlockTv != null) {
                            String message = (e == null ? "Thank you for report": "Unable to report problem. Please try again.");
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

    public void blockUser() {
        // Same fetch-then-retry pattern as the wag handler before the block request is built.
        if (userInfo == null) {
            ParseQueryExecutor.getExecutor(this).execute("blockUser.userInfo", "UserInfo",
                userObjectId, new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject parseObject, ParseException e) {
                        if (e == null) {
                            userInfo = parseObject;
                            blockUser();
                        }
                    }
                });
            return;
        }

        showProgressDialog("Processing block user request...");
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("currentUserInfoId", user.userInfoObjectId);
        params.put("blockUserInfoId", userInfo.getObjectId());
        ParseQueryExecutor.getExecutor(this).execute("blockUser",
            "blockUser", params, new FunctionCallback<Object>() {

                @Override
                public void done(Object result, ParseException e) {
                    dismissProgressDialog();
                    
                    if (e == null) {
                        MainApplication.sendForAnalysis("UserBlocked", "Blocked a User",
                            Long.toString(System.currentTimeMillis()));
                        // Marks other list screens for reload, then closes this profile once the
                        // toast is shown.
                        setUserBlocked(true);

                        if (reportBlockTv != null) {
                            String message = (e == null ? "User has been blocked": "Unable to block user. Please try again.");
                            Toast.makeText(reportBlockTv.getContext(), message, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        // A failed block request clears the flag and passes false to the same list
                        // screens.
                        setUserBlocked(false);
                        e.printStackTrace();
                        if (reportBlockTv != null) {
                            Toast.makeText(reportBlockTv.getContext(), "Unable to block user. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
    }

    /**
     * Set only by setUserBlocked; while it is true, the wag, message, pack and meet-now handlers
     * show a toast and stop.
     */
    private boolean userBlocked = false;

    /**
     * Forwards the same flag to four list screens, so that after a block they reload on resume and
     * can drop the blocked user.
     */
    private void setUserBlocked(boolean blocked) {
        userBlocked = blocked;
        NearByLSFragment.setListReloadRequiredOnResume(userBlocked);
        WagsActivity.setListReloadRequiredOnResume(userBlocked);
        NMyPackActivity.setListReloadRequiredOnResume(userBlocked);
        NPackRequestsActivity.setListReloadRequiredOnResume(userBlocked);
    }
    
    /**
     * The cloud function receives both the viewer's and the owner's UserInfo ids and returns a map
     * with the owner's UserInfo and any wag, pack request or play invite between them, plus their
     * messaging and block flags.
     */
    private void getUserProfile(String receiverUserInfoId) {
        handleProgress(true, null);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("senderUserObjectId", user.userInfoObjectId);
        params.put("receiverUserObjectId", receiverUserInfoId);

        ParseQueryExecutor.getExecutor(this).execute("getUserProfile", "getUserProfile",
            params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap object, ParseException e) {
                if (e == null) {
                    // Any entry may be missing; the update methods treat anything that is not a
                    // ParseObject as absent.
                    Object wag = object.get("wag");
                    Object pack = object.get("pack_request");
                    Object playInvite = object.get("play_invite");
                    Object messaging_closed = object.get("messaging_closed");
                    Object user_is_blocked = object.get("user_is_blocked");
                    Object userinfo = object.get("user");

                    Utils.log("getUserProfile object=" + object.toString() + "wag=" + wag
                            + ", pack_request=" + pack + ", play_invite=" + playInvite
                            + ", messaging_closed=" + messaging_closed
                            + ", user_is_blocked=" + user_is_blocked
                            + ", userInfo=" + userinfo);

                    // Button states are set before updateUserInfo, which needs the user entry to
                    // be a ParseObject holding a myDog pointer.
                    updateWagBtnStatus(wag);
                    updatePackBtnStatus(pack);
                    updateMeetNowBtnStatus(playInvite);
                    updateUserInfo((ParseObject)userinfo);
                    
                    // The content is revealed only after all fields and views are filled, so no
                    // half-built profile is shown.
                    handleProgress(false, null);
                } else {
                    e.printStackTrace();
                    // Any failure closes the screen with a "profile not available" toast.
                    handleProgress(false, getString(R.string.Profile_not_available));
                }
            }
        });
    }

    /**
     * Re-enables the button first, because the wag handler disables it while a request runs. Only
     * a wag sent by the viewer dims it; a wag the owner sent to the viewer leaves it usable.
     */
    private void updateWagBtnStatus(Object object) {
        sendWagTv.setEnabled(true);

        if (object != null && object instanceof ParseObject) {
            ParseObject wag = (ParseObject) object;
            ParseObject from = wag.getParseObject("from");
            if (from != null && from.getObjectId().equalsIgnoreCase(user.userInfoObjectId)) {
                sendWagTv.setText("Wag Sent");
                sendWagTv.setAlpha(0.5f);
                sendWagTv.setEnabled(false);
            }
        }
    }

    /**
     * Any pack request disables the button. Waiting shows "Request Sent" or "Request Received"
     * depending on who sent it, accepted shows "In your Pack", and any other status re-enables it.
     * With no request at all, the viewer's own pack list is checked instead.
     */
    private void updatePackBtnStatus(Object object) {
        addToPackTv.setEnabled(true);
        if (object != null && object instanceof ParseObject) {
            addToPackTv.setEnabled(false);
            ParseObject pack = (ParseObject) object;
            if ("waiting".equalsIgnoreCase(pack.getString("status"))) {
                ParseObject from = pack.getParseObject("from");
                if (from != null && from.getObjectId().equalsIgnoreCase(user.userInfoObjectId)) {
                    addToPackTv.setText("Request Sent");
                    addToPackTv.setAlpha(0.5f);
                } else {
                    addToPackTv.setText("Request Received");
                    addToPackTv.setAlpha(0.5f);
                }
            } else if ("accepted".equalsIgnoreCase(pack.getString("status"))) {
                addToPackTv.setText("In your Pack");
                addToPackTv.setAlpha(0.5f);
            } else {
                addToPackTv.setEnabled(true);
            }
        } else {
            checkIfInMyPack();
        }
    }

    /**
     * playInviteObjectId is stored only for an open invite (waiting, accepted or suggested), so
     * meet-now opens that invite; only waiting or accepted relabel the button.
     */
    private void updateMeetNowBtnStatus(Object object) {
        meetNowTv.setEnabled(true);
        if (object != null && object instanceof ParseObject) {
            ParseObject playInvite = (ParseObject) object;
            String status = ParseUtil.optString(playInvite, "status", "");
            if ("waiting".equalsIgnoreCase(status) || "accepted".equalsIgnoreCase(status) || "suggested".equalsIgnoreCase(status)) {
                playInviteObjectId = playInvite.getObjectId();
            }
            if ("waiting".equalsIgnoreCase(status) || "accepted".equalsIgnoreCase(status)) {
                meetNowTv.setText("View Invitation");
            }
        }
    }

    private void updateUserInfo(ParseObject userInfo) {
        this.userInfo = userInfo;

        boolean disAllowMsg = false;
        // Any exception while reading the flag leaves messaging allowed.
        try {
            disAllowMsg = userInfo.getBoolean("messagingClosed");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Utils.log("getInBackground disAllowMsg=" + disAllowMsg);

        sendMessageEnabled = !disAllowMsg;
        // The message button is only dimmed, not disabled, so a tap can still show the "only
        // accepts" dialog.
        messageTv.setAlpha(sendMessageEnabled ? 1.0f: 0.5f);

        setWagAndStatus();

        // Cast to Dog; the dog-based actions and the initial display depend on this pointer being
        // set.
        firstDog = (Dog) userInfo.getParseObject("myDog");

        ParseObject secondObject = userInfo.getParseObject("secondDog");
        if (secondObject != null) {
            secondDog = (Dog) secondObject;
        } else {
            // Without a second dog its thumbnail is hidden, so TYPE_DOG_2 cannot be chosen.
            profilePic2Iv.setVisibility(View.GONE);
        }

        showImages();
        // The first dog is shown by default, which replaces the initial TYPE_USER selection.
        showData(TYPE_DOG_1);
    }
}
