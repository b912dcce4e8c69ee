/*
 * Stand-in for the CreditCardEntry library's form view (com.devmarvel.creditcardentry), written for
 * this project because no registry serves it. A row of three fields - card number, expiry (MM/YY)
 * and CVC - whose contents getCreditCard() returns. No card-type detection, formatting, automatic
 * focus moves, styling attributes or validation.
 */
package com.devmarvel.creditcardentry.library;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CreditCardForm extends LinearLayout {

    private EditText numberEt;
    private EditText expDateEt;
    private EditText securityCodeEt;

    public CreditCardForm(Context context) {
        super(context);
        init(context);
    }

    public CreditCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CreditCardForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        numberEt = addField(context, "Card number", InputType.TYPE_CLASS_NUMBER, 23, 2);
        expDateEt = addField(context, "MM/YY",
                InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, 7, 1);
        securityCodeEt = addField(context, "CVC",
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 4, 1);
    }

    private EditText addField(Context context, String hint, int inputType, int maxLength, float weight) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        field.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    /** The card as currently entered; fields left empty give empty strings. */
    public CreditCard getCreditCard() {
        return new CreditCard(numberEt.getText().toString().replaceAll("[\\s-]", ""),
                expDateEt.getText().toString().trim(),
                securityCodeEt.getText().toString().trim());
    }
}
