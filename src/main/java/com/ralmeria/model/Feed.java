/*
 * Describes one item in a feed list, with a type, display text, images, timestamps and an optional
 * click handler. Each set method fills the fields for one kind of item: resource-based cards,
 * notification objects, daily matches and social posts from Parse, or play invites and status
 * updates from values passed in. Items sort newest first by updatedAt. Two items are equal when
 * they share a type and an id, ignoring case.
 */
package com.ralmeria.model;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spanned;
import android.view.View;

import com.ralmeria.R;
import com.ralmeria.utils.ParseUtil;
import com.parse.ParseObject;

import java.util.Date;

public class Feed implements Comparable<Feed>{
    public enum Type {
        LargeZeroFeed,
        SmallZeroFeed,
        SmallFeed,
        LargeFeed,
        DailyMatch,
        PlayInvite,
        StatusUpdate,
        SocialUpdate;

        /**
         * Maps the integers 0 to 7 to the constants in declaration order; any other value returns
         * null.
         */
        public static Type fromInt(int type) {
            switch (type) {
                case 0:
                    return LargeZeroFeed;
                case 1:
                    return SmallZeroFeed;
                case 2:
                    return SmallFeed;
                case 3:
                    return LargeFeed;
                case 4:
                    return DailyMatch;
                case 5:
                    return PlayInvite;
                case 6:
                    return StatusUpdate;
                case 7:
                    return SocialUpdate;
            }
            return null;
        }
    }
    /**
     * Kept to resolve the daily-match description from string resources, and printed by toString.
     */
    private Activity activity;
    public Type type;
    public String id;
    public String ownerId;
    /**
     * Resource ids filled by setFeed for cards built from app resources; setDailyMatch also sets
     * titleResId.
     */
    public int iconResId;
    public int titleResId;
    public int subTitleResId;
    public int btnResId;
    public String title;
    public int titleTextColor;
    public String description;
    public int descriptionTextColor;
    public String action;
    public String actionText;
    public String actionUrl;
    public String iconUrl;
    public String photoUrl;
    public Spanned spanned;
    public Date createdAt;
    public Date updatedAt;
    public int likeCount;
    public View.OnClickListener onClickListener;

    public Feed(Activity theActivity, Type theType) {
        activity = theActivity;
        type = theType;
        likeCount = 0;
    }

    /**
     * Used for resource-based cards. It stamps both dates with the current time, so these cards
     * sort ahead of older items.
     */
    public void setFeed(int theIconResId, int theTitleResId, int theSubTitleResId, int theBtnResId) {
        iconResId = theIconResId;
        titleResId = theTitleResId;
        subTitleResId = theSubTitleResId;
        btnResId = theBtnResId;
        createdAt = updatedAt = new Date();
    }

    /**
     * Copies the icon, text and action fields of a notification. Unlike setFeedNotification, it
     * reads no photo, colors or action URL, so those fields stay unset.
     */
    public void setSmallFeedNotification(ParseObject notification) {
        id = notification.getObjectId();
        iconUrl = ParseUtil.getImageUrl(notification, "icon");
        title = ParseUtil.optString(notification, "title", "");
        description = ParseUtil.optString(notification, "description", "");

        action = ParseUtil.optString(notification, "action", "");
        actionText = ParseUtil.optString(notification, "actionText", "");

        createdAt = notification.getCreatedAt();
        updatedAt = notification.getUpdatedAt();
    }

    /**
     * Missing text fields fall back to empty strings and missing colors to white.
     */
    public void setFeedNotification(ParseObject notification) {
        id = notification.getObjectId();
        iconUrl = ParseUtil.getImageUrl(notification, "icon");
        photoUrl = ParseUtil.getImageUrl(notification, "photo");

        title = ParseUtil.optString(notification, "title", "");
        titleTextColor = ParseUtil.parseColor(notification, "titleColor", Color.WHITE);
        description = ParseUtil.optString(notification, "description", "");
        descriptionTextColor = ParseUtil.parseColor(notification, "descriptionColor", Color.WHITE);
        action = ParseUtil.optString(notification, "action", "");
        actionText = ParseUtil.optString(notification, "actionText", "");
        actionUrl = ParseUtil.optString(notification, "actionUrl", "");
        createdAt = notification.getCreatedAt();
        updatedAt = notification.getUpdatedAt();
    }

