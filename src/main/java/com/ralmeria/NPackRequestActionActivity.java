package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralmeria.utils.RoundedImageView;

public class NPackRequestActionActivity extends NBaseNotiActivity {

    public static final String EXTRA_PACK_REQUEST_ID = "packRequestObjectId";

    TextView titleTv;
    ImageView profileIv;
    TextView nameTv;
    TextView breedTv;
    TextView descriptionTv;
    TextView messageTv;
    RoundedImageView profilePic1Iv;
    RoundedImageView profilePic2Iv;
    RoundedImageView profilePic3Iv;
    Button acceptBtn;
    Button declineBtn;
    ScrollView contentSv;
    ProgressBar loadingPb;

    public static Intent getIntent(Context context, String packRequestObjectId) {
        Intent intent = new Intent(context, NPackRequestActionActivity.class);
        intent.putExtra(EXTRA_PACK_REQUEST_ID, packRequestObjectId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_pack_request_action_activity);
        ButterKnife.bind(this);
    }

    public void onMessageClicked() {
        // TODO(job)
    }

    public void onPic1Clicked() {
        // TODO(job)
    }

    public void onPic2Clicked() {
        // TODO(job)
    }

    public void onPic3Clicked() {
        // TODO(job)
    }

    public void onAcceptClickedCloud() {
        // TODO(job)
    }

    public void onDeclineClickedCloud() {
        // TODO(job)
    }

    public void onBackClicked() {
        // TODO(job)
    }
}
