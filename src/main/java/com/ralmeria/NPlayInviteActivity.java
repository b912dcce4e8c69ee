/*
 * Shows the signed-in user's play invites, both sent and received, in a list grouped under sticky
 * headers by status. After the local user's info loads, the activity calls the "cleanPlayInvites"
 * cloud function. Whether that call succeeds or fails, fetchPlayInviteList then runs an OR query
 * for invites where the user is "from" or "to", sorted by status and then by newest update. The
 * results are appended to PlayInviteAdapter, and each row shows the other party's dog. Tapping a
 * waiting, accepted or suggested invite opens NMeetRequestActivity; any other status only shows a
 * toast.
 */
package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NPlayInviteActivity extends NBaseNotiActivity {

    /**
     * Builds a plain launch intent with no extras; the list is loaded entirely from the server
     * once the activity starts.
     */
    public static Intent getIntent(Context ctx){
        return new Intent(ctx, NPlayInviteActivity.class);
    }

    @BindView(R.id.title_tv) TextView titleTv;
    @BindView(R.id.generic_slhlv) StickyListHeadersListView genericSlhlv;
    @BindView(R.id.empty_tv) TextView emptyTv;
    @BindView(R.id.loading_pb) ProgressBar loadingPb;

    /**
     * Holds only the executor returned by fetchPlayInviteList, so that onDestroy can hand it a
     * null activity; the executor used by cleanPlayInvites is not kept.
     */
    private ParseQueryExecutor parseQueryExecutor;
    private List<ParseObject> parseObjects = new ArrayList<>();
    private ParseObject myUserInfo;

    private PlayInviteAdapter playInviteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_play_invite_activity);
        ButterKnife.bind(this);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(emptyTv);
        // The adapter starts empty and is filled by fetchPlayInviteList through addAll.
        playInviteAdapter = new PlayInviteAdapter(this, R.layout.n_wags_row, new ArrayList<ParseObject>());
        genericSlhlv.setAdapter(playInviteAdapter);
        genericSlhlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long l) {
                final ParseObject from = playInviteAdapter.getItem(position).getParseObject("from");
                final String status = playInviteAdapter.getItem(position).getString("status");
                // Status matching ignores case, so "Accepted" also opens the meet request screen.
                // A null status fails all three checks and falls to the toast branch.
                if("waiting".equalsIgnoreCase(status) || "accepted".equalsIgnoreCase(status) || "suggested".equalsIgnoreCase(status)) {
                    NPlayInviteActivity.this.startActivity(NMeetRequestActivity.getIntent(view.getContext(), playInviteAdapter.getItem(position).getObjectId()));
                } else {
                    Toast.makeText(NPlayInviteActivity.this, "Play invite request " + status, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The invite queries and the adapter's sender check both read LocalUser's user info, so
        // loading the list is chained after that info arrives. On failure nothing is fetched and
        // only a toast is shown.
        LocalUser.getInstance().loadUserInfo(new User(this), new LocalUser.UserInfoListener() {
            @Override
            public void onUserInfoLoaded(ParseObject result, ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                    Toast.makeText(NPlayInviteActivity.this, "Unable to load data. Please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                cleanPlayInvites();
            }
        });

        MainApplication.sendViewForAnalysis("playinvites.list");
    }

    /**
     * Row views are filled in initView, and headers come from getHeaderId and getHeaderView. One
     * header per status holds only because fetchPlayInviteList sorts by status, which keeps rows
     * with equal statuses next to each other.
     */
    public static class PlayInviteAdapter extends BaseArrayAdapter<ParseObject> implements StickyListHeadersAdapter {

        private ImageLoader imageLoader;
        private int margin = 0;

        /**
         * One Calendar is reused for every row. isYesterday shifts it and then puts it back, so
         * formatting after that check still sees the invite's own time.
         */
        private Calendar calendar = Calendar.getInstance();
        /**
         * Produces strings such as "Monday 03:05PM", with a 12-hour clock and the device's default
         * locale.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat ("EEEE hh:mma");
        private SimpleDateFormat timeFormat = new SimpleDateFormat ("hh:mma");
        /**
         * Captured once, when the adapter is built; the Today and Yesterday labels are measured
         * against that moment, not against the current clock.
         */
        private Calendar today = Calendar.getInstance();


        public PlayInviteAdapter(Context context, int resource, ArrayList<ParseObject> parseObjects) {
            super(context, resource, parseObjects);
            // The same dimension serves as the row's side padding and as the header's vertical
            // margins.
            this.margin = (int) context.getResources().getDimension(R.dimen.padding_mid_large);
            imageLoader = ImageLoader.getInstance();
        }

        @Override
        protected void initView(ViewHolder holder, int position) {
            LinearLayout topContainerLl = (LinearLayout)holder.getView(R.id.top_container_ll);
            topContainerLl.setPadding(margin, 0, margin, 0);

            final ImageView profileRiv = (ImageView) holder.getView(R.id.profile_riv);
            TextView nameTv = (TextView) holder.getView(R.id.name_tv);
            TextView descriptionTv = (TextView) holder.getView(R.id.description_tv);
            NFontLoader.setSofiaMediumTypeface(nameTv);
            NFontLoader.setSofiaRegularTypeface(descriptionTv);

            ParseObject playInviteParseObject = getItem(position);
            // Show the other party's dog
            ParseObject petParseObject;
            // If the current user sent the invite, the recipient's dog is shown; otherwise the
            // sender's dog is shown. This requires a non-null "from" pointer and loaded user info.
            if(playInviteParseObject.getParseObject("from").getObjectId().equalsIgnoreCase(LocalUser.getInstance().getUserInfo().getObjectId())){
                petParseObject = playInviteParseObject.getParseObject("toDog");
            } else {
                petParseObject = playInviteParseObject.getParseObject("fromDog");
            }

            // When the chosen dog pointer is missing, the row's image and text views are left as
            // they are.
            if(petParseObject != null) {
                ParseFile parseFile = petParseObject.getParseFile("profileThumbnailFile");
                if(parseFile != null)
                    imageLoader.displayImage(parseFile.getUrl(), profileRiv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                        @Override
                        public ImageView getImageView() {
                            return profileRiv;
                        }
                    });
                else {
                    // Cancelling the pending load stops an earlier image request for this recycled
                    // view from landing after the view is cleared.
                    imageLoader.cancelDisplayTask(profileRiv);
                    profileRiv.setImageDrawable(null);
                }

                nameTv.setText(petParseObject.getString("name"));
                // For example, breed "Beagle" created today at 3:05 PM becomes "Beagle | Today
                // 03:05PM". An invite from yesterday becomes "Beagle | Yesterday 03:05PM". An
                // older one becomes "Beagle Monday 03:05PM", with only a space as separator.
                String descriptionStr = petParseObject.getString("breed");
                Date dateStr = playInviteParseObject.getCreatedAt();
                if(dateStr != null){
                    calendar.setTime(dateStr);
                    if(isToday(calendar)){
                        descriptionStr += " | Today " + timeFormat.format(calendar.getTime());
                    } else if (isYesterday(calendar)){
                        descriptionStr += " | Yesterday " + timeFormat.format(calendar.getTime());
                    } else {
                        descriptionStr += " " + dateFormat.format(calendar.getTime());
                    }
                }
                descriptionTv.setText(descriptionStr);
            }

        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {

            // A fresh header view is inflated on each call, and the recycled convertView is not
            // reused.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.n_wags_divider_row, parent, false);
            TextView headerTitleTv = (TextView) convertView.findViewById(R.id.title_tv);
            NFontLoader.setSofiaRegularTypeface(headerTitleTv);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first header gets no top margin; every later header gets the margin above and
            // below it.
            layoutParams.setMargins(0, (position==0)
                    ?0:margin, 0, margin);
            headerTitleTv.setLayoutParams(layoutParams);
            // Assumes every invite has a non-null status, because the text is upper-cased
            // directly.
            String headerTitleStr = getItem(position).getString("status").toUpperCase();

            headerTitleTv.setText(headerTitleStr);

            // Outdated and rejected groups get a dark grey band; every other status gets light
            // blue.
            headerTitleTv.setBackgroundColor(headerTitleTv.getContext().getResources().getColor(
                    (headerTitleStr.equalsIgnoreCase("outdated") || headerTitleStr.equalsIgnoreCase("rejected"))
                            ?R.color.darker_grey:R.color.blue_light_bg));

            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Rows with the same status string share this id and therefore one header. Strings
            // that differ only in case produce different ids.
            return getItem(position).getString("status").hashCode();
        }

        /**
         * Compares day of month, month and year against the fixed today, all in the default time
         * zone.
         */
        public boolean isToday(Calendar cal){
            return cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)
                    && cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH);
        }

        /**
         * Moves cal forward one day and tests it against today, which handles month and year
         * boundaries: 31 Dec moved forward is 1 Jan, and it matches if today is 1 Jan. The shift
         * is undone before returning, because the caller formats the same calendar afterwards.
         */
        public boolean isYesterday(Calendar cal){
            boolean result;
            cal.add(Calendar.DATE, 1);
            result = cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)
                    && cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && cal.get(Calendar.MONTH) == today.get(Calendar.MONTH);
            cal.add(Calendar.DATE, -1);
            return result;
        }
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked(){
        finish();
    }

    /**
     * Shows the spinner, then calls the cloud function with an empty parameter map. The fetch is
     * started in both the success and the error branch, so the list loads even when the cleanup
     * call fails.
     */
    private void cleanPlayInvites() {
        loadingPb.setVisibility(View.VISIBLE);
        emptyTv.setVisibility(View.INVISIBLE);

        HashMap<String, Object> predictionParams = new HashMap<>();
        ParseQueryExecutor.getExecutor(this)
            .execute("cleanPlayInvites", "cleanPlayInvites", predictionParams, new FunctionCallback<Object>() {
                @Override
                public void done(Object result, ParseException e) {
                    if (e != null) {
                        e.printStackTrace();
                        fetchPlayInviteList();
                        return;
                    }
                    Utils.log("cleanPlayInvites done");
                    fetchPlayInviteList();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only the stored fetch executor is given a null activity here.
        if(parseQueryExecutor != null){
            parseQueryExecutor.setActivity(null);
        }
        super.onDestroy();
    }

    /**
     * Shows the spinner and starts the combined invite query. Rows are appended to the adapter,
     * and the adapter is not cleared by this method.
     */
    public void fetchPlayInviteList(){
        loadingPb.setVisibility(View.VISIBLE);
        emptyTv.setVisibility(View.INVISIBLE);
        parseObjects.clear();

        ParseQuery<ParseObject> queryFrom = new ParseQuery<ParseObject>("PlayInvite");
        queryFrom.whereEqualTo("from", LocalUser.getInstance().getUserInfo());

        ParseQuery<ParseObject> queryTo = new ParseQuery<ParseObject>("PlayInvite");
        queryTo.whereEqualTo("to", LocalUser.getInstance().getUserInfo());

        ArrayList<ParseQuery<ParseObject>> queries = new ArrayList<>();
        queries.add(queryFrom);
        queries.add(queryTo);

        // The OR merges invites where the user is sender with those where the user is recipient,
        // so each invite the user takes part in is returned once.
        ParseQuery<ParseObject> mainQuery = ParseQuery.or(queries);
        mainQuery.orderByAscending("status"); // one run of rows, under one header, per status
        mainQuery.addDescendingOrder("updatedAt");
        // Pointer fields are included so rows can read the dog names, breeds, thumbnails and the
        // sender's id without further network calls.
        mainQuery.include("from");
        mainQuery.include("fromDog");
        mainQuery.include("meetPoi");
        mainQuery.include("to");
        mainQuery.include("toDog");

        parseQueryExecutor = ParseQueryExecutor.getExecutor(this)
                .execute("fetchPlayInviteList", mainQuery, new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> playInviteParseObjects, ParseException e) {
                if (e == null) {
                    // Returns early if the bound views have already been set to null, which
                    // happens when the bindings are cleared.
                    if(loadingPb == null || emptyTv == null) return;
                    if(!isActivityFinished()) {
                        loadingPb.setVisibility(View.INVISIBLE);
                        if(playInviteParseObjects != null)
                            playInviteAdapter.addAll(playInviteParseObjects);
                        // The empty message appears only when the adapter ends up with no rows at
                        // all.
                        emptyTv.setVisibility((playInviteAdapter.getCount() > 0)?View.INVISIBLE:View.VISIBLE);

                    }
                } else {
                    e.printStackTrace();
                    // On error the spinner is hidden and a toast is shown, while the empty text
                    // stays hidden.
                    if(loadingPb != null) {
                        loadingPb.setVisibility(View.INVISIBLE);
                        Toast.makeText(NPlayInviteActivity.this, "Unable to load data. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The analytics event fires when the query is started, not when results arrive, and
        // carries the current time in milliseconds as a string.
        MainApplication.sendForAnalysis("PlayInviteListOpened", "Play Invite List Opened", Long.toString(System.currentTimeMillis()));
    }

    @Override
    public void onStop() {
        super.onStop();
        // When this screen is finishing and NBaseActivity reports no other activity open, Home is
        // started so the user lands there instead of leaving the app.
        if(isFinishing() && !NBaseActivity.isMultipleActivitiesOpen())
            startActivity(HomeActivity.getIntent(this));
    }
}
