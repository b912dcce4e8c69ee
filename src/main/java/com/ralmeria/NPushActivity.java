/*
 * Lets an operator who passes a password prompt compose a push message with audience filters and
 * send it to the Parse cloud function "sendMassPush". onCreate binds the views, fills every field
 * with sample values and shows the password dialog on top of the form. A send, from the button or
 * the zip field's Enter/Done key, runs isValid, which stores the trimmed alert and message in
 * fields, and then signUp. signUp reads those fields, parses the age range and geo triple, builds
 * the parameter map and calls the function in the background, reporting the outcome with a toast.
 */
package com.ralmeria;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.NetworkUtils;
import com.ralmeria.utils.OkAlertDialog;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.HashMap;
import java.util.Map;

public class NPushActivity extends NBaseActivity {

    @BindView(R.id.age_et)
    EditText              age_et;
    @BindView(R.id.alert_et)
    EditText              alertEt;
    @BindView(R.id.city_et)
    EditText              city_et;
    @BindView(R.id.first_name_et)
    EditText              first_name_et;
    @BindView(R.id.gender_et)
    EditText              gender_et;
    @BindView(R.id.geo_location_et)
    EditText              geo_location_et;
    @BindView(R.id.last_name_et)
    EditText              last_name_et;
    @BindView(R.id.message_et)
    EditText              messageEt;
    @BindView(R.id.online_et)
    EditText              online_et;
    @BindView(R.id.relationship_et)
    EditText              relationship_et;
    @BindView(R.id.send_push_btn)
    Button                sendPushBtn;
    @BindView(R.id.state_et)
    EditText              state_et;
    @BindView(R.id.title_tv)
    TextView              titleTv;
    @BindView(R.id.zip_et)
    EditText              zip_et;
    /**
     * Trimmed alert text, written by isValid and read by signUp; signUp relies on a passing
     * isValid having run first, which onSendPushClicked ensures.
     */
    private   String      alert;
    /**
     * Trimmed message text, written and read the same way as alert.
     */
    private   String      message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_push_activity);
        // The annotated fields are null until this binding runs, so it must come before any use of
        // them below.
        ButterKnife.bind(this);
        zip_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on a hardware Enter key-down or the soft keyboard's Done action; checking
                // ACTION_DOWN keeps the matching key-up from sending a second time.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE) {
                    onSendPushClicked();
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs after the send.
                return false;
            }
        });
        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(alertEt, messageEt, age_et, gender_et, city_et, first_name_et, last_name_et, geo_location_et, online_et,
                                            relationship_et, state_et, zip_et, sendPushBtn);
        // The dialog does not block, so onCreate carries on and the fields are filled while the
        // dialog is on screen.
        showPasswordDialog();
        setDummyData();
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, NPushActivity.class);
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        // Opens the main screen explicitly and then finishes this one, instead of only popping
        // back.
        startActivity(NMainActivity.getIntent(this));
        finish();
    }

    @OnClick(R.id.send_push_btn)
    public void onSendPushClicked() {
        if (isValid()) {
            signUp();
        }
    }

    /**
     * Fills every field with fixed sample values, e.g. age "10-90" and geo "30.25,-97.75,10",
     * which signUp parses into a 10 to 90 age filter and a latitude/longitude/radius triple.
     */
    private void setDummyData() {
        alertEt.setText("The RalmeRia Team");
        messageEt.setText("This is a test message from RalmeRia test team");
        age_et.setText("10-90");
        gender_et.setText("male");
        city_et.setText("Austin");
        first_name_et.setText("Alex");
        last_name_et.setText("Test2");
        geo_location_et.setText("30.25,-97.75,10");
        online_et.setText("true");
        relationship_et.setText("Single");
        state_et.setText("TX");
        zip_et.setText("20109");
    }

    private void signUp() {
        // Connectivity is checked before the progress dialog is shown, so nothing needs dismissing
        // on this path.
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        // Every early return below dismisses this dialog, and the callback dismisses it when the
        // call completes.
        final ProgressDialog progressDialog =ProgressDialog.show(this, null, "Sending push notification... ", false);
        String age = age_et.getText().toString().trim();
        String gender = gender_et.getText().toString().trim();
        String city = city_et.getText().toString().trim();
        String first_name = first_name_et.getText().toString().trim();
        String last_name = last_name_et.getText().toString().trim();
        String geo_location = geo_location_et.getText().toString().trim();
        String online = online_et.getText().toString().trim();
        String relationship = relationship_et.getText().toString().trim();
        String state = state_et.getText().toString().trim();
        String zip = zip_et.getText().toString().trim();

        // 0 and 100 mean no age filter; they stay unchanged when the text has no dash.
        int minAge = 0;
        int maxAge = 100;
        if (age.contains("-")) {
            // "10-90" gives minAge 10 and maxAge 90. A part that fails to parse becomes -1 through
            // getInt, so "abc-90" or "-5" (whose first part is empty) is rejected, while "10-"
            // (one part after split) and "1-2-3" (three parts) fail the length check.
            String[] split = age.split("\\-");
            if (split != null && split.length == 2) {
                minAge = getInt(split[0]);
                maxAge = getInt(split[1]);
            }
            if (split == null || split.length != 2 || minAge < 0 || maxAge < 0) {
                Toast.makeText(this, "Invalid age range", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                return;
            }
        }

        // Zeros mean no geo filter, and text without a comma leaves them that way.
        double latitude = 0.0;
        double longitude = 0.0;
        double radius = 0.0;
        if (geo_location.contains(",")) {
            // Expects "lat,lng,radius": "30.25,-97.75,10" gives 30.25, -97.75 and 10. A part that
            // fails to parse becomes 0.0 with no error shown, which drops the whole geo filter at
            // the check below.
            String[] split = geo_location.split("\\,");
            if (split != null && split.length == 3) {
                latitude = getDouble(split[0]);
                longitude = getDouble(split[1]);
                radius = getDouble(split[2]);
            } else {
                Toast.makeText(this, "Invalid geo location", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                return;
            }
        }

        Map map = new HashMap();
        map.put("alert", alert);
        map.put("message", message);
        // Age bounds go only when minAge is above 0 and maxAge is below 100, so "10-90" is sent
        // but "0-50" or "18-100" adds no age keys, the same as an empty field.
        if (minAge > 0 && maxAge < 100) {
            map.put("minAge", minAge);
            map.put("maxAge", maxAge);
        }
        // The remaining filters are sent trimmed as plain strings, including empty ones; online
        // goes as the typed text, not as a boolean.
        map.put("gender", gender);
        map.put("city", city);
        map.put("firstname", first_name);
        map.put("lastname", last_name);
        // Geo values go only when all three are nonzero, so a radius of 0 or a point on latitude
        // or longitude 0 adds no geo keys.
        if (0.0 != latitude && 0.0 != longitude && 0.0 != radius) {
            map.put("latitude", latitude);
            map.put("longitude", longitude);
            map.put("radius", radius);
        }
        map.put("online", online);
        map.put("relationship", relationship);
        map.put("state", state);
        map.put("zipcode", zip);
        ParseCloud.callFunctionInBackground("sendMassPush", map, new FunctionCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // Checked because the dialog may already be gone when the callback arrives.
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (null == e) {
                    Toast.makeText(NPushActivity.this, "Push notifications sent successfully.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NPushActivity.this, "Failed to send push notifications.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks alert and then message, storing each in its field as it goes; on the first empty one
     * it shows an OK dialog and returns false.
     */
    private boolean isValid() {
        alert = alertEt.getText().toString().trim();
        if (TextUtils.isEmpty(alert)) {
            OkAlertDialog.show(this, 0, R.string.Alert_is_empty, null);
            return false;
        }
        message = messageEt.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            OkAlertDialog.show(this, 0, R.string.Message_is_empty, null);
            return false;
        }
        return true;
    }

    /**
     * The dialog cannot be closed with back or an outside touch, so the user must press OK or
     * CANCEL before using the form.
     */
    private void showPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Password!!!");
        builder.setMessage("Please enter your push notification password");
        final EditText editText = new EditText(this);
        builder.setView(editText);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Compares the typed text to a fixed string, ignoring case; a mismatch finishes
                // the activity, and a match only closes the dialog, leaving the form usable.
                if (!"PUSH_PASSWORD_PLACEHOLDER".equalsIgnoreCase(editText.getEditableText().toString())) {
                    Toast.makeText(NPushActivity.this, "Password is not correct. Please try again.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Returns -1 for null or unparseable text, which signUp treats as an invalid age bound; the
     * text is trimmed first, so " 10" parses to 10.
     */
    private int getInt(String val) {
        int result = -1;
        try {
            if (null != val) {
                result = Integer.parseInt(val.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 0.0 for null or unparseable text; because 0.0 also means "not set", a bad geo part
     * drops the geo filter instead of raising an error.
     */
    private double getDouble(String val) {
        double result = 0.0;
        try {
            if (null != val) {
                result = Double.parseDouble(val.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
