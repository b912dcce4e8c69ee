/*
 * Lists the user's Facebook taggable friends and posts an invite message to the feed of each
 * friend the user selects. onCreate attaches the adapter and starts an asynchronous Graph request
 * whose response fills it; an empty result closes the screen at once. The invite button copies the
 * adapter's selection into selections and starts postToWall(int). That method sends one post per
 * friend through postToWall(FbFriend, PostListener) and moves to the next friend only from the
 * previous post's callback, so posts go out strictly one after another. A single progress dialog
 * spans the whole chain and is dismissed when it completes or at the first error.
 */
package com.ralmeria;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.adapter.FBFriendAdapter;
import com.ralmeria.model.FbFriend;
import com.ralmeria.model.User;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbPostInviteActivity extends NBaseActivity {

    /**
     * Request code a caller can use to start this screen for a result; each path that finishes the
     * screen sets RESULT_OK: declining, an empty friend list, or confirming the success alert.
     */
    public static final int REQ_CODE_FACEBOOK_INVITE_ACTIVITY = 1023;

    private CallbackManager callbackManager;

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.no_thanks_btn)
    Button noThanksBtn;
    @BindView(R.id.select_all_btn)
    Button selectAllBtn;
    @BindView(R.id.generic_lv)
    ListView genericLv;
    @BindView(R.id.invite_btn)
    Button inviteBtn;
    @BindView(R.id.container_ll)
    LinearLayout containerLl;
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;

    private ProgressDialog progressDialog;
    private ShareDialog shareDialog;
    private User user;
    private FBFriendAdapter fbFriendAdapter;
    /**
     * Direction of the next select-all click: true means select every friend; it flips after each
     * click.
     */
    private boolean selectAll = true;
    /**
     * Snapshot of the adapter's selection taken when invite is tapped; postToWall(int) walks it by
     * index across several asynchronous callbacks.
     */
    private List<FbFriend> selections = null;

    /**
     * Lets the per-friend post hand its Graph response back, so the chain in postToWall(int) can
     * decide whether to continue.
     */
    private interface PostListener {
        void onPost(GraphResponse response);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fb_post_invite_activity);

        ButterKnife.bind(this);

        NFontLoader.setSofiaRegularTypeface(
                titleTv,
                noThanksBtn,
                selectAllBtn,
                inviteBtn);

        user = new User(this);
        fbFriendAdapter = new FBFriendAdapter(this);
        genericLv.setAdapter(fbFriendAdapter);
        // The adapter must already be attached here, because the friend request's callback fills
        // fbFriendAdapter.
        fetchFbFriends();
        initFbInvite();
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, FbPostInviteActivity.class);
    }

    @OnClick(R.id.no_thanks_btn)
    public void onNoThanksClicked() {
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.select_all_btn)
    public void onSelectAllClicked() {
        // Example: the first click passes true and selects all, the second passes false and clears
        // them, and the cycle repeats.
        fbFriendAdapter.select(selectAll);
        selectAll = !selectAll;
    }

    @OnClick(R.id.invite_btn)
    public void onInviteClicked() {
        selections = fbFriendAdapter.getSelection();
        // Posting starts only with at least one friend selected, so postToWall(0) never meets an
        // empty list.
        if (selections.size() > 0) {
            postToWall(0);
        } else {
            OkAlertDialog.show(this, 0, R.string.Please_select_friends, null);
        }

    }

    private void fetchFbFriends() {
        // Without a stored Facebook id, nothing is requested and the list stays empty.
        if (TextUtils.isEmpty(user.facebookId)) {
            Toast.makeText(this, "Please attached facebook account first.", Toast.LENGTH_LONG).show();

        } else {
            loadingPb.setVisibility(View.VISIBLE);
            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/taggable_friends",
                    null,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            // Skips all handling once the activity is finishing or the progress
                            // bar field is null, so no view is touched after teardown.
                            if (loadingPb == null || isActivityFinished()) return;
                            String rawResponse = response.getRawResponse();
                            if (rawResponse != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(rawResponse);
                                    JSONArray dataArr = jsonObject.optJSONArray("data");
                                    // The response carries the friends in its data array, which
                                    // FbFriend.getList turns into model objects.
                                    final List<FbFriend> fbFriends = FbFriend.getList(dataArr);
                                    FbPostInviteActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingPb.setVisibility(View.GONE);

                                            fbFriendAdapter.setList(fbFriends);
                                            // With no friends there is nothing to invite, so the
                                            // screen closes with RESULT_OK, just as when the user
                                            // declines.
                                            if (fbFriends.size() == 0) {
                                                titleTv.setText(R.string.You_dont_have_Facebook_friends);
                                                FbPostInviteActivity.this.setResult(RESULT_OK);
                                                FbPostInviteActivity.this.finish();
                                            } else {
                                                titleTv.setText(R.string.Invite_friends_try_Ralmeria);
                                            }
                                        }
                                    });

                                } catch (JSONException e) {
                                    // A malformed body is only logged; the list is not updated.
                                    e.printStackTrace();
                                }
                            } else {
                                loadingPb.setVisibility(View.GONE);
                                Toast.makeText(FbPostInviteActivity.this, "Could not load facebook friends.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
            request.executeAsync();
        }
    }

    /**
     * Posts to the selected friends one at a time, each post's callback calling this method with
     * the next index. Example with three selections: index 0 opens the progress dialog and falls
     * through to post the first friend, indexes 1 and 2 post the rest, and index 3 equals the
     * size, so the dialog closes and the success alert appears.
     */
    private void postToWall(final int postIndex) {
        if (postIndex == 0) showProgressDialog("Inviting facebook friends..");
        else if (postIndex == selections.size()) {
            dismissProgressDialog();

            OkAlertDialog.show(FbPostInviteActivity.this, 0, R.string.Friends_invited_successfully, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FbPostInviteActivity.this.setResult(RESULT_OK);
                    FbPostInviteActivity.this.finish();
                }
            });
            return;
        }
        FbFriend fbFriend = selections.get(postIndex);
        postToWall(fbFriend, new PostListener() {
            @Override
            public void onPost(GraphResponse response) {
                // The first failed post stops the chain; friends after it get no post, and the
                // screen stays open.
                if (response.getError() != null) {
                    dismissProgressDialog();
                    Toast.makeText(FbPostInviteActivity.this, "Could not invite facebook friends.", Toast.LENGTH_LONG).show();
                    return;
                }
                postToWall(postIndex + 1);
            }
        });
    }

    /**
     * Builds the feed post for one friend and sends it asynchronously; the listener receives the
     * Graph response, including any error.
     */
    protected void postToWall(FbFriend fbFriend, final PostListener listener) {

        // Example: first name Ann and first dog Rex give the message "Ann and Rex want you to try
        // out the RalmeRia app! ".
        String message = user.userFirstName + " and " + user.dog1Name;
        Bundle bundle = new Bundle();
        bundle.putString("message", message + " want you to try out the RalmeRia app! ");
        bundle.putString("caption", "");
        bundle.putString("description", "");
        bundle.putString("name", fbFriend.name);
        bundle.putString("picture", "http://a3.mzstatic.com/us/r30/Purple49/v4/f2/df/e6/f2dfe6a3-a612-28cf-ede9-0c47f429590c/screen322x572.jpeg");
        bundle.putString("link", "https://dogapp.example/?fref=ts");

        // A friend whose id matches the user's own Facebook id is posted to through the "me"
        // alias; any other id goes directly into the path /{id}/feed.
        String id = fbFriend.id.equals(user.facebookId) ? "me" : fbFriend.id;
        String graphPath = "/" + id + "/feed";
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest request = new GraphRequest(accessToken, graphPath, bundle, HttpMethod.POST, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                // Same teardown guard as the friend request: a response that arrives after the
                // activity finishes ends the chain silently.
                if (loadingPb == null || isActivityFinished()) return;
                if (listener != null) listener.onPost(response);
            }
        });
        request.executeAsync();
    }

    /**
     * Initializes the Facebook SDK, then creates the callback manager and the share dialog; the
     * registered callback only logs share results.
     */
    private void initFbInvite() {
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Utils.log("shareDialog.registerCallback.onSuccess result=" + result);
            }

            @Override
            public void onCancel() {
                Utils.log("shareDialog.registerCallback.onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Utils.log("shareDialog.registerCallback.onError error=" + error);
            }
        });
    }

    private void showProgressDialog(String msg) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Does nothing when no dialog has been created or it is no longer showing.
        if ((null != progressDialog) && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
