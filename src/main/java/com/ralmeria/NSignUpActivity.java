/*
 * Collects an email and password, checks them locally, and creates a Parse account, or instead
 * logs in through Facebook and routes the user to whichever profile step is still missing. Email
 * sign-up runs from the button or the keyboard Done action into isValid, which stores the trimmed
 * email and password in fields, and then into signUp, which reads those fields. Both paths share
 * the progressDialog field: the sign-up callback acts only while it is still showing, and the
 * Facebook path replaces it before passing it to ParseLoginUtil. The ParseLoginUtil activity
 * status is set true in onCreate and onResume and false in onStop.
 */
package com.ralmeria;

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

import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.profile.creation.NDogProfileActivity;
import com.ralmeria.profile.creation.NUserProfileActivity;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.ParseLoginUtil;
import com.ralmeria.utils.Utils;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.parse.facebook.ParseFacebookUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Sign up a user with Parse
 */
public class NSignUpActivity extends NBaseLocActivity {
    private static final String TAG = NSignUpActivity.class.getSimpleName();

    @BindView(R.id.title_tv)
    TextView titleTv;

    @BindView(R.id.email_et)
    EditText emailEt;
    @BindView(R.id.confirm_email_et)
    EditText confirmEmailEt;
    @BindView(R.id.password_et)
    EditText passwordEt;
    @BindView(R.id.confirm_password_et)
    EditText confirmPasswordEt;

    @BindView(R.id.or_tv)
    TextView orTv;

    @BindView(R.id.connect_with_facebook_btn)
    Button connectWithFacebookBtn;

    @BindView(R.id.signup_btn)
    Button signupBtn;

