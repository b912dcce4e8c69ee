/*
 * Asks for an access code and returns RESULT_OK to its caller only when the trimmed input equals a
 * fixed string; otherwise it shows an alert and stays open. The Done action or a hardware Enter
 * takes the same submit path as the button, and tapping the link text opens a website in a
 * browser.
 */
package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.Utils;

public class NAccessCodeActivity extends NBaseActivity {
    /**
     * This uses the same value, 1019, as MyFullProfileActivity's constant of the same name.
     */
    public static final int REQ_CODE_ACCESS_CODE_ACTIVITY = 1019;

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.access_code_et)
    EditText accessCodeEt;
    @BindView(R.id.submit_btn)
    Button submitBtn;
    @BindView(R.id.visit_tv)
    TextView visitTv;
    @BindView(R.id.ralmeria_tv)
    TextView ralmeriaTv;

    public static Intent getIntent(Context ctx) {
        Intent i = new Intent(ctx, NAccessCodeActivity.class);
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.n_access_code_activity);
        Utils.log("NMainActivity.onCreate");
        ButterKnife.bind(this, findViewById(R.id.container_ll));

        accessCodeEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter counts only on key-down so the matching key-up doesn't submit twice.
                // Returning false lets the editor's default handling still run.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE) {
                    onSubmitClicked();
                }
                return false;
            }
        });

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(accessCodeEt, submitBtn, visitTv, ralmeriaTv);
    }

    @OnClick(R.id.ralmeria_tv)
    public void onRalmeRiaClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.pawpals.example")));
    }


    @OnClick(R.id.submit_btn)
    public void onSubmitClicked() {
        if (isValid()) {
            Toast.makeText(this, "Access code verified.", Toast.LENGTH_SHORT).show();
            // The result is set before finish so the caller's onActivityResult sees RESULT_OK; a
            // failed check leaves the result unset.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Whitespace around the input is trimmed before both checks, so "  " counts as empty and " X "
     * is compared as "X". The comparison is case-sensitive.
     */
    private boolean isValid() {
        String code = accessCodeEt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            OkAlertDialog.show(this, 0, R.string.Access_code_is_empty, null);
            return false;
        } else if (!code.equals("ACCESS_CODE_PLACEHOLDER")) {
            OkAlertDialog.show(this, 0, R.string.Invalid_access_code, null);
            return false;
        }
        return true;
    }

}
