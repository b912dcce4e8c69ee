/*
 * Shows one pack request from Parse and lets the user accept or decline it through a Cloud
 * function. loadPackRequest fetches the request together with the sender and up to three of the
 * sender's dogs. showPackRequest fills the dogs array, which the picture taps read through
 * showDog. answer() sends the chosen action with the request and dog ids. On success it marks the
 * pack list for reload and closes the screen; on failure it re-enables the buttons for another
 * try.
 */
package com.ralmeria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.RoundedImageView;
import com.ralmeria.utils.UnivImgCfg;

import java.util.HashMap;
import java.util.Map;

/**
 * One pack request addressed to the user: the requesting owner's dogs (up to three pictures; a tap shows
 * that dog's name, breed and description), a shortcut to message the owner, and Accept / Decline, answered
 * through the Cloud function packAction. Finishes with RESULT_OK once answered (NPackRequestsActivity, 1019).
 */
public class NPackRequestActionActivity extends NBaseNotiActivity {

    /**
     * Intent key for the PackRequest objectId. A missing or empty value closes the screen in
     * onCreate.
     */
    public static final String EXTRA_PACK_REQUEST_ID = "packRequestObjectId";

    TextView titleTv;
    ImageView profileIv;
    TextView nameTv;
    TextView breedTv;
    TextView descriptionTv;
    TextView messageTv;
    RoundedImageView profilePic1Iv;
    RoundedImageView profilePic2Iv;
    RoundedImageView profilePic3Iv;
    Button acceptBtn;
    Button declineBtn;
    ScrollView contentSv;
    ProgressBar loadingPb;

    private User user;
    private ParseObject packRequest;
    /**
     * One slot per profile picture, in picture order. A slot stays null when the sender has no dog
     * for it, which hides that picture and makes its tap do nothing.
     */
    private ParseObject[] dogs = new ParseObject[3];