    /**
     * The owner id comes from the "from" user if present, otherwise from the owner of "fromDog",
     * and is "NULLOwnerId" when neither exists. The description names the dog. If fromDog has no
     * name, it uses the sender's first name, and an empty string if that is missing too.
     */
    public void setDailyMatch(ParseObject matchObject) {
        id = matchObject.getObjectId();
        ParseObject fromDog = matchObject.getParseObject("fromDog");
        ParseObject from = matchObject.getParseObject("from");
        String followName = ParseUtil.optString(from, "firstname", "");
        ParseObject followDog = from != null ? from : ParseUtil.optParseObject(fromDog, "owner");
        ownerId = followDog != null ? followDog.getObjectId() : "NULLOwnerId";
        photoUrl = ParseUtil.getImageUrl(fromDog, "profileImageFile");
        titleResId = R.string.Daily_Match;
        description = String.format(activity.getString(R.string.Meet_s), ParseUtil.optString(fromDog, "name", followName));
        createdAt = matchObject.getCreatedAt();
        updatedAt = matchObject.getUpdatedAt();
    }

    /**
     * The title joins the sender's dog name and first name with " and ", and either part may be
     * empty. Both timestamps take the creation time, so later edits to the post do not change its
     * place in the order. likeCount falls back to 0.
     */
    public void setSocial(ParseObject socialObject) {
        id = socialObject.getObjectId();
        ParseObject fromUserInfo = socialObject.getParseObject("fromUserInfo");
        ParseObject myDog = ParseUtil.optParseObject(fromUserInfo, "myDog");
        ownerId = fromUserInfo != null ? fromUserInfo.getObjectId() : "";
        iconUrl = ParseUtil.getImageUrl(fromUserInfo, "profileImageFile");
        photoUrl = ParseUtil.getImageUrl(socialObject, "photo");

        title = ParseUtil.optString(myDog, "name", "") + " and " + ParseUtil.optString(fromUserInfo, "firstname", "");
        description = ParseUtil.optString(socialObject, "text", "");

        createdAt = socialObject.getCreatedAt();
        updatedAt = socialObject.getCreatedAt();
        likeCount = ParseUtil.optNumber(socialObject, "likeCount", 0);
    }

    /**
     * Uses the given date for both timestamps, so ordering follows that date.
     */
    public void setPlayInvite(String photoUrl, String title, String description, View.OnClickListener onClickListener, Date date) {
        this.photoUrl = photoUrl;
        this.title = title;
        this.description = description;
        this.onClickListener = onClickListener;
        this.updatedAt = date;
        this.createdAt = date;
    }

    /**
     * Follows the same pattern as setPlayInvite, with an owner id in place of a click handler.
     */
    public void setStatusUpdate(String photoUrl, String title, String description, String ownerId, Date date) {
        this.photoUrl = photoUrl;
        this.title = title;
        this.description = description;
        this.ownerId = ownerId;
        this.updatedAt = date;
        this.createdAt = date;
    }

    /**
     * Orders by descending updatedAt, so an item updated at 2000 ms comes before one at 1000 ms.
     * Both items need updatedAt set; only the set methods assign it, and the constructor leaves it
     * null.
     */
    @Override
    public int compareTo(Feed another) {
        if(this.updatedAt.getTime() > another.updatedAt.getTime())
            return -1;
        else if(this.updatedAt.getTime() == another.updatedAt.getTime())
            return 0;
        else
            return 1;
    }

    /**
     * An item with a null id equals only itself. Items of different types with the same id stay
     * distinct, so, for example, a notification and a match sharing an id can both remain in one
     * list.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;
        if(o instanceof Feed) {
            Feed feed = (Feed) o;
            return (id != null && id.equalsIgnoreCase(feed.id)) && type == feed.type;
        }
        return super.equals(o);
    }

    @Override
    public String toString() {
        return "Feed{" +
                "activity=" + activity +
                ", type=" + type +
                ", id='" + id + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", iconResId=" + iconResId +
                ", titleResId=" + titleResId +
                ", subTitleResId=" + subTitleResId +
                ", btnResId=" + btnResId +
                ", title='" + title + '\'' +
                ", titleTextColor=" + titleTextColor +
                ", description='" + description + '\'' +
                ", descriptionTextColor=" + descriptionTextColor +
                ", action='" + action + '\'' +
                ", actionText='" + actionText + '\'' +
                ", actionUrl='" + actionUrl + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", spanned=" + spanned +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", likeCount=" + likeCount +
                ", onClickListener=" + onClickListener +
                '}';
    }
}
