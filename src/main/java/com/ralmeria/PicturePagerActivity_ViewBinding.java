/*
 * Binds PicturePagerActivity's ViewPager and dot indicator from a root view and fails at once if
 * either id is missing or has the wrong type. unbind clears both fields and throws if called a
 * second time.
 */
package com.ralmeria;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralmeria.utils.DottedProgressBar;

public class PicturePagerActivity_ViewBinding implements Unbinder {
  private PicturePagerActivity target;

  @UiThread
  public PicturePagerActivity_ViewBinding(PicturePagerActivity target) {
    // Looks up views under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PicturePagerActivity_ViewBinding(PicturePagerActivity target, View source) {
    this.target = target;

    target.screenSlideVp = Utils.findRequiredViewAsType(source, R.id.screen_slide_vp, "field 'screenSlideVp'", ViewPager.class);
    target.indicatorDpb = Utils.findRequiredViewAsType(source, R.id.indicator_dpb, "field 'indicatorDpb'", DottedProgressBar.class);
  }

  @Override
  public void unbind() {
    PicturePagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any repeat unbind fail the null check above.
    this.target = null;

    target.screenSlideVp = null;
    target.indicatorDpb = null;
  }
}
