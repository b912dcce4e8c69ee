/*
 * Lists the users the signed-in user has blocked and lets them unblock one. The list is read from
 * the blockedUsers relation on the locally held UserInfo object, and that object is loaded first
 * when it is missing. An edit flag, shared between the header label, the back key and the adapter,
 * decides whether rows show an unblock label and whether taps open a confirm dialog. Confirming
 * calls the unblockUser cloud function; on success it marks three other lists for reload and
 * restarts this screen, so the list is fetched again.
 */
package com.ralmeria;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import com.ralmeria.home.NearByLSFragment;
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
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseRelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockedUsersActivity extends NBaseNotiActivity {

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
    /**
     * Created anew for each request by showProgressDialog and dismissed when the cloud call
     * returns.
     */
    private ProgressDialog progressDialog;
    private BlockedUsersAdapter blockedUsersAdapter;

    public static Intent getIntent(Context context) {
        return new Intent(context, BlockedUsersActivity.class);
    }

    public BlockedUsersActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blocked_users_activity);
        ButterKnife.bind(this);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(emptyTv);

        user = new User(this);

        blockedUsersAdapter = new BlockedUsersAdapter(this, R.layout.blocked_users_row, new ArrayList<ParseObject>());
        genericLv.setAdapter(blockedUsersAdapter);
        genericLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Taps do nothing outside edit mode; in edit mode they ask the user to confirm
                // unblocking the tapped row.
                if (blockedUsersAdapter.isEnableEdit()) {
                    final ParseObject userInfo = blockedUsersAdapter.getItem(position);
                    showUnblockDialog(view.getContext(), userInfo);
                }
            }
        });
        // Loading starts right away, and the analytics view event is sent without waiting for it.
        fetchUserList();

        MainApplication.sendViewForAnalysis("blocked.users.list");
    }

    @Override
    public void onBackPressed() {
        // While editing, the back key leaves edit mode and resets the label instead of closing the
        // screen; a second press then closes it.
        if (blockedUsersAdapter.isEnableEdit()) {
            editTv.setText(R.string.EDIT);
            blockedUsersAdapter.enableEdit(false);
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.edit_tv)
    public void onEditClicked() {
        // The mode is read back from the label text. If it reads EDIT (ignoring case and
        // surrounding spaces), edit mode turns on and the label becomes CANCEL; otherwise both
        // revert.
        String editText = editTv.getText().toString().trim();
        if (editText.equalsIgnoreCase(getString(R.string.EDIT))) {
            editTv.setText(R.string.CANCEL);
            blockedUsersAdapter.enableEdit(true);
        } else {
            editTv.setText(R.string.EDIT);
            blockedUsersAdapter.enableEdit(false);
        }
    }

    public void fetchUserList() {
        ParseObject userInfo = LocalUser.getInstance().getUserInfo();
        // The query needs both the UserInfo object and its blockedUsers relation.
        if (userInfo == null || (ParseRelation) userInfo.getRelation("blockedUsers") == null) {
            // Load the user info first, then retry
            LocalUser.getInstance().loadUserInfo(user, new LocalUser.UserInfoListener() {
                @Override
                public void onUserInfoLoaded(ParseObject userInfo, ParseException e) {
                    // Only a successful load runs this method again; otherwise the user is told
                    // the list could not be loaded.
                    if (e == null && userInfo != null) {
                        fetchUserList();
                    } else {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        if (loadingPb != null && !isActivityFinished()) {
                            loadingPb.setVisibility(View.INVISIBLE);
                            Toast.makeText(BlockedUsersActivity.this, "Could not load blocked users. Please try again.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            return;
        }
        loadingPb.setVisibility(View.VISIBLE);
        emptyTv.setVisibility(View.INVISIBLE);
        // Old rows are cleared before the query, so the list shows only the fresh result.
        blockedUsersAdapter.clear();
        userInfo.getRelation("blockedUsers").getQuery().findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, final ParseException e) {
                if (e == null) {
                    // The UI is updated only while the views are bound and the activity is not
                    // finishing; a null or empty list shows the empty label.
                    if (loadingPb != null && emptyTv != null && !isActivityFinished()) {
                        loadingPb.setVisibility(View.INVISIBLE);
                        emptyTv.setVisibility((list == null || list.size() <= 0) ? View.VISIBLE : View.INVISIBLE);
                        blockedUsersAdapter.addAll(list);
                    }
                } else {
                    // On error the spinner hides, but the empty label stays invisible as it was
                    // set before the query.
                    e.printStackTrace();
                    if (loadingPb != null) {
                        loadingPb.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    private void showUnblockDialog(Context context, final ParseObject data) {
        new AlertDialog.Builder(context)
                .setTitle("Unblock User!")
                .setMessage("Are you sure you want to unblock this user?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        unblockUser(data);
                    }

                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Sends the signed-in user's UserInfo id and the chosen row's id to the unblockUser function,
     * while the progress dialog covers the wait.
     */
    public void unblockUser(ParseObject userInfo) {
        showProgressDialog("Processing unblock user request...");
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("currentUserInfoId", user.userInfoObjectId);
        paramsMap.put("blockUserInfoId", userInfo.getObjectId());

        ParseQueryExecutor executor = ParseQueryExecutor.getExecutor(this);
        executor.execute("unblockUser", "unblockUser", paramsMap, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                // The dialog is dismissed before the result is checked, so it closes on both
                // success and failure; on failure a message tells the user.
                dismissProgressDialog();

                if (e == null) {
                    MainApplication.sendForAnalysis("UserUnblocked", "User Unblocked",
                            Long.toString(System.currentTimeMillis()));
                    // Passes true so NearByLSFragment, WagsActivity and NMyPackActivity reload
                    // their lists when they next resume.
                    setUserBlocked(true);

                    // Restart the activity to show the updated list
                    if (titleTv != null && !isActivityFinished()) {
                        BlockedUsersActivity.this.finish();
                        // The no-argument getIntent() is the activity's own launch intent, not the
                        // static helper, so the same screen is reopened.
                        startActivity(getIntent());
                    }
                } else {
                    e.printStackTrace();
                    if (!isActivityFinished()) {
                        Toast.makeText(BlockedUsersActivity.this, "Could not unblock user. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }

    /**
     * Passes the same flag unchanged to each of the three screens.
     */
    private void setUserBlocked(boolean block) {
        NearByLSFragment.setListReloadRequiredOnResume(block);
        WagsActivity.setListReloadRequiredOnResume(block);
        NMyPackActivity.setListReloadRequiredOnResume(block);
    }

    private void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Guards against calls made when no dialog was created or it has already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Holds the edit flag that the activity reads and sets; the flag changes how every row is
     * drawn.
     */
    public static class BlockedUsersAdapter extends BaseArrayAdapter<ParseObject> {

        private boolean enableEdit = false;

        private ImageLoader imageLoader = ImageLoader.getInstance();

        public BlockedUsersAdapter(Context context, int itemResourceId, ArrayList<ParseObject> objects) {
            super(context, itemResourceId, objects);
        }

        private void enableEdit(boolean enableEdit) {
            this.enableEdit = enableEdit;
            // Redraws all rows so each unblock label shows or hides at once.
            notifyDataSetChanged();
        }

        public boolean isEnableEdit() {
            return enableEdit;
        }

        @Override
        protected void initView(ViewHolder holder, int position) {
            final ImageView profileIv = (ImageView) holder.getView(R.id.profile_iv);
            TextView nameTv = (TextView) holder.getView(R.id.name_tv);
            TextView unblockTv = (TextView) holder.getView(R.id.unblock_tv);
            NFontLoader.setSofiaMediumTypeface(nameTv);

            ParseObject userInfo = getItem(position);

            // Here the thumbnail is read from the user's own row; with no file, no image load is
            // started and the recycled view is cleared.
            ParseFile profileThumbnailFile = userInfo.getParseFile("profileThumbnailFile");
            if (profileThumbnailFile != null) {
                imageLoader.displayImage(profileThumbnailFile.getUrl(), profileIv, UnivImgCfg.fullImgFadeRoundedDIO(), new BHImageLoadingListener() {
                    @Override
                    public ImageView getImageView() {
                        return profileIv;
                    }
                });
            } else {
                imageLoader.cancelDisplayTask(profileIv);
                profileIv.setImageDrawable(null);
            }
            nameTv.setText(ParseUtil.optString(userInfo, "firstname", ""));
            // The unblock label takes space only in edit mode; otherwise it is GONE.
            unblockTv.setVisibility(enableEdit ? View.VISIBLE : View.GONE);
        }
    }

}
