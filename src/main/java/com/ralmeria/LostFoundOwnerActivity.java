/*
 * Shows one lost-or-found dog report and lets the viewer edit it, mark the dog as home, remove it,
 * or open the reporter's contact details. The launch intent carries the report's object id and a
 * found flag. onCreate reads both, fetchReport loads the LostFoundDog record in the background,
 * and populateUI fills the views and keeps the record in lostFoundObject, which the edit, found
 * and remove handlers need. Status changes are saved in the background behind a non-cancelable
 * progress dialog and end with RESULT_OK. A successful edit relaunches this screen so the report
 * is shown fresh.
 */
package com.ralmeria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.adapter.LostFoundAdapter;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.ContactDialog;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.RoundedImageView;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

public class LostFoundOwnerActivity extends NBaseNotiActivity {
  public static final int LOST_FOUND_OWNER_ACTIVITY = 1031;

  /**
   * The found flag selects found-dog or lost-dog handling everywhere below, from the button label
   * to the saved status and the editor opened.
   */
  public static Intent getIntent(Context ctx, String reportObjectId, boolean found) {
    Intent intent = new Intent(ctx, LostFoundOwnerActivity.class);
    intent.putExtra("reportObjectId", reportObjectId);
    intent.putExtra("found", found);
    return intent;
  }

  @BindView(R.id.loading_pb)
  ProgressBar loadingPb;

  @BindView(R.id.title_tv)
  TextView titleTv;

  @BindView(R.id.edit_tv)
  TextView editTv;

  @BindView(R.id.profile_iv)
  ImageView profileIv;

  @BindView(R.id.name_tv)
  TextView nameTv;

  @BindView(R.id.breed_tv)
  TextView breedTv;

  @BindView(R.id.reward_tv)
  TextView rewardTv;

  @BindView(R.id.found_tv)
  TextView foundTv;

  @BindView(R.id.remove_tv)
  TextView removeTv;

  @BindView(R.id.description_tv)
  TextView descriptionTv;

  @BindView(R.id.created_by_tv)
  TextView createdByTv;

  @BindView(R.id.contact_tv)
  TextView contactTv;

  @BindView(R.id.created_by_riv)
  RoundedImageView createdByRiv;

