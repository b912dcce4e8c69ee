/*
 * Feeds a RecyclerView on the home screen with Feed items, choosing a row layout and ViewHolder
 * per Feed.Type and binding each row's images, text, relative timestamp and click actions. The
 * rows live in feeds, which is re-sorted with Collections.sort whenever setList, add or addAll
 * changes it, while myLikedPosts holds the ids the current user has liked and drives the like
 * buttons. Row actions do one of three things: open another screen through getFeedHandlerIntent or
 * a profile intent, switch the HomeActivity tab, or call a Parse cloud function in the background
 * to delete, dismiss, like, unlike or mark an item viewed. After a removal the adapter notifies
 * RecyclerView itself. Liking updates the UI first and rolls it back only when the cloud call
 * reports an error.
 */
package com.ralmeria.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.FullProfileActivity;
import com.ralmeria.MessagesActivity;
import com.ralmeria.MyFullProfileActivity;
import com.ralmeria.NInviteActivity;
import com.ralmeria.NMyPackActivity;
import com.ralmeria.NPackRequestsActivity;
import com.ralmeria.NSettingsActivity;
import com.ralmeria.R;
import com.ralmeria.WagsActivity;
import com.ralmeria.home.HomeActivity;
import com.ralmeria.model.Feed;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OKCancelDialog;
import com.ralmeria.utils.Preferences;
import com.ralmeria.utils.RoundedImageView;
import com.ralmeria.utils.SocialProfileUtil;
import com.ralmeria.utils.UnivImgCfg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses the ordinal of Feed.Type as the view type so each type gets its own holder class;
 * onBindViewHolder switches on the same type and casts the generic holder back to the matching
 * class.
 */
