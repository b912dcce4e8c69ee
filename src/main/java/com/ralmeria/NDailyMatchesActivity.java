/*
 * Opens the current user's daily friend match from the "FriendMatch" records whose "to" pointer is
 * the LocalUser's user info. The activity path shows a spinner, fetches a match created in the
 * last 24 hours, marks it "viewed" and opens the sender's full profile for a result; when that
 * profile returns, the activity finishes. The static showDailyMatch does the same from any
 * activity without a date limit, taking the newest match, and countDailyMatches drives a badge
 * from the number of "pending" matches. Marking a match "viewed" is what later removes it from
 * that pending count.
 */
package com.ralmeria;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmeria.model.LocalUser;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.Utils;
import com.parse.CountCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Calendar;

/**
 * Screen with a title, an empty-state text and a spinner that is left as soon as a match profile
 * has been shown.
 */
public class NDailyMatchesActivity extends NBaseNotiActivity {

  @BindView(R.id.title_tv)
  TextView titleTv;

  @BindView(R.id.empty_tv)
  TextView emptyTv;

  @BindView(R.id.loading_pb)
  ProgressBar loadingPb;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.n_daily_matches_activity);
    // Views must be bound before the font calls and before fetchDailyMatch touches loadingPb and
    // emptyTv.
    ButterKnife.bind(this);
    NFontLoader.setSofiaSemiBoldTypeface(titleTv);
    NFontLoader.setSofiaRegularTypeface(emptyTv);

    fetchDailyMatch();
  }

  /**
   * Builds an intent with no extras; fetchDailyMatch needs nothing but the LocalUser singleton.
   */
  public static Intent getIntent(Context context) {
    Intent intent = new Intent(context, NDailyMatchesActivity.class);
    return intent;
  }

  private void fetchDailyMatch() {
    loadingPb.setVisibility(View.VISIBLE);
    emptyTv.setVisibility(View.INVISIBLE);
    // date of yesterday
    Calendar c = Calendar.getInstance();
    // Moves the calendar back one day, so the createdAt filter keeps records from the last 24
    // hours; called at 10:00, it matches records since 10:00 the previous day.
    c.add(Calendar.DATE, -1);
    ParseQuery<ParseObject> updatedMatchQuery = new ParseQuery<>("FriendMatch");
    updatedMatchQuery.whereEqualTo("to", LocalUser.getInstance().getUserInfo());
    updatedMatchQuery.whereGreaterThanOrEqualTo("createdAt", c.getTime());
    // Including the pointers returns the related objects with the match, so getParseObject("from")
    // has data without another fetch.
    updatedMatchQuery.include("from");
    updatedMatchQuery.include("fromDog");
    updatedMatchQuery.include("to");
    updatedMatchQuery.include("toDog");

    // The query sets no order, so which record counts as first when several match is not chosen
    // here.
    updatedMatchQuery.getFirstInBackground(new GetCallback<ParseObject>() {
      @Override
      public void done(ParseObject friendMatch, ParseException e) {
        // The callback can arrive after the views were unbound or the activity started finishing,
        // so it then leaves the UI alone.
        if (loadingPb == null || emptyTv == null || isActivityFinished()) {
          return;
        }
        loadingPb.setVisibility(View.INVISIBLE);
        if (friendMatch != null) {
          emptyTv.setVisibility(View.INVISIBLE);
        }
        else {
          emptyTv.setVisibility(View.VISIBLE);
          // Pressing OK closes this screen, because it has nothing else to show.
          OkAlertDialog.show(emptyTv.getContext(), R.string.No_new_Match_found, R.string.Daily_match_not_found,
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  finish();
                }
              });
        }
        if (e == null) {
          // Setting "viewed" takes the match out of the "pending" count that countDailyMatches
          // reports.
          friendMatch.put("status", "viewed");
          friendMatch.saveInBackground();
          ParseObject fromUser = friendMatch.getParseObject("from");
          // Request code 0 is not checked; onActivityResult finishes this screen whatever the
          // profile returns.
          startActivityForResult(FullProfileActivity.getIntent(NDailyMatchesActivity.this, R.string.Daily_Match, fromUser.getObjectId()), 0);
        }
      }
    });

  }

  /**
   * Shows a progress dialog on the caller's activity and, unlike fetchDailyMatch, looks at every
   * match for the user, taking the newest by createdAt.
   */
  public static void showDailyMatch(final Activity activity) {
    final ProgressDialog dlg = new ProgressDialog(activity);
    dlg.setMessage("Fetching daily match...");
    dlg.show();

    ParseQuery<ParseObject> updatedMatchQuery = new ParseQuery<>("FriendMatch");
    updatedMatchQuery.whereEqualTo("to", LocalUser.getInstance().getUserInfo());
    updatedMatchQuery.include("from");
    updatedMatchQuery.include("fromDog");
    updatedMatchQuery.include("to");
    updatedMatchQuery.include("toDog");
    updatedMatchQuery.orderByDescending("createdAt");

    updatedMatchQuery.getFirstInBackground(new GetCallback<ParseObject>() {
      @Override
      public void done(ParseObject friendMatch, ParseException e) {
        // The dialog is dismissed before any branch, so it closes on success, on empty results and
        // on error alike.
        if (dlg != null && dlg.isShowing()) {
          dlg.dismiss();
        }
        if (e == null) {
          if (friendMatch != null) {
            friendMatch.put("status", "viewed");
            friendMatch.saveInBackground();
            ParseObject fromUser = friendMatch.getParseObject("from");
            // Opens the profile only when the sender pointer is present, and logs the analytics
            // event only then.
            if (fromUser != null) {
              activity.startActivity(FullProfileActivity.getIntent(activity, R.string.Daily_Match, fromUser.getObjectId()));
              MainApplication.sendForAnalysis("DailyMatchOpened", "Daily Match Menu Opened", Long.toString(System.currentTimeMillis()));
            }
          }
        }
        else {
          e.printStackTrace();
          // A null listener leaves the dialog's OK button without extra action, so the caller's
          // activity stays open.
          OkAlertDialog.show(activity, R.string.No_new_Match_found, R.string.Daily_match_not_found, null);
        }
      }
    });

  }

  /**
   * Counts matches still "pending" for the user and shows or hides the badge text view; the label
   * is always "1" when any exist, so a count of 3 still shows "1", and 0 shows an empty, invisible
   * view.
   */
  public static void countDailyMatches(final TextView textView) {
    ParseQuery<ParseObject> updatedMatchQuery = new ParseQuery<>("FriendMatch");
    updatedMatchQuery.whereEqualTo("to", LocalUser.getInstance().getUserInfo());
    updatedMatchQuery.whereEqualTo("status", "pending");
    updatedMatchQuery.countInBackground(new CountCallback() {
      @Override
      public void done(final int count, ParseException e) {
        // The text view may be null, in which case the count is only discarded.
        if (textView != null) {
          Utils.log("countDailyMatches count=" + count);
          textView.setVisibility((count > 0) ? View.VISIBLE : View.INVISIBLE);
          textView.setText((count > 0) ? "1" : "");
        }
      }
    });
  }

  /**
   * Any return from the profile opened in fetchDailyMatch closes this screen, so back goes past
   * it.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    finish();
  }

}
