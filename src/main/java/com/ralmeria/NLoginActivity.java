/*
 * Runs the login screen, where a user signs in with email and password or with Facebook. Either
 * path logs in through Parse, then asks ParseLoginUtil.initRegistrationCheck what is still
 * missing. The answer leads to one of three places: the static onLoggedIn, a profile-completion
 * screen, or creating user info followed by the welcome slider. The progressDialog field is shared
 * by these callbacks and by onDestroy. The static loginStopped flag lets setStopLogin abort the
 * view-based onLoggedIn. onCreate marks the screen active in ParseLoginUtil and onDestroy clears
 * that mark.
 */
package com.ralmeria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.home.HomeActivity;
import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.profile.creation.NDogProfileActivity;
import com.ralmeria.profile.creation.NUserProfileActivity;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.NetworkUtils;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.ParseLoginUtil;
import com.ralmeria.utils.ParseUtil;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.facebook.ParseFacebookUtils;
import com.segment.analytics.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends NBaseLocActivity, whose permission-denied callback this class overrides to leave the
 * screen.
 */
public class NLoginActivity extends NBaseLocActivity {
    private static final String TAG = NLoginActivity.class.getSimpleName();

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.email_et)
    EditText emailEt;
    @BindView(R.id.password_et)
    EditText passwordEt;
    @BindView(R.id.or_tv)
    TextView orTv;
    @BindView(R.id.connect_with_facebook_btn)
    Button connectWithFacebookBtn;
    @BindView(R.id.login_btn)
    Button loginBtn;
    @BindView(R.id.forgot_password_tv)
    TextView forgotPasswordTv;

    /**
     * Null until the first login attempt. It is created by whichever login path runs, handed to
     * ParseLoginUtil, and cancelled in onDestroy.
     */
    private ProgressDialog progressDialog = null;
    /**
     * email and password are filled only by isValid, and onEmailLogIn reads them, so isValid must
     * return true before onEmailLogIn runs.
     */
    private String email;
    private String password;
    /**
     * Static, so every instance shares it. The view-based onLoggedIn resets it to false and
     * setStopLogin sets it. While it is true, that overload's load callback skips persisting and
     * navigation.
     */
    private static boolean loginStopped;

    /**
     * Receives the freshly built User after it is persisted and HomeActivity has been started.
     */
    public interface LoginListener {
        void onLoggedIn(User user);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_login_activity);
        // Binds against container_ll instead of the whole window, so every bound view must sit
        // inside that container.
        ButterKnife.bind(this, findViewById(R.id.container_ll));

        // Cleared again in onDestroy, so the flag is true only while this screen exists.
        ParseLoginUtil.setActivityStatus(true);

        // When offline, the method returns early, so no editor listener or fonts are set up. The
        // dialog's OK button closes the screen.
        if (!NetworkUtils.isConnectedToInternet(NLoginActivity.this)) {
            OkAlertDialog alertDialog = new OkAlertDialog(this, R.string.no_internet_title, R.string.no_internet_login);
            alertDialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            alertDialog.show();
            return;
        }

        // Pressing Enter or the Done action runs the same validation and login as the login
        // button.
        passwordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (isValid())
                        onEmailLogIn();
                }
                // Returning false leaves the event unconsumed, so default editor handling still
                // runs after the login attempt.
                return false;
            }
        });

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(emailEt, passwordEt, orTv, connectWithFacebookBtn, loginBtn, forgotPasswordTv);

        // Returning true consumes the long press on the placeholder view, so no other long-click
        // handling happens.
        findViewById(R.id.placeholder_view).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    /**
     * Builds the explicit intent that other screens use to open this one.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, NLoginActivity.class);
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        // Back opens NMainActivity explicitly and finishes this screen instead of relying on the
        // back stack. onKeyDown and onPermissionDenied route here too.
        startActivity(NMainActivity.getIntent(this));
        finish();
    }

    @Override
    public void onPermissionDenied(String permission, Object callbackParam) {
        super.onPermissionDenied(permission, callbackParam);
        // A denied permission leaves the screen the same way the back button does.
        onBackClicked();
    }

    @OnClick(R.id.login_btn)
    public void onLoginClicked() {
        if (isValid()) {
            onEmailLogIn();
        }
    }

    @OnClick(R.id.forgot_password_tv)
    public void onForgotPasswordClicked() {
        startActivity(NForgotPasswordActivity.getIntent(this));
    }

    private boolean isValid() {
        email = emailEt.getText().toString().trim().toLowerCase();
        if (TextUtils.isEmpty(email)) {
            OkAlertDialog.show(this, 0, R.string.Email_is_empty, null);
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            OkAlertDialog.show(this, 0, R.string.Invalid_Email, null);
            return false;
        } else {
            password = passwordEt.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                OkAlertDialog.show(this, 0, R.string.Password_is_empty, null);
                return false;
            } else if (password.length() < 6) {
                OkAlertDialog.show(this, 0, R.string.Password_too_short, null);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns silently when the activity is null or already finished, and shows a dialog when
     * offline. It then stores the current ParseUser on the installation under "userPointer" and
     * saves in the background without waiting, before loading the profile through LocalUser.
     */
    public static void onLoggedIn(final Activity activity, User user, final LoginListener listener) {
        if(activity == null)
            return;
        if(activity instanceof NBaseActivity && ((NBaseActivity) activity).isActivityFinished())
            return;

        if(!NetworkUtils.isConnectedToInternet(activity)) {
            OkAlertDialog.show(activity, R.string.no_internet_title, R.string.no_internet_login, null);
            return;
        }

        ParseInstallation.getCurrentInstallation().put("userPointer", ParseUser.getCurrentUser());
        ParseInstallation.getCurrentInstallation().saveInBackground();

        // Not cancelable by the user. It is cancelled when loading first succeeds or when an error
        // is reported.
        final ProgressDialog progressDialog = ProgressDialog.show(activity, null, "Logging in...", false);
        LocalUser.initialize(user, new LocalUser.InfoLoadListener() {

            // The started flag means only the first qualifying onInfoLoaded call persists the user
            // and opens home; any later call is ignored.
            boolean started = false;

            @Override
            public void onInfoLoaded(ParseObject userObj, Dog dog1, Dog dog2) {
                boolean activityFinished = false;
                if(activity instanceof NBaseActivity)
                    activityFinished = ((NBaseActivity)activity).isActivityFinished();

                if (!started && userObj != null && !activityFinished) {
                    progressDialog.cancel();

                    // A new User is built from the loaded object; the user argument of the outer
                    // method is only passed to LocalUser.initialize.
                    User user = new User(activity);
                    user.setUserInfo(userObj);

                    boolean isBlocked = ParseUtil.optBoolean(userObj, "isOnlineBlocked", true);
                    userObj.put("online", isBlocked);
                    userObj.put("isOnlineBlocked", !isBlocked);
                    userObj.saveInBackground();

                    if (dog1 != null)
                        user.setDogInfo(dog1);

                    if (dog2 != null)
                        user.setSecondDogInfo(dog2);

                    // The user is persisted before HomeActivity is started and before the other
                    // activities are finished.
                    user.persist(activity);
                    activity.startActivity(HomeActivity.getIntent(activity));
                    NBaseActivity.finishAllActivities();
                    started = true;
                    // The listener gets the User built here, not the one passed in.
                    if(listener != null)
                        listener.onLoggedIn(user);

                    if (ParseUser.getCurrentUser() != null) {
                        // The admin-role check runs only when a Parse session exists.
                        ParseLoginUtil.fetchAdminRole(activity);
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {
                // On error the dialog is dismissed and nothing else is shown, so the user stays on
                // the calling screen.
                progressDialog.cancel();
            }
        });
    }

    /**
     * Affects only the overload that takes a loading view; the listener overload never reads
     * loginStopped.
     */
    public static void setStopLogin(boolean stop) {
        loginStopped = stop;
    }

    /**
     * Unlike the listener overload, this one does not check for a null or finished activity. Both
     * views are used before loading starts, so they must be non-null. It identifies the user to
     * Segment by userObjectId, shows the loading view and hides the Facebook button.
     */
    public static void onLoggedIn(final Activity activity, User user, final View loadingView, final View connectWithFaceBook) {
        if(!NetworkUtils.isConnectedToInternet(activity)) {
            OkAlertDialog.show(activity, R.string.no_internet_title, R.string.no_internet_login, null);
            return;
        }

        Analytics.with(activity).identify(user.userObjectId);
        TextUtils.isEmpty(user.facebookId);
        loginStopped = false;
        loadingView.setVisibility(View.VISIBLE);
        connectWithFaceBook.setVisibility(View.INVISIBLE);

        ParseInstallation.getCurrentInstallation().put("userPointer", ParseUser.getCurrentUser());
        ParseInstallation.getCurrentInstallation().saveInBackground();

        LocalUser.initialize(user, new LocalUser.InfoLoadListener() {

            boolean started = false;

            @Override
            public void onInfoLoaded(ParseObject userInfo, Dog dog1, Dog dog2) {
                // Navigation needs a not-yet-started callback, non-null info, and no stop
                // requested through setStopLogin.
                if (!started && userInfo != null && loadingView != null && !loginStopped) {
                    // If "geoLocation" is present, it is copied into the user and into LocalUser's
                    // current location before the rest of the info is applied. If it is absent,
                    // the location is left untouched.
                    ParseGeoPoint point = userInfo.getParseGeoPoint("geoLocation");
                    User user = new User(activity);
                    if (point != null) {
                        user.latitude = point.getLatitude();
                        user.longitude = point.getLongitude();
                        LocalUser.getInstance().setCurrentLocation(user.getLocation());
                    }

                    if (userInfo != null)
                        user.setUserInfo(userInfo);

                    if (dog1 != null)
                        user.setDogInfo(dog1);

                    if (dog2 != null)
                        user.setSecondDogInfo(dog2);

                    user.persist(activity);
                    loadingView.setVisibility(View.GONE);
                    activity.startActivity(HomeActivity.getIntent(activity));
                    NBaseActivity.finishAllActivities();
                    started = true;

                    if (ParseUser.getCurrentUser() != null) {
                        ParseLoginUtil.fetchAdminRole(activity);
                    }
                }
            }

            // Restores the Facebook button whatever the error. Messages are matched
            // case-insensitively. "no results" is silent. "invalid session token" logs out and
            // clears the stored user. Any other non-null message is shown as a toast, and a null
            // message shows nothing.
            @Override
            public void onError(String errorMessage) {
                loadingView.setVisibility(View.GONE);
                connectWithFaceBook.setVisibility(View.VISIBLE);
                if (errorMessage != null && errorMessage.equalsIgnoreCase("no results")) {
                    // nothing to report when no results were found
                } else if (errorMessage != null && errorMessage.equalsIgnoreCase("invalid session token")) {
                    LocalUser.getInstance().logout();
                    User.clear(activity);
                } else if (errorMessage != null) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Uses the email and password captured by isValid. The dialog shown here is the one the
     * callback checks before acting.
     */
    public void onEmailLogIn() {
        if (NetworkUtils.isConnectedToInternet(NLoginActivity.this)) {
            progressDialog = ProgressDialog.show(NLoginActivity.this, null, "Authorizing user...", false);

            Map<String, String> params = new HashMap<>();
            params.put("email", email);

            ParseUser.logInInBackground(email, password, new LogInCallback() {
                @Override
                public void done(final ParseUser parseUser, ParseException e) {
                    // If the dialog is gone, because onDestroy cancelled and nulled it, a late
                    // login result is ignored.
                    if(progressDialog != null && progressDialog.isShowing()) {
                        if (e == null) {
                            // The same dialog is passed on, so the registration check controls
                            // when it closes.
                            ParseLoginUtil.initRegistrationCheck(NLoginActivity.this, progressDialog, new ParseLoginUtil.StatusListener() {

                                @Override
                                public void onStatusFailure(String errorMessage) {
                                    System.out.println(errorMessage);
                                    Toast.makeText(NLoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onNothingMissing(User user) {
                                    MainApplication.sendForAnalysis("LogIn", "LogIn", Long.toString(System.currentTimeMillis()), "Method", "Email");
                                    // No listener is passed; navigation happens inside onLoggedIn.
                                    onLoggedIn(NLoginActivity.this, user, null);
                                }

                                @Override
                                public void onProfileMissing(MissingCode code, User user) {
                                    // DogExtraInfo opens the dog profile with both flags true,
                                    // DogInfo opens it with both false, and UserInfo opens the
                                    // user profile. Any other code creates the user info and then
                                    // opens the welcome slider.
                                    if (ParseLoginUtil.StatusListener.MissingCode.DogExtraInfo == code)
                                        startActivity(NDogProfileActivity.getIntent(NLoginActivity.this, user.dog1InfoObjectId, 0, true, true));
                                    else if (ParseLoginUtil.StatusListener.MissingCode.DogInfo == code)
                                        startActivity(NDogProfileActivity.getIntent(NLoginActivity.this, user.dog1InfoObjectId, 0, false, false));
                                    else if (ParseLoginUtil.StatusListener.MissingCode.UserInfo == code)
                                        startActivity(NUserProfileActivity.getIntent(NLoginActivity.this, user.dog1InfoObjectId, false));
                                    else {
                                        // The check dismissed the dialog; initUserInfo goes on only while it shows.
                                        progressDialog.show();
                                        ParseLoginUtil.initUserInfo(NLoginActivity.this, progressDialog, parseUser, new ParseLoginUtil.UserListener() {
                                            @Override
                                            public void onCreateSuccess(User user) {
                                                startActivity(NWelcomeSliderActivity.getIntent(NLoginActivity.this));
                                            }

                                            @Override
                                            public void onCreateFailure(String errorMessage) {
                                                Toast.makeText(NLoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onCancel() {
                                                Toast.makeText(NLoginActivity.this, "Sign up canceled!", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            // Every login exception gets the same generic message, whatever its
                            // cause.
                            progressDialog.cancel();
                            Toast.makeText(NLoginActivity.this, "Invalid login, Please try again; New users please Sign Up for a new account.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {
            // When offline, only a toast is shown; no dialog is created.
            Toast.makeText(NLoginActivity.this, R.string.no_internet_login, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the email, public_profile and user_photos read permissions. The Facebook flow
     * completes through onActivityResult, which forwards the result to ParseFacebookUtils.
     */
    @OnClick(R.id.connect_with_facebook_btn)
    public void loginWithFacebook() {
        List<String> permissions = new ArrayList<>();
        permissions.add("email");
        permissions.add("public_profile");
        permissions.add("user_photos");

        ParseFacebookUtils.logInWithReadPermissionsInBackground(this, permissions, new LogInCallback() {
            @Override
            public void done(final ParseUser parseUser, ParseException err) {
                if (err == null) {
                    // The progress dialog appears only after Facebook reports success, so a
                    // cancelled login shows none.
                    progressDialog = ProgressDialog.show(NLoginActivity.this, null, "Authorizing...", false);
                    ParseLoginUtil.initRegistrationCheck(NLoginActivity.this, progressDialog, new ParseLoginUtil.StatusListener() {

                        @Override
                        public void onStatusFailure(String errorMessage) {
                            Log.d(TAG, "onStatusFailure reason=" + errorMessage);
                            Toast.makeText(NLoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNothingMissing(User user) {
                            Log.d(TAG, "onNothingMissing " + user);
                            MainApplication.sendForAnalysis("LogIn", "LogIn", Long.toString(System.currentTimeMillis()), "Method", "Facebook");
                            onLoggedIn(NLoginActivity.this, user, null);
                        }

                        @Override
                        public void onProfileMissing(MissingCode code, User user) {
                            Log.d(TAG, "onProfileMissing code=" + code + " " + user);
                            if (MissingCode.DogExtraInfo == code)
                                startActivity(NDogProfileActivity.getIntent(NLoginActivity.this, user.dog1InfoObjectId, 0, true, true));
                            else if (MissingCode.DogInfo == code)
                                startActivity(NDogProfileActivity.getIntent(NLoginActivity.this, user.dog1InfoObjectId, 0, false, false));
                            else if (MissingCode.UserInfo == code)
                                startActivity(NUserProfileActivity.getIntent(NLoginActivity.this, user.dog1InfoObjectId, false));
                            else {
                                // The dialog is shown again if it was dismissed, and its text
                                // changes while the Graph profile is fetched.
                                if(!progressDialog.isShowing())
                                    progressDialog.show();
                                progressDialog.setMessage("Getting profile info...");
                                // The Graph "me" response feeds the initUserInfo overload that
                                // takes the JSON profile. The request is built first, then given
                                // its fields, then run asynchronously.
                                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        ParseLoginUtil.initUserInfo(NLoginActivity.this, progressDialog, parseUser, object, new ParseLoginUtil.UserListener() {
                                            @Override
                                            public void onCreateSuccess(User user) {
                                                // A Facebook sign-up is reported as a "SignUp" event
                                                // only after user info is created.
                                                MainApplication.sendForAnalysis("SignUp", "SignUp", Long.toString(System.currentTimeMillis()), "Method", "Facebook");
                                                startActivity(NWelcomeSliderActivity.getIntent(NLoginActivity.this));
                                            }

                                            @Override
                                            public void onCreateFailure(String errorMessage) {
                                                Toast.makeText(NLoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onCancel() {
                                                Toast.makeText(NLoginActivity.this, "Sign up canceled!", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                });

                                Bundle parameters = new Bundle();
                                parameters.putString("fields", "id,first_name,last_name,name,email,gender,link,birthday,location");
                                request.setParameters(parameters);
                                request.executeAsync();
                            }
                        }
                    });

                } else {
                    Log.w(TAG, "User canceled facebook login");
                    err.printStackTrace();
                    // A missing message, or one containing "cancel" matched case-sensitively,
                    // shows the declined-login text; any other failure shows the exception's
                    // localized message.
                    if(err == null || err.getMessage() == null || err.getMessage().contains("cancel"))
                        Toast.makeText(NLoginActivity.this, R.string.You_have_declined_Facebook_login, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(NLoginActivity.this, err.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 1021 just finishes this screen. Every other result goes to
        // ParseFacebookUtils so the Facebook login can complete. The superclass is called in both
        // cases.
        if (requestCode == 1021) {
            finish();
        } else {
            ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Clears the active mark set in onCreate.
        ParseLoginUtil.setActivityStatus(false);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            // Nulling the dialog also makes a pending email-login callback skip its work.
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and follows the same route as the on-screen back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClicked();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
