package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralmeria.utils.RoundedImageView;

public class NMeetRequestActivity extends NBaseNotiActivity {

    public static final String EXTRA_PLAY_INVITE_ID = "playInviteObjectId";

    TextView titleTv;
    TextView waitingDogTv;
    LinearLayout profileLl;
    RoundedImageView profileRiv;
    TextView meetDogTv;
    TextView viewProfileTv;
    TextView halfwayPointTv;
    ImageView halfwayPointIv;
    TextView addressTv;
    TextView suggestCancelTv;
    LinearLayout arrivedCancelLl;
    TextView arrivedTv;
    TextView cancelTv;
    TextView declineTv;
    Button acceptBtn;
    ProgressBar loadingPb;

    public static Intent getIntent(Context context, String playInviteObjectId) {
        Intent intent = new Intent(context, NMeetRequestActivity.class);
        intent.putExtra(EXTRA_PLAY_INVITE_ID, playInviteObjectId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_meet_request_activity);
        ButterKnife.bind(this);
    }

    public void onViewProfileClicked() {
        // TODO(job)
    }

    public void onSuggestCancelClicked() {
        // TODO(job)
    }

    public void onArrivedClicked() {
        // TODO(job)
    }

    public void onCancelClicked() {
        // TODO(job)
    }

    public void onDeclineClicked() {
        // TODO(job)
    }

    public void onAcceptClicked() {
        // TODO(job)
    }

    public void onBackClicked() {
        // TODO(job)
    }
}
