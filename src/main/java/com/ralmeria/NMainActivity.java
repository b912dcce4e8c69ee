/*
 * Entry screen that offers sign-up and log-in, and that sends an already stored user straight into
 * the login hand-off while fading out the title and logo. onCreate sets the layout, binds the
 * views inside the container, creates the tracker and applies fonts. onResume reports a session
 * through that tracker, so it depends on onCreate having run first. Each button logs an analytics
 * event stamped with the current time, opens its screen and closes this one.
 */
package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.Utils;
import com.mobileapptracker.MobileAppTracker;

public class NMainActivity extends NBaseActivity {

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.logo_iv)
    ImageView logoIv;
    @BindView(R.id.signup_btn)
    Button signupBtn;
    @BindView(R.id.login_btn)
    Button loginBtn;

	/**
	 * Assigned in onCreate and used in onResume; the lifecycle always runs onCreate first, so it
	 * is non-null by the time onResume reads it.
	 */
	public  MobileAppTracker mobileAppTracker = null;


    public NMainActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_main_activity);

        Utils.log("NMainActivity.onCreate");

        // Binding against container_rl rather than the whole window means every bound id must sit
        // inside that container, or ButterKnife's required-view lookup throws.
        ButterKnife.bind(this, findViewById(R.id.container_rl));

		mobileAppTracker = MobileAppTracker.init(getApplicationContext(), getString(R.string.MAT_Advertiser_ID),
				getString(R.string.MAT_Conversion_Key));

        NFontLoader.setSofiaMediumTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(signupBtn, loginBtn);

        User user = new User(this);
        // Either check passing is enough to skip the choice of sign-up or log-in and go straight
        // to the logged-in hand-off.
        if (user.isValid() || user.isValidWithoutProfiles()) {
            NLoginActivity.onLoggedIn(this, user, findViewById(R.id.loading_pb), findViewById(R.id.action_ll));
            // Posting defers the fade until after onCreate returns and the view is in its window.
            titleTv.post(new Runnable() {
                @Override
                public void run() {
                    // One Animation instance is shared by both views, so the title and logo fade
                    // on the same timeline.
                    Animation animation = AnimationUtils.loadAnimation(NMainActivity.this, R.anim.fade_out_long);
                    titleTv.startAnimation(animation);
                    logoIv.startAnimation(animation);
                }
            });
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Referral sources are set before measureSession so that the measured session can carry
		// them.
		mobileAppTracker.setReferralSources(this);
		mobileAppTracker.measureSession();
	}



    @Override
    protected void onStop() {
        // The flag is set before super.onStop, so it is already in place when the framework's stop
        // handling runs.
        NLoginActivity.setStopLogin(true);
        super.onStop();
    }

    public static Intent getIntent(Context packageContext) {
        return new Intent(packageContext, NMainActivity.class);
    }

    @OnClick(R.id.signup_btn)
    public void onSignUpClicked() {
        // The third argument is the tap time in milliseconds as a decimal string, for example
        // "1700000000000".
        MainApplication.sendForAnalysis("SignUpTapped", "SignUp Tapped", Long.toString(System.currentTimeMillis()));

        startActivity(NSignUpActivity.getIntent(this));
        // finish removes this screen, so pressing Back from sign-up does not return here.
        finish();
    }

    @OnClick(R.id.login_btn)
    public void onLogInClicked() {
        MainApplication.sendForAnalysis("LogInTapped", "LogIn Tapped", Long.toString(System.currentTimeMillis()));

        startActivity(NLoginActivity.getIntent(this));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK for request 1019, including a cancel, shows the toast
        // and closes this activity.
        if (requestCode == 1019 && resultCode != RESULT_OK) {
            Toast.makeText(this, "Access code is required to proceed with RalmeRia.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

}
