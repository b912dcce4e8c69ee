/*
 * Shows a swipeable pager of full profiles, one page per id from a list passed in the intent,
 * opening on the page whose id matches a chosen id. Callers build the intent with getIntent;
 * onCreate checks both extras, binds views, installs ContentPagerAdapter and jumps to the start
 * page. handleMarkerVisibility keeps the left and right arrows in step with the current page, both
 * at start and on each page selection. Arrow clicks step the pager, and back, close and the system
 * back button hide the keyboard and finish.
 */
package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.Utils;

import java.util.ArrayList;

public class ProfilePagerActivity extends NBaseNotiActivity {

  @BindView(R.id.title_tv)
  TextView titleTv;
  @BindView(R.id.generic_vp)
  ViewPager genericVp;
  @BindView(R.id.left_iv)
  ImageView leftIv;
  @BindView(R.id.right_iv)
  ImageView rightIv;

  /******************************************************************************************************************************************
   * Public static final constants
   ******************************************************************************************************************************************/
  public static final int REQ_CODE_ACCESS_CODE_ACTIVITY = 1019;

  /******************************************************************************************************************************************
   * Lifecycle methods
   ******************************************************************************************************************************************/
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.profile_pager_activity);
    View contentView = findViewById(R.id.container_ll);
    // Binding against container_ll means every bound view and clicked view must live inside that
    // container.
    ButterKnife.bind(this, contentView);
    ArrayList<String> userInfoIds = getIntent().getStringArrayListExtra("userInfoIds");
    final String userInfoId = getIntent().getStringExtra("userInfoId");
    Utils.log("ProfilePagerActivity.onCreate userInfoId=" + userInfoId + ", userInfoIds=" + userInfoIds);
    // Both extras are required; a missing id or a null or empty list shows a toast and ends the
    // activity before any pager setup.
    if (TextUtils.isEmpty(userInfoId) || userInfoIds == null || userInfoIds.size() == 0) {
      Toast.makeText(this, "Invalid user or dog", Toast.LENGTH_SHORT).show();
      finish();
      return;
    }

    NFontLoader.setSofiaSemiBoldTypeface(titleTv);
    int tempSelPos = 0;
    // Case-insensitive search that stops at the first match; e.g. ids [a, B, c] with userInfoId
    // "b" gives selPos 1, and no match leaves 0.
    for (int i = 0; i < userInfoIds.size(); i++) {
      String item = userInfoIds.get(i);
      if (userInfoId.equalsIgnoreCase(item)) {
        tempSelPos = i;
        break;
      }
    }
    final int selPos = tempSelPos;
    // After each swipe this hidden view takes focus, so an input on the previous page no longer
    // holds it.
    final View dummyFocusEt = findViewById(R.id.dummy_focus_et);
    final ContentPagerAdapter contentPagerAdapter = new ContentPagerAdapter(getSupportFragmentManager(), userInfoIds);
    genericVp.setAdapter(contentPagerAdapter);
    // Arrows for the starting page are set here directly rather than left to the page-change
    // callback.
    handleMarkerVisibility(selPos, userInfoIds.size());
    genericVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {
      }

      @Override
      public void onPageSelected(int i) {
        handleMarkerVisibility(i, contentPagerAdapter.getCount());

        // Each selected page reports a swipe event tagged with the current time in milliseconds.
        MainApplication.sendForAnalysis("DogProfileSwiped", "Dog Profile Swiped", Long.toString(System.currentTimeMillis()));

        // Hide the keyboard
        View contentView2 = ProfilePagerActivity.this.getCurrentFocus();
        // getCurrentFocus is null when nothing has focus; the keyboard is then left as is.
        if (contentView2 != null) {
          InputMethodManager imm = (InputMethodManager) ProfilePagerActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(contentView2.getWindowToken(), 0);
        }
        dummyFocusEt.requestFocus();
      }

      @Override
      public void onPageScrollStateChanged(int i) {
      }
    });
    // false jumps straight to the start page without a scroll animation.
    genericVp.setCurrentItem(selPos, false);
  }

  /**
   * Hides the left arrow on the first page and the right arrow on the last; e.g. len 3: pos 0
   * hides left, pos 2 hides right, and len 1 hides both. INVISIBLE keeps their layout space.
   */
  private void handleMarkerVisibility(int selPos, int len) {
    leftIv.setVisibility(View.VISIBLE);
    rightIv.setVisibility(View.VISIBLE);
    if (selPos == 0) {
      leftIv.setVisibility(View.INVISIBLE);
    }
    if (selPos >= (len - 1)) {
      rightIv.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * The extra keys here must match those read in onCreate.
   */
  public static Intent getIntent(Context context, ArrayList<String> userInfoIds, String userInfoId) {
    Intent intent = new Intent(context, ProfilePagerActivity.class);
    intent.putExtra("userInfoIds", userInfoIds);
    intent.putExtra("userInfoId", userInfoId);
    return intent;
  }

  /**
   * Creates a FullProfileFragment for a position only when the pager asks for it; the state
   * adapter may destroy off-screen fragments and keep their saved state.
   */
  public class ContentPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> pages;

    public ContentPagerAdapter(FragmentManager fm, ArrayList<String> pages) {
      super(fm);
      this.pages = pages;
    }

    @Override
    public Fragment getItem(int pos) {
      return FullProfileFragment.newInstance(pages.get(pos), "");
    }

    @Override
    public int getCount() {
      // A null list counts as zero pages.
      return (pages == null) ? 0 : pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Titles are just the zero-based page index as text.
      return Integer.toString(position);
    }
  }

  @OnClick(R.id.back_ib)
  public void onBackClicked() {
    hideKeyboardAndFinish();
  }

  @OnClick(R.id.close_ib)
  public void onCloseClicked() {
    hideKeyboardAndFinish();
  }

  @OnClick(R.id.left_iv)
  public void onLeftClicked() {
    // The arrows are hidden at either end, and ViewPager keeps the requested index within its page
    // range.
    genericVp.setCurrentItem(genericVp.getCurrentItem() - 1, true);
  }

  @OnClick(R.id.right_iv)
  public void onRightClicked() {
    genericVp.setCurrentItem(genericVp.getCurrentItem() + 1, true);
  }

  @Override
  public void onBackPressed() {
    // Default back handling runs first, then the keyboard is hidden and finish is requested.
    super.onBackPressed();
    hideKeyboardAndFinish();
  }

  private void hideKeyboardAndFinish() {
    // Uses the pager's window token, so the keyboard can be hidden even when no view has focus.
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(genericVp.getWindowToken(), 0);
    finish();
  }
}
