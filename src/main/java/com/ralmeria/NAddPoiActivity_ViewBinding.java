/*
 * Connects an NAddPoiActivity to its inflated layout. The constructor looks up each required view
 * by id, casts it and stores it in the activity's fields. It also attaches click handlers that
 * forward to the activity's onAddressEditClicked, onAddPhotoClicked, onShareOnMapClicked and
 * onBackClicked methods. The four clickable views are also kept in this object's own fields, so
 * unbind can detach their listeners after clearing the activity's references. unbind works once
 * per binding; a second call throws.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NAddPoiActivity_ViewBinding implements Unbinder {
  /**
   * Activity being populated; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private NAddPoiActivity target;

  /**
   * Kept so unbind can remove the click listener; the same view is also stored in
   * target.addressEditTv, which unbind clears separately.
   */
  private View addressEditView;

  private View addPhotoView;

  private View shareOnMapView;

  private View backIbView;

  /**
   * Uses the window's decor view as the search root, so ids are looked up across the whole
   * activity window; the content view must already be set, or the required lookups below fail.
   */
  public NAddPoiActivity_ViewBinding(NAddPoiActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequired* call throws when the id is absent from source or the view is not of the
   * requested class, so a layout missing any of these ids makes construction fail instead of
   * leaving a null field. The quoted strings only feed that error message.
   */
  public NAddPoiActivity_ViewBinding(final NAddPoiActivity target, View source) {
    this.target = target;

    View view;
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.venueNameTv = Utils.findRequiredViewAsType(source, R.id.venue_name_tv, "field 'venueNameTv'", TextView.class);
    target.venueNameEt = Utils.findRequiredViewAsType(source, R.id.venue_name_et, "field 'venueNameEt'", EditText.class);
    target.categoryTv = Utils.findRequiredViewAsType(source, R.id.category_tv, "field 'categoryTv'", TextView.class);
    target.categorySpnr = Utils.findRequiredViewAsType(source, R.id.category_spnr, "field 'categorySpnr'", Spinner.class);
    target.detailsTv = Utils.findRequiredViewAsType(source, R.id.details_tv, "field 'detailsTv'", TextView.class);
    // Views with both a field and a click handler are fetched once as a plain View, then cast for
    // the field and reused for the listener and the saved reference.
    view = Utils.findRequiredView(source, R.id.address_edit_tv, "field 'addressEditTv' and method 'onAddressEditClicked'");
    target.addressEditTv = Utils.castView(view, R.id.address_edit_tv, "field 'addressEditTv'", TextView.class);
    addressEditView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it, so a
    // quick double tap calls the activity handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddressEditClicked();
      }
    });
    target.addressEt = Utils.findRequiredViewAsType(source, R.id.address_et, "field 'addressEt'", EditText.class);
    target.addPhoneNumberEt = Utils.findRequiredViewAsType(source, R.id.add_phone_number_et, "field 'addPhoneNumberEt'", EditText.class);
    target.addHoursEt = Utils.findRequiredViewAsType(source, R.id.add_hours_et, "field 'addHoursEt'", EditText.class);
    target.amenitiesTv = Utils.findRequiredViewAsType(source, R.id.amenities_tv, "field 'amenitiesTv'", TextView.class);
    target.waterBowlsTxtTv = Utils.findRequiredViewAsType(source, R.id.water_bowls_txt_tv, "field 'waterBowlsTxtTv'", TextView.class);
    target.waterBowlsSwitchIv = Utils.findRequiredViewAsType(source, R.id.water_bowls_switch_iv, "field 'waterBowlsSwitchIv'", ImageView.class);
    target.treatProvidedTxtTv = Utils.findRequiredViewAsType(source, R.id.treat_provided_txt_tv, "field 'treatProvidedTxtTv'", TextView.class);
    target.treatProvidedSwitchIv = Utils.findRequiredViewAsType(source, R.id.treat_provided_switch_iv, "field 'treatProvidedSwitchIv'", ImageView.class);
    target.dogsAllowedIndoorsTxtTv = Utils.findRequiredViewAsType(source, R.id.dogs_allowed_indoors_txt_tv, "field 'dogsAllowedIndoorsTxtTv'", TextView.class);
    target.dogsAllowedIndoorsSwitchIv = Utils.findRequiredViewAsType(source, R.id.dogs_allowed_indoors_switch_iv, "field 'dogsAllowedIndoorsSwitchIv'", ImageView.class);
    target.dogsAllowedPatioTxtTv = Utils.findRequiredViewAsType(source, R.id.dogs_allowed_patio_txt_tv, "field 'dogsAllowedPatioTxtTv'", TextView.class);
    target.dogsAllowedPatioSwitchIv = Utils.findRequiredViewAsType(source, R.id.dogs_allowed_patio_switch_iv, "field 'dogsAllowedPatioSwitchIv'", ImageView.class);
    target.coveredSeatingTxtTv = Utils.findRequiredViewAsType(source, R.id.covered_seating_txt_tv, "field 'coveredSeatingTxtTv'", TextView.class);
    target.coveredSeatingSwitchIv = Utils.findRequiredViewAsType(source, R.id.covered_seating_switch_iv, "field 'coveredSeatingSwitchIv'", ImageView.class);
    target.petPolicyTv = Utils.findRequiredViewAsType(source, R.id.pet_policy_tv, "field 'petPolicyTv'", TextView.class);
    target.petPolicyEt = Utils.findRequiredViewAsType(source, R.id.pet_policy_et, "field 'petPolicyEt'", EditText.class);
    target.descriptionTv = Utils.findRequiredViewAsType(source, R.id.description_tv, "field 'descriptionTv'", TextView.class);
    target.descriptionEt = Utils.findRequiredViewAsType(source, R.id.description_et, "field 'descriptionEt'", EditText.class);
    target.photosTv = Utils.findRequiredViewAsType(source, R.id.photos_tv, "field 'photosTv'", TextView.class);
    // Same pattern as the address row: the addPhotoTv field and the add-photo handler share one
    // lookup.
    view = Utils.findRequiredView(source, R.id.add_photo_tv, "field 'addPhotoTv' and method 'onAddPhotoClicked'");
    target.addPhotoTv = Utils.castView(view, R.id.add_photo_tv, "field 'addPhotoTv'", TextView.class);
    addPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddPhotoClicked();
      }
    });
    target.photosContainerLl = Utils.findRequiredViewAsType(source, R.id.photos_container_ll, "field 'photosContainerLl'", LinearLayout.class);
    // Cast to Button, so a layout that uses another widget class for this id fails here.
    view = Utils.findRequiredView(source, R.id.share_on_map_btn, "field 'shareOnMapBtn' and method 'onShareOnMapClicked'");
    target.shareOnMapBtn = Utils.castView(view, R.id.share_on_map_btn, "field 'shareOnMapBtn'", Button.class);
    shareOnMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareOnMapClicked();
      }
    });
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    // The back button has no field on the activity and is located only to attach onBackClicked, so
    // backIbView is the only reference unbind has to detach it.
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
    NAddPoiActivity target = this.target;
    // Reading and nulling this.target first makes a second unbind fail at once instead of touching
    // views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any access to these fields on the activity sees null.
    target.titleTv = null;
    target.venueNameTv = null;
    target.venueNameEt = null;
    target.categoryTv = null;
    target.categorySpnr = null;
    target.detailsTv = null;
    target.addressEditTv = null;
    target.addressEt = null;
    target.addPhoneNumberEt = null;
    target.addHoursEt = null;
    target.amenitiesTv = null;
    target.waterBowlsTxtTv = null;
    target.waterBowlsSwitchIv = null;
    target.treatProvidedTxtTv = null;
    target.treatProvidedSwitchIv = null;
    target.dogsAllowedIndoorsTxtTv = null;
    target.dogsAllowedIndoorsSwitchIv = null;
    target.dogsAllowedPatioTxtTv = null;
    target.dogsAllowedPatioSwitchIv = null;
    target.coveredSeatingTxtTv = null;
    target.coveredSeatingSwitchIv = null;
    target.petPolicyTv = null;
    target.petPolicyEt = null;
    target.descriptionTv = null;
    target.descriptionEt = null;
    target.photosTv = null;
    target.addPhotoTv = null;
    target.photosContainerLl = null;
    target.shareOnMapBtn = null;
    target.loadingPb = null;

    // The anonymous listeners capture target, so detaching them breaks the reference each view
    // holds back to the activity.
    addressEditView.setOnClickListener(null);
    addressEditView = null;
    addPhotoView.setOnClickListener(null);
    addPhotoView = null;
    shareOnMapView.setOnClickListener(null);
    shareOnMapView = null;
    backIbView.setOnClickListener(null);
    backIbView = null;
  }
}
