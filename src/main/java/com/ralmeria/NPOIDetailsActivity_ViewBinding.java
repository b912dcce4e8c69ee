/*
 * Binds the views of an NPOIDetailsActivity layout to the activity's fields and sends eight views'
 * clicks to handler methods; unbind reverses this. The constructor looks up every ID under one
 * root. Each display-only view goes straight into a target field. Each clickable view is also
 * stored in a private field and given a DebouncingOnClickListener that calls one target method.
 * Amenity views come in groups of image, text and table row per amenity, and ratings come as two
 * rows of five buttons. unbind must follow a successful constructor and may run only once.
 */
package com.ralmeria;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralmeria.utils.NonScrollableListView;
import com.ralmeria.utils.RoundedImageView;

public class NPOIDetailsActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives the bindings. It is non-null until unbind and is used as the marker
   * that bindings are still live.
   */
  private NPOIDetailsActivity target;

  /**
   * Views with click listeners are kept here so unbind can detach them. close_ib is kept only this
   * way because it has no target field.
   */
  private View goThereTvView;

  private View callTvView;

  private View seeDealsTvView;

  private View addCommentTvView;

  private View reportProblemTvView;

  private View useLocationBtnView;

  private View editTvView;

  private View closeIbView;

  public NPOIDetailsActivity_ViewBinding(NPOIDetailsActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must be set
    // before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public NPOIDetailsActivity_ViewBinding(final NPOIDetailsActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException, with the quoted description, when the ID
    // is missing or the view is not the requested class. The constructor then stops without
    // building an Unbinder, so unbind never sees partly filled fields.
    target.categoryIv = Utils.findRequiredViewAsType(source, R.id.category_iv, "field 'categoryIv'", ImageView.class);
    // The cast checks against RoundedImageView. If the layout declares a plain ImageView under
    // this ID, binding fails at this line.
    target.typeRiv = Utils.findRequiredViewAsType(source, R.id.type_riv, "field 'typeRiv'", RoundedImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
    target.addressLinesTv = Utils.findRequiredViewAsType(source, R.id.address_lines_tv, "field 'addressLinesTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
    target.phoneTv = Utils.findRequiredViewAsType(source, R.id.phone_tv, "field 'phoneTv'", TextView.class);
    target.myRatingTv = Utils.findRequiredViewAsType(source, R.id.my_rating_tv, "field 'myRatingTv'", TextView.class);
    // One local view is reused for each clickable: it is looked up once, cast for the field,
    // stored for unbind and given the listener, so the field and the listener always refer to the
    // same instance.
    view = Utils.findRequiredView(source, R.id.go_there_tv, "field 'goThereTv' and method 'onGoThereClicked'");
    target.goThereTv = Utils.castView(view, R.id.go_there_tv, "field 'goThereTv'", TextView.class);
    goThereTvView = view;
    // The debouncing base ignores clicks on any debounced view until its posted re-enable runs on
    // the main thread, so a quick double tap triggers onGoThereClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGoThereClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.call_tv, "field 'callTv' and method 'onCallClicked'");
    target.callTv = Utils.castView(view, R.id.call_tv, "field 'callTv'", TextView.class);
    callTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCallClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.see_deals_tv, "field 'seeDealsTv' and method 'onSeeDealsClicked'");
    target.seeDealsTv = Utils.castView(view, R.id.see_deals_tv, "field 'seeDealsTv'", TextView.class);
    seeDealsTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSeeDealsClicked();
      }
    });
    // These amenity views are bound as fields only, with no listeners. Each amenity has an image,
    // a label and a table row, and the handler code can use them together per amenity.
    target.patioSeatingIv = Utils.findRequiredViewAsType(source, R.id.patio_seating_iv, "field 'patioSeatingIv'", ImageView.class);
    target.coveredSeatingIv = Utils.findRequiredViewAsType(source, R.id.covered_seating_iv, "field 'coveredSeatingIv'", ImageView.class);
    target.allowedIndoorsIv = Utils.findRequiredViewAsType(source, R.id.allowed_indoors_iv, "field 'allowedIndoorsIv'", ImageView.class);
    target.waterBowlsIv = Utils.findRequiredViewAsType(source, R.id.water_bowls_iv, "field 'waterBowlsIv'", ImageView.class);
    target.dogTreatsIv = Utils.findRequiredViewAsType(source, R.id.dog_treats_iv, "field 'dogTreatsIv'", ImageView.class);
    target.patioSeatingTv = Utils.findRequiredViewAsType(source, R.id.patio_seating_tv, "field 'patioSeatingTv'", TextView.class);
    target.coveredSeatingTv = Utils.findRequiredViewAsType(source, R.id.covered_seating_tv, "field 'coveredSeatingTv'", TextView.class);
    target.allowedIndoorsTv = Utils.findRequiredViewAsType(source, R.id.allowed_indoors_tv, "field 'allowedIndoorsTv'", TextView.class);
    target.waterBowlsTv = Utils.findRequiredViewAsType(source, R.id.water_bowls_tv, "field 'waterBowlsTv'", TextView.class);
    target.dogTreatsTv = Utils.findRequiredViewAsType(source, R.id.dog_treats_tv, "field 'dogTreatsTv'", TextView.class);
    target.amenitiesTxtTv = Utils.findRequiredViewAsType(source, R.id.amenities_txt_tv, "field 'amenitiesTxtTv'", TextView.class);
    // The table and its five rows are separate fields, so each row and the whole table can be
    // reached without searching children.
    target.amenitiesTl = Utils.findRequiredViewAsType(source, R.id.amenities_tl, "field 'amenitiesTl'", TableLayout.class);
    target.patioSeatingTr = Utils.findRequiredViewAsType(source, R.id.patio_seating_tr, "field 'patioSeatingTr'", TableRow.class);
    target.coveredSeatingTr = Utils.findRequiredViewAsType(source, R.id.covered_seating_tr, "field 'coveredSeatingTr'", TableRow.class);
    target.allowedIndoorsTr = Utils.findRequiredViewAsType(source, R.id.allowed_indoors_tr, "field 'allowedIndoorsTr'", TableRow.class);
    target.waterBowlsTr = Utils.findRequiredViewAsType(source, R.id.water_bowls_tr, "field 'waterBowlsTr'", TableRow.class);
    target.dogTreatsTr = Utils.findRequiredViewAsType(source, R.id.dog_treats_tr, "field 'dogTreatsTr'", TableRow.class);
    target.descriptionTxtTv = Utils.findRequiredViewAsType(source, R.id.description_txt_tv, "field 'descriptionTxtTv'", TextView.class);
    target.descriptionTv = Utils.findRequiredViewAsType(source, R.id.description_tv, "field 'descriptionTv'", TextView.class);
    target.petPolicyTxtTv = Utils.findRequiredViewAsType(source, R.id.pet_policy_txt_tv, "field 'petPolicyTxtTv'", TextView.class);
    target.petPolicyTv = Utils.findRequiredViewAsType(source, R.id.pet_policy_tv, "field 'petPolicyTv'", TextView.class);
    target.addedByTv = Utils.findRequiredViewAsType(source, R.id.added_by_tv, "field 'addedByTv'", TextView.class);
    target.pendingReviewTv = Utils.findRequiredViewAsType(source, R.id.pending_review_tv, "field 'pendingReviewTv'", TextView.class);
    target.photosTv = Utils.findRequiredViewAsType(source, R.id.photos_tv, "field 'photosTv'", TextView.class);
    target.photosContainerLl = Utils.findRequiredViewAsType(source, R.id.photos_container_ll, "field 'photosContainerLl'", LinearLayout.class);
    target.commentTv = Utils.findRequiredViewAsType(source, R.id.comment_tv, "field 'commentTv'", TextView.class);
    // The cast requires this exact NonScrollableListView class from com.ralmeria.utils; any other
    // list type under comment_nslv throws here.
    target.commentNslv = Utils.findRequiredViewAsType(source, R.id.comment_nslv, "field 'commentNslv'", NonScrollableListView.class);
    view = Utils.findRequiredView(source, R.id.add_comment_tv, "field 'addCommentTv' and method 'onPostCommentButtonClicked'");
    target.addCommentTv = Utils.castView(view, R.id.add_comment_tv, "field 'addCommentTv'", TextView.class);
    addCommentTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPostCommentButtonClicked();
      }
    });
    // The click on this view goes to showReportEditorDialog, which does not follow the on…Clicked
    // naming of the other handlers. Renaming it means changing this call and the description
    // string.
    view = Utils.findRequiredView(source, R.id.report_problem_tv, "field 'reportProblemTv' and method 'showReportEditorDialog'");
    target.reportProblemTv = Utils.castView(view, R.id.report_problem_tv, "field 'reportProblemTv'", TextView.class);
    reportProblemTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showReportEditorDialog();
      }
    });
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.use_location_btn, "field 'useLocationBtn' and method 'onUseLocationClicked'");
    target.useLocationBtn = Utils.castView(view, R.id.use_location_btn, "field 'useLocationBtn'", Button.class);
    useLocationBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onUseLocationClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_tv, "field 'editTv' and method 'onEditClicked'");
    target.editTv = Utils.castView(view, R.id.edit_tv, "field 'editTv'", TextView.class);
    editTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditClicked();
      }
    });
    // The ten rating buttons are bound as fields only; this binding sets no listener on them.
    // Indexes 1 to 5 map to separate IDs, so a layout must define all ten or binding throws.
    target.myRating1Ib = Utils.findRequiredViewAsType(source, R.id.my_rating_1_ib, "field 'myRating1Ib'", ImageButton.class);
    target.myRating2Ib = Utils.findRequiredViewAsType(source, R.id.my_rating_2_ib, "field 'myRating2Ib'", ImageButton.class);
    target.myRating3Ib = Utils.findRequiredViewAsType(source, R.id.my_rating_3_ib, "field 'myRating3Ib'", ImageButton.class);
    target.myRating4Ib = Utils.findRequiredViewAsType(source, R.id.my_rating_4_ib, "field 'myRating4Ib'", ImageButton.class);
    target.myRating5Ib = Utils.findRequiredViewAsType(source, R.id.my_rating_5_ib, "field 'myRating5Ib'", ImageButton.class);
    target.existingRating1Ib = Utils.findRequiredViewAsType(source, R.id.existing_rating_1_ib, "field 'existingRating1Ib'", ImageButton.class);
    target.existingRating2Ib = Utils.findRequiredViewAsType(source, R.id.existing_rating_2_ib, "field 'existingRating2Ib'", ImageButton.class);
    target.existingRating3Ib = Utils.findRequiredViewAsType(source, R.id.existing_rating_3_ib, "field 'existingRating3Ib'", ImageButton.class);
    target.existingRating4Ib = Utils.findRequiredViewAsType(source, R.id.existing_rating_4_ib, "field 'existingRating4Ib'", ImageButton.class);
    target.existingRating5Ib = Utils.findRequiredViewAsType(source, R.id.existing_rating_5_ib, "field 'existingRating5Ib'", ImageButton.class);
    // close_ib is bound only for its click and receives no target field, so closeIbView is its
    // only reference here.
    view = Utils.findRequiredView(source, R.id.close_ib, "method 'onCloseClicked'");
    closeIbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NPOIDetailsActivity target = this.target;
    // Since this.target is nulled on the first call, a repeated unbind throws instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, including those without listeners, so the activity
    // stops referring to views from the destroyed layout.
    target.categoryIv = null;
    target.typeRiv = null;
    target.titleTv = null;
    target.addressLinesTv = null;
    target.timeTv = null;
    target.phoneTv = null;
    target.myRatingTv = null;
    target.goThereTv = null;
    target.callTv = null;
    target.seeDealsTv = null;
    target.patioSeatingIv = null;
    target.coveredSeatingIv = null;
    target.allowedIndoorsIv = null;
    target.waterBowlsIv = null;
    target.dogTreatsIv = null;
    target.patioSeatingTv = null;
    target.coveredSeatingTv = null;
    target.allowedIndoorsTv = null;
    target.waterBowlsTv = null;
    target.dogTreatsTv = null;
    target.amenitiesTxtTv = null;
    target.amenitiesTl = null;
    target.patioSeatingTr = null;
    target.coveredSeatingTr = null;
    target.allowedIndoorsTr = null;
    target.waterBowlsTr = null;
    target.dogTreatsTr = null;
    target.descriptionTxtTv = null;
    target.descriptionTv = null;
    target.petPolicyTxtTv = null;
    target.petPolicyTv = null;
    target.addedByTv = null;
    target.pendingReviewTv = null;
    target.photosTv = null;
    target.photosContainerLl = null;
    target.commentTv = null;
    target.commentNslv = null;
    target.addCommentTv = null;
    target.reportProblemTv = null;
    target.loadingPb = null;
    target.useLocationBtn = null;
    target.editTv = null;
    target.myRating1Ib = null;
    target.myRating2Ib = null;
    target.myRating3Ib = null;
    target.myRating4Ib = null;
    target.myRating5Ib = null;
    target.existingRating1Ib = null;
    target.existingRating2Ib = null;
    target.existingRating3Ib = null;
    target.existingRating4Ib = null;
    target.existingRating5Ib = null;

    // Each listener closes over the final constructor parameter target, not this.target. Removing
    // the listeners is what stops these views from retaining the activity and calling its handlers
    // after unbind. Every stored view is non-null here because the constructor finished.
    goThereTvView.setOnClickListener(null);
    goThereTvView = null;
    callTvView.setOnClickListener(null);
    callTvView = null;
    seeDealsTvView.setOnClickListener(null);
    seeDealsTvView = null;
    addCommentTvView.setOnClickListener(null);
    addCommentTvView = null;
    reportProblemTvView.setOnClickListener(null);
    reportProblemTvView = null;
    useLocationBtnView.setOnClickListener(null);
    useLocationBtnView = null;
    editTvView.setOnClickListener(null);
    editTvView = null;
    closeIbView.setOnClickListener(null);
    closeIbView = null;
  }
}