public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView recyclerView;

    /**
     * Backing rows in display order. The field is null until setList, add or addAll is called, and
     * getItemCount reports zero while it is null. The mutators keep it sorted through
     * notifyChange, but the removals in the click handlers edit it directly.
     */
    private List<Feed> feeds;

    /**
     * Absolute date pattern used by getAgoText once an item is 31 days or older; it formats with
     * the device's default locale and time zone.
     */
    final SimpleDateFormat agoDateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm");
    private HomeActivity activity;
    private User user;
    private ImageLoader imageLoader;

    /**
     * Width in pixels available to a social post photo. The photo's height is derived from it in
     * the load listener so the image keeps its aspect ratio.
     */
    private int maxImageWidth;

    public TimelineAdapter(HomeActivity activity, User user) {
        this.activity = activity;
        this.user = user;
        imageLoader = ImageLoader.getInstance();
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // The int cast applies to the dimension before the multiplication, so the padding is
        // truncated first. For example, a 1080 px wide screen with padding_large of 16.5 px gives
        // 1080 - 16 * 4 = 1016.
        maxImageWidth = size.x - (int) activity.getResources().getDimension(R.dimen.padding_large) * 4;
    }
    /**
     * Object ids of posts the current user has liked. setList replaces it, and setLiked edits it
     * in place when a like is toggled. A null value means nothing is liked as far as isLiked is
     * concerned.
     */
    private ArrayList<String> myLikedPosts;

    /**
     * Stores the caller's list itself rather than a copy, so the in-place sort in notifyChange
     * also reorders the caller's list. All rows are then rebound.
     */
    public void setList(List<Feed> feeds, ArrayList<String> myLikedPosts) {
        this.feeds = feeds;
        this.myLikedPosts = myLikedPosts;
        notifyChange();
    }

    /**
     * Creates the list on first use. Because notifyChange sorts afterwards, the new item lands at
     * its sorted position, not necessarily at the end.
     */
    public void add(Feed feed) {
        if (feeds == null) {
            this.feeds = new ArrayList<>();
        }
        feeds.add(feed);
        notifyChange();
    }

    /**
     * Appends every given item to the adapter's own list, creating that list on first use, then
     * re-sorts and rebinds all rows.
     */
    public void addAll(List<Feed> feeds) {
        if (this.feeds == null) {
            this.feeds = new ArrayList<>();
        }
        this.feeds.addAll(feeds);
        notifyChange();
    }

    /**
     * Sorting by Feed's natural order before notifyDataSetChanged keeps the positions
     * onBindViewHolder reads in step with the sorted list. The row close handlers and the delete
     * callback remove items without going through here.
     */
    private void notifyChange() {
        if (feeds != null) {
            Collections.sort(feeds);
        }
        notifyDataSetChanged();
    }

    private ShareFbListener shareFbListener;

    public void setShareFbListener(ShareFbListener shareFbListener) {
        this.shareFbListener = shareFbListener;
    }

    /**
     * The value returned here goes back through Feed.Type.fromInt in onCreateViewHolder, so the
     * ordinal and fromInt must agree if the enum changes.
     */
    @Override
    public int getItemViewType(int position) {
        return feeds.get(position).type.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // SmallFeed and SmallZeroFeed inflate the same feed_zero_small_row, and LargeFeed and
        // LargeZeroFeed share feed_zero_large_row, but each gets its own holder. Inflating with a
        // null parent drops the layout root's params, so every holder sets MATCH_PARENT width and
        // WRAP_CONTENT height itself.
        switch (Feed.Type.fromInt(viewType)) {
            case SocialUpdate:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_social_row, null);
                holder = new SocialUpdateHolder(view);
                break;
            case StatusUpdate:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_squareimg_row, null);
                holder = new StatusUpdateHolder(view);
                break;
            case PlayInvite:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_small_row, null);
                holder = new PlayInviteHolder(view);
                break;
            case DailyMatch:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_large_row, null);
                holder = new DailyMatchHolder(view);
                break;
            case LargeFeed:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_zero_large_row, null);
                holder = new LargeFeedHolder(view);
                break;
            case SmallFeed:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_zero_small_row, null);
                holder = new SmallFeedHolder(view);
                break;
            case SmallZeroFeed:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_zero_small_row, null);
                holder = new SmallZeroFeedHolder(view);
                break;
            case LargeZeroFeed:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_zero_large_row, null);
                holder = new LargeZeroFeedHolder(view);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Binds one row according to its type. Each click listener captures the feed and the position
     * at bind time, so a handler that removes by position uses the index the row had when it was
     * last bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {

        final Feed feed = feeds.get(position);

        switch (feed.type) {
            case SocialUpdate:
                final SocialUpdateHolder socialHolder = (SocialUpdateHolder) h;
                // Loads the post owner's avatar; the BHImageLoadingListener subclass is told which
                // ImageView it serves through getImageView.
                imageLoader.displayImage(feed.iconUrl, socialHolder.profileRiv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                    @Override
                    public ImageView getImageView() {
                        return socialHolder.profileRiv;
                    }
                });

                // A post without a photo collapses the photo view, so a recycled holder does not
                // keep showing another post's image.
                if (TextUtils.isEmpty(feed.photoUrl)) {
                    socialHolder.feedIv.setVisibility(View.GONE);
                } else {
                    socialHolder.feedIv.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(feed.photoUrl, socialHolder.feedIv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // scale the height so the image keeps its aspect ratio at maxImageWidth
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            // Scales the view height to the bitmap's aspect ratio at
                            // maxImageWidth. For a 2000x1500 bitmap and a maxImageWidth of 1016,
                            // ratio = 2000 / 1016 ≈ 1.97 and the height becomes 1500 / 1.97 ≈ 762
                            // px.
                            float ratio = (float) loadedImage.getWidth() / maxImageWidth;
                            layoutParams.height = (int) (loadedImage.getHeight() / ratio);
                            view.setLayoutParams(layoutParams);
                        }

                        @Override
                        public ImageView getImageView() {
                            return socialHolder.feedIv;
                        }
                    });
                }
                socialHolder.titleTv.setText(feed.title);
                setAgoText(socialHolder.dateTimeTv, feed.updatedAt);

                // An empty description hides the view, but the text is still set on the next line
                // so a recycled view never shows an old description.
                socialHolder.descriptionTv.setVisibility(TextUtils.isEmpty(feed.description) ? View.GONE : View.VISIBLE);
                socialHolder.descriptionTv.setText(feed.description);

                // Tapping the header opens the user's own profile when they own the post and the
                // owner's full profile otherwise, then logs the open with the current time.
                socialHolder.titleLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (user.userInfoObjectId.equals(feed.ownerId)) {
                            activity.startActivity(MyFullProfileActivity.getIntent(v.getContext()));
                        } else {
                            activity.startActivity(FullProfileActivity.getIntent(v.getContext(), 0, feed.ownerId));
                        }
                        MainApplication.sendForAnalysis("SocialFeedOpened", "Social Feed Opened", Long.toString(System.currentTimeMillis()));
                    }
                });
                // The options button is shown only on the current user's own posts. Its tap goes
                // through a confirmation dialog before anything is deleted.
                socialHolder.optionIv.setVisibility(user.userInfoObjectId.equals(feed.ownerId) ? View.VISIBLE : View.GONE);
                socialHolder.optionIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showFeedDeleteDialog(feed, feeds, position);
                    }
                });
                // The like state comes from myLikedPosts, not from the Feed, so a row rebound
                // after a toggle shows the toggled state.
                boolean isLiked = isLiked(feed.id);
                updateLikeStatus(socialHolder.likeIv, socialHolder.likeTv, isLiked);
                setLikes(isLiked, socialHolder.likeTv, feed.likeCount);
                socialHolder.likeIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each tap builds a fresh Liker bound to this row's views. It decides
                        // between like and unlike from myLikedPosts at the moment of the tap.
                        new Liker(feed, user.userInfoObjectId, socialHolder.likeTv, socialHolder.likeIv).like();
                    }
                });
                SocialProfileUtil.checkSocialProfile(user, false, socialHolder.titleLl);
                break;
            case DailyMatch:
                final DailyMatchHolder dmHolder = (DailyMatchHolder) h;
                imageLoader.displayImage(feed.photoUrl, dmHolder.profileIv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                    @Override
                    public ImageView getImageView() {
                        return dmHolder.profileIv;
                    }
                });
                // A daily match row takes its title from a string resource id on the Feed rather
                // than from text.
                dmHolder.titleTv.setText(feed.titleResId);
                setAgoText(dmHolder.dateTimeTv, feed.updatedAt);
                dmHolder.descriptionTv.setText(feed.description);
                // Tapping anywhere on the row opens the matched profile and reports the match as
                // viewed in the background. The row stays in the list.
                dmHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.startActivity(FullProfileActivity.getIntent(view.getContext(), 0, feed.ownerId));
                        markFriendMatchViewed(feed.id);
                    }
                });
                break;
            case PlayInvite:
                final PlayInviteHolder piHolder = (PlayInviteHolder) h;
                // With no photo URL, a bundled drawable URI is loaded without a listener so the
                // avatar still shows an image.
                if (TextUtils.isEmpty(feed.photoUrl)) {
                    imageLoader.displayImage("drawable://2131230957", piHolder.profileRiv, UnivImgCfg.fullImgFadeDIO());
                } else {
                    imageLoader.displayImage(feed.photoUrl, piHolder.profileRiv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                        @Override
                        public ImageView getImageView() {
                            return piHolder.profileRiv;
                        }
                    });
                }
                piHolder.titleTv.setText(feed.title);
                setAgoText(piHolder.dateTimeTv, feed.updatedAt);
                piHolder.descriptionTv.setText(feed.description);
                // The invite row's tap behaviour is supplied by the Feed object itself rather than
                // built here.
                piHolder.view.setOnClickListener(feed.onClickListener);
                break;
            case StatusUpdate:
                final StatusUpdateHolder suHolder = (StatusUpdateHolder) h;
                if (!TextUtils.isEmpty(feed.photoUrl)) {
                    // Loads only when a photo URL is present, using the rounded variant of the
                    // fade options.
                    imageLoader.displayImage(feed.photoUrl, suHolder.profileIv, UnivImgCfg.fullImgFadeRoundedDIO(), new BHImageLoadingListener() {
                        @Override
                        public ImageView getImageView() {
                            return suHolder.profileIv;
                        }
                    });
                }
                suHolder.titleTv.setText(feed.title);
                setAgoText(suHolder.dateTimeTv, feed.updatedAt);
                suHolder.descriptionTv.setText(feed.description);
                // Tapping the whole status row opens the author's full profile and logs the open.
                suHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.startActivity(FullProfileActivity.getIntent(view.getContext(), 0, feed.ownerId));
                        MainApplication.sendForAnalysis("PackStatusOpened", "Pack Status Opened", Long.toString(System.currentTimeMillis()));
                    }
                });
                SocialProfileUtil.checkSocialProfile(user, false, suHolder.view);
                break;
            case LargeFeed:
                final LargeFeedHolder lfHolder = (LargeFeedHolder) h;
                // Rows without an icon URL collapse the icon view; the main photo below is always
                // requested.
                if (TextUtils.isEmpty(feed.iconUrl)) {
                    lfHolder.iconIv.setVisibility(View.GONE);
                } else {
                    lfHolder.iconIv.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(feed.iconUrl, lfHolder.iconIv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                        @Override
                        public ImageView getImageView() {
                            return lfHolder.iconIv;
                        }
                    });
                }
                imageLoader.displayImage(feed.photoUrl, lfHolder.profileIv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                    @Override
                    public ImageView getImageView() {
                        return lfHolder.profileIv;
                    }
                });
                lfHolder.titleTv.setText(feed.title);
                // Title and description colours come from the Feed, so each large card can set its
                // own colours.
                lfHolder.titleTv.setTextColor(feed.titleTextColor);
                setAgoText(lfHolder.dateTimeTv, feed.updatedAt);
                lfHolder.descriptionTv.setText(feed.description);
                lfHolder.descriptionTv.setTextColor(feed.descriptionTextColor);
                lfHolder.buttonTv.setText(feed.actionText);
                // Resolves feed.action to an intent through getFeedHandlerIntent. If no app can
                // handle the browser fallback, ActivityNotFoundException is caught and a toast is
                // shown. The analytics event is sent in either case.
                lfHolder.buttonTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            activity.startActivity(getFeedHandlerIntent(getActivity(), feed.action, feed.actionUrl));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "Unable to open view. Please report to us.", Toast.LENGTH_SHORT).show();
                        }
                        MainApplication.sendForAnalysis("LargeFeedLinkClicked", "LargeFeedLinkClicked", Long.toString(System.currentTimeMillis()));
                    }
                });
                // Removes the item by identity, rebinds every row and asks the server in the
                // background to dismiss it. The local removal stays even if that server call
                // fails.
                lfHolder.closeIb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        feeds.remove(feed);
                        notifyDataSetChanged();
                        dismissFeed(feed.id);
                        MainApplication.sendForAnalysis("LargeFeedClosed", "Large Feed Closed", Long.toString(System.currentTimeMillis()));
                    }
                });
                SocialProfileUtil.checkSocialProfile(user, true, lfHolder.buttonTv);
                break;
            case SmallFeed:
                final SmallFeedHolder sfHolder = (SmallFeedHolder) h;
                if (!TextUtils.isEmpty(feed.iconUrl)) {
                    imageLoader.displayImage(feed.iconUrl, sfHolder.profileRiv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                        @Override
                        public ImageView getImageView() {
                            return sfHolder.profileRiv;
                        }
                    });
                }
                sfHolder.titleTv.setText(feed.title);
                setAgoText(sfHolder.dateTimeTv, feed.updatedAt);
                sfHolder.descriptionTv.setText(feed.description);
                sfHolder.buttonTv.setText(feed.actionText);
                sfHolder.buttonTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            activity.startActivity(getFeedHandlerIntent(getActivity(), feed.action, feed.actionUrl));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "Unable to open view. Please report to us.", Toast.LENGTH_SHORT).show();
                        }
                        MainApplication.sendForAnalysis("SmallFeedLinkClicked", "Small Feed Link Clicked", Long.toString(System.currentTimeMillis()));
                    }
                });
                // Unlike the large card, this removes by the position captured at bind time, then
                // rebinds all rows and dismisses the item on the server.
                sfHolder.closeIb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        feeds.remove(position);
                        notifyDataSetChanged();
                        dismissFeed(feed.id);
                        MainApplication.sendForAnalysis("SmallFeedClosed", "SmallFeedClosed", Long.toString(System.currentTimeMillis()));
                    }
                });
                SocialProfileUtil.checkSocialProfile(user, true, sfHolder.buttonTv);
                break;
            case SmallZeroFeed:
                SmallZeroFeedHolder szHolder = (SmallZeroFeedHolder) h;
                // Zero-state rows are built entirely from resource ids carried on the Feed, with
                // no network images or timestamps.
                szHolder.profileRiv.setImageResource(feed.iconResId);
                szHolder.titleTv.setText(feed.titleResId);
                szHolder.descriptionTv.setText(feed.subTitleResId);
                // A btnResId of zero or less means the card has no button.
                if (feed.btnResId > 0) {
                    szHolder.buttonTv.setText(feed.btnResId);
                } else {
                    szHolder.buttonTv.setVisibility(View.GONE);
                }
                szHolder.buttonTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button opens the invite screen no matter which small zero-state card
                        // it belongs to.
                        activity.startActivity(NInviteActivity.getIntent(view.getContext()));
                        MainApplication.sendForAnalysis("SmallFixedFeedOpened", "Small Fixed Feed Opened", Long.toString(System.currentTimeMillis()));
                    }
                });
                szHolder.closeIb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records in Preferences that this card was closed. The key includes the
                        // title resource id, so each small zero-state card has its own flag.
                        Preferences.setShown(view.getContext(), "SmallZeroFeed_" + feed.titleResId, true);
                        // The bounds check skips the removal when the captured position is past
                        // the end of the list, for example after earlier removals shrank it.
                        if (position < feeds.size()) {
                            feeds.remove(position);
                        }
                        // notifyItemRemoved animates the row away, and notifyItemRangeChanged then
                        // rebinds the rows from that position so their listeners capture
                        // up-to-date positions.
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, getItemCount());
                        MainApplication.sendForAnalysis("SmallFixedFeedClosed", "Small Fixed Feed Closed", Long.toString(System.currentTimeMillis()));
                    }
                });
                break;
            case LargeZeroFeed:
                LargeZeroFeedHolder zerHolder = (LargeZeroFeedHolder) h;
                zerHolder.buttonTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Switches HomeActivity to the tab at index 1 instead of starting a new
                        // activity.
                        activity.getTabHost().setCurrentTab(1);
                        MainApplication.sendForAnalysis("LargeFixedFeedOpened", "Large Fixed Feed Opened", Long.toString(System.currentTimeMillis()));
                    }
                });
                zerHolder.closeIb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses one fixed key, so closing any large zero-state card sets the same
                        // shown flag.
                        Preferences.setShown(view.getContext(), "LargeZeroFeed", true);
                        // Removes by identity but notifies using the captured position, so both
                        // need to refer to the same row.
                        feeds.remove(feed);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, getItemCount());
                        MainApplication.sendForAnalysis("LargeFixedFeedClosed", "LargeFixedFeedClosed", Long.toString(System.currentTimeMillis()));
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero before any list is set, so RecyclerView shows no rows.
        return feeds == null ? 0 : feeds.size();
    }

    /**
     * Holder for LargeZeroFeed rows. It looks up its views once and applies the Sofia regular
     * typeface to the three text views.
     */
    private class LargeZeroFeedHolder extends RecyclerView.ViewHolder {

        ImageView profileIv;
        TextView titleTv;
        TextView descriptionTv;
        TextView buttonTv;
        ImageButton closeIb;

        public LargeZeroFeedHolder(View view) {
            super(view);
            // Explicit row params are needed because onCreateViewHolder inflates with a null
            // parent.
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            profileIv = (ImageView) view.findViewById(R.id.profile_iv);
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            descriptionTv = (TextView) view.findViewById(R.id.description_tv);
            buttonTv = (TextView) view.findViewById(R.id.button_tv);
            closeIb = (ImageButton) view.findViewById(R.id.close_ib);

            NFontLoader.setSofiaRegularTypeface(titleTv, descriptionTv, buttonTv);
        }
    }

    /**
     * Holder for SmallZeroFeed rows. It uses the same view ids as the small feed layout, except
     * that it has no timestamp view.
     */
    private class SmallZeroFeedHolder extends RecyclerView.ViewHolder {

        RoundedImageView profileRiv;
        TextView titleTv;
        TextView descriptionTv;
        TextView buttonTv;
        ImageButton closeIb;

        public SmallZeroFeedHolder(View view) {
            super(view);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            profileRiv = (RoundedImageView) view.findViewById(R.id.profile_riv);
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            descriptionTv = (TextView) view.findViewById(R.id.description_tv);
            buttonTv = (TextView) view.findViewById(R.id.button_tv);
            closeIb = (ImageButton) view.findViewById(R.id.close_ib);

            NFontLoader.setSofiaRegularTypeface(titleTv, descriptionTv, buttonTv);
        }
    }

    /**
     * Holder for SmallFeed rows; it shares its layout with SmallZeroFeedHolder and adds the date
     * view.
     */
    private class SmallFeedHolder extends RecyclerView.ViewHolder {

        RoundedImageView profileRiv;
        TextView titleTv;
        TextView dateTimeTv;
        TextView descriptionTv;
        TextView buttonTv;
        ImageButton closeIb;

        public SmallFeedHolder(View view) {
            super(view);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            profileRiv = (RoundedImageView) view.findViewById(R.id.profile_riv);
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            dateTimeTv = (TextView) view.findViewById(R.id.date_time_tv);
            descriptionTv = (TextView) view.findViewById(R.id.description_tv);
            buttonTv = (TextView) view.findViewById(R.id.button_tv);
            closeIb = (ImageButton) view.findViewById(R.id.close_ib);
            closeIb.setVisibility(View.GONE);

            NFontLoader.setSofiaRegularTypeface(titleTv, dateTimeTv, descriptionTv, buttonTv);
        }
    }

    /**
     * Holder for LargeFeed rows, with an optional icon above the main photo and a call-to-action
     * button.
     */
    private class LargeFeedHolder extends RecyclerView.ViewHolder {

        ImageView iconIv;
        ImageView profileIv;
        TextView titleTv;
        TextView dateTimeTv;
        TextView descriptionTv;
        TextView buttonTv;
        ImageButton closeIb;

        public LargeFeedHolder(View view) {
            super(view);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            iconIv = (ImageView) view.findViewById(R.id.icon_iv);
            profileIv = (ImageView) view.findViewById(R.id.profile_iv);
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            dateTimeTv = (TextView) view.findViewById(R.id.date_time_tv);
            descriptionTv = (TextView) view.findViewById(R.id.description_tv);
            buttonTv = (TextView) view.findViewById(R.id.button_tv);
            closeIb = (ImageButton) view.findViewById(R.id.close_ib);
            closeIb.setVisibility(View.GONE);

            NFontLoader.setSofiaRegularTypeface(titleTv, dateTimeTv, descriptionTv, buttonTv);
        }
    }

    /**
     * Holder for DailyMatch rows. The root view is kept so the whole card can take the tap.
     */
    private class DailyMatchHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView profileIv;
        TextView titleTv;
        TextView dateTimeTv;
        TextView descriptionTv;

        public DailyMatchHolder(View view) {
            super(view);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);

            this.view = view;
            profileIv = (ImageView) view.findViewById(R.id.profile_iv);
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            dateTimeTv = (TextView) view.findViewById(R.id.date_time_tv);
            descriptionTv = (TextView) view.findViewById(R.id.description_tv);
            ViewGroup.LayoutParams profileParams = profileIv.getLayoutParams();
            // Makes the photo square, with each side equal to the screen width minus five mid
            // paddings. The cast comes after the multiplication, so 1080 px with a padding_mid of
            // 12 px gives 1080 - 60 = 1020 px.
            profileParams.width = getActivity().getWindowManager().getDefaultDisplay().getWidth() - (int) (5f * getActivity().getResources().getDimension(R.dimen.padding_mid));
            profileParams.height = profileParams.width;
            profileIv.setLayoutParams(profileParams);

            NFontLoader.setSofiaRegularTypeface(titleTv, dateTimeTv, descriptionTv);
        }
    }

    /**
     * Holder for PlayInvite rows. The root view is kept so the Feed's own click listener can be
     * attached to the whole row.
     */
    private class PlayInviteHolder extends RecyclerView.ViewHolder {
        View view;
        RoundedImageView profileRiv;
        TextView titleTv;
        TextView dateTimeTv;
        TextView descriptionTv;

        public PlayInviteHolder(View view) {
            super(view);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.view = view;
            profileRiv = (RoundedImageView) view.findViewById(R.id.profile_riv);
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            dateTimeTv = (TextView) view.findViewById(R.id.date_time_tv);
            descriptionTv = (TextView) view.findViewById(R.id.description_tv);

            NFontLoader.setSofiaRegularTypeface(titleTv, dateTimeTv, descriptionTv);
        }
    }

    /**
     * Holder for StatusUpdate rows. The layout's name_tv serves as the title.
     */
    private class StatusUpdateHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView profileIv;
        TextView titleTv;
        TextView dateTimeTv;
        TextView descriptionTv;

        public StatusUpdateHolder(View view) {
            super(view);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.view = view;
            profileIv = (ImageView) view.findViewById(R.id.profile_iv);
            titleTv = (TextView) view.findViewById(R.id.name_tv);
            dateTimeTv = (TextView) view.findViewById(R.id.date_time_tv);
            descriptionTv = (TextView) view.findViewById(R.id.description_tv);
            // The layout's "new" marker is hidden once at creation and never shown by this
            // adapter.
            View markerTv = view.findViewById(R.id.new_marker_tv);
            markerTv.setVisibility(View.GONE);

            // Fixes the title at 12 sp, overriding whatever size the layout sets.
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            NFontLoader.setSofiaRegularTypeface(titleTv, dateTimeTv, descriptionTv);
        }
    }

    /**
     * Holder for SocialUpdate rows. It keeps the header container for profile taps and the option
     * and like controls for delete and like.
     */
    private class SocialUpdateHolder extends RecyclerView.ViewHolder {
        View view;
        LinearLayout titleLl;
        ImageView profileRiv;
        ImageView feedIv;
        TextView titleTv;
        TextView dateTimeTv;
        TextView descriptionTv;
        ImageView optionIv;
        ImageView likeIv;
        TextView likeTv;

        public SocialUpdateHolder(View view) {
            super(view);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            this.view = view;
            titleLl = (LinearLayout) view.findViewById(R.id.title_ll);
            profileRiv = (ImageView) view.findViewById(R.id.profile_riv);
            feedIv = (ImageView) view.findViewById(R.id.feed_iv);
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            dateTimeTv = (TextView) view.findViewById(R.id.date_time_tv);
            descriptionTv = (TextView) view.findViewById(R.id.description_tv);
            optionIv = (ImageView) view.findViewById(R.id.option_iv);
            likeIv = (ImageView) view.findViewById(R.id.like_iv);
            likeTv = (TextView) view.findViewById(R.id.like_tv);

            NFontLoader.setSofiaRegularTypeface(titleTv, dateTimeTv, descriptionTv);
        }
    }

    /**
     * Callback for sharing a feed row; it receives the rendered row bitmap together with its title
     * and subtitle.
     */
    public interface ShareFbListener {
        void onShareClicked(Bitmap feedBitmap, String title, String subTitle);
    }

    /**
     * Makes the timestamp visible before filling it with the relative text from getAgoText.
     */
    private void setAgoText(TextView tv, Date updatedOn) {
        tv.setVisibility(View.VISIBLE);
        tv.setText(getAgoText(updatedOn));
    }

    /**
     * Shows a confirmation dialog in which only the Delete button has a listener. That listener
     * starts the server delete; Cancel just closes the dialog.
     */
    private void showFeedDeleteDialog(final Feed feed, final List<Feed> feeds, final int position) {
        OKCancelDialog.show(activity, null, activity.getString(R.string.Post_delete_confirmation), R.string.Delete, R.string.Cancel, new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 deleteFeedInServer(feed, feeds, position);
             }
         }, null);
    }

    /**
     * Shows a non-cancellable progress dialog, then calls the deleteSocialPost cloud function
     * through ParseQueryExecutor with the user, platform, app version and post id. On success it
     * removes the post by identity and notifies from the captured position. On error the dialog
     * still closes and the row stays.
     */
    private void deleteFeedInServer(final Feed feed, final List<Feed> feeds, final int position) {
        showProgressDialog("Deleting post...");
        Map<String, Object> params = new HashMap<>();
        params.put("userInfoId", user.userInfoObjectId);
        params.put("deviceType", "android");
        params.put("appVersion", "1.15 (221130)");
        params.put("objectId", feed.id);
        ParseQueryExecutor.getExecutor(activity).execute("deleteSocialPost", "deleteSocialPost", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object feedObjectId, ParseException e) {
                dismissProgressDialog();
                if (e == null) {
                    feeds.remove(feed);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, getItemCount());
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds only the most recent dialog. Calling showProgressDialog again before dismissing
     * replaces the reference.
     */
    private ProgressDialog progressDialog;

    /**
     * The dialog cannot be cancelled by back or by touching outside, so it stays up until
     * dismissProgressDialog is called.
     */
    public void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog has been created or the last one is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public HomeActivity getActivity() {
        return activity;
    }

    /**
     * Fire-and-forget server dismissal of a feed item the caller has already removed locally. The
     * callback only logs the round-trip time and prints any error.
     */
    private void dismissFeed(String feedNotificationId) {
        final long ts = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("userInfoId", user.userInfoObjectId);
        params.put("feedNotificationId", feedNotificationId);
        ParseCloud.callFunctionInBackground("dismissFeed", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                Log.d("FeedFragment", "dismissFeed took " + (System.currentTimeMillis() - ts) + "ms");
                if (e != null) e.printStackTrace();
            }
        });
    }

    /**
     * Fire-and-forget notice, keyed only by the match id, that a daily match was opened. Errors
     * are printed and not shown to the user.
     */
    private void markFriendMatchViewed(String friendMatchId) {
        final long ts = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("friendMatchId", friendMatchId);
        ParseCloud.callFunctionInBackground("markFriendMatchViewed", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                Log.d("FeedFragment", "dismissFeed took " + (System.currentTimeMillis() - ts) + "ms");
                if (e != null) e.printStackTrace();
            }
        });
    }

    /**
     * Maps a case-insensitive action keyword to an in-app screen; both "matches" and "profile"
     * open the user's own full profile. Any other action, including null, falls back to an
     * ACTION_VIEW intent for actionUrl, or for a fixed default web address when actionUrl is
     * empty.
     */
    static public Intent getFeedHandlerIntent(Activity activity, String action, String actionUrl) {
        Intent i;
        if ("matches".equalsIgnoreCase(action)) {
            i = MyFullProfileActivity.getIntent(activity);
        } else if ("wags".equalsIgnoreCase(action)) {
            i = WagsActivity.getIntent(activity);
        } else if ("messages".equalsIgnoreCase(action)) {
            i = MessagesActivity.getIntent(activity);
        }else if ("my_pack".equalsIgnoreCase(action)) {
            i = NMyPackActivity.getIntent(activity);
        }else if ("pack_requests".equalsIgnoreCase(action)) {
            i = NPackRequestsActivity.getIntent(activity);
        } else if ("profile".equalsIgnoreCase(action)) {
            i = MyFullProfileActivity.getIntent(activity);
        } else if ("invite_friends".equalsIgnoreCase(action)) {
            i = NInviteActivity.getIntent(activity);
        }else if ("settings".equalsIgnoreCase(action)) {
            i = NSettingsActivity.getIntent(activity);
        } else {
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(TextUtils.isEmpty(actionUrl) ? "http://www.site.example/" : actionUrl));
        }
        return i;
    }

    /**
     * Returns "Now" for a null date. Otherwise it buckets the elapsed whole seconds using integer
     * division. For example, 5400 s gives 5400 / 3600 = 1, so "An hour ago", and 10 days (864000
     * s) reaches the weeks branch, where 10 / 7 = 1 gives "A week ago".
     */
    private String getAgoText(Date ago) {
        if (ago == null) {
            return "Now";
        }
        // A date slightly in the future gives a negative difference, which falls into the first
        // branch and reads "Less than a minute ago".
        long agoSec = (new Date().getTime() - ago.getTime()) / 1000;
        if (agoSec < 60) {
            return  "Less than a minute ago";
        } else if (agoSec < 3600) {
            int minutes = (int) (agoSec / 60);
            if (minutes == 1) {
                return "A minute ago";
            }
            return minutes + " minutes ago";
        } else if (agoSec < 24 * 3600) {
            int hours = (int) (agoSec / 3600);
            if (hours == 1) {
                return "An hour ago";
            }
            return hours + " hours ago";
        } else if (agoSec < 24 * 3600 * 7) {
            int days = (int) (agoSec / (24 * 3600));
            if (days == 1) {
                return "A day ago";
            }
            return days + " days ago";
        } else if (agoSec < 24 * 3600 * 31) {
            int days = (int) (agoSec / (24 * 3600));
            int weeks = days / 7;
            if (weeks == 1) {
                return "A week ago";
            }
            return weeks + " weeks ago";
        }
        // From 31 days on, the absolute date and time are shown instead.
        return agoDateFormat.format(ago);
    }

    /**
     * Toggles a like optimistically for one post. It flips the local state, count and icon at
     * once, disables the controls while the cloud call runs, and restores the saved state only if
     * that call fails.
     */
    private class Liker {

        Feed feed;
        String userInfoId;
        TextView likeTv;
        ImageView likeIv;

        Liker(Feed feed, String userInfoId, TextView likeTv, ImageView likeIv) {
            this.feed = feed;
            this.userInfoId = userInfoId;
            this.likeTv = likeTv;
            this.likeIv = likeIv;
        }

        void like() {
            final String objectId = feed.id;
            // isLiked holds the new state. For example, a post with 3 likes that the user has not
            // liked becomes liked with 4, and the saved count of 3 is what a failure restores.
            final boolean isLiked = !isLiked(objectId);
            final int count = feed.likeCount;
            feed.likeCount = isLiked ? count + 1 : count - 1;
            updateLikeStatus(likeIv, likeTv, isLiked);
            setLikes(isLiked, likeTv, feed.likeCount);
            // Updates myLikedPosts, which other rows read when they are rebound.
            setLiked(objectId, isLiked);
            // The controls stay disabled until the callback runs, so a second tap cannot start an
            // overlapping request.
            likeTv.setEnabled(false);
            likeIv.setEnabled(false);
            likeIv.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.popout_like));

            final long ts = System.currentTimeMillis();
            Map<String, Object> params = new HashMap<>();
            params.put("userInfoId", user.userInfoObjectId);
            params.put("objectId", objectId);
            // The cloud function is chosen from the new state: a like when it is now liked, an
            // unlike otherwise.
            final String functionName = isLiked ? "likeSocialPost" : "unlikeSocialPost";
            ParseCloud.callFunctionInBackground(functionName, params, new FunctionCallback<Object>() {
                @Override
                public void done(Object result, ParseException e) {
                    Log.d("FeedFragment", functionName + " took " + (System.currentTimeMillis() - ts) + "ms");
                    if (likeTv == null) {
                        return;
                    }
                    likeTv.setEnabled(true);
                    likeIv.setEnabled(true);
                    // On failure the count, label, liked-id list and icon all go back to their
                    // state before the tap. On success nothing more is needed, because the UI was
                    // updated before the call.
                    if (e != null) {
                        e.printStackTrace();
                        feed.likeCount = count;
                        setLikes(!isLiked, likeTv, count);
                        setLiked(objectId, !isLiked);
                        updateLikeStatus(likeIv, likeTv, !isLiked);

                    }
                }
            });
        }
    };

    /**
     * Uses a linear search of the list; a null list counts as nothing liked.
     */
    private boolean isLiked(String objectId) {
        return myLikedPosts != null && myLikedPosts.contains(objectId);
    }

    /**
     * The count includes the current user when the post is liked. So a liked post with count 3
     * reads "You, and 2 likes", an unliked post with 1 reads "1 Like", and a count of zero or less
     * reads "Like".
     */
    private void setLikes(boolean isLiked, TextView likeTv, int count) {
        if (count < 1) {
            likeTv.setText("Like");
        } else if (isLiked) {
            if (count == 1) {
                likeTv.setText("You like");
            } else {
                likeTv.setText("You, and " + (count - 1 ) + " likes");
            }
        } else {
            if (count == 1) {
                likeTv.setText("1 Like");
            } else {
                likeTv.setText(count + " Likes");
            }
        }
    }

    /**
     * Creates the list on first use. Adding does not check for an existing entry, and removing
     * takes out the first occurrence of the id.
     */
    private void setLiked(String objectId, boolean liked) {
        if (myLikedPosts == null) {
            myLikedPosts = new ArrayList<>();
        }
        if (liked) {
            myLikedPosts.add(objectId);
        } else {
            myLikedPosts.remove(objectId);
        }
    }

    /**
     * Only swaps the icon between filled and empty; the text label is set separately by setLikes.
     */
    private void updateLikeStatus(ImageView likeIv, TextView likeTv, boolean isLiked) {
        likeIv.setImageResource(isLiked ? R.drawable.like_filled : R.drawable.like_empty);

    }
}
