/*
 * Shows the home tab's timeline: a pull-to-refresh list whose rows come from the map returned by
 * the "getFeed" cloud function, plus a few local onboarding cards. Each load goes through getFeed,
 * whose callback empties the adapter and passes the response to setFeedData. setFeedData turns the
 * lists in the map into Feed rows in a fixed order and appends them after the cards from
 * getFixedFeeds. Loads start in onStart, on pull-to-refresh, on certain push broadcasts and after
 * a successful post result. The adapter is created in onCreate before the views exist, and its
 * share button feeds a photo to the Facebook share dialog set up in initFbShare.
 */
package com.ralmeria.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralmeria.ChatActivity;
import com.ralmeria.FullProfileActivity;
import com.ralmeria.NMeetRequestActivity;
import com.ralmeria.NPackRequestActionActivity;
import com.ralmeria.R;
import com.ralmeria.adapter.TimelineAdapter;
import com.ralmeria.model.Feed;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.NearbyUserFetcher;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.Preferences;
import com.ralmeria.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.parse.FunctionCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view fields stay null until onViewCreated runs, so loads must begin after it; the getFeed
 * callback returns early when loadingPb is null.
 */
public class TimelineFragment extends BaseTabFragment {

    private SwipeRefreshLayout pullRefreshSrl;
    private RecyclerView genericRv;
    private TextView emptyTv;
    private int nearbyDogsCount = 0;
    private User user;
    private TimelineAdapter timelineAdapter;
    /**
     * Scratch list reused by setFeedData: it is cleared on each response, filled with the dynamic
     * rows, then appended to the adapter, so it only ever holds the latest response's rows.
     */
    private List<Feed> feeds = new ArrayList<>();
    private ProgressBar loadingPb;

