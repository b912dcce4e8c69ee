/*
 * Collects the donation amount and card details typed into text fields and checks them. It
 * exchanges the card for a Stripe token and sends that token, with the user's name, email and zip,
 * to the processStripePayment cloud function through the Parse executor. The caller may fix the
 * amount through the intent, which locks the amount field. isValid fills the amount, name and card
 * fields that the asynchronous token and cloud callbacks read later. A failed cloud call is
 * reported with a toast while the form stays open.
 */
package com.ralmeria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.HashMap;
import java.util.Map;

public class StripeActivity extends NBaseNotiActivity {

    public static final int REQ_CODE_STRIPE_ACTIVITY = 2029;

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.amount_et)
    EditText amountEt;
    @BindView(R.id.card_number_et)
    EditText cardNumberEt;
    @BindView(R.id.expiry_date_et)
    EditText expiryDateEt;
    @BindView(R.id.cvv_et)
    EditText cvvEt;
    @BindView(R.id.name_on_card_et)
    EditText nameOnCardEt;
    @BindView(R.id.done_tv)
    TextView doneTv;

    /**
     * Holds the trimmed amount text as entered, for example "$15" when prefilled from the intent.
     */
    private String amount = null;
    private String name = null;
    private String cardNo = null;
    private String cvv = null;
    private int expiryMonth = 0;
    private int expiryYear = 0;

    private User user;
    private Card card;
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stripe_activity);
        ButterKnife.bind(this, findViewById(R.id.container_ll));

        user = new User(this);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(amountEt, cardNumberEt, expiryDateEt, cvvEt, nameOnCardEt, doneTv);

        // A positive amount is shown as "$" plus the number and the field is disabled; 0 or a
        // missing extra leaves it empty and editable.
        int amnt = getIntent().getIntExtra("amount", 0);
        if (amnt > 0) {
            amountEt.setText("$" + amnt);
            amountEt.setEnabled(false);
        }
    }


    /**
     * Builds the launch intent with the integer amount that onCreate displays.
     */
    public static Intent getIntent(Context context, int amount) {
        Intent intent = new Intent(context, StripeActivity.class);
        intent.putExtra("amount", amount);
        return intent;
    }


    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        // Back always reports RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }


    @OnClick(R.id.done_tv)
    public void onDoneClicked() {
        // There is no confirmation dialog: the charge starts as soon as validation passes.
        if (isValid())
            processCardInfo();
    }


    /**
     * Reads every field trimmed, then checks amount, card number, expiry, CVV and name on card in
     * that order, stopping at the first empty one with its own alert. Only the presence of the
     * amount is checked, not its value. The expiry text is parsed into month and year, and a Card
     * is built and checked with Stripe's number, expiry-date and CVC validators.
     */
    private boolean isValid() {
        amount = amountEt.getText().toString().trim();
        cardNo = cardNumberEt.getText().toString().trim();
        String expiry = expiryDateEt.getText().toString().trim();
        cvv = cvvEt.getText().toString().trim();
        name = nameOnCardEt.getText().toString().trim();


        if (TextUtils.isEmpty(amount)) {
            OkAlertDialog.show(this, 0, R.string.Amount_is_required, null);
            return false;
        }


        if (TextUtils.isEmpty(cardNo)) {
            OkAlertDialog.show(this, 0, R.string.Card_number_required, null);
            return false;
        }

        if (TextUtils.isEmpty(expiry)) {
            OkAlertDialog.show(this, 0, R.string.Card_expiry_required, null);
            return false;
        }


        if (TextUtils.isEmpty(cvv)) {
            OkAlertDialog.show(this, 0, R.string.Card_cvv_required, null);
            return false;
        }

        if (TextUtils.isEmpty(name)) {
            OkAlertDialog.show(this, 0, R.string.Card_name_required, null);
            return false;
        }


        // Reset first so a malformed expiry leaves 0/0, which fails the expiry check below.
        // "08/27" gives month 8 and year 27. "0827" has no slash and "08/27/1" splits into three
        // parts, so both stay 0/0.
        expiryMonth = 0;
        expiryYear = 0;
        if (expiry.contains("/")) {
            // The pattern is an escaped slash, matching a literal "/".
            String[] values = expiry.split("\\/");
            if (values != null && values.length == 2) {
                expiryMonth = parseInt(values[0]);
                expiryYear = parseInt(values[1]);
            }
        }


        card = new Card(cardNo, expiryMonth, expiryYear, cvv);

        if (!card.validateNumber()) {
            OkAlertDialog.show(this, 0, R.string.Invalid_card_number, null);
            return false;
        }
        if (!card.validateExpiryDate()) {
            OkAlertDialog.show(this, 0, R.string.Invalid_expiry_date, null);
            return false;
        }
        if (!card.validateCVC()) {
            OkAlertDialog.show(this, 0, R.string.Invalid_CVV, null);
            return false;
        }



        return true;
    }

    public void processCardInfo() {
        showProgressDialog("Processing, please wait...");
        try {
            // The productionModeEnabled boolean resource chooses the live or test publishable key.
            String key = getString(getResources().getBoolean(R.bool.productionModeEnabled) ? R.string.Live_Publishable_Key : R.string.Test_Publishable_Key);
            Stripe stripe = new Stripe(this, key);
            stripe.createToken(card, new TokenCallback() {
                @Override
                public void onSuccess(Token token) {
                    // The progress dialog stays up until the cloud call returns.
                    processStripeCloud(token);
                }

                @Override
                public void onError(Exception error) {
                    // Token failures close the dialog and show the library's message; the form
                    // stays open for another try.
                    dismissProgressDialog();
                    Toast.makeText(StripeActivity.this, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
    }


    /**
     * Matches the amount text including its dollar sign: "$15" selects the _15 item, while any
     * other text, such as "15" or "$10", keeps the default _5 item.
     */
    private void processStripeCloud(Token token) {
        String itemName = "BarkItForward_Donation_5";
        if (amount.equalsIgnoreCase("$5"))
            itemName = "BarkItForward_Donation_5";
        else if (amount.equalsIgnoreCase("$15"))
            itemName = "BarkItForward_Donation_15";
        else if (amount.equalsIgnoreCase("$25"))
            itemName = "BarkItForward_Donation_25";


        Map<String, Object> params = new HashMap<>();
        params.put("itemName", itemName);
        params.put("cardToken", token.getId());
        params.put("name", name);
        params.put("email", user.email);
        params.put("zip", user.zipcode);

        // Only the token id is sent with the user details, not the card number or CVV.
        ParseQueryExecutor.getExecutor(this).execute("processStripePayment", "processStripePayment", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object response, ParseException parseException) {
                // Logged for every completed call, successful or not.
                MainApplication.sendForAnalysis("StripePaymentProcessed", "Stripe Payment Processed", Long.toString(System.currentTimeMillis()));

                dismissProgressDialog();

                // Stops before showing any dialog once the views have been unbound.
                if (titleTv == null)
                    return;

                if (parseException == null) {
                    OkAlertDialog.show(StripeActivity.this, 0, R.string.Thank_you_for_your_donation, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The activity closes with RESULT_OK only after the thank-you alert is
                            // dismissed.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    parseException.printStackTrace();
                    // The cloud error text is shown to the user and the form stays open.
                    Toast.makeText(StripeActivity.this, parseException.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    /**
     * Returns the trimmed text as an int, or 0 for null, blank or non-numeric input such as "ab";
     * a bad expiry part becomes 0 this way.
     */
    private int parseInt(String value) {
        if (value != null) {
            value = value.trim();
            if (value.length() > 0) {
                try {
                    return Integer.parseInt(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }


    /**
     * Creates the indeterminate, non-cancellable dialog on first use. Later calls reuse it, change
     * the message and show it again if it is hidden.
     */
    private void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
