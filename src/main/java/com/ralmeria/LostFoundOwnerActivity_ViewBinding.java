/*
 * Connects LostFoundOwnerActivity to its layout. The constructor finds each required view under
 * source and fills the activity's view fields. It also wires click listeners on edit_tv, found_tv,
 * remove_tv, contact_tv and back_ib to the matching handler methods. unbind nulls those fields,
 * removes the listeners, and may run only once. The activity binds with container_ll as source, so
 * every one of these ids must be found under that container.
 */
package com.ralmeria;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.utils.RoundedImageView;

public class LostFoundOwnerActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind clears it first, so a later unbind sees null and throws.
   */
  private LostFoundOwnerActivity target;

  /**
   * Views with listeners, kept so unbind can detach the listeners from the same objects.
   */
  private View editTvView;

  private View foundTvView;

  private View removeTvView;

  private View contactTvView;

  private View backIbView;

  /**
   * Uses the decor view, so it searches the whole window rather than a chosen container.
   */
  public LostFoundOwnerActivity_ViewBinding(LostFoundOwnerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LostFoundOwnerActivity_ViewBinding(final LostFoundOwnerActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description goes into the error raised when the id is missing under source or the
    // view has the wrong class.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    // One lookup serves both the editTv field and the onEditClicked listener.
    view = Utils.findRequiredView(source, R.id.edit_tv, "field 'editTv' and method 'onEditClicked'");
    target.editTv = Utils.castView(view, R.id.edit_tv, "field 'editTv'", TextView.class);
    editTvView = view;
    // DebouncingOnClickListener lets a fast double tap reach onEditClicked only once, so two
    // editors are not started together.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClicked();
      }
    });
    target.profileIv = Utils.findRequiredViewAsType(source, R.id.profile_iv, "field 'profileIv'", ImageView.class);
    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.breedTv = Utils.findRequiredViewAsType(source, R.id.breed_tv, "field 'breedTv'", TextView.class);
    target.rewardTv = Utils.findRequiredViewAsType(source, R.id.reward_tv, "field 'rewardTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.found_tv, "field 'foundTv' and method 'onFoundClicked'");
    target.foundTv = Utils.castView(view, R.id.found_tv, "field 'foundTv'", TextView.class);
    foundTvView = view;
    // Also debounced, so a quick double tap cannot start two status saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFoundClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.remove_tv, "field 'removeTv' and method 'onRemoveClicked'");
    target.removeTv = Utils.castView(view, R.id.remove_tv, "field 'removeTv'", TextView.class);
    removeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveClicked();
      }
    });
    target.descriptionTv = Utils.findRequiredViewAsType(source, R.id.description_tv, "field 'descriptionTv'", TextView.class);
    target.createdByTv = Utils.findRequiredViewAsType(source, R.id.created_by_tv, "field 'createdByTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.contact_tv, "field 'contactTv' and method 'onCreatedByClicked'");
    target.contactTv = Utils.castView(view, R.id.contact_tv, "field 'contactTv'", TextView.class);
    contactTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreatedByClicked();
      }
    });
    target.createdByRiv = Utils.findRequiredViewAsType(source, R.id.created_by_riv, "field 'createdByRiv'", RoundedImageView.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    // back_ib has no activity field; it is found only to attach onBackClicked.
    view = Utils.findRequiredView(source, R.id.back_ib, "method 'onBackClicked'");
    backIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    LostFoundOwnerActivity target = this.target;
    // Calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.editTv = null;
    target.profileIv = null;
    target.nameTv = null;
    target.breedTv = null;
    target.rewardTv = null;
    target.foundTv = null;
    target.removeTv = null;
    target.descriptionTv = null;
    target.createdByTv = null;
    target.contactTv = null;
    target.createdByRiv = null;
    // loadingPb becomes null here; the activity's background callbacks test it to skip UI updates
    // after unbinding.
    target.loadingPb = null;

    // Detaching each listener releases the anonymous class, which holds the activity.
    editTvView.setOnClickListener(null);
    editTvView = null;
    foundTvView.setOnClickListener(null);
    foundTvView = null;
    removeTvView.setOnClickListener(null);
    removeTvView = null;
    contactTvView.setOnClickListener(null);
    contactTvView = null;
    backIbView.setOnClickListener(null);
    backIbView = null;
  }
}
