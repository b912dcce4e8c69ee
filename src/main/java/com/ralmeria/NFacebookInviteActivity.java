/*
 * Loads the signed-in user's invitable Facebook friends into a list adapter and sends a Facebook
 * app request to whichever friends the adapter reports as selected. onCreate sets up the adapter
 * and the CallbackManager before fetchFriends runs, because both the friend list and the request
 * dialog depend on them. The Graph response arrives asynchronously and reaches the views only
 * while the activity is still alive. The request dialog's outcome comes back through
 * onActivityResult, which passes it to the same CallbackManager so the callback registered in
 * onAddFriendsClicked fires.
 */
package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.ralmeria.adapter.FBInviteAdapter;
import com.ralmeria.model.FbUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Invites Facebook friends to the app: the user's invitable friends (Graph /me/invitable_friends) are listed,
 * the user picks some (or all) and sends them an app request. Without a Facebook session the list stays
 * empty and the title says so; "No thanks" closes the screen.
 */
public class NFacebookInviteActivity extends NBaseActivity {

    TextView titleTv;
    Button noThanksBtn;
    Button selectAllBtn;
    ListView genericLv;
    Button addFriendsBtn;
    LinearLayout containerLl;

    private FBInviteAdapter fbInviteAdapter;
    private CallbackManager callbackManager;
    /**
     * Argument for the next Select All tap. It starts true and flips after each tap, so successive
     * taps pass true, false, true to the adapter.
     */
    private boolean selectAll = true;

    public static Intent getIntent(Context context) {
        return new Intent(context, NFacebookInviteActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_facebook_invite_activity);
        ButterKnife.bind(this);

        NFontLoader.setSofiaRegularTypeface(titleTv, noThanksBtn, selectAllBtn, addFriendsBtn);

        fbInviteAdapter = new FBInviteAdapter(this);
        genericLv.setAdapter(fbInviteAdapter);
        // Created once per activity and shared by the request dialog's registerCallback and
        // onActivityResult. Without it the dialog's success, cancel and error callbacks would
        // never be delivered.
        callbackManager = CallbackManager.Factory.create();
        fetchFriends();
    }

    private void fetchFriends() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no Facebook session, an empty list is shown without any network call, which also
        // switches the title to the no-friends text.
        if (accessToken == null) {
            showFriends(new ArrayList<FbUser>());
            return;
        }
        new GraphRequest(accessToken, "/me/invitable_friends", null, HttpMethod.GET, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                List<FbUser> friends = new ArrayList<>();
                JSONObject result = response.getJSONObject();
                // A failed request gives no JSON object, and a reply without "data" gives no
                // array. In either case the loop does not run and the empty list produces the
                // no-friends title.
                JSONArray data = result != null ? result.optJSONArray("data") : null;
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject friend = data.optJSONObject(i);
                    // optString yields an empty string for a missing key, so an entry without a
                    // name still appears in the list.
                    friends.add(new FbUser(friend.optString("id"), friend.optString("name")));
                }
                // The callback can arrive after the screen was closed, so the views are updated
                // only while the activity is alive.
                if (titleTv != null && !isActivityFinished()) {
                    showFriends(friends);
                }
            }
        }).executeAsync();
    }

    private void showFriends(List<FbUser> friends) {
        fbInviteAdapter.setList(friends);
        // The title depends only on whether the list is empty. For example, zero friends shows
        // You_dont_have_Facebook_friends.
        titleTv.setText(friends.isEmpty() ? R.string.You_dont_have_Facebook_friends : R.string.Invite_friends_try_Ralmeria);
    }

    public void onNoThanksClicked() {
        // Reports RESULT_OK even though nothing was sent, so the caller treats skipping as a
        // normal finish.
        setResult(RESULT_OK);
        finish();
    }

    public void onSelectAllClicked() {
        fbInviteAdapter.select(selectAll);
        selectAll = !selectAll;
    }

    public void onAddFriendsClicked() {
        List<String> recipients = new ArrayList<>();
        // Recipients are the Facebook ids of the entries the adapter currently marks as selected.
        for (FbUser fbUser : fbInviteAdapter.getSelection()) {
            recipients.add(fbUser.id);
        }
        // With nothing selected, the user gets an alert and no dialog opens.
        if (recipients.isEmpty()) {
            OkAlertDialog.show(this, 0, R.string.Please_select_friends, null);
            return;
        }
        GameRequestDialog requestDialog = new GameRequestDialog(this);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // The analytics event carries the current epoch milliseconds as its value.
                MainApplication.sendForAnalysis("FacebookFriendsInvited", "Facebook Friends Invited", Long.toString(System.currentTimeMillis()));
                OkAlertDialog.show(NFacebookInviteActivity.this, 0, R.string.Friends_invited_successfully, null);
            }

            @Override
            public void onCancel() {
                Toast.makeText(NFacebookInviteActivity.this, R.string.Action_canceled, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                // On a dialog error, control moves to the invite dialog offered by
                // NInviteActivity.
                NInviteActivity.showFacebookInviteDialog(NFacebookInviteActivity.this);
            }
        });
        User user = new User(this);
        // The request text joins the user's first name and first dog's name with " and ", followed
        // by the fixed invitation sentence.
        requestDialog.show(new GameRequestContent.Builder()
                .setMessage(user.userFirstName + " and " + user.dog1Name + " want you to try out the RalmeRia app!")
                .setRecipients(recipients)
                .build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is what lets the GameRequestDialog result reach the callback registered
        // above.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
