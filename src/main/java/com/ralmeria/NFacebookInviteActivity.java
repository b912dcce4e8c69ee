package com.ralmeria;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class NFacebookInviteActivity extends NBaseActivity {

    TextView titleTv;
    Button noThanksBtn;
    Button selectAllBtn;
    ListView genericLv;
    Button addFriendsBtn;
    LinearLayout containerLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_facebook_invite_activity);
        ButterKnife.bind(this);
    }

    public void onNoThanksClicked() {
        // TODO(job)
    }

    public void onSelectAllClicked() {
        // TODO(job)
    }

    public void onAddFriendsClicked() {
        // TODO(job)
    }
}
