/*
 * Shows one user's profile inside a FullProfileFragment, taking the user id and an optional title
 * string resource from the launching intent. Missing ids close the screen at once with a short
 * message; the back and close buttons both simply finish it.
 */
package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.Utils;


public class FullProfileActivity extends NBaseNotiActivity {


    public static final int REQ_CODE_ACCESS_CODE_ACTIVITY = 1019;

    @BindView(R.id.title_tv)
    TextView titleTv;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_profile_activity);

        // Views are bound within the container_ll subtree rather than the whole window.
        ButterKnife.bind(this, findViewById(R.id.container_ll));

        // 0 is the default when the extra is absent and means the layout's own title text is kept.
        int titleResId = getIntent().getIntExtra("titleResId", 0);
        String userObjectId = getIntent().getStringExtra("userObjectId");
        String playInviteObjectId = getIntent().getStringExtra("playInviteObjectId");
        Utils.log("FullProfileActivity.onCreate titleResId=" + titleResId + ", userObjectId=" + userObjectId
                + ", playInviteObjectId=" + playInviteObjectId);
        // Without a user id no fragment is created; the activity finishes right away.
        if (TextUtils.isEmpty(userObjectId)) {
            Toast.makeText(this, "Invalid user or dog", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (titleResId != 0) {
            titleTv.setText(titleResId);
        }
        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        // replace swaps out anything already in fragment_ll; the fragment gets an empty play
        // invite id.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_ll, FullProfileFragment.newInstance(userObjectId, "")).commit();

    }

    /**
     * Sets only the title and user id extras, so playInviteObjectId reads as null in onCreate.
     */
    public static Intent getIntent(Context context, int titleResId, String userObjectId) {
        Intent intent = new Intent(context, FullProfileActivity.class);
        intent.putExtra("titleResId", titleResId);
        intent.putExtra("userObjectId", userObjectId);
        return intent;
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        finish();
    }

    @OnClick(R.id.close_ib)
    public void onCloseClicked() {
        finish();
    }

}
