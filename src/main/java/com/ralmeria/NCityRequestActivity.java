/*
 * Collects a visitor's name, e-mail, city, state and dog names and submits them as a request.
 * Submitting runs isValid, which trims and stores each input and stops at the first error. It then
 * runs saveInfo, which reads those stored values. saveInfo saves a Parse "UserRequest" object and
 * separately calls the "sendEmail" cloud function; only the cloud call's outcome drives the
 * dialogs and the result.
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.NetworkUtils;
import com.ralmeria.utils.OkAlertDialog;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.Map;

public class NCityRequestActivity extends NBaseActivity {

  /**
   * Request code for launching this screen for a result; a confirmed successful submission ends
   * with RESULT_OK.
   */
  public final static int REQ_CODE_CITY_REQUEST_ACTIVITY = 1021;

  @BindView(R.id.title_tv) TextView titleTv;
  @BindView(R.id.sub_title_tv) TextView subTitleTv;
  @BindView(R.id.name_et) EditText nameEt;
  @BindView(R.id.email_et) EditText emailEt;
  @BindView(R.id.city_et) EditText cityEt;
  @BindView(R.id.state_et) EditText stateEt;
  @BindView(R.id.dogs_et) EditText dogsEt;
  @BindView(R.id.submit_btn) Button submitBtn;

  private String name;
  private String email;
  private String city;
  private String state;
  private String dogs;

  public static Intent getIntent(Context context) {
    return new Intent(context, NCityRequestActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.n_city_request_activity);
    ButterKnife.bind(this);

    dogsEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Fires on a hardware enter key or the IME done action; returning false lets the default
        // handling run as well.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
          onSubmitClicked();
        }
        return false;
      }
    });

    NFontLoader.setSofiaSemiBoldTypeface(titleTv);
    NFontLoader.setSofiaRegularTypeface(subTitleTv, nameEt, emailEt, cityEt, dogsEt, submitBtn);
  }

  @OnClick(R.id.submit_btn)
  public void onSubmitClicked() {
    if (isValid()) {
      saveInfo();
    }
  }

  /**
   * Must run after isValid, since it reads the trimmed values isValid stored in the fields.
   */
  private void saveInfo() {
    if (!NetworkUtils.isConnectedToInternet(this)) {
      Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
      return;
    }

    // User input is escaped because the e-mail body is HTML.
    String text =
        "Name: " + TextUtils.htmlEncode(name) + "<br/>" +
        "Email: " + TextUtils.htmlEncode(email) + "<br/>" +
        "City: " + TextUtils.htmlEncode(city) + "<br/>" +
        "State: " + TextUtils.htmlEncode(state) + "<br/>" +
        "Name of Dog(s): " + TextUtils.htmlEncode(dogs) + "<br/>";

    // Cloud function parameters: a fixed subject, recipient and recipient name plus the escaped
    // HTML body, so a name "A&B" arrives as "A&amp;B".
    Map<String, String> params = new HashMap<String, String>();
    params.put("email_subject", "RalmeRia Request");
    params.put("email_text", text);
    params.put("email_to", "info@mail.example");
    params.put("email_to_name", "RalmeRia Support");

    ParseObject object = new ParseObject("UserRequest");
    object.put("name", name);
    object.put("email", email);
    object.put("city", city);
    object.put("state", state);
    object.put("dogs", dogs);
    // This save runs independently of the e-mail call; a failure is only printed and never blocks
    // or alters the success path.
    object.saveInBackground(new SaveCallback() {
      @Override
      public void done(ParseException e) {
        if (e != null) {
          e.printStackTrace();
        }
      }
    });

    // The dialog stays up until the cloud callback dismisses it, on success or error.
    final ProgressDialog progressDialog = ProgressDialog.show(this, null, "Saving info... ", false);
    ParseCloud.callFunctionInBackground("sendEmail", params, new FunctionCallback<Object>() {
      @Override
      public void done(Object result, ParseException e) {
        // Logged on every callback, whether or not the call failed.
        MainApplication.sendForAnalysis("RalmeRiaAppRequest", "App Request Received", Long.toString(System.currentTimeMillis()));

        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }

        if (e == null) {
          // A null nameEt means the bindings were cleared, so the success dialog is shown only
          // while the views remain and the activity is not finished.
          if (nameEt != null && !isActivityFinished()) {
            OkAlertDialog.show(NCityRequestActivity.this, 0, R.string.Information_submitted_successfully, new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // The result is set only when the user confirms the success dialog.
                setResult(RESULT_OK);
                finish();
              }
            });
          }
        } else {
          e.printStackTrace();
          if (nameEt != null) {
            Toast.makeText(NCityRequestActivity.this, "Error submitting information. Please try again.", Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
  }

  private boolean isValid() {
    name = nameEt.getText().toString().trim();
    // Checks run as name, e-mail presence, then e-mail format, each returning at the first
    // failure; for example "   " trims to empty and reports Name_is_empty.
    if (TextUtils.isEmpty(name)) {
      OkAlertDialog.show(this, 0, R.string.Name_is_empty, null);
      return false;
    }

    email = emailEt.getText().toString().trim();
    if (TextUtils.isEmpty(email)) {
      OkAlertDialog.show(this, 0, R.string.Email_is_empty, null);
      return false;
    } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      OkAlertDialog.show(this, 0, R.string.Invalid_Email, null);
      return false;
    }

    // City, state and dogs are optional and may be stored as empty strings.
    city = cityEt.getText().toString().trim();
    state = stateEt.getText().toString().trim();
    dogs = dogsEt.getText().toString().trim();
    return true;
  }
}