  private ImageLoader imageLoader;
  private ProgressDialog progressDialog;
  private User user;
  /**
   * Contact details taken from the report itself by populateUI; they stay null until the fetch
   * succeeds.
   */
  private String yourName;
  private String yourPhone;
  private String yourEmail;
  private String reportObjectId;
  /**
   * The fetched report, null until fetchReport succeeds; the edit, found and remove handlers do
   * nothing while it is null.
   */
  private ParseObject lostFoundObject;
  /**
   * True for a found-dog report, false for a lost-dog report; it defaults to false when the intent
   * lacks it.
   */
  private boolean found;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lost_found_owner_activity);
    // Views are looked up under container_ll rather than the whole window, so every bound view
    // must sit inside that container.
    ButterKnife.bind(this, findViewById(R.id.container_ll));

    imageLoader = ImageLoader.getInstance();
    user = new User(this);

    NFontLoader.setSofiaSemiBoldTypeface(titleTv);
    NFontLoader.setSofiaRegularTypeface(nameTv, editTv, breedTv, rewardTv, foundTv, removeTv, descriptionTv, createdByTv,
        contactTv);

    reportObjectId = getIntent().getStringExtra("reportObjectId");
    found = getIntent().getBooleanExtra("found", false);
    Utils.log("ReportLostDogActivity.onCreate reportObjectId=" + reportObjectId + ", found=" + found);

    // Without an id nothing is fetched, so the screen stays empty and the edit, found and remove
    // taps have no effect.
    if (!TextUtils.isEmpty(reportObjectId)) {
      fetchReport(reportObjectId);
    }

    // A lost report gets the FOUND_MY_DOG label and a found report gets the FOUND_OWNER label.
    foundTv.setText(!found ? R.string.FOUND_MY_DOG : R.string.FOUND_OWNER);
  }

  @OnClick(R.id.back_ib)
  public void onBackClicked() {
    finish();
  }

  @OnClick(R.id.edit_tv)
  public void onEditClicked() {
    // Opens the editor that matches the report type for a result; onActivityResult reloads this
    // screen when the editor returns RESULT_OK.
    if (lostFoundObject != null) {
      if (found) {
        Intent intent = ReportFoundDogActivity.getIntent(this, lostFoundObject.getObjectId());
        startActivityForResult(intent, ReportFoundDogActivity.REQ_CODE_REPORT_FOUND_ACTIVITY);
      } else {
        Intent intent = ReportLostDogActivity.getIntent(this, lostFoundObject.getObjectId());
        startActivityForResult(intent, ReportLostDogActivity.REQ_CODE_REPORT_LOST_ACTIVITY);
      }
    }
  }

  @OnClick(R.id.found_tv)
  public void onFoundClicked() {
    if (lostFoundObject != null) {
      showProgressDialog("Updating dog status...");

      // A lost report becomes returned_home and a found report becomes back_home; the value is set
      // on the local object, and saveInBackground then sends it.
      lostFoundObject.put("status", !found ? "returned_home" : "back_home");

      lostFoundObject.saveInBackground(new SaveCallback() {
        @Override
        public void done(ParseException e) {
          // The callback can arrive after the screen is gone; unbinding nulls loadingPb, so either
          // test skips all UI work.
          if (loadingPb != null && !isActivityFinished()) {
            dismissProgressDialog();
            if (e == null) {
              OkAlertDialog.show(LostFoundOwnerActivity.this, 0, R.string.Dog_info_updated,
                  new View.OnClickListener() {
                    @Override
                    public void onClick(View d) {
                      // RESULT_OK tells a caller that started this screen for a result that the
                      // report changed.
                      setResult(Activity.RESULT_OK);
                      finish();
                    }
                  });
            } else {
              e.printStackTrace();
              Toast.makeText(LostFoundOwnerActivity.this, "Unable to update dog status.", Toast.LENGTH_SHORT).show();
            }
          }
        }
      });
    }
  }

  @OnClick(R.id.remove_tv)
  public void onRemoveClicked() {
    if (lostFoundObject != null) {
      showProgressDialog("Removing dog info...");

      // Removal is a status change, not a delete: the record stays on the server with status
      // removed.
      lostFoundObject.put("status", "removed");

      lostFoundObject.saveInBackground(new SaveCallback() {
        @Override
        public void done(ParseException e) {
          if (loadingPb != null && !isActivityFinished()) {
            dismissProgressDialog();
            if (e == null) {
              OkAlertDialog.show(LostFoundOwnerActivity.this, 0, R.string.Dog_info_removed,
                  new View.OnClickListener() {
                    @Override
                    public void onClick(View d) {
                      setResult(Activity.RESULT_OK);
                      finish();
                    }
                  });

              // Analytics is sent only after a successful removal, with the current time in
              // milliseconds as a string and a Type of Found or Lost.
              MainApplication.sendForAnalysis("LostFoundDogHome", "Lost Found Dog Home",
                  "" + System.currentTimeMillis(), "Type", found ? "Found" : "Lost");
            } else {
              e.printStackTrace();
              Toast.makeText(LostFoundOwnerActivity.this, "Unable to remove dog.", Toast.LENGTH_SHORT).show();
            }
          }
        }
      });
    }
  }

  @OnClick(R.id.contact_tv)
  public void onCreatedByClicked() {
    // Passes the contact fields set by populateUI; before the fetch finishes, these are null.
    ContactDialog.showContactDialog(this, yourName, yourPhone, yourEmail);
  }

  /**
   * Shows the spinner and loads the record with this id off the main thread; the callback hides
   * the spinner, then fills the screen or shows an error toast.
   */
  public void fetchReport(String reportObjectId) {
    loadingPb.setVisibility(View.VISIBLE);

    ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("LostFoundDog");
    // Including ReportedBy and ReportedBy.myDog returns those linked objects filled in, so
    // populateUI can read the reporter's profileThumbnailFile without another request.
    query.include("ReportedBy");
    query.include("ReportedBy.myDog");

    query.getInBackground(reportObjectId, new GetCallback<ParseObject>() {
      @Override
      public void done(ParseObject object, ParseException e) {
        if (loadingPb != null && !isActivityFinished()) {
          loadingPb.setVisibility(View.GONE);
          if (e == null) {
            populateUI(object);
          } else {
            e.printStackTrace();
            Toast.makeText(LostFoundOwnerActivity.this, R.string.Something_went_wrong, Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
  }

  public void populateUI(ParseObject object) {
    lostFoundObject = object;

    ParseFile photoFile = ParseUtil.optParseFile(object, "photo");
    String name = ParseUtil.optString(object, "name", "");
    String breed = ParseUtil.optString(object, "breed", "");
    String details = ParseUtil.optString(object, "details", "");
    String gender = ParseUtil.optString(object, "gender", "");
    this.yourName = ParseUtil.optString(object, "yourName", "");
    this.yourPhone = ParseUtil.optString(object, "yourPhone", "");
    this.yourEmail = ParseUtil.optString(object, "yourEmail", "");
    boolean hasCollar = ParseUtil.optBoolean(object, "collar", false);
    boolean microchipped = ParseUtil.optBoolean(object, "microchipped", false);
    boolean takenToShelter = ParseUtil.optBoolean(object, "takenToShelter", false);
    boolean takenToVet = ParseUtil.optBoolean(object, "takenToVet", false);

    // Both report types start with details, a blank line and the gender, then add flag lines.
    // Example: a found dog with details Friendly, gender Male, and collar and shelter set gives
    // Friendly, a blank line, Male, Has collar, then Taken to animal shelter. A lost report can
    // only gain Microchipped.
    String descriptionText;
    if (found) {
      descriptionText = details + "\n\n" + gender;
      descriptionText += hasCollar ? "\nHas collar" : "";
      descriptionText += takenToVet ? "\nTaken to vet" : "";
      descriptionText += takenToShelter ? "\nTaken to animal shelter" : "";
    } else {
      descriptionText = details + "\n\n" + gender;
      descriptionText += microchipped ? "\nMicrochipped" : "";
    }

    if (object != null && object.has("geoLocation")) {
      object.getParseGeoPoint("geoLocation");
    }

    ParseObject reportedByParseObject = ParseUtil.optParseObject(object, "ReportedBy");

    if (photoFile != null) {
      imageLoader.displayImage(photoFile.getUrl(), profileIv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
        @Override
        public ImageView getImageView() {
          return profileIv;
        }
      });
    }

    nameTv.setText(name);
    breedTv.setText(breed);
    // The breed row is hidden when the breed is empty.
    breedTv.setVisibility(TextUtils.isEmpty(breed) ? View.GONE : View.VISIBLE);
    rewardTv.setText(LostFoundAdapter.getFormattedReward(object, false));
    descriptionTv.setText(descriptionText);

    // The reporter's photo and line appear only when ReportedBy came back; the name shown is the
    // report's yourName field, not one read from ReportedBy.
    if (reportedByParseObject != null) {
      ParseFile profileThumbnailFile = reportedByParseObject.getParseFile("profileThumbnailFile");
      if (profileThumbnailFile != null) {
        imageLoader.displayImage(profileThumbnailFile.getUrl(), createdByRiv, UnivImgCfg.fullImgFadeDIO(),
            new BHImageLoadingListener() {
              @Override
              public ImageView getImageView() {
                return createdByRiv;
              }
            });
      }
      if (!found) {
        createdByTv.setText(this.yourName + " is the owner");
      } else {
        createdByTv.setText("Found by " + this.yourName);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // After either editor saves, the screen relaunches with its own intent, so the same id and
    // found flag load the edited report, and this instance finishes.
    if (requestCode == ReportFoundDogActivity.REQ_CODE_REPORT_FOUND_ACTIVITY || requestCode == ReportLostDogActivity.REQ_CODE_REPORT_LOST_ACTIVITY) {
      if (resultCode == Activity.RESULT_OK) {
        startActivity(getIntent());
        finish();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Dismisses a dialog still showing so it is not left attached to a destroyed activity.
    dismissProgressDialog();
  }

  private void showProgressDialog(String title) {
    // A new dialog is made on each call. Back and outside taps cannot cancel it, so it stays until
    // the save callback or onDestroy dismisses it.
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(title);
    progressDialog.setIndeterminate(true);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  private void dismissProgressDialog() {
    // Does nothing when no dialog was shown or it is already hidden.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }
}
