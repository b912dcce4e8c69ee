/*
 * Fills the view fields of a LostFoundProfileActivity from a source view tree and sends clicks on
 * five views to the activity's handler methods. The one-argument constructor searches the activity
 * window's decor view. Each lookup is required, so a missing view or a view of the wrong type
 * fails binding at once instead of leaving a null field. The five clickable views are also kept in
 * this object's own fields, so unbind can detach their listeners later. unbind then clears every
 * field, and a second call throws.
 */
package com.ralmeria;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.utils.RoundedImageView;

public class LostFoundProfileActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields this binding fills; unbind sets it to null, and that null is how a
   * repeated unbind is detected.
   */
  private LostFoundProfileActivity target;

  /**
   * Held only so unbind can remove the click listener from this view; the same applies to the four
   * view fields below.
   */
  private View view7f0903a9;

  private View view7f0903aa;

  private View view7f0903ab;

  private View view7f090083;

  private View view7f0900f3;

  /**
   * Searches the whole window, so the activity's layout must already be set when this runs, or the
   * required lookups fail.
   */
  public LostFoundProfileActivity_ViewBinding(LostFoundProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LostFoundProfileActivity_ViewBinding(LostFoundProfileActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.profileIv = Utils.findRequiredViewAsType(source, R.id.profile_iv, "field 'profileIv'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.breedTv = Utils.findRequiredViewAsType(source, R.id.breed_tv, "field 'breedTv'", TextView.class);
    target.rewardTv = Utils.findRequiredViewAsType(source, R.id.reward_tv, "field 'rewardTv'", TextView.class);
    target.lastFoundSeenTv = Utils.findRequiredViewAsType(source, R.id.last_found_seen_tv, "field 'lastFoundSeenTv'", TextView.class);
    target.lastFoundSeenRl = Utils.findRequiredViewAsType(source, R.id.last_found_seen_rl, "field 'lastFoundSeenRl'", RelativeLayout.class);
    target.aboutTv = Utils.findRequiredViewAsType(source, R.id.about_tv, "field 'aboutTv'", TextView.class);
    target.descriptionTv = Utils.findRequiredViewAsType(source, R.id.description_tv, "field 'descriptionTv'", TextView.class);
    // One lookup serves both the field and the click handler, and the description names both so a
    // failure message says which binding broke.
    view = Utils.findRequiredView(source, R.id.upload_1_iv, "field 'upload1Iv' and method 'onUploadImage1Clicked'");
    target.upload1Iv = Utils.castView(view, R.id.upload_1_iv, "field 'upload1Iv'", ImageView.class);
    view7f0903a9 = view;
    // The debouncing listener drops further clicks that arrive before its reset has run, so a fast
    // double tap starts the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUploadImage1Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_2_iv, "field 'upload2Iv' and method 'onUploadImage2Clicked'");
    target.upload2Iv = Utils.castView(view, R.id.upload_2_iv, "field 'upload2Iv'", ImageView.class);
    view7f0903aa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUploadImage2Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_3_iv, "field 'upload3Iv' and method 'onUploadImage3Clicked'");
    target.upload3Iv = Utils.castView(view, R.id.upload_3_iv, "field 'upload3Iv'", ImageView.class);
    view7f0903ab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUploadImage3Clicked();
      }
    });
    target.createdByTv = Utils.findRequiredViewAsType(source, R.id.created_by_tv, "field 'createdByTv'", TextView.class);
    target.createdByRiv = Utils.findRequiredViewAsType(source, R.id.created_by_riv, "field 'createdByRiv'", RoundedImageView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    // Bound for its click only; the activity has no field for this view, so it is stored only
    // here.
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    view7f090083 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.created_by_rl, "method 'onCreatedByClicked'");
    view7f0900f3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreatedByClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LostFoundProfileActivity target = this.target;
    // Fails loudly on a second unbind instead of calling setOnClickListener on views that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields lets the old view tree be released even if the activity object
    // stays alive.
    target.titleTv = null;
    target.profileIv = null;
    target.nameTv = null;
    target.breedTv = null;
    target.rewardTv = null;
    target.lastFoundSeenTv = null;
    target.lastFoundSeenRl = null;
    target.aboutTv = null;
    target.descriptionTv = null;
    target.upload1Iv = null;
    target.upload2Iv = null;
    target.upload3Iv = null;
    target.createdByTv = null;
    target.createdByRiv = null;
    target.loadingPb = null;

    // Removing the listeners drops the views' references to the anonymous listeners, which hold
    // the activity through target.
    view7f0903a9.setOnClickListener(null);
    view7f0903a9 = null;
    view7f0903aa.setOnClickListener(null);
    view7f0903aa = null;
    view7f0903ab.setOnClickListener(null);
    view7f0903ab = null;
    view7f090083.setOnClickListener(null);
    view7f090083 = null;
    view7f0900f3.setOnClickListener(null);
    view7f0900f3 = null;
  }
}
