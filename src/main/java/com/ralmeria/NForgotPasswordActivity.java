/*
 * Lets a user request a password-reset email. The typed address is trimmed and checked for being
 * non-empty and matching Android's email pattern. It is then sent through Parse's background reset
 * request while a progress dialog is shown. The callback dismisses the dialog and shows either a
 * success alert that closes the screen or an error alert. Tapping OK and pressing Enter or Done on
 * the keyboard both take this same path.
 */
package com.ralmeria;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.Utils;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import java.util.HashMap;
import java.util.Map;

public class NForgotPasswordActivity extends NBaseActivity {

    public static final int REQ_CODE_ACCESS_CODE_ACTIVITY = 1019;
    @BindView(R.id.email_et) EditText emailEt;
    /**
     * Holds the last trimmed address read by isValid; resetPassword and its callback use this
     * value rather than rereading the field.
     */
    private String email;
    @BindView(R.id.ok_btn) Button okBtn;
    private ProgressDialog progressDialog;
    @BindView(R.id.title_tv) TextView titleTv;

    @Override public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.n_forgot_password_activity);

        Utils.log("NMainActivity.onCreate");

        // Binding uses container_ll as the root, so every bound id must lie inside that view.
        ButterKnife.bind(this, findViewById(R.id.container_ll));

        emailEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Because && binds tighter than ||, this fires on an Enter key-down event, or on
                // the Done action even when event is null.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE) {

                    onOkClicked();
                }

                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after onOkClicked.
                return false;
            }
        });

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(emailEt, okBtn);
    }

    @Override protected void onDestroy() {

        super.onDestroy();
        // A dialog still showing when the activity is destroyed is cancelled so it is not left
        // attached to a dead window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

        progressDialog = null;
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, NForgotPasswordActivity.class);
    }

    @OnClick(R.id.back_ib) public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.ok_btn) public void onOkClicked() {

        if (isValid()) {
            resetPassword();
        }
    }

    private boolean isValid() {

        email = emailEt.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            OkAlertDialog.show(this, 0, R.string.Email_is_empty, null);
            return false;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            OkAlertDialog.show(this, 0, R.string.Invalid_Email, null);
            return false;
        }

        return true;
    }

    private void resetPassword() {

        // A new dialog is created for each request, replacing any earlier reference.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Verifying email...");
        progressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("email", email);

        ParseUser.requestPasswordResetInBackground(email,
            new RequestPasswordResetCallback() {
                @Override public void done(ParseException e) {

                    // When isActivityFinished reports true, no UI is touched; this also avoids
                    // using progressDialog after onDestroy has set it to null.
                    if (isActivityFinished()) {
                        return;
                    }

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // A null exception means the request succeeded; pressing OK on the alert then
                    // finishes the activity.
                    if (e == null) {
                        OkAlertDialog.show(NForgotPasswordActivity.this, 0, R.string.A_request_for_password, new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                finish();
                            }
                        });
                    } else {
                        e.printStackTrace();
                        if (e.getLocalizedMessage() != null && e.getLocalizedMessage().contains(email)) {
                            OkAlertDialog.show(NForgotPasswordActivity.this, 0, R.string.Email_does_not_exists, null);
                        } else {
                            OkAlertDialog.show(NForgotPasswordActivity.this, 0, R.string.Error_occurred_while_resetting_password, null);
                        }
                    }

                }
            });

    }

}
