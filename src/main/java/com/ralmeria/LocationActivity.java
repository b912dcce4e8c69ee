package com.ralmeria;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class LocationActivity extends NBaseActivity {

    ImageButton privacyFlipButton;
    Button searchStringCloseButton;
    ImageButton dogsNearMeImageButton;
    ImageButton searchCategoryNameCloseButton;
    ImageButton searchPOIImageButton;
    ImageButton myProfileImageButton;
    ImageButton myLocationImageButton;
    EditText searchNameEditText;
    ListView poiListView;
    View categorySearchLayout;
    TextView notificationsTextView;
    TextView dogsNearbyTextView;
    TextView wagCountTextView;
    TextView msgAlertCountTextView;
    TextView packRequestCountTextView;
    TextView playInviteCountTextView;
    TextView matchcountTextView;
    Button appVersionBtn;
    ImageView dummyIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_activity);
        ButterKnife.bind(this);
    }

    public void onPrivacyFlipButtonClicked() {
        // TODO(job)
    }

    public void onSearchStringCloseButtonClicked() {
        // TODO(job)
    }

    public void onDogsNearMeClicked() {
        // TODO(job)
    }

    public void onLocationImageSearchClose() {
        // TODO(job)
    }

    public void onPolicySearchFilterClicked() {
        // TODO(job)
    }

    public void onMyRalmeRiaClicked() {
        // TODO(job)
    }

    public void myLocationClicked() {
        // TODO(job)
    }

    public void onLocationMenuMatchClick() {
        // TODO(job)
    }

    public void onLocationMenuItem0() {
        // TODO(job)
    }

    public void onLocationMenuItem1() {
        // TODO(job)
    }

    public void onLocationMenuItem2() {
        // TODO(job)
    }

    public void onLocationMenuItem3() {
        // TODO(job)
    }

    public void onLocationMenuItem4() {
        // TODO(job)
    }

    public void onLocationMenuItem5() {
        // TODO(job)
    }

    public void onLocationMenuItemInvite() {
        // TODO(job)
    }

    public void onLocationMenuItem6() {
        // TODO(job)
    }

    public void onLocationSearchItem1() {
        // TODO(job)
    }

    public void onLocationSearchItem2() {
        // TODO(job)
    }

    public void onLocationSearchItem3() {
        // TODO(job)
    }

    public void onLocationSearchItem4() {
        // TODO(job)
    }

    public void onLocationSearchItem5() {
        // TODO(job)
    }

    public void onLocationSearchItem6() {
        // TODO(job)
    }

    public void onLocationSearchItem7() {
        // TODO(job)
    }

    public void onLocationSearchItem8() {
        // TODO(job)
    }

    public void onAmenitySearchItem1() {
        // TODO(job)
    }

    public void onAmenitySearchItem2() {
        // TODO(job)
    }

    public void onAmenitySearchItem3() {
        // TODO(job)
    }

    public void onAmenitySearchItem4() {
        // TODO(job)
    }

    public void onAmenitySearchItem5() {
        // TODO(job)
    }

    public void onAddDogFriendlyPlaceButtonClicked() {
        // TODO(job)
    }
}