    public static Intent getIntent(Context context, String packRequestObjectId) {
        Intent intent = new Intent(context, NPackRequestActionActivity.class);
        intent.putExtra(EXTRA_PACK_REQUEST_ID, packRequestObjectId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_pack_request_action_activity);
        ButterKnife.bind(this);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaMediumTypeface(nameTv);
        NFontLoader.setSofiaRegularTypeface(breedTv, descriptionTv, messageTv, acceptBtn, declineBtn);

        String packRequestObjectId = getIntent().getStringExtra(EXTRA_PACK_REQUEST_ID);
        if (TextUtils.isEmpty(packRequestObjectId)) {
            Toast.makeText(this, "Invalid pack request", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        user = new User(this);
        loadPackRequest(packRequestObjectId);
    }

    private void loadPackRequest(String packRequestObjectId) {
        // INVISIBLE hides the content while keeping its layout space during the load.
        contentSv.setVisibility(View.INVISIBLE);
        loadingPb.setVisibility(View.VISIBLE);

        ParseQuery<ParseObject> query = ParseQuery.getQuery("PackRequest");
        query.include("from");
        // Dotted includes fetch the sender's dogs in the same query, so showPackRequest needs no
        // further requests.
        query.include("from.myDog");
        query.include("from.secondDog");
        query.include("from.thirdDog");
        query.include("fromDog");
        ParseQueryExecutor.getExecutor(this).execute("loadPackRequest", query, packRequestObjectId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject result, ParseException e) {
                // Results that arrive after the activity has ended are ignored.
                if (loadingPb == null || isActivityFinished()) {
                    return;
                }
                loadingPb.setVisibility(View.GONE);
                if (e != null || result == null) {
                    Toast.makeText(NPackRequestActionActivity.this, "Unable to load data. Please try again.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                packRequest = result;
                showPackRequest();
            }
        });
    }

    private void showPackRequest() {
        ParseObject from = packRequest.getParseObject("from");
        dogs[0] = ParseUtil.optParseObject(from, "myDog");
        dogs[1] = ParseUtil.optParseObject(from, "secondDog");
        dogs[2] = ParseUtil.optParseObject(from, "thirdDog");
        // If the sender has no myDog, the request's own fromDog fills the first slot so a first
        // dog can still be shown.
        if (dogs[0] == null) {
            dogs[0] = packRequest.getParseObject("fromDog");
        }

        // The title is the sender's first name, or the Pack_Request string when that field is
        // missing.
        titleTv.setText(ParseUtil.optString(from, "firstname", getString(R.string.Pack_Request)));
        RoundedImageView[] pics = {profilePic1Iv, profilePic2Iv, profilePic3Iv};
        for (int i = 0; i < pics.length; i++) {
            // Pictures follow the slots. For example, a sender with only myDog and thirdDog shows
            // pictures one and three, and picture two is gone.
            pics[i].setVisibility(dogs[i] != null ? View.VISIBLE : View.GONE);
            if (dogs[i] != null) {
                displayImage(dogs[i].getParseFile("profileThumbnailFile"), pics[i]);
            }
        }
        showDog(0);

        // Accept and Decline show only for a waiting request. Any other status leaves the screen
        // read-only.
        boolean waiting = "waiting".equalsIgnoreCase(packRequest.getString("status"));
        acceptBtn.setVisibility(waiting ? View.VISIBLE : View.GONE);
        declineBtn.setVisibility(waiting ? View.VISIBLE : View.GONE);
        contentSv.setVisibility(View.VISIBLE);
    }

    private void showDog(int index) {
        ParseObject dog = dogs[index];
        // A tap on an empty slot leaves the dog details already shown.
        if (dog == null) {
            return;
        }
        nameTv.setText(dog.getString("name"));
        breedTv.setText(ParseUtil.optString(dog, "breed", ""));
        descriptionTv.setText(ParseUtil.optString(dog, "aboutMe", ""));
        // The large picture uses the full profile image, while the small pictures use thumbnails.
        displayImage(dog.getParseFile("profileImageFile"), profileIv);
    }

    private void displayImage(ParseFile parseFile, final ImageView imageView) {
        // Without a file or URL the view keeps whatever it showed before.
        if (parseFile != null && parseFile.getUrl() != null) {
            ImageLoader.getInstance().displayImage(parseFile.getUrl(), imageView, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                @Override
                public ImageView getImageView() {
                    return imageView;
                }
            });
        }
    }

    public void onMessageClicked() {
        if (packRequest == null) {
            return;
        }
        ParseObject from = packRequest.getParseObject("from");
        // When the sender has closed messaging, an alert replaces the chat.
        if (ParseUtil.optBoolean(from, "messagingClosed", false)) {
            OkAlertDialog.show(this, 0, R.string.This_user_only_accepts, null);
            return;
        }
        startActivity(ChatActivity.getIntent(this, from.getObjectId()));
    }

    public void onPic1Clicked() {
        showDog(0);
    }

    public void onPic2Clicked() {
        showDog(1);
    }

    public void onPic3Clicked() {
        showDog(2);
    }

    public void onAcceptClickedCloud() {
        answer("accept_pack", "Added to your pack.");
        // This analytics event is sent on the tap itself, before and regardless of the Cloud
        // call's outcome; the decline handler does the same.
        MainApplication.sendForAnalysis("PackRequestAccepted", "Pack Request Accepted", Long.toString(System.currentTimeMillis()));
    }

    public void onDeclineClickedCloud() {
        answer("reject_pack", "Pack request declined.");
        MainApplication.sendForAnalysis("PackRequestDeclined", "Pack Request Declined", Long.toString(System.currentTimeMillis()));
    }

    private void answer(String action, final String doneMessage) {
        if (packRequest == null) {
            return;
        }
        // The buttons stay disabled while the call runs so only one answer is sent. They are
        // re-enabled only on failure.
        acceptBtn.setEnabled(false);
        declineBtn.setEnabled(false);
        loadingPb.setVisibility(View.VISIBLE);

        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("packRequestId", packRequest.getObjectId());
        params.put("senderDogObjectId", user.dog1InfoObjectId);
        ParseObject fromDog = packRequest.getParseObject("fromDog");
        // An empty string stands in when the request has no fromDog, so the parameter is always
        // present.
        params.put("receiverDogObjectId", fromDog != null ? fromDog.getObjectId() : "");

        // Runs the Cloud function packAction with the action and ids above, under the executor key
        // "packRequestAnswer".
        ParseQueryExecutor.getExecutor(this).execute("packRequestAnswer", "packAction", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                if (loadingPb == null || isActivityFinished()) {
                    return;
                }
                loadingPb.setVisibility(View.GONE);
                if (e == null) {
                    Toast.makeText(NPackRequestActionActivity.this, doneMessage, Toast.LENGTH_SHORT).show();
                    // Flags the pack list so it reloads the next time NMyPackActivity resumes,
                    // since accepting can change the pack.
                    NMyPackActivity.setListReloadRequiredOnResume(true);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    e.printStackTrace();
                    // Re-enabling both buttons lets the user retry after an error.
                    acceptBtn.setEnabled(true);
                    declineBtn.setEnabled(true);
                    Toast.makeText(NPackRequestActionActivity.this, "Unable to answer the request. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void onBackClicked() {
        finish();
    }
}
