/*
 * Full-screen, swipeable gallery of image paths passed in the launch intent, opening at a chosen
 * index. A dot indicator follows the current page. getIntent writes the "imagePaths" and
 * "selection" extras that onCreate reads. A missing or empty list, or an index out of range, shows
 * a toast and finishes before any view is set up. Each page is a PictureFragment for one path.
 */
package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmeria.utils.DottedProgressBar;

import java.util.ArrayList;

public class PicturePagerActivity extends FragmentActivity {



    @BindView(R.id.screen_slide_vp)
    ViewPager screenSlideVp;
    @BindView(R.id.indicator_dpb)
    DottedProgressBar indicatorDpb;

    /**
     * Read once from the intent; the adapter reads it for both its page count and each page's
     * path.
     */
    private ArrayList<String> imagePaths;
    private PicturePagerAdapter picturePagerAdapter;
    private int selection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_pager_activity);
        ButterKnife.bind(this);

        imagePaths = getIntent().getStringArrayListExtra("imagePaths");
        // A missing selection extra defaults to the first image.
        selection = getIntent().getIntExtra("selection", 0);

        // Accepts indexes from 0 to size minus 1; with three paths, a selection of 3 or -1 is
        // rejected.
        if (imagePaths == null || imagePaths.size() == 0 || selection < 0 || selection >= imagePaths.size()) {
            Toast.makeText(this, "Invalid images", Toast.LENGTH_SHORT).show();
            finish();
            // The early return keeps the rest of onCreate from using invalid data after finish is
            // called.
            return;
        }

        // Instantiate the pager adapter and set up the indicator.
        picturePagerAdapter = new PicturePagerAdapter(getSupportFragmentManager());
        // The maximum is the image count and progress starts at the chosen index; later page
        // changes set progress to the new position.
        indicatorDpb.setMax(imagePaths.size());
        indicatorDpb.setProgress(selection);

        // Set the pager with an adapter
        screenSlideVp.setAdapter(picturePagerAdapter);
        screenSlideVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicatorDpb.setProgress(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Jumps to the chosen image with no scroll animation once the adapter and listener are in
        // place.
        screenSlideVp.setCurrentItem(selection, false);
    }

    /**
     * Builds a launch intent under the same extra keys that onCreate reads.
     */
    public static Intent getIntent(Context context, ArrayList<String> imagePaths, int selection) {
        Intent intent = new Intent(context, PicturePagerActivity.class);
        intent.putExtra("imagePaths", imagePaths);
        intent.putExtra("selection", selection);
        return intent;
    }

    public static final int PAGE_COUNT = 6;

    public class PicturePagerAdapter extends FragmentPagerAdapter {
        public PicturePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new fragment for the path at that position.
            return PictureFragment.newInstance(imagePaths.get(position));
        }

        @Override
        public int getCount() {
            // One page per image path.
            return imagePaths.size();
        }
    }
}
