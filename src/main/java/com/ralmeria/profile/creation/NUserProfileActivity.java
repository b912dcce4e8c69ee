package com.ralmeria.profile.creation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.ralmeria.NBaseNotiActivity;
import com.ralmeria.R;
import com.ralmeria.utils.Utils;

import java.util.HashMap;

public class NUserProfileActivity extends NBaseNotiActivity {

    public static final String EXTRA_DOG_OBJECT_ID = "dogObjectId";
    public static final String EXTRA_IS_EDITING = "isEditing";
    public static final String SEND_WELCOME_EMAIL_FUNCTION = "sendWelcomeEmail";

    TextView titleTv;
    ImageView userProfileIv;
    Button uploadPhotoBtn;
    TextView firstNameTv;
    EditText firstNameEt;
    TextView lastNameTv;
    EditText lastNameEt;
    TextView genderTv;
    TextView maleTv;
    TextView femaleTv;
    TextView ageTv;
    Spinner ageSpnr;
    TextView showAgeTxtTv;
    ImageView showAgeSwitchIv;
    TextView relationshipStatusTv;
    Spinner relationshipStatusSpnr;
    TextView zipCodeTv;
    EditText zipCodeEt;
    EditText addressEt;
    Button allSetLetsGoBtn;
    ProgressBar loadingPb;
    ScrollView containerSv;

    public static Intent getIntent(Context context, String dogObjectId, boolean isEditing) {
        Intent intent = new Intent(context, NUserProfileActivity.class);
        intent.putExtra(EXTRA_DOG_OBJECT_ID, dogObjectId);
        intent.putExtra(EXTRA_IS_EDITING, isEditing);
        return intent;
    }

    /** Asks the server (Cloud function "sendWelcomeEmail", param userInfoId) to e-mail the welcome message. */
    public static void sendWelcomeEmailCloud(Context context, final String userInfoObjectId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userInfoId", userInfoObjectId);
        ParseCloud.callFunctionInBackground(SEND_WELCOME_EMAIL_FUNCTION, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                Utils.log("sendWelcomeEmail userInfoId=" + userInfoObjectId + " e=" + e);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_user_profile_activity);
        ButterKnife.bind(this);
    }

    public void onUserProfileImageClicked() {
        // TODO(job)
    }

    public void onUploadPhotoClicked() {
        // TODO(job)
    }

    public void onMaleClicked() {
        // TODO(job)
    }

    public void onFemaleClicked() {
        // TODO(job)
    }

    public void onAllSetLetsGoBtn() {
        // TODO(job)
    }

    public void onBackClicked() {
        // TODO(job)
    }
}
