/*
 * Builds the account settings screen: it reads the shared user-info ParseObject from LocalUser and
 * links each toggle row to a SwitchHandler. Each handler's callback writes one field into that
 * object and saves it in the background. If the object isn't loaded yet, the activity loads it,
 * then finishes and restarts itself with the same intent, so the handlers only ever see a non-null
 * object. Link rows open bundled HTML pages in NBrowserActivity. Delete account calls the
 * deleteUser cloud function and then runs the same path as logout. Logout marks the user offline
 * before clearing local state and returning to NMainActivity.
 */
package com.ralmeria;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.ContactDialog;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.Preferences;
import com.ralmeria.utils.SocialProfileUtil;
import com.ralmeria.utils.SwitchHandler;
import com.ralmeria.utils.Utils;
import com.facebook.login.LoginManager;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The view fields below are filled by NSettingsActivity_ViewBinding when ButterKnife.bind runs in
 * onCreate, so they are null before that call.
 */
public class NSettingsActivity extends NBaseNotiActivity {
    public static final int REQ_CODE_SEARCH_ACTIVITY = 1019;

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.tips_tv)
    TextView tipsTv;
    @BindView(R.id.privacy_policy_tv)
    TextView privacyPolicyTv;
    @BindView(R.id.terms_conditions_tv)
    TextView termsConditionsTv;
    @BindView(R.id.support_tv)
    TextView supportTv;

    @BindView(R.id.safety_tips_tv)
    TextView safetyTipsTv;

    @BindView(R.id.hide_profile_txt_tv)
    TextView hideProfileTxtTv;

    @BindView(R.id.hide_subtitle_txt_tv)
    TextView hideSubTitleTxtTv;

    @BindView(R.id.hide_profile_switch_iv)
    ImageView hideProfileSwitchIv;

    @BindView(R.id.messaging_txt_tv)
    TextView messagingTxtTv;

    @BindView(R.id.messaging_switch_iv)
    ImageView messagingSwitchIv;

    @BindView(R.id.proximity_alert_txt_tv)
    TextView proximityAlertTxtTv;

    @BindView(R.id.proximity_alert_switch_iv)
    ImageView proximityAlertSwitchIv;

    @BindView(R.id.see_my_location_txt_tv)
    TextView seeMyLocationTxtTv;

    @BindView(R.id.see_my_location_switch_iv)
    ImageView seeMyLocationSwitchIv;

    @BindView(R.id.daily_match_txt_tv)
    TextView dailyMatchTxtTv;

    @BindView(R.id.daily_match_switch_iv)
    ImageView dailyMatchSwitchIv;

    @BindView(R.id.mute_sound_txt_tv)
    TextView muteSoundTxtTv;

    @BindView(R.id.mute_sound_switch_iv)
    ImageView muteSoundSwitchIv;

    @BindView(R.id.blocked_users_tv)
    TextView blockedUsersTv;

    @BindView(R.id.delete_account_tv)
    TextView deleteAccountTv;

    @BindView(R.id.logout_btn)
    Button logoutBtn;

    /**
     * Created in onCreate. It supplies the object id for deletion, the initial sound-mute state
     * and the input to the social-feature check.
     */
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.n_settings_activity);
        // Binding searches only the container_ll subtree, so every view the binding requires must
        // sit inside that container or the lookup throws.
        ButterKnife.bind(this, findViewById(R.id.container_ll));
        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(
                tipsTv,
                privacyPolicyTv,
                safetyTipsTv,
                termsConditionsTv,
                supportTv,
                hideProfileTxtTv,
                hideSubTitleTxtTv,
                messagingTxtTv,
                proximityAlertTxtTv,
                seeMyLocationTxtTv,
                dailyMatchTxtTv,
                muteSoundTxtTv,
                blockedUsersTv,
                deleteAccountTv,
                logoutBtn);

        // Built before the userInfo check because loadUserInfo needs it when the data is missing.
        user = new User(this);

        // Every callback below captures this one reference and writes to it directly.
        final ParseObject userInfo = LocalUser.getInstance().getUserInfo();
        if (userInfo == null) {
            // Restart the screen once the user info has been loaded
            LocalUser.getInstance().loadUserInfo(user, new LocalUser.UserInfoListener() {
                @Override
                public void onUserInfoLoaded(ParseObject data, ParseException e) {
                    // finish() comes before startActivity so the restarted instance replaces this
                    // one instead of stacking on top of it.
                    NSettingsActivity.this.finish();
                    if (e != null || data == null) {
                        Toast.makeText(NSettingsActivity.this, "Could not load settings", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    NSettingsActivity.this.startActivity(NSettingsActivity.this.getIntent());
                }
            });
            // Returning here means no switch is ever built against a null object.
            return;
        }

        boolean isMsgMuted = false;
        // If getBoolean throws, messaging starts out shown as open (false).
        try {
            isMsgMuted = userInfo.getBoolean("messagingClosed");
        } catch (Exception e) {
            e.printStackTrace();
        }

        final SwitchHandler hiddenSH = new SwitchHandler(hideProfileTxtTv, hideProfileSwitchIv, new SwitchHandler.OnCheckedChangeListener() {
            @Override
            public void onCheckedChange(boolean isHidden) {
                // Checked means hidden, while the stored field is online, which defaults to true
                // when absent. A toast shows only on a real change. For example, online=true and
                // the user checks hidden: the second branch shows profile_invisible. Checking
                // hidden again while online is already false shows nothing.
                if (!isHidden && !ParseUtil.optBoolean(userInfo, "online", true)) {
                    Toast.makeText(NSettingsActivity.this, R.string.profile_visible, Toast.LENGTH_SHORT).show();
                } else if (isHidden && ParseUtil.optBoolean(userInfo, "online", true)) {
                    Toast.makeText(NSettingsActivity.this, R.string.profile_invisible, Toast.LENGTH_SHORT).show();
                }
                // online and isOnlineBlocked are always written as opposites here.
                userInfo.put("online", !isHidden);
                userInfo.put("isOnlineBlocked", isHidden);
                userInfo.saveInBackground();
            }
        });
        // The initial state is online inverted, so a missing field shows the switch unchecked,
        // meaning visible.
        hiddenSH.setChecked(!ParseUtil.optBoolean(userInfo, "online", true));

        SwitchHandler messagingSH = new SwitchHandler(messagingTxtTv, messagingSwitchIv, new SwitchHandler.OnCheckedChangeListener() {
            @Override
            public void onCheckedChange(boolean isMsgMuted) {
                userInfo.put("messagingClosed", isMsgMuted);
                userInfo.saveInBackground();
            }
        });
        // Uses the value read in the try block above.
        messagingSH.setChecked(isMsgMuted);

        SwitchHandler proximitySH = new SwitchHandler(proximityAlertTxtTv, proximityAlertSwitchIv, new SwitchHandler.OnCheckedChangeListener() {
            @Override
            public void onCheckedChange(boolean isEnabled) {
                // The state is stored twice: locally in Preferences and inverted on the server as
                // proximityAlertsClosed. The switch's initial state comes from Preferences, not
                // from userInfo.
                Preferences.setProximityAlertEnabled(NSettingsActivity.this, isEnabled);
                userInfo.put("proximityAlertsClosed", !isEnabled);
                userInfo.saveInBackground();
            }
        });
        proximitySH.setChecked(Preferences.isProximityAlertEnabled(this));

        SwitchHandler dailyMatchSH = new SwitchHandler(dailyMatchTxtTv, dailyMatchSwitchIv, new SwitchHandler.OnCheckedChangeListener() {
            @Override
            public void onCheckedChange(boolean isEnabled) {
                // The server field is inverted. An absent matchingDisabled reads as false, so the
                // switch starts enabled.
                userInfo.put("matchingDisabled", !isEnabled);
                userInfo.saveInBackground();
            }
        });
        dailyMatchSH.setChecked(!ParseUtil.optBoolean(userInfo, "matchingDisabled", false));

        new SwitchHandler(muteSoundTxtTv, muteSoundSwitchIv, new SwitchHandler.OnCheckedChangeListener() {
            @Override
            public void onCheckedChange(boolean isMuted) {
                // Updates both the server field and the local User through setSoundsMute. The
                // initial state comes from user.isSoundMuted, not from userInfo.
                userInfo.put("isSoundMuted", isMuted);
                userInfo.saveInBackground();
                User.setSoundsMute(NSettingsActivity.this, user, isMuted);
            }
        }).setChecked(user.isSoundMuted);

        // This listener is attached here by hand because the binding class wires no click for
        // blocked_users_tv.
        findViewById(R.id.blocked_users_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NSettingsActivity.this.startActivity(BlockedUsersActivity.getIntent(v.getContext()));
            }
        });
        // Returning true consumes the long press, so the delete confirmation dialog on the normal
        // click does not also open.
        findViewById(R.id.delete_account_tv).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(v.getContext(), "Delete RalmeRia account", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // When the check fails, each social toggle row and its paired _sview view are hidden,
        // along with blocked users. Mute sound, the links, delete and logout stay visible.
        if(!SocialProfileUtil.canEnableSocialFunction(user,this)){
            findViewById(R.id.hide_profile_ll).setVisibility(View.GONE);
            findViewById(R.id.hide_profile_sview).setVisibility(View.GONE);
            findViewById(R.id.messaging_ll).setVisibility(View.GONE);
            findViewById(R.id.messaging_sview).setVisibility(View.GONE);
            findViewById(R.id.proximity_alert_ll).setVisibility(View.GONE);
            findViewById(R.id.proximity_alert_sview).setVisibility(View.GONE);
            findViewById(R.id.daily_match_ll).setVisibility(View.GONE);
            findViewById(R.id.daily_match_sview).setVisibility(View.GONE);
            blockedUsersTv.setVisibility(View.GONE);
            findViewById(R.id.blocked_users_sview).setVisibility(View.GONE);
        }

        // Reports this screen view to analytics under the name user.settings.
        MainApplication.sendViewForAnalysis("user.settings");
    }

    /**
     * An explicit intent with no extras. The restart in onCreate reuses the activity's own intent
     * instead.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, NSettingsActivity.class);
        return intent;
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.tips_tv)
    public void onTipsClicked() {
        // Opens a bundled asset page in NBrowserActivity with a localized title. The three link
        // handlers below follow the same pattern.
        final Context context = tipsTv.getContext();
        context.startActivity(NBrowserActivity.getIntent(context,
                context.getResources().getString(R.string.Tips_n_App_Rules),
                "file:///android_asset/tips-20161025.html"));
    }

    @OnClick(R.id.privacy_policy_tv)
    public void onPrivacyPolicyClicked() {
        final Context context = privacyPolicyTv.getContext();
        context.startActivity(NBrowserActivity.getIntent(context,
                context.getResources().getString(R.string.privacy_policy),
                "file:///android_asset/privacy-20160531.html"));
    }

    @OnClick(R.id.safety_tips_tv)
    public void onSafetyTipsClicked() {
        final Context context = safetyTipsTv.getContext();
        context.startActivity(NBrowserActivity.getIntent(context,
                context.getResources().getString(R.string.Safety_Tips),
                "file:///android_asset/safety-tips.html"));
    }

    @OnClick(R.id.terms_conditions_tv)
    public void onTermsConditionsClicked() {
        final Context context = termsConditionsTv.getContext();
        context.startActivity(NBrowserActivity.getIntent(context,
                context.getResources().getString(R.string.terms_conditions),
                "file:///android_asset/terms-20161025.html"));
    }

    @OnClick(R.id.support_tv)
    public void onSupportClicked() {
        // Passes the support address to ContactDialog, which opens an email app.
        ContactDialog.launchEmailClient(this, "support@petapp.example");
    }

    @OnClick(R.id.delete_account_tv)
    public void onDeleteAccountClicked() {
        // Only asks for confirmation; nothing is sent until Delete is pressed. Cancel has a null
        // listener, so it just dismisses the dialog.
        new AlertDialog.Builder(deleteAccountTv.getContext())
                .setTitle("Delete Account!")
                .setMessage("This action will delete your RalmeRia account and cannot be undone. Are you sure you want to delete your RalmeRia account?")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAccount();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void deleteAccount() {
        // The progress dialog is shown before the network call and closed in its callback.
        final ProgressDialog dlg = new ProgressDialog(deleteAccountTv.getContext());
        dlg.setMessage("Deleting account...");
        dlg.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", user.userObjectId);
        // Sends the current user's object id as id. The callback logs o and e and closes the
        // progress dialog; only on success does it record analytics and show the deleted message.
        ParseCloud.callFunctionInBackground("deleteUser", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                Utils.log("deleteUser response=" + o + ", e=" + e);
                if (dlg != null && dlg.isShowing()) {
                    dlg.dismiss();
                }
                if (e != null) {
                    Toast.makeText(deleteAccountTv.getContext(), "Could not delete account", Toast.LENGTH_SHORT).show();
                    return;
                }
                MainApplication.sendForAnalysis("AccountDeleted", "Account Deleted", Long.toString(System.currentTimeMillis()));

                OkAlertDialog.show(deleteAccountTv.getContext(), 0,
                        R.string.RalmeRia_account_deleted,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reuses logout to mark the user offline, clear local data and
                                // leave the screen.
                                onLogOutClicked();
                            }
                        });
            }
        });
    }

    @OnClick(R.id.logout_btn)
    public void onLogOutClicked() {
        // Does nothing when userInfo hasn't been loaded, so the button has no effect until then.
        ParseObject userInfo = LocalUser.getInstance().getUserInfo();
        if (userInfo != null) {
            logoutBtn.setText("Logging out...");
            // The previous online value, false if absent, goes into isOnlineBlocked. A visible
            // user (online=true) ends up with online=false and isOnlineBlocked=true; a hidden user
            // (online=false) ends up with both false.
            boolean oldOnlineValue = ParseUtil.optBoolean(userInfo, "online", false);
            userInfo.put("online", false);
            userInfo.put("isOnlineBlocked", oldOnlineValue);
            // The cleanup runs in the save callback whether the save succeeded or not. It logs out
            // LocalUser, clears User, starts NMainActivity, ends the Facebook login, then calls
            // NBaseActivity.finishAllActivities.
            userInfo.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    LocalUser.getInstance().logout();
                    User.clear(NSettingsActivity.this);
                    NSettingsActivity.this.startActivity(NMainActivity.getIntent(NSettingsActivity.this));
                    LoginManager.getInstance().logOut();
                    Toast.makeText(NSettingsActivity.this, "Logged out successfully", Toast.LENGTH_SHORT).show();
                    NBaseActivity.finishAllActivities();
                    MainApplication.sendForAnalysis("Logout", "Logout", Long.toString(System.currentTimeMillis()));
                }
            });
            // This clear runs right away, before the save completes. The callback then clears a
            // second time.
            User.clear(this);
        }
    }
}