    /**
     * Set by isValid to the trimmed, lower-cased email; signUp uses it as both the Parse username
     * and the email.
     */
    private String email;
    /**
     * Trimmed password set by isValid; it holds a checked value only after isValid has returned
     * true.
     */
    private String password;
    /**
     * Shared by the email and Facebook flows; the signUp callback treats a dialog that is null or
     * no longer showing as a cancelled sign-up.
     */
    private ProgressDialog progressDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_signup_activity);

        ButterKnife.bind(this);
        // Marks this screen as active for ParseLoginUtil before any login callback can run.
        ParseLoginUtil.setActivityStatus(true);

        confirmPasswordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId,
                                                    KeyEvent event) {
                // For a hardware Enter key only the ACTION_DOWN event submits, so the matching
                // key-up does not submit a second time; otherwise only the IME Done action
                // submits. Returning false keeps the default editor handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        ? event.getAction() == KeyEvent.ACTION_DOWN
                        : actionId == EditorInfo.IME_ACTION_DONE) {
                    onSignUpClicked();
                }
                return false;
            }
        });

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(emailEt, confirmEmailEt, passwordEt, confirmPasswordEt, orTv, connectWithFacebookBtn, connectWithFacebookBtn, signupBtn);
    }

    /**
     * Builds an explicit intent so callers can start this screen from any context.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, NSignUpActivity.class);
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        // Back always starts the main screen and finishes this one rather than popping the back
        // stack; onKeyDown and onPermissionDenied also route here.
        startActivity(NMainActivity.getIntent(this));
        this.finish();
    }

    @Override
    public void onPermissionDenied(String permission, Object o) {
        super.onPermissionDenied(permission, o);
        // A denied permission leaves the sign-up screen the same way the back button does.
        onBackClicked();
    }

    @OnClick(R.id.signup_btn)
    public void onSignUpClicked() {
        // isValid shows its own alert on failure, so nothing more is needed here.
        if (this.isValid()) {
            this.signUp();
        }
    }

    private void signUp() {
        // The dialog cannot be cancelled by the user; the callback checks that it is still
        // showing, and onDestroy cancels it.
        progressDialog = ProgressDialog.show(NSignUpActivity.this, null,
                "Signing up... ", false);
        ParseUser user = new ParseUser();
        // The email also serves as the username, so the lower-casing in isValid gives two emails
        // that differ only in case the same username.
        user.setUsername(email);
        user.setPassword(password);
        user.setEmail(email);

        user.signUpInBackground(new SignUpCallback() {
            @Override public void done(ParseException e) {
                // If the dialog was closed in the meantime, for example by onDestroy, the result
                // is only logged and no screen is opened.
                if (progressDialog != null && progressDialog.isShowing()) {
                    if (e == null) {
                        // On success the still-open dialog and the new user go to ParseLoginUtil,
                        // and the listener opens the welcome slider or shows a toast.
                        ParseLoginUtil.initUserInfo(NSignUpActivity.this, progressDialog, user, new ParseLoginUtil.UserListener() {
                            @Override
                            public void onCreateSuccess(User user1) {
                                MainApplication.sendForAnalysis("SignUp", "SignUp", Long.toString(System.currentTimeMillis()), "Method", "Email");
                                startActivity(NWelcomeSliderActivity.getIntent(NSignUpActivity.this));
                            }

                            @Override
                            public void onCreateFailure(String str) {
                                Toast.makeText(NSignUpActivity.this, str, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(NSignUpActivity.this, "Sign up canceled!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // On failure the dialog is cancelled and the Parse error message is shown.
                        progressDialog.cancel();
                        Toast
                                .makeText(NSignUpActivity.this, e.getMessage(),
                                        Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } else {
                    Utils.log("signUp canceled");
                }

            }
        });
    }

    @OnClick(R.id.connect_with_facebook_btn)
    public void loginWithFacebook() {
        List<String> permissions = new ArrayList<>();
        permissions.add("email");
        permissions.add("public_profile");
        permissions.add("user_photos");

        ParseFacebookUtils.logInWithReadPermissionsInBackground(this, permissions, new LogInCallback() {
            @Override public void done(final ParseUser user, ParseException e) {

                // Any error, including the user backing out, ends here. A message that contains
                // "cancel", or a null message, shows the declined-login text; any other message is
                // shown as it is.
                if (e != null) {
                    Log.w(TAG, "User canceled facebook login");
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (e != null && e.getMessage() != null && !e.getMessage().contains("cancel")) {
                        Toast.makeText(NSignUpActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(NSignUpActivity.this, R.string.You_have_declined_Facebook_login, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // A new dialog replaces the field so that later callbacks and onDestroy act on
                // this one.
                progressDialog = ProgressDialog.show(NSignUpActivity.this, null,
                        "Authorizing...", false);
                // Asks ParseLoginUtil which parts of the registration are still missing; the
                // answer arrives through one of the listener methods below.
                ParseLoginUtil.initRegistrationCheck(NSignUpActivity.this, progressDialog, new ParseLoginUtil.StatusListener() {
                    @Override
                    public void onStatusFailure(String str) {
                        Toast.makeText(NSignUpActivity.this, str, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNothingMissing(User user1) {
                        MainApplication.sendForAnalysis("LogIn", "LogIn", Long.toString(System.currentTimeMillis()), "Method", "Facebook");
                        NLoginActivity.onLoggedIn(NSignUpActivity.this, user1, null);

                    }

                    @Override
                    public void onProfileMissing(ParseLoginUtil.StatusListener.MissingCode code, User user1) {
                        // The missing code picks the next screen: DogExtraInfo and DogInfo open
                        // the dog profile with different flags, UserInfo opens the user profile,
                        // and any other code leads to fetching the Facebook profile and creating
                        // the user data.
                        if (ParseLoginUtil.StatusListener.MissingCode.DogExtraInfo == code) {
                            startActivity(NDogProfileActivity.getIntent(NSignUpActivity.this, user1.dog1InfoObjectId, 0, true, true));
                        }
                        else if (ParseLoginUtil.StatusListener.MissingCode.DogInfo == code) {
                            startActivity(NDogProfileActivity.getIntent(NSignUpActivity.this, user1.dog1InfoObjectId, 0, false, false));
                        }
                        else if (ParseLoginUtil.StatusListener.MissingCode.UserInfo == code) {
                            startActivity(NUserProfileActivity.getIntent(NSignUpActivity.this, user1.dog1InfoObjectId, false));
                        }
                        else {
                            // The same dialog is reused and shown again if the check had closed
                            // it.
                            progressDialog.setMessage("Getting profile info...");
                            if (!progressDialog.isShowing()) {
                                progressDialog.show();
                            }

                            GraphRequest request = GraphRequest.newMeRequest(
                                    AccessToken.getCurrentAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(
                                                JSONObject object,
                                                GraphResponse response) {
                                            // The Graph JSON goes with the ParseUser from the
                                            // login callback, so the user data is built from the
                                            // Facebook profile fields.
                                            ParseLoginUtil.initUserInfo(NSignUpActivity.this, progressDialog, user, object, new ParseLoginUtil.UserListener() {
                                                @Override
                                                public void onCreateSuccess(User user1) {
                                                    MainApplication.sendForAnalysis("SignUp", "SignUp", Long.toString(System.currentTimeMillis()), "Method", "Facebook");
                                                    startActivity(NWelcomeSliderActivity.getIntent(NSignUpActivity.this));
                                                }

                                                @Override
                                                public void onCreateFailure(String str) {
                                                    Toast.makeText(NSignUpActivity.this, str, Toast.LENGTH_SHORT).show();
                                                }

                                                @Override
                                                public void onCancel() {
                                                    Toast.makeText(NSignUpActivity.this, "Sign up canceled!", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    });
                            // Limits the Graph me request to these profile fields.
                            Bundle parameters = new Bundle();
                            parameters.putString("fields",
                                    "id,first_name,last_name,name,email,gender,link,birthday,location");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }
                    }
                });
            }
        });
    }

    private boolean isValid() {
        // Storing into the field is a side effect, so signUp may run only after this method has
        // returned true.
        email = this.emailEt.getText().toString().trim().toLowerCase();
        String confirmEmail = this.confirmEmailEt.getText().toString().trim().toLowerCase();

        if (TextUtils.isEmpty(email)) {
            OkAlertDialog.show(NSignUpActivity.this, 0, R.string.Email_is_empty, null);
            return false;
        }

        if (email.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            OkAlertDialog.show(NSignUpActivity.this, 0, R.string.Invalid_Email, null);
            return false;
        }

		if (!email.equals(confirmEmail)) {
			OkAlertDialog.show(NSignUpActivity.this, 0, R.string.Email_Dont_Match, null);
			return false;
		}

        // The password is trimmed too, so "  abc12 " becomes "abc12", has 5 characters and fails
        // the 6-character minimum.
        password = this.passwordEt.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            OkAlertDialog.show(NSignUpActivity.this, 0, R.string.Password_is_empty, null);
            return false;
        }

        if (password.length() < 6) {
            OkAlertDialog.show(NSignUpActivity.this, 0, R.string.Password_too_short, null);
            return false;
        }

        String confirmPassword = this.confirmPasswordEt.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPassword)) {
            OkAlertDialog.show(NSignUpActivity.this, 0, R.string.Confirm_Password_is_empty, null);
            return false;
        }

        // The confirmation gets the same empty and length checks, so its own alert appears before
        // the mismatch check.
        if (confirmPassword.length() < 6) {
            OkAlertDialog.show(NSignUpActivity.this, 0, R.string.Confirm_Password_too_short, null);
            return false;
        }

        // Unlike the emails, the passwords are compared with case kept.
        if (!password.equals(confirmPassword)) {
            OkAlertDialog.show(NSignUpActivity.this, 0, R.string.Password_does_not_match, null);
            return false;
        }

        return true;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode,
                                              Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1021 finishes this screen; every other result goes to ParseFacebookUtils,
        // which completes the login started in loginWithFacebook.
        if (requestCode == 1021) {
            finish();
        } else {
            ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public void onResume() {
        super.onResume();
        ParseLoginUtil.setActivityStatus(true);

    }

    @Override protected void onStop() {
        super.onStop();
        ParseLoginUtil.setActivityStatus(false);
    }

    @Override protected void onDestroy() {
        // The dialog is cancelled before super.onDestroy so that it does not outlive the activity
        // window.
        dismissProgressDialog();
        super.onDestroy();
    }

    private void showProgressDialog(String message) {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(message);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Cancels only a dialog that is showing while the views are still bound.
        if (this.progressDialog != null && this.progressDialog.isShowing() && this.titleTv != null) {
            this.progressDialog.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back is consumed and sent to onBackClicked; other keys keep the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBackClicked();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
