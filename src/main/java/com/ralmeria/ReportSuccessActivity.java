/*
 * Shows either a success message or a donation prompt, depending on a boolean passed by the
 * caller, and lets the user pick one of three fixed amounts and pay by card. A tap on Done
 * validates the amount and the card form and asks for confirmation. It then turns the card into a
 * Stripe token and hands that token, with the user's details, to the processStripePayment cloud
 * function through the Parse executor. The fields amount, name and card are filled by the tile
 * handlers and isValid and read later by the asynchronous callbacks, so isValid must succeed
 * before processCardInfo runs. The activity result tells the caller whether the user finished or
 * backed out.
 */
package com.ralmeria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OKCancelDialog;
import com.ralmeria.utils.OkAlertDialog;
import com.devmarvel.creditcardentry.library.CreditCard;
import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.HashMap;
import java.util.Map;

public class ReportSuccessActivity extends NBaseNotiActivity {

    public static final int REQ_CODE_SUCCESS_ACTIVITY = 2030;

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.message_tv)
    TextView messageTv;
    @BindView(R.id.description_tv)
    TextView descriptionTv;
    @BindView(R.id.amount_1_tv)
    TextView amount1Tv;
    @BindView(R.id.amount_2_tv)
    TextView amount2Tv;
    @BindView(R.id.amount_3_tv)
    TextView amount3Tv;
    @BindView(R.id.no_thanks_btn)
    Button noThanksBtn;
    @BindView(R.id.done_btn)
    Button doneBtn;

    /**
     * Read once from the launching intent; it picks the title and message and the result sent when
     * back is tapped.
     */
    private boolean success;

    /**
     * Stays null until an amount tile is tapped, and isValid rejects Done while it is null;
     * afterwards it holds "5", "15" or "25".
     */
    private String amount = null;
    private String name = null;
    private String cardNo = null;
    private String cvv = null;
    private int expiryMonth = 0;
    private int expiryYear = 0;

    /**
     * Built by isValid once every required field is present, then turned into a token by
     * processCardInfo.
     */
    private Card card;
    private User user;
    private CreditCardForm creditCardForm;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_success_activity);
        // Binds the annotated views and click handlers, looking them up under the container layout
        // rather than the whole window.
        ButterKnife.bind(this, findViewById(R.id.container_ll));

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(noThanksBtn, doneBtn, messageTv, descriptionTv, amount1Tv, amount2Tv, amount3Tv);

        user = new User(this);
        creditCardForm = (CreditCardForm) findViewById(R.id.credit_card_form);

        // A missing extra defaults to false, which gives the donate title and message.
        success = getIntent().getBooleanExtra("success", false);
        titleTv.setText(success ? R.string.Success : R.string.Donate);
        messageTv.setText(success ? R.string.We_have_notified : R.string.Bark_it_Forward);

    }


    /**
     * Builds the launch intent carrying the success flag that onCreate reads.
     */
    public static Intent getIntent(Context context, boolean success) {
        Intent intent = new Intent(context, ReportSuccessActivity.class);
        intent.putExtra("success", success);
        return intent;
    }


    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        // Back reports RESULT_OK only when this screen was opened in the success state, and
        // RESULT_CANCELED otherwise.
        setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }


    @OnClick(R.id.done_btn)
    public void onDoneClicked() {
        // When validation fails, isValid has already shown its alert and nothing more happens. The
        // charge starts only from the dialog's Confirm button, and Cancel leaves the screen as it
        // was. With 15 selected, the dialog title reads Confirm $15 Donation.
        if (isValid())
            OKCancelDialog.show(this, "Confirm $" + amount + " Donation", getString(R.string.The_charge_to_your_credit), R.string.Confirm, R.string.Cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processCardInfo();
                }
            }, null);
    }

    @OnClick(R.id.no_thanks_btn)
    public void onNoThanksClicked() {
        // Declining always reports RESULT_OK, whatever the success flag. The analytics call still
        // runs after finish, because finish only schedules the close.
        setResult(Activity.RESULT_OK);
        finish();
        MainApplication.sendForAnalysis("DonateNoThanksTapped", "Donate NoThanks Tapped", Long.toString(System.currentTimeMillis()));

    }


    @OnClick(R.id.amount_1_tv)
    public void onAmount1Clicked() {
        // Each tile sets amount before calling setSelection, so the analytics event logs the newly
        // chosen value.
        amount = "5";
        setSelection(amount1Tv);
    }

    @OnClick(R.id.amount_2_tv)
    public void onAmount2Clicked() {
        amount = "15";
        setSelection(amount2Tv);
    }

    @OnClick(R.id.amount_3_tv)
    public void onAmount3Clicked() {
        amount = "25";
        setSelection(amount3Tv);
    }


    /**
     * Grays all three tiles and then colours only the chosen one, so one tile at most looks
     * selected; a null argument leaves all three gray.
     */
    private void setSelection(TextView selectedTv) {
        amount1Tv.setTextColor(getResources().getColor(R.color.gray_text));
        amount2Tv.setTextColor(getResources().getColor(R.color.gray_text));
        amount3Tv.setTextColor(getResources().getColor(R.color.gray_text));
        if (selectedTv != null)
            selectedTv.setTextColor(getResources().getColor(R.color.blue_bg));
        MainApplication.sendForAnalysis("DollarAmountTapped", "Dollar Amount Tapped", Long.toString(System.currentTimeMillis()), "Amount", amount);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity started from here closes this one too, passing its result code straight up
        // to this activity's caller.
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        finish();
    }


    /**
     * Checks run in a fixed order and stop at the first failure, each with its own alert: amount,
     * card number, expiry, CVV, then Stripe's number, expiry-date and CVC checks on the built
     * Card. Month and year come from the card form as integers. The cardholder name is the stored
     * user first name, not a form field.
     */
    private boolean isValid() {
        CreditCard creditCard = creditCardForm.getCreditCard();
        cardNo = creditCard.getCardNumber().trim();
        String expiry = creditCard.getExpDate();
        cvv = creditCard.getSecurityCode().trim();
        name = user.userFirstName;


        if (TextUtils.isEmpty(amount)) {
            OkAlertDialog.show(this, 0, R.string.Please_select_amount, null);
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

        expiryMonth = creditCard.getExpMonth();
        expiryYear = creditCard.getExpYear();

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
        // The dialog stays up through both the token request and the cloud call. It is dismissed
        // on a token error, on an exception thrown here, or in the cloud callback.
        showProgressDialog("Processing, please wait...");
        try {
            // The productionModeEnabled boolean resource chooses between the live and test
            // publishable keys.
            String key = getString(getResources().getBoolean(R.bool.productionModeEnabled) ? R.string.Live_Publishable_Key : R.string.Test_Publishable_Key);
            Stripe stripe = new Stripe(this, key);
            stripe.createToken(card, new TokenCallback() {
                @Override
                public void onSuccess(Token token) {
                    // Tokenization finished asynchronously; only the token is passed on, not the
                    // card details.
                    processStripeCloud(token);
                }

                @Override
                public void onError(Exception error) {
                    dismissProgressDialog();
                    Toast.makeText(ReportSuccessActivity.this, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
        }
    }


    /**
     * Maps the selected amount to a donation item name ending in the same number; any other amount
     * keeps the default _5 item. For amount "15" the item name ends in _15.
     */
    private void processStripeCloud(Token token) {
        String itemName = "BarkItForward_Donation_5";
        if (amount.equalsIgnoreCase("5"))
            itemName = "BarkItForward_Donation_5";
        else if (amount.equalsIgnoreCase("15"))
            itemName = "BarkItForward_Donation_15";
        else if (amount.equalsIgnoreCase("25"))
            itemName = "BarkItForward_Donation_25";


        Map<String, Object> params = new HashMap<>();
        params.put("itemName", itemName);
        params.put("cardToken", token.getId());
        params.put("name", name);
        params.put("email", user.email);
        params.put("zip", user.zipcode);

        // The callback can arrive after the user has left the screen, hence the checks inside it.
        ParseQueryExecutor.getExecutor(this).execute("processStripePayment", "processStripePayment", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object response, ParseException parseException) {
                // Logged for every completed call, whether it succeeded or failed.
                MainApplication.sendForAnalysis("StripePaymentProcessed", "Stripe Payment Processed", Long.toString(System.currentTimeMillis()));

                dismissProgressDialog();

                // Skips any dialog once the views are unbound or the activity is finishing, so
                // nothing is shown on a closed screen.
                if (titleTv == null || isActivityFinished())
                    return;

                if (parseException == null) {
                    // The activity closes with RESULT_OK only after the user dismisses the
                    // thank-you alert.
                    OkAlertDialog.show(ReportSuccessActivity.this, 0, R.string.Thank_you_for_your_donation, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                    MainApplication.sendForAnalysis("DonationSuccess", "Donation Success", Long.toString(System.currentTimeMillis()), "Payment", amount);

                } else {
                    // On failure the screen stays open, so Done can be tapped again.
                    parseException.printStackTrace();
                }
            }
        });


    }

    /**
     * Returns the integer in value after trimming, or 0 for null, blank or non-numeric text: " 12
     * " gives 12, "1a" gives 0.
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
     * Creates the dialog lazily as indeterminate, and it cannot be cancelled by back or an outside
     * touch. Later calls reuse it, update the message and show it again if it is hidden.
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
     * Does nothing when the dialog was never created or is already hidden, so several callbacks
     * may call it in turn.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
