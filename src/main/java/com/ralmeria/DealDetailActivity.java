package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

public class DealDetailActivity extends NBaseNotiActivity {

    public static final String EXTRA_DEAL_ID = "dealObjectId";

    public static Intent getIntent(Context context, String dealObjectId) {
        Intent intent = new Intent(context, DealDetailActivity.class);
        intent.putExtra(EXTRA_DEAL_ID, dealObjectId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deal_detail_activity);
        ButterKnife.bind(this);
        // TODO(job)
    }
}
