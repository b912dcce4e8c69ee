/*
 * Lists the current user's pending pack requests and sends each tap either to a toast or to
 * NPackRequestActionActivity. onCreate binds the views and sets the adapter, then waits for
 * LocalUser to load the user's info before fetchPackRequestsList queries Parse for PackRequest
 * rows addressed to that user with status "waiting". A successful result from the action screen
 * (request code 1019) triggers a refetch. The static reload flag, which other screens can set,
 * makes onResume replace this activity with a fresh instance.
 */
package com.ralmeria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.home.HomeActivity;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.BaseArrayAdapter;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.utils.Utils;
import com.ralmeria.viewHelpers.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NPackRequestsActivity extends NBaseNotiActivity {

  /**
   * Each row shows the dog from the included fromDog pointer and a timestamp from the request's
   * own createdAt.
   */
  public static class PackRequestsAdapter extends BaseArrayAdapter<ParseObject> {

    /**
     * Captured when the adapter is built, so "Today" and "Yesterday" are judged against that
     * moment, not the time each row is drawn.
     */
    private Calendar today = Calendar.getInstance();

    /**
     * Shared by all rows; initView sets its time before each check, so no state carries from one
     * row to the next.
     */
    private Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE hh:mma");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mma");


    private ImageLoader imageLoader;

    private int margin = 0;

    public PackRequestsAdapter(Context context, int layoutId, ArrayList<ParseObject> arrayList) {
      super(context, layoutId, arrayList);

      margin = (int)context.getResources().getDimension(R.dimen.padding_mid_large);

      imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void initView(ViewHolder viewHolder, int position) {
      LinearLayout topContainerLl = (LinearLayout)viewHolder.getView(R.id.top_container_ll);
      // Both sides always get the margin, but only row 0 gets top padding, so the list starts with
      // a gap and adds no extra space between rows.
      topContainerLl.setPadding(margin, (position == 0 ? margin : 0), margin, 0);

      final ImageView profileRiv = (ImageView)viewHolder.getView(R.id.profile_riv);
      final TextView nameTv = (TextView)viewHolder.getView(R.id.name_tv);
      TextView descriptionTv = (TextView)viewHolder.getView(R.id.description_tv);

      NFontLoader.setSofiaMediumTypeface(nameTv);
      NFontLoader.setSofiaRegularTypeface(descriptionTv);

      ParseObject parseObject = getItem(position);

      ParseObject dog = parseObject.getParseObject("fromDog");

      if(dog != null) {

        ParseFile profileParseFile = dog.getParseFile("profileThumbnailFile");

        // The image load is skipped when the dog has no thumbnail file or the file has no URL.
        if(profileParseFile != null && profileParseFile.getUrl() != null) {
          imageLoader.displayImage(profileParseFile.getUrl(),
              profileRiv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener(){
                @Override
                public ImageView getImageView() {
                  return profileRiv;
                }
          });
        } else {
          imageLoader.cancelDisplayTask(profileRiv);
          profileRiv.setImageDrawable(null);
        }

        nameTv.setText(dog.getString("name"));

        String descriptionText = dog.getString("breed");

        // Example: breed "Beagle" created today at 3:05 PM gives "Beagle | Today 03:05PM"; a
        // request from an older day gives "Beagle Friday 03:05PM".
        Date createdAt = parseObject.getCreatedAt();

        if(createdAt != null) {

          calendar.setTime(createdAt);

          if(isToday(calendar)){
            descriptionText += " | Today " + timeFormat.format(calendar.getTime());
          } else if(isYesterday(calendar)) {
            descriptionText += " | Yesterday " + timeFormat.format(calendar.getTime());
          } else {
            descriptionText += " " + dateFormat.format(calendar.getTime());
          }
        }

        descriptionTv.setText(descriptionText);
      }
    }

    public boolean isToday(Calendar calendar) {

      // Compares day, month and year, so any two times on the same calendar date match whatever
      // their hour.
      return ( calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) &&
          calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
          calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH) );
    }

    public boolean isYesterday(Calendar calendar) {

      // Moving the date forward one day turns "was yesterday" into "is today", and Calendar
      // handles the boundaries: 31 December plus one day becomes 1 January of the next year.
      calendar.add(Calendar.DATE, 1);

      boolean isYesterday = (calendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) &&
          calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
          calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH) );

      // Undoes the shift because the argument is the adapter's shared calendar, which initView
      // formats right after this check.
      calendar.add(Calendar.DATE, -1);

      return isYesterday;
    }
  }

  /**
   * Static, so any screen can ask this activity to rebuild itself on its next resume; onCreate
   * clears it.
   */
  private static boolean listReloadRequiredOnResume = false;

  private PackRequestsAdapter packRequestsAdapter;

  @BindView(R.id.title_tv) TextView titleTv;

  @BindView(R.id.generic_lv) ListView genericLv;
  @BindView(R.id.empty_tv) TextView emptyTv;

  @BindView(R.id.loading_pb) ProgressBar loadingPb;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.n_pack_requests_activity);

    ButterKnife.bind(this);

    NFontLoader.setSofiaSemiBoldTypeface(titleTv);
    NFontLoader.setSofiaRegularTypeface(emptyTv);

    packRequestsAdapter = new PackRequestsAdapter(this, R.layout.n_wags_row, new ArrayList<ParseObject>());
    genericLv.setAdapter(packRequestsAdapter);
    genericLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        ParseObject packRequestPO = packRequestsAdapter.getItem(position);

        // Only requests that are neither accepted nor rejected (compared case-insensitively) open
        // the action screen; onActivityResult matches the 1019 request code.
        if("accepted".equalsIgnoreCase(packRequestPO.getString("status"))) {
          Toast.makeText(NPackRequestsActivity.this, "Pack request already accepted", Toast.LENGTH_SHORT).show();
        } else if("rejected".equalsIgnoreCase(packRequestPO.getString("status"))) {
          Toast.makeText(NPackRequestsActivity.this, "Pack request already declined", Toast.LENGTH_SHORT).show();
        } else {
          startActivityForResult(NPackRequestActionActivity.getIntent(NPackRequestsActivity.this,
              packRequestPO.getObjectId()), 1019);
        }
      }
    });


    // The fetch waits until the user info is loaded because the query filters on that stored
    // object; on an error the callback shows a message instead of fetching.
    LocalUser.getInstance().loadUserInfo(new User(this), new LocalUser.UserInfoListener() {
      @Override
      public void onUserInfoLoaded(ParseObject parseObject, ParseException ex) {
        if(ex != null) {
          ex.printStackTrace();
          Toast.makeText(NPackRequestsActivity.this, "Unable to load data. Please try again.", Toast.LENGTH_SHORT).show();
          return;
        }
        fetchPackRequestsList();
      }
    });

    setListReloadRequiredOnResume(false);

    MainApplication.sendViewForAnalysis("packinvites.list");
  }

  @Override
  public void onResume() {

    // The flag is cleared before a new instance starts and this one finishes, so the restart
    // happens once rather than repeating.
    if(listReloadRequiredOnResume) {
      setListReloadRequiredOnResume(false);
      startActivity(getIntent(this));
      finish();

      Utils.log("NPackRequestsActivity.onResume reloading list...");
    }

    super.onResume();
  }

  public static void setListReloadRequiredOnResume(boolean required) {
    listReloadRequiredOnResume = required;
  }

  public static Intent getIntent(Context context) {
    Intent intent = new Intent(context, NPackRequestsActivity.class);
    return intent;
  }

  @OnClick(R.id.back_ib)
  public void onBackClicked() {
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if(requestCode == 1019 &&
        Activity.RESULT_OK == resultCode) {

      fetchPackRequestsList();
    }
  }

  public void fetchPackRequestsList() {

    loadingPb.setVisibility(View.VISIBLE);

    emptyTv.setVisibility(View.INVISIBLE);

    // Clearing first removes old rows while the spinner shows, so a refetch never appends to stale
    // data.
    packRequestsAdapter.clear();

    ParseObject parseObject = LocalUser.getInstance().getUserInfo();

    ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("PackRequest");

    query.whereEqualTo("to", parseObject);
    query.whereEqualTo("status", "waiting");
    // Including these pointers lets the adapter read fromDog's fields without extra fetches.
    query.include("from");
    query.include("fromDog");
    query.include("to");
    query.include("toDog");

    ParseQueryExecutor.getExecutor(this).execute("fetchPackRequestsList", query, new FindCallback<ParseObject>() {
      @Override
      public void done(List<ParseObject> parseObjects, ParseException error) {

        if(error == null) {

          // The result can arrive after unbind or after the activity has finished, so the callback
          // returns without touching the UI in either case.
          if(loadingPb == null || emptyTv == null) {
            return;
          }

          if(isActivityFinished()) {
            return;
          }

          loadingPb.setVisibility(View.INVISIBLE);

          // A null result and an empty one both show the empty message.
          emptyTv.setVisibility(parseObjects == null || parseObjects.size() <= 0 ? View.VISIBLE : View.INVISIBLE);

          packRequestsAdapter.addAll(parseObjects);

        } else {

          error.printStackTrace();

          if(loadingPb != null) {
            loadingPb.setVisibility(View.INVISIBLE);
            Toast.makeText(NPackRequestsActivity.this, "Unable to load data. Please try again.", Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
  }

  public void onStop() {
    super.onStop();

    // When NBaseActivity reports that multiple activities are not open, closing this screen
    // starts HomeActivity.
    if(isFinishing() && !NBaseActivity.isMultipleActivitiesOpen()) {
      startActivity(HomeActivity.getIntent(this));
    }
  }
}
