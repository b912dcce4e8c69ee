/*
 * Runs the onboarding carousel: a ViewPager of eight pages whose text and images come from a
 * static list indexed by page position. Pages 0 and 7 use the full layout and the rest use the mid
 * layout. Each page change updates the swipe hint, the arrow markers, the dot indicator and an
 * analytics event. The action buttons appear only on the last page. They either log in without a
 * profile and send the welcome email, or open dog profile creation, and both paths finish this
 * activity.
 */
package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.profile.creation.NDogProfileActivity;
import com.ralmeria.profile.creation.NUserProfileActivity;
import com.ralmeria.utils.DottedProgressBar;
import com.ralmeria.utils.NFontLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends FragmentActivity so getSupportFragmentManager can feed the FragmentPagerAdapter.
 */
public class NWelcomeSliderActivity extends FragmentActivity {

    /**
     * The number of onboarding pages.
     */
    public static final int PAGE_COUNT = 8;

    /**
     * The adapter supplying the onboarding pages to the view pager.
     */
    private WelcomeSliderPagerAdapter mWelcomeSliderPagerAdapter;

    @BindView(R.id.action_buttons_ll)
    LinearLayout actionButtonsLl;
    @BindView(R.id.proceed_without_btn)
    Button proceedWithoutBtn;
    @BindView(R.id.create_profile_btn)
    Button createProfileBtn;
    @BindView(R.id.swipe_tv)
    TextView swipeTv;
    @BindView(R.id.indicator_dpb)
    DottedProgressBar indicatorDpb;
    @BindView(R.id.left_iv)
    ImageView leftIv;
    @BindView(R.id.right_iv)
    ImageView rightIv;

    /**
     * Set true in onDestroy so the asynchronous login callback does nothing once the activity is
     * gone.
     */
    private boolean isFinished = false;

    /**
     * Entry i supplies page i, so the list must hold exactly PAGE_COUNT entries; the static
     * initializer fills it once per class load, and both fragment classes read it.
     */
    private static List<Onboarding> onboardings = new ArrayList<>();

    static {
        onboardings.add(new Onboarding(R.drawable.onboarding_01, "Discover the dog friendly world around you!", ""));
        onboardings.add(new Onboarding(R.drawable.wc_du_profile_view, "Create you and your dog's profile", ""));
        onboardings.add(new Onboarding(R.drawable.wc_nearby_view, "Discover dogs nearby", ""));
        onboardings.add(new Onboarding(R.drawable.wc_map_view, "Find Dog Friendly Places on the map", ""));
        onboardings.add(new Onboarding(R.drawable.onboarding_005, "See pet policies and amenities", ""));
        onboardings.add(new Onboarding(R.drawable.wc_events_view, "Attend Dog Friendly Events & Host Your Own Group Play Dates!", ""));
        onboardings.add(new Onboarding(R.drawable.wc_lost_found_view, "Lost and Found Alerts!", ""));
        // Image id 0 marks a text-only page; the full-layout fragment hides its image for any id
        // that is not positive.
        onboardings.add(new Onboarding(0, "And much more!", "Would you like to create your social profile now to have full access to RalmeRia? or continue without a profile for now?"));
    }

    /**
     * Immutable holder for one page's image resource, title and description.
     */
    private static class Onboarding {
        int imgResId;
        String title;
        String desc;

        private Onboarding(int imgResId, String title, String desc) {
            this.imgResId = imgResId;
            this.title = title;
            this.desc = desc;
        }

        @Override
        public String toString() {
            return "Onboarding{" +
                    "imgResId=" + imgResId +
                    ", title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    '}';
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_welcome_slide_activity);
        ButterKnife.bind(this);

        // Reset on every create so a new instance starts out accepting login callbacks.
        isFinished = false;