    public static TimelineFragment newInstance() {
        TimelineFragment fragment = new TimelineFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user must exist before the adapter that receives it, and the adapter must exist
        // before initFbShare registers its share listener on it.
        user = new User(getActivity());
        timelineAdapter = new TimelineAdapter((HomeActivity) getActivity(), user);
        initFbShare();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logs a feed-open event stamped with the current time in milliseconds; a screen view for
        // the feed is logged at the end of setup.
        MainApplication.sendForAnalysis("FeedOpened", "Feed Opened", Long.toString(System.currentTimeMillis()));

        genericRv = (RecyclerView) view.findViewById(R.id.generic_rv);
        pullRefreshSrl = (SwipeRefreshLayout) view.findViewById(R.id.pull_refresh_srl);
        // A swipe reloads the feed; getFeed then hides the centre spinner because the swipe
        // indicator is already showing.
        pullRefreshSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFeed();
            }
        });

        emptyTv = (TextView) view.findViewById(R.id.empty_tv);
        loadingPb = (ProgressBar) view.findViewById(R.id.loading_pb);

        genericRv.setAdapter(timelineAdapter);
        genericRv.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The dimension is converted to pixels and truncated to an int; the decoration splits it
        // between the top and bottom of each row.
        int verticalSpaceHeight = (int) getResources().getDimension(R.dimen.padding_mid);
        genericRv.addItemDecoration(new VerticalSpaceItemDecoration(verticalSpaceHeight));

        MainApplication.sendViewForAnalysis("main.feed");
    }

    @Override
    public void onStart() {
        // Parse push broadcasts are received only between onStart and onStop, with a priority set
        // on the filter; the register here and the unregister in onStop must stay paired.
        IntentFilter intentFilter = new IntentFilter("com.parse.push.intent.RECEIVE");
        intentFilter.setPriority(2);
        getActivity().registerReceiver(pushNotificationReceiver, intentFilter);

        // The count is recorded only when the fetch succeeded and the view exists; onStop replaces
        // this listener with null.
        NearbyUserFetcher.getInstance().setOnListLoadListener(new NearbyUserFetcher.OnListLoadListener() {
            @Override
            public void onListLoaded(final int nearbyDogsCount, boolean success) {
                if (success) {
                    if (genericRv != null) {
                        TimelineFragment.this.nearbyDogsCount = nearbyDogsCount;
                    }
                }
            }
        });
        super.onStart();

        // Reloads on every start, so returning to the tab refreshes the list.
        getFeed();
    }

    @Override
    public void onStop() {
        // Undoes the registration made in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(pushNotificationReceiver);
        NearbyUserFetcher.getInstance().setOnListLoadListener(null);
        super.onStop();
    }

    private BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The payload is read as raw JSON text and matched by substring, so the check depends
            // on the exact "pushType":"X" spelling with no spaces; a push with no payload string
            // does not refresh.
            String jsonString = intent.getExtras().getString("com.parse.Data");
            // Refresh the feed for every push except chat, proximity alerts and wags
            if (jsonString != null && (!jsonString.contains("\"pushType\":\"CHAT\"")
                    && !jsonString.contains("\"pushType\":\"PROXIMITY_ALERT\"")
                    && !jsonString.contains("\"pushType\":\"WAG\""))) {
                getFeed();
            }
        }
    };

    private CallbackManager callbackManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any request other than the post screen go to the Facebook callback manager
        // so the share dialog can report its outcome; a post result reloads the feed only when it
        // is RESULT_OK.
        if (requestCode != PostActivity.POST_ACTIVITY) {
            callbackManager.onActivityResult(requestCode, resultCode, data);

        } else if (resultCode == Activity.RESULT_OK) {
            getFeed();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getFeed() {
        // The centre spinner shows only for loads not started by a swipe, so a swipe shows just
        // the swipe indicator.
        loadingPb.setVisibility(pullRefreshSrl.isRefreshing() ? View.GONE : View.VISIBLE);
        String appVersion;
        // The installed version name is sent to the server; if the package lookup fails, "1.0" is
        // sent instead.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = "1.0";
        }
        // Start time for the round-trip duration logged in the callback.
        final long ts = System.currentTimeMillis();

        Map<String, Object> params = new HashMap<>();
        params.put("userInfoId", user.userInfoObjectId);
        params.put("appVersion", appVersion);
        params.put("deviceType", "android");
        // Calls the cloud function with the user's info id, app version and platform; on success
        // the result is a map of named lists read by setFeedData.
        ParseQueryExecutor.getExecutor(getActivity()).execute("getFeed", "getFeed", params, new FunctionCallback<HashMap>() {
            @Override
            public void done(final HashMap hashMap, ParseException e) {
                Log.d("FeedFragment", "getFeed took " + (System.currentTimeMillis() - ts) + "ms");
                // The response can arrive after the view or fragment is gone, so the callback
                // stops before touching views in that case.
                if (loadingPb == null || isFragmentFinished()) return;
                loadingPb.setVisibility(View.INVISIBLE);
                pullRefreshSrl.setRefreshing(false);
                if (getActivity() == null) {
                    // Activity is dead, return
                    return;
                }
                nearbyDogsCount = ((HomeActivity) getActivity()).getNearbyCount();
                if (e == null) {
                    // On success the adapter is emptied so setFeedData rebuilds it from scratch;
                    // on failure the old rows stay and the empty label shows only if nothing is
                    // listed.
                    timelineAdapter.setList(null, null);
                    setFeedData(hashMap);
                } else {
                    e.printStackTrace();
                    emptyTv.setVisibility(timelineAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * After the fixed cards, rows are added in this order: pack status updates, feed
     * notifications, daily matches, the wag, message, pack request and play invite loops, then
     * social posts. The fixed cards go in through setList, the rest through one addAll at the end.
     */
    private void setFeedData(HashMap<String, ArrayList> hashMap) {
        ArrayList<ParseObject> feedNotifications = hashMap.get("feed_notifications");
        ArrayList<ParseObject> dailyMatches = hashMap.get("daily_match");
        ArrayList wags = hashMap.get("wags");
        ArrayList newMessages = hashMap.get("new_messages");
        ArrayList packRequests = hashMap.get("pack_requests");
        ArrayList playInvites = hashMap.get("play_invites");
        ArrayList packStatusUpdates = hashMap.get("pack_status_updates");
        ArrayList socialPosts;
        ArrayList myLikedPosts;
        Object socialPostsMap = hashMap.get("social_posts");
        // Whichever shape the server sends, the posts and liked ids end up in the same two
        // variables; the liked ids are handed to the adapter along with the fixed cards.
        if (socialPostsMap instanceof HashMap) {
            // Posts and liked ids nested in a map
            HashMap m = (HashMap) socialPostsMap;
            socialPosts = (ArrayList) m.get("posts");
            myLikedPosts = (ArrayList) m.get("i_like_post_ids");

        } else {
            // Posts and liked ids at top level
            socialPosts = hashMap.get("social_posts");
            myLikedPosts = hashMap.get("social_posts_my_likes");
        }

        Log.d("FeedFragment", "getFeed packRequests=" + packRequests
                + ", dailyMatch=" + dailyMatches + ", wags=" + wags
                + ", feedNotifications=" + feedNotifications + ", playInvites=" + playInvites
                + ", newMessages=" + newMessages
                + ", socialPosts=" + socialPosts + ", myLikedPosts=" + myLikedPosts);

        // The feed count on the activity is reset to zero once a feed has loaded, but only when
        // the host is HomeActivity.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).updateFeedCount(0);
        }

        wags.clear();
        newMessages.clear();
        packRequests.clear();
        playInvites.clear();

        // setList replaces the adapter contents with the onboarding cards and liked post ids; the
        // rows built below are appended after them.
        timelineAdapter.setList(getFixedFeeds(), myLikedPosts);
        feeds.clear();

        // Pack status updates
        if (packStatusUpdates.size() > 0) {
            Feed feed;
            ParseObject myDog;
            // The row text joins dog name and current status, e.g. name "Rex" and status "At the
            // park" give "Rex: At the park"; a missing field becomes an empty string. The row
            // keeps the update's object id and its last status change date.
            for (final ParseObject packStatusUpdate : (ArrayList<ParseObject>) packStatusUpdates) {
                myDog = packStatusUpdate.getParseObject("myDog");
                String url = ParseUtil.getImageUrl(myDog, "profileThumbnailFile");
                String text = ParseUtil.optString(myDog, "name", "")
                        + ": " + ParseUtil.optString(packStatusUpdate, "currentStatus","");
                String userId = packStatusUpdate.getObjectId();
                feed = new Feed(getActivity(), Feed.Type.StatusUpdate);
                feed.setStatusUpdate(url, text, null, userId,
                        packStatusUpdate.getDate("lastStatusChangeDate"));
                feeds.add(feed);
            }
        }

        // Feed notifications
        Feed feed;
        for (ParseObject feedNotification : feedNotifications) {
            // The icon URL picks the layout: a non-empty icon gives a small row, and a missing or
            // empty one gives a large row.
            if (!TextUtils.isEmpty(ParseUtil.getImageUrl(feedNotification, "icon"))) {
                // Small feed
                feed = new Feed(getActivity(), Feed.Type.SmallFeed);
                feed.setSmallFeedNotification(feedNotification);
                feeds.add(feed);
            } else {
                // Large feed
                feed = new Feed(getActivity(), Feed.Type.LargeFeed);
                feed.setFeedNotification(feedNotification);
                feeds.add(feed);
            }
        }

        // Daily matches
        if (dailyMatches.size() > 0) {
            for (ParseObject dailyMatch : dailyMatches) {
                feed = new Feed(getActivity(), Feed.Type.DailyMatch);
                feed.setDailyMatch(dailyMatch);
                feeds.add(feed);
            }
        }

        // Wags
        for (final ParseObject wag : (ArrayList<ParseObject>) wags) {
            feed = new Feed(getActivity(), Feed.Type.PlayInvite);
            feeds.add(feed);
            final ParseObject fromDog = wag.getParseObject("fromDog");

            feed.setPlayInvite(ParseUtil.getImageUrl(fromDog, "profileThumbnailFile"),
                    getString(R.string.Wags), String.format(getString(R.string.s_has_sent_you_a_s),
                            ParseUtil.optString(fromDog, "name", ""),
                            getString(R.string.Wag)), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping marks the wag read, saves it in the background and opens the
                            // full profile of the sending dog's owner.
                            wag.put("read", true);
                            wag.saveInBackground();
                            startActivity(FullProfileActivity.getIntent(v.getContext(), 0,
                                    fromDog.getParseObject("owner").getObjectId()));
                            MainApplication.sendForAnalysis("WagOpened", "WagOpened", Long.toString(System.currentTimeMillis()));
                        }
                    }, wag.getUpdatedAt());
        }

        // Messages
        for (final ParseObject newMessage : (ArrayList<ParseObject>) newMessages) {
            feed = new Feed(getActivity(), Feed.Type.PlayInvite);
            feeds.add(feed);
            final ParseObject fromDog = newMessage.getParseObject("fromDog");
            feed.setPlayInvite(ParseUtil.getImageUrl(fromDog, "profileThumbnailFile"),
                    getString(R.string.Message), String.format(getString(R.string.s_has_sent_you_a_s),
                            ParseUtil.optString(fromDog, "name", ""),
                            getString(R.string.Message)), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping marks the message read, saves it in the background and opens
                            // a chat with the sending dog's owner.
                            newMessage.put("read", true);
                            newMessage.saveInBackground();
                            startActivity(ChatActivity.getIntent(v.getContext(),
                                    fromDog.getParseObject("owner").getObjectId()));
                            MainApplication.sendForAnalysis("MessageOpened", "Message Opened", Long.toString(System.currentTimeMillis()));
                        }
                    }, newMessage.getUpdatedAt());
        }

        // Pack requests
        for (final ParseObject packRequest : (ArrayList<ParseObject>) packRequests) {
            feed = new Feed(getActivity(), Feed.Type.PlayInvite);
            feeds.add(feed);
            final ParseObject fromDog = packRequest.getParseObject("fromDog");
            feed.setPlayInvite(ParseUtil.getImageUrl(fromDog, "profileThumbnailFile"),
                    getString(R.string.Pack_Requests), String.format(getString(R.string.s_has_sent_you_a_s),
                            ParseUtil.optString(fromDog, "name", ""),
                            getString(R.string.Pack_Request)), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the pack request screen for the request's associated object
                            // id; this handler does not mark the item read.
                            startActivity(NPackRequestActionActivity.getIntent(v.getContext(),
                                    packRequest.getString("associatedObjectId")));

                            MainApplication.sendForAnalysis("PackRequestOpened", "Pack Request Opened", Long.toString(System.currentTimeMillis()));
                        }
                    }, packRequest.getUpdatedAt());
        }

        // Play invites
        for (final ParseObject playInvite : (ArrayList<ParseObject>) playInvites) {
            feed = new Feed(getActivity(), Feed.Type.PlayInvite);
            feeds.add(feed);
            final ParseObject fromDog = ((ParseObject) playInvites.get(0)).getParseObject("fromDog");
            feed.setPlayInvite(ParseUtil.getImageUrl(fromDog, "profileThumbnailFile"),
                    getString(R.string.Play_Invites), String.format(getString(R.string.s_has_sent_you_a_s),
                            ParseUtil.optString(fromDog, "name", ""),
                            getString(R.string.Play_Invite)), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(NMeetRequestActivity.getIntent(v.getContext(),
                                    playInvite.getString("associatedObjectId")));
                            playInvite.put("read", true);
                            playInvite.saveInBackground();
                            MainApplication.sendForAnalysis("PlayInviteOpened", "Play Invite Opened", Long.toString(System.currentTimeMillis()));
                        }
                    }, playInvite.getUpdatedAt());
        }

        // Social
        if (socialPosts != null && socialPosts.size() > 0) {
            // Each social post becomes one SocialUpdate row; a missing or empty list adds none.
            for (ParseObject social : (ArrayList<ParseObject>) socialPosts) {
                Feed social_feed = new Feed(getActivity(), Feed.Type.SocialUpdate);
                social_feed.setSocial(social);
                feeds.add(social_feed);
            }
        }

        timelineAdapter.addAll(feeds);
        // The empty label follows the adapter's total, which includes the fixed cards, so it shows
        // only when every card is marked shown and no rows came back.
        emptyTv.setVisibility(timelineAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds four onboarding cards and returns those that Preferences has not marked as shown, in
     * the order welcome, large card, wags and messages, invite friends. Each small card's key is
     * "SmallZeroFeed_" plus its title resource id, and the large card uses "LargeZeroFeed".
     */
    private List<Feed> getFixedFeeds() {
        Feed feed;
        List<Feed> fixedFeeds = new ArrayList<>();

        // SmallZeroFeed: Welcome
        feed = new Feed(getActivity(), Feed.Type.SmallZeroFeed);
        feed.setFeed(R.drawable.ic_launcher, R.string.Welcome_to_Ralmeria, R.string.Your_feed_will_show, 0);

        // LargeZeroFeed
        Feed largeFeed = new Feed(getActivity(), Feed.Type.LargeZeroFeed);
        // Both timestamps start as now; updatedAt is replaced by the fixed calendar time below
        // when the card is included.
        largeFeed.createdAt = largeFeed.updatedAt = new Date();

        // SmallZeroFeed: Send Wags and Messages
        Feed smallFeedMessages = new Feed(getActivity(), Feed.Type.SmallZeroFeed);
        smallFeedMessages.setFeed(R.drawable.ic_sent_message, R.string.Send_Wags_and_Messages, R.string.Wags_are_a_quick_way, 0);

        // SmallZeroFeed: Invite Friends
        Feed smallFeedInvite = new Feed(getActivity(), Feed.Type.SmallZeroFeed);
        smallFeedInvite.setFeed(R.drawable.ic_invite_friends, R.string.Invite_Friends, R.string.Spread_the_word_and, R.string.INVITE_FRIENDS_NOW);

        // Every included card gets the same fixed past time from this calendar rather than the
        // load time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2016, Calendar.JANUARY, 1, 0, 0, 0);

        // Show each fixed feed until it is marked as shown
        String welcomeKey = "SmallZeroFeed_" + feed.titleResId;
        if (!Preferences.isShown(getActivity(), welcomeKey)) {
            fixedFeeds.add(feed);
            feed.updatedAt = calendar.getTime();
        }
        if (!Preferences.isShown(getActivity(), "LargeZeroFeed")) {
            fixedFeeds.add(largeFeed);
            largeFeed.updatedAt = calendar.getTime();
        }
        String msgKey = "SmallZeroFeed_" + smallFeedMessages.titleResId;
        if (!Preferences.isShown(getActivity(), msgKey)) {
            fixedFeeds.add(smallFeedMessages);
            smallFeedMessages.updatedAt = calendar.getTime();
        }
        String inviteKey = "SmallZeroFeed_" + smallFeedInvite.titleResId;
        if (!Preferences.isShown(getActivity(), inviteKey)) {
            fixedFeeds.add(smallFeedInvite);
            smallFeedInvite.updatedAt = calendar.getTime();
        }

        return fixedFeeds;
    }

    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Total gap in pixels between neighbouring rows.
         */
        private final int verticalSpaceHeight;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
            this.verticalSpaceHeight = verticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Half the height goes above each row and half below, giving a full gap between
            // neighbours. For example, 16 px gives 8 above and 8 below; an odd 17 px also gives 8
            // and 8 because of integer division. The first and last rows get only half a gap at
            // the list edges.
            outRect.top = verticalSpaceHeight / 2;
            outRect.bottom = verticalSpaceHeight / 2;
        }
    }

    /************** Social **************/
    private ShareDialog shareDialog;

    /**
     * Needs timelineAdapter to exist already, since it registers the share listener on it.
     * Initialises the Facebook SDK, creates the callback manager that onActivityResult forwards
     * results to, and ties a share dialog to this fragment; success, cancel and error outcomes are
     * only logged.
     */
    private void initFbShare() {
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Utils.log("shareDialog.registerCallback.onSuccess result=" + result);
            }

            @Override
            public void onCancel() {
                Utils.log("shareDialog.registerCallback.onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Utils.log("shareDialog.registerCallback.onError error=" + error);
            }
        });

        // The adapter's share button passes the bitmap here, which routes it to the share dialog.
        timelineAdapter.setShareFbListener(new TimelineAdapter.ShareFbListener() {
            @Override
            public void onShareClicked(Bitmap bitmap, String hashtag, String mentions) {
                sharePhotoOnFacebook(bitmap, hashtag, mentions);
            }
        });
    }

    private void sharePhotoOnFacebook(Bitmap image, String hashtag, String mentions) {
        // Wraps the bitmap as the single photo of the share content and opens the dialog; the
        // outcome comes back through onActivityResult to the callback registered in initFbShare.
        SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo).build();
        shareDialog.show(content);
    }
}
