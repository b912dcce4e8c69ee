/*
 * Shows the people attending one event. The screen is started with an event id and an owner id in
 * its intent, loads that event, then queries the event's Accepted relation together with the
 * owner's UserInfo row and fills a list with the combined results. Both loads run in the
 * background, and each callback checks that the views still exist before it touches them. Tapping
 * a row opens either the signed-in user's own profile or another user's profile. Each row shows
 * dog names joined with the person's first name, plus a dog thumbnail.
 */
package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.model.Dog;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.BaseArrayAdapter;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.SocialProfileUtil;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.viewHelpers.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;

import java.util.ArrayList;
import java.util.List;

public class AttendeesActivity extends NBaseNotiActivity {

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.generic_lv)
    ListView genericLv;
    @BindView(R.id.empty_tv)
    TextView emptyTv;
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;

    private User user;
    /**
     * Kept as a field because the nested query callback reads it long after onCreate has returned.
     */
    private String ownerObjectId;

    private AttendeesAdapter attendeesAdapter;

    public AttendeesActivity() {
        super();
    }

    /**
     * Builds the launch intent; onCreate reads both extras back under these same keys, so the keys
     * must stay in step there.
     */
    public static Intent getIntent(Context context, String eventObjectId, String ownerObjectId) {
        Intent in = new Intent(context, AttendeesActivity.class);
        in.putExtra("eventObjectId", eventObjectId);
        in.putExtra("ownerObjectId", ownerObjectId);
        return in;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.attendees_activity);
        ButterKnife.bind(this);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(emptyTv);

        user = new User(this);

        String eventObjectId = getIntent().getStringExtra("eventObjectId");
        ownerObjectId = getIntent().getStringExtra("ownerObjectId");

        // The adapter starts empty and is filled only by fetchAttendeesList; the click listener
        // reads rows from it by position.
        attendeesAdapter = new AttendeesAdapter(this, R.layout.attendees_row, new ArrayList<ParseObject>());
        genericLv.setAdapter(attendeesAdapter);
        genericLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // When this returns true the tap is consumed: no profile is opened and no
                // analytics event is sent.
                if (SocialProfileUtil.showSocialProfileDialog(user, AttendeesActivity.this)) {
                    return;
                }

                ParseObject userInfo = attendeesAdapter.getItem(position);
                // The case-insensitive match against the signed-in user's UserInfo id sends the
                // user to their own profile screen instead of the public one.
                if (userInfo.getObjectId().equalsIgnoreCase(user.userInfoObjectId)) {
                    startActivity(MyFullProfileActivity.getIntent(AttendeesActivity.this));
                } else {
                    startActivity(FullProfileActivity.getIntent(AttendeesActivity.this, 0, userInfo.getObjectId()));
                }
                MainApplication.sendForAnalysis("AttendeesListOpened", "Attendees List Opened",
                        Long.toString(System.currentTimeMillis()));
            }
        });

        // With no event id in the intent no query runs, so the list stays empty.
        if (!TextUtils.isEmpty(eventObjectId)) {
            fetchAttendeesList(eventObjectId);
        }

    }

    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        finish();
    }

    public void fetchAttendeesList(String eventObjectId) {
        // Shows the spinner and clears old rows before the two-step load, so a repeated call does
        // not append to earlier results.
        loadingPb.setVisibility(View.VISIBLE);
        emptyTv.setVisibility(View.INVISIBLE);
        attendeesAdapter.clear();

        ParseQuery eventQuery = new ParseQuery("Event");
        eventQuery.getInBackground(eventObjectId, new GetCallback<ParseObject>() {

            @Override public void done(ParseObject object, ParseException e) {
                // Skips all UI work if the bound views are gone or the activity is finishing,
                // since this callback can arrive after the screen has closed.
                if (loadingPb == null || isActivityFinished()) return;

                if (e == null) {
                    // Attendees who accepted, plus the event owner
                    ParseRelation relation = object.getRelation("Accepted");
                    ParseQuery acceptedUsersQuery = relation.getQuery();

                    ParseQuery ownerQuery = ParseQuery.getQuery("UserInfo");
                    ownerQuery.whereEqualTo("objectId", ownerObjectId);

                    List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
                    queries.add(acceptedUsersQuery);
                    queries.add(ownerQuery);
                    // The OR of both queries returns the accepted users and the owner in one list,
                    // so the owner appears even when absent from Accepted.
                    final ParseQuery<ParseObject> query = ParseQuery.or(queries);
                    // Including both dog pointers fetches those objects with each row, so the
                    // adapter can read their names without another request.
                    query.include("myDog");
                    query.include("secondDog");
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> userInfoList, ParseException e) {
                            if (loadingPb == null) return;
                            loadingPb.setVisibility(View.GONE);
                            // The empty label is set from the list size before the error check; an
                            // error then forces it visible.
                            emptyTv.setVisibility((userInfoList != null && userInfoList.size() > 0) ?
                                    View.INVISIBLE : View.VISIBLE);

                            if (e == null) {
                                if (loadingPb != null && userInfoList != null) {
                                    // Rows are added only on success with a non-null list; the
                                    // earlier clear means the adapter holds just this result.
                                    attendeesAdapter.addAll(userInfoList);
                                }
                            } else {
                                e.printStackTrace();
                                emptyTv.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    e.printStackTrace();
                    loadingPb.setVisibility(View.GONE);
                    emptyTv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Draws each UserInfo row and relies on myDog and secondDog having been included by the query.
     */
    public static class AttendeesAdapter extends BaseArrayAdapter<ParseObject> {

        private ImageLoader imageLoader = ImageLoader.getInstance();

        public AttendeesAdapter(Context context, int itemResourceId, ArrayList<ParseObject> objects) {
            super(context, itemResourceId, objects);
        }

        @Override
        protected void initView(ViewHolder holder, int position) {
            final ImageView profileIv = (ImageView) holder.getView(R.id.profile_iv);
            TextView nameTv = (TextView) holder.getView(R.id.name_tv);
            NFontLoader.setSofiaMediumTypeface(nameTv);

            ParseObject userInfo = getItem(position);
            String name = ParseUtil.optString(userInfo, "firstname", "");
            // The casts assume the included pointers are Dog objects.
            Dog myDog = (Dog) userInfo.getParseObject("myDog");
            Dog secondDog = (Dog) userInfo.getParseObject("secondDog");
            // Example: dogs Rex and Bo with first name Ann give "Rex, Bo and Ann"; only Rex gives
            // "Rex and Ann"; with no myDog the first name alone is shown, even if secondDog is
            // set.
            if (myDog != null) {
                name = (secondDog != null) ?
                        (myDog.getName() + ", " + secondDog.getName() + " and " + name) :
                        (myDog.getName() + " and " + name);
            }
            nameTv.setText(name);

            // The thumbnail comes from the first dog rather than the person; when no file is found
            // no image load is started.
            ParseFile profileThumbnailFile = ParseUtil.optParseFile(myDog, "profileThumbnailFile");
            if (profileThumbnailFile != null) {
                imageLoader.displayImage(profileThumbnailFile.getUrl(), profileIv, UnivImgCfg.fullImgFadeRoundedDIO(), new BHImageLoadingListener() {
                    @Override
                    public ImageView getImageView() {
                        return profileIv;
                    }
                });
            }
        }
    }

}