        // Instantiate the pager adapter and attach it to the ViewPager.
        mWelcomeSliderPagerAdapter = new WelcomeSliderPagerAdapter(getSupportFragmentManager());
        // With PAGE_COUNT 8 the maximum is 6, while progress is later set to the raw page
        // position; the bar starts hidden.
        indicatorDpb.setMax(PAGE_COUNT - 2);
        indicatorDpb.setProgress(0);
        indicatorDpb.setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps the buttons' space in the layout, so the page does not
        // shift when they appear.
        actionButtonsLl.setVisibility(View.INVISIBLE);
        ViewPager pager = findViewById(R.id.screen_slide_vp);
        pager.setAdapter(mWelcomeSliderPagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // PAGE_COUNT - 1 is position 7, the final page; leaving it hides the buttons again
                // and stops their entrance animation.
                if (position == (PAGE_COUNT - 1)) {
                    actionButtonsLl.setVisibility(View.VISIBLE);
                    actionButtonsLl.startAnimation(AnimationUtils.loadAnimation(NWelcomeSliderActivity.this, R.anim.push_top_in));
                } else {
                    actionButtonsLl.setVisibility(View.INVISIBLE);
                    actionButtonsLl.clearAnimation();
                }
                // The swipe hint shows only on the first page.
                swipeTv.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

                indicatorDpb.setProgress(position);
                handleMarkerVisibility(position, mWelcomeSliderPagerAdapter.getCount());

                // Analytics uses 1-based page numbers, so position 2 is sent as "3".
                MainApplication.sendViewForAnalysis("introscreen","page",Integer.toString(position+1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Reports the starting page and sets its markers directly, because the listener above only
        // acts when the selection changes.
        MainApplication.sendViewForAnalysis("introscreen","page","1");
        handleMarkerVisibility(0, mWelcomeSliderPagerAdapter.getCount());

        NFontLoader.setSofiaRegularTypeface(proceedWithoutBtn, createProfileBtn, swipeTv);
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, NWelcomeSliderActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isFinished = true;
    }

    @OnClick(R.id.proceed_without_btn)
    public void onProceedWithoutClicked() {
        // Builds a User from this context, and the login callback sends the welcome email for that
        // user's userInfoObjectId, records that it was sent, then closes the slider.
        NLoginActivity.onLoggedIn(this, new User(this), new NLoginActivity.LoginListener() {
            @Override
            public void onLoggedIn(User user) {
                // Skips all work if the activity was destroyed while login was still running.
                if (!isFinished) {
                    NUserProfileActivity.sendWelcomeEmailCloud(NWelcomeSliderActivity.this, user.userInfoObjectId);
                    User.setWelcomeEmailSent(NWelcomeSliderActivity.this, true);
                    finish();
                }
            }
        });
    }

    @OnClick(R.id.create_profile_btn)
    public void onCreateProfileClicked() {
        // Opens dog profile creation for the stored user's dog1InfoObjectId, then finishes so Back
        // does not return to the slider.
        startActivity(NDogProfileActivity.getIntent(NWelcomeSliderActivity.this, (new User(NWelcomeSliderActivity.this)).dog1InfoObjectId, 0, false, false));
        finish();
    }

    /**
     * A pager adapter that shows the onboarding pages in sequence; the first and last
     * pages use the full layout, the others the mid layout.
     */
    public class WelcomeSliderPagerAdapter extends FragmentPagerAdapter {
        public WelcomeSliderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 7 get the full layout with title and description; positions 1 to 6
            // get the image-and-title mid layout.
            if (position == 0 || position == (PAGE_COUNT - 1))
                return WelcomeSliderFragment.newInstance(position);
            else
                return WelcomeSliderMidFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    public static class WelcomeSliderFragment extends Fragment {
        /**
         * Index into onboardings, passed in the arguments set by newInstance.
         */
        private int mCurrentPage = 0;

        public static WelcomeSliderFragment newInstance(int currentPage) {
            WelcomeSliderFragment fragment = new WelcomeSliderFragment();
            fragment.mCurrentPage = currentPage;
            Bundle args = new Bundle();
            args.putInt("current_page", currentPage);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.n_welcome_slide_page, container, false);
            mCurrentPage = getArguments() != null ? getArguments().getInt("current_page", mCurrentPage) : mCurrentPage;
            Onboarding onboarding = onboardings.get(mCurrentPage);

            ImageView slideTiv = rootView.findViewById(R.id.slide_iv);
            // Shows the image only for a positive resource id; the last entry has 0, so its image
            // is hidden.
            if (onboarding.imgResId > 0) {
                slideTiv.setVisibility(View.VISIBLE);
                slideTiv.setImageResource(onboarding.imgResId);
            } else {
                slideTiv.setVisibility(View.GONE);
            }

            TextView titleTv = rootView.findViewById(R.id.title_tv);
            titleTv.setText(onboarding.title);
            TextView subTitleTv = rootView.findViewById(R.id.sub_title_tv);
            subTitleTv.setText(onboarding.desc);

            NFontLoader.setSofiaSemiBoldTypeface(titleTv);
            NFontLoader.setSofiaRegularTypeface(subTitleTv);

            return rootView;
        }
    }

    public static class WelcomeSliderMidFragment extends Fragment {
        private int mCurrentPage = 0;

        public static WelcomeSliderMidFragment newInstance(int currentPage) {
            // Stores the page index the same way as the full-layout fragment.
            WelcomeSliderMidFragment fragment = new WelcomeSliderMidFragment();
            fragment.mCurrentPage = currentPage;
            Bundle args = new Bundle();
            args.putInt("current_page", currentPage);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.n_welcome_slide_page_mid, container, false);
            mCurrentPage = getArguments() != null ? getArguments().getInt("current_page", mCurrentPage) : mCurrentPage;
            Onboarding onboarding = onboardings.get(mCurrentPage);

            ImageView slideTiv = rootView.findViewById(R.id.slide_iv);
            // Sets the image without a check, because every mid page has a real resource id.
            slideTiv.setImageResource(onboarding.imgResId);

            TextView titleTv = rootView.findViewById(R.id.title_tv);
            titleTv.setText(onboarding.title);
            // Titles over 35 characters drop from 30sp to 22sp. "Find Dog Friendly Places on the
            // map" has exactly 35, so it stays at 30sp, while the 60-character events title gets
            // 22sp.
            titleTv.setTextSize(onboarding.title.length() > 35 ? 22f : 30f);

            NFontLoader.setSofiaSemiBoldTypeface(titleTv);

            return rootView;
        }
    }

    /**
     * Hides the left arrow on the first page and the right arrow on the last page, and shows both
     * on any page in between. At an end only the outer arrow is changed, and the other keeps its
     * earlier state. Moving from page 1 to page 0, for example, leaves the right arrow visible
     * from before.
     */
    private void handleMarkerVisibility(int selection, int count) {
        if (selection == 0) {
            leftIv.setVisibility(View.INVISIBLE);
        } else if (selection == count - 1) {
            rightIv.setVisibility(View.INVISIBLE);
        } else {
            leftIv.setVisibility(View.VISIBLE);
            rightIv.setVisibility(View.VISIBLE);
        }
    }
}
