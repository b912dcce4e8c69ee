/*
 * Lists the UserInfo records that follow a given user, read through that user's Parse
 * "followerUsers" relation, and lets the viewer unfollow one of them. onCreate wires the list and
 * row clicks, reads the "userInfoId" extra and calls getUserInfo. getUserInfo resolves the listed
 * user from the cached LocalUser record or from a UserInfo query, then hands it to
 * fetchFollowerList, which fills the adapter. The EDIT/CANCEL label and the adapter's edit flag
 * are kept in step by onEditClicked and onBackPressed; while the flag is set, a row tap asks to
 * unfollow instead of opening a profile. A successful unfollow relaunches the activity with its
 * own intent and finishes this one, so the list is loaded again from scratch.
 */
package com.ralmeria;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.BaseArrayAdapter;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.viewHelpers.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowerUsersActivity extends NBaseNotiActivity {

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.edit_tv)
    TextView editTv;
    @BindView(R.id.generic_lv)
    ListView genericLv;
    @BindView(R.id.empty_tv)
    TextView emptyTv;
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;

    private User user;
    private String userInfoId; //UserInfo object id of the user whose followers are listed
    /**
     * Shared by the row click listener, the edit toggles and fetchFollowerList; its edit flag
     * decides what a row tap does.
     */
    private FollowerUsersAdapter followerUsersAdapter;

    /**
     * Replaced by each showProgressDialog call, so dismissProgressDialog only reaches the most
     * recently shown dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.follower_users_activity);
        ButterKnife.bind(this);
        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(emptyTv);
        user = new User(this);

        followerUsersAdapter = new FollowerUsersAdapter(this, R.layout.follower_users_row, new ArrayList<ParseObject>());
        genericLv.setAdapter(followerUsersAdapter);
        genericLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                ParseObject userInfoObject = followerUsersAdapter.getItem(position);
                // In edit mode the tap opens the unfollow confirmation; otherwise it opens a
                // profile screen.
                if (followerUsersAdapter.isEnableEdit()) {
                    showUnfollowDialog(view.getContext(), userInfoObject);
                } else {
                    // isCurrentUser also returns true for an empty object id, so such a row opens
                    // the viewer's own profile rather than FullProfileActivity.
                    if (isCurrentUser(userInfoObject.getObjectId())) {
                        startActivity(MyFullProfileActivity.getIntent(FollowerUsersActivity.this));
                    } else {

                        startActivity(FullProfileActivity.getIntent(FollowerUsersActivity.this,
                                R.string.Follower, userInfoObject.getObjectId()));
                    }

                }
            }
        });

        // May be null if the activity was started without the extra; isCurrentUser treats null as
        // the current user, so the viewer's own followers are listed.
        userInfoId = getIntent().getStringExtra("userInfoId");

        getUserInfo();
        MainApplication.sendViewForAnalysis("blocked.users.list");
    }

    /**
     * The extra key must match the one read in onCreate.
     */
    public static Intent getIntent(Context context, String userInfoId) {
        Intent intent = new Intent(context, FollowerUsersActivity.class);
        intent.putExtra("userInfoId", userInfoId);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // The first system back press only leaves edit mode and resets the label; a second press
        // closes the screen.
        if (followerUsersAdapter.isEnableEdit()) {
            editTv.setText(R.string.EDIT);
            followerUsersAdapter.enableEdit(false);
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        // Unlike the system back key, the on-screen back button closes the screen even while edit
        // mode is on.
        finish();
    }

    @OnClick(R.id.edit_tv)
    public void onEditClicked() {
        // The label is compared trimmed and case-insensitively with the EDIT string; any other
        // text, such as CANCEL, is taken as the request to leave edit mode.
        String editString = editTv.getText().toString().trim();
        if (editString.equalsIgnoreCase(getString(R.string.EDIT))) {
            editTv.setText(R.string.CANCEL);
            followerUsersAdapter.enableEdit(true);
        } else {
            editTv.setText(R.string.EDIT);
            followerUsersAdapter.enableEdit(false);
        }
    }

    private boolean isCurrentUser(String userObjectId) {
        // Null or empty ids count as the current user; for example "" returns true before
        // user.userInfoObjectId is consulted.
        return TextUtils.isEmpty(userObjectId) || (user.userInfoObjectId.equals(userObjectId));
    }

    private void getUserInfo() {
        // The spinner shows and the empty label hides until a result or failure arrives.
        loadingPb.setVisibility(View.VISIBLE);
        emptyTv.setVisibility(View.INVISIBLE);

        if (isCurrentUser(userInfoId)) {
            // The cached record is reused only when it exists and has a followerUsers relation;
            // otherwise it is loaded first through LocalUser.
            ParseObject currentUserInfo = LocalUser.getInstance().getUserInfo();
            if (currentUserInfo == null || currentUserInfo.getRelation("followerUsers") == null) {
                LocalUser.getInstance().loadUserInfo(user,
                        new LocalUser.UserInfoListener() {
                            @Override
                            public void onUserInfoLoaded(ParseObject userInfo, ParseException e) {
                                if (e != null) {
                                    onLoadFailed(e);
                                    return;
                                }
                                fetchFollowerList(userInfo);
                            }
                        });

            } else {
                fetchFollowerList(currentUserInfo);
            }
        } else {
            // Another user's UserInfo is fetched by id, with both dog pointers included in the
            // result.
            ParseQuery<ParseObject> userQuery = ParseQuery.getQuery("UserInfo");
            userQuery.include("myDog");
            userQuery.include("secondDog");
            userQuery.getInBackground(userInfoId, new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject user, ParseException e) {
                    if (e != null) {
                        onLoadFailed(e);
                        return;
                    }
                    fetchFollowerList(user);
                }
            });

        }
    }


    /** A user whose followers are to be listed could not be loaded: the spinner stops and the user is told. */
    private void onLoadFailed(ParseException e) {
        e.printStackTrace();
        // The UI is touched only while the progress bar is still bound and the activity has not
        // finished.
        if (loadingPb != null && !isActivityFinished()) {
            loadingPb.setVisibility(View.INVISIBLE);
            Toast.makeText(this, "Unable to load data. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    public void fetchFollowerList(ParseObject userInfoObject) {
        // Rows from any earlier load are removed before the new query starts.
        followerUsersAdapter.clear();
        ParseRelation<ParseObject> relation = userInfoObject.getRelation("followerUsers");
        // The relation query returns the related UserInfo objects; the includes make their myDog
        // and secondDog pointers arrive with their data.
        ParseQuery<ParseObject> userInfoObjectQuery = relation.getQuery();
        userInfoObjectQuery.include("myDog");
        userInfoObjectQuery.include("secondDog");
        userInfoObjectQuery.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> userInfoList, ParseException e) {
                if (e == null) {
                    // Views are nulled by unbinding, so a result arriving after the screen closed
                    // is dropped without touching them.
                    if (loadingPb == null || emptyTv == null || isActivityFinished()) {
                        return;
                    }
                    loadingPb.setVisibility(View.INVISIBLE);
                    // The empty label is decided from the raw result count, before the listed
                    // user's own entry is taken out.
                    emptyTv.setVisibility(((userInfoList == null) || (userInfoList.size() <= 0)) ? View.VISIBLE : View.INVISIBLE);

                    //remove the listed user in case they appear among their own followers
                    if (userInfoList != null) {
                        // Only the first entry whose object id equals userInfoId is removed; when
                        // userInfoId is null nothing matches and the list is kept whole.
                        ParseObject obj = null;
                        for (ParseObject parseObject : userInfoList) {
                            if (parseObject.getObjectId().equals(userInfoId)) {
                                obj = parseObject;
                                break;
                            }
                        }
                        if (obj != null) {
                            userInfoList.remove(obj);
                        }
                    }
                    followerUsersAdapter.addAll(userInfoList);
                } else {
                    // A failed follower query only logs and hides the spinner; no message is
                    // shown, unlike onLoadFailed.
                    e.printStackTrace();
                    if (loadingPb != null) {
                        loadingPb.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    private void showUnfollowDialog(Context context, final ParseObject data) {
        new AlertDialog.Builder(context)
                .setTitle("Unfollow User!")
                .setMessage("Are you sure you want to unfollow this user?")

                // Specifing a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The unfollow target is the tapped row's myDog; a row without one makes
                        // the Yes button just close the dialog.
                        ParseObject myDog = ParseUtil.optParseObject(data, "myDog");
                        if (myDog != null) {
                            unfollowUser(myDog.getObjectId());
                        }
                    }
                })

                // A null listener allows the button to dismiss the dialog and take no further action.
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    public void unfollowUser(String receiverDogObjectId) {

        // The dialog stays up until the cloud call answers, and is dismissed on success and
        // failure alike.
        showProgressDialog("Unfollowing user...");
        Map<String, Object> map = new HashMap();
        map.put("action", "unfollow_pack");
        // The request names the viewer's first dog as sender and the row's dog as receiver, under
        // the "unfollow_pack" action of the packAction function.
        map.put("senderDogObjectId", user.dog1InfoObjectId);
        map.put("receiverDogObjectId", receiverDogObjectId);

        ParseQueryExecutor.getExecutor(this).execute("packAction", "packAction", map,
                new FunctionCallback<Object>() {
                    public void done(Object object, ParseException e) {
                        dismissProgressDialog();
                        if (e == null) {
                            MainApplication.sendForAnalysis("UserFollow",
                                    "User Follow", Long.toString(System.currentTimeMillis()),
                                    "Status", "Unfollowed");
                            Toast.makeText(FollowerUsersActivity.this, "User has been unfollowed",
                                    Toast.LENGTH_SHORT).show();
                            // getIntent() here is the activity's own launch intent, so the new
                            // instance gets the same userInfoId and reloads the list.
                            startActivity(getIntent());
                            finish();
                        } else {
                            // On failure the error is only logged; the list and edit mode stay as
                            // they were.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Row adapter over follower UserInfo objects; initView fills each row's avatar, names and
     * unfollow label, whose visibility follows the edit flag.
     */
    public static class FollowerUsersAdapter extends BaseArrayAdapter<ParseObject> {

        /**
         * Starts off, so rows open profiles until the EDIT label is tapped.
         */
        private boolean enableEdit = false;
        private ImageLoader imageLoader;

        public FollowerUsersAdapter(Context context, int resource, ArrayList<ParseObject> myDogsAndPacks) {
            super(context, resource, myDogsAndPacks);
            imageLoader = ImageLoader.getInstance();

        }

        /**
         * Private, yet callable from the enclosing activity because the class is nested;
         * notifyDataSetChanged redraws the visible rows so their unfollow labels appear or hide.
         */
        private void enableEdit(boolean enableEdit) {
            this.enableEdit = enableEdit;
            notifyDataSetChanged();
        }

        public boolean isEnableEdit() {
            return enableEdit;
        }

        @Override
        protected void initView(ViewHolder holder, int position) {

            final ImageView profileIv = (ImageView) holder.getView(R.id.profile_iv);
            TextView nameTv = (TextView) holder.getView(R.id.name_tv);
            TextView unfollowTv = (TextView) holder.getView(R.id.unfollow_tv);

            NFontLoader.setSofiaMediumTypeface(nameTv);
            ParseObject userInfo = getItem(position);
            ParseFile profileImageFile = userInfo.getParseFile("profileThumbnailFile");
            if (profileImageFile != null) {
                imageLoader.displayImage(profileImageFile.getUrl(), profileIv,
                        UnivImgCfg.fullImgFadeRoundedDIO(), new BHImageLoadingListener() {

                            @Override
                            public ImageView getImageView() {
                                return profileIv;
                            }
                        });
            } else {
                // A recycled row view may still have a load pending from its previous item, so it
                // is cancelled and the old picture cleared.
                imageLoader.cancelDisplayTask(profileIv);
                profileIv.setImageDrawable(null);
            }

            nameTv.setText(User.getDogAndUserNames(userInfo));
            // GONE rather than INVISIBLE, so the label takes no space outside edit mode.
            unfollowTv.setVisibility(enableEdit ? View.VISIBLE : View.GONE);
        }
    }

    private void showProgressDialog(String message) {
        // A new dialog is built on each call; it cannot be dismissed by touching outside it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Also guards against being called before any dialog was shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
