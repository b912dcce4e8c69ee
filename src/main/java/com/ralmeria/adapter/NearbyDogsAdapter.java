/*
 * Binds each user ParseObject to a card about that user's dog or dogs: their names, a size, gender
 * and breed line, a "gets along with" line, the distance from the current user, a status, and how
 * long ago the user's location was last updated. BaseArrayAdapter hands initView a view holder for
 * each row. initView reads the "myDog" object and the optional "secondDog" object, then loads a
 * profile picture through the shared ImageLoader. The two setters switch the last-available line
 * and the distance highlight on or off. They only take effect the next time a row is bound,
 * because neither one calls notifyDataSetChanged.
 */
package com.ralmeria.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmeria.R;
import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.BaseArrayAdapter;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.viewHelpers.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter to show a user or dog
 *
 */
public class NearbyDogsAdapter extends BaseArrayAdapter<ParseObject> {

    /**
     * Formats with one decimal place, so 12.34 shows as "12.3" and 0.3 shows as ".3", with no
     * leading zero.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.0");
    /**
     * Replaced with a fresh Date on every getDiffInMinutes call, so the value it starts with is
     * never used.
     */
    private Date now = new Date();
    /**
     * Read once when the adapter is built, so later location changes don't reach this instance.
     */
    private ParseGeoPoint currentUserLocation = LocalUser.getInstance().getCurrentLocationGeoPoint();

    private ImageLoader imageLoader = null;

    private boolean showLastAvailable = true;
    /**
     * When true, the distance text uses the new_marker colour instead of gray_text.
     */
    private boolean highlightDistAway = false;

    public NearbyDogsAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId, new ArrayList<ParseObject>());

        this.imageLoader = ImageLoader.getInstance();
    }

    public void setShowLastAvailable(boolean showLastAvailable) {
        this.showLastAvailable = showLastAvailable;
    }

    public void setHighlightDistAway(boolean highlightDistAway) {
        this.highlightDistAway = highlightDistAway;
    }

    @Override
    protected void initView(ViewHolder vh, int position) {
        final ParseObject user = getItem(position);

        // A user with no first dog, or with a dog that has no name, gets a blanked row: all six
        // text views are cleared, and any pending image load is cancelled so that a recycled view
        // can't later receive another row's picture.
        final Dog dog1 = (Dog) user.getParseObject("myDog");
        if (dog1 == null || !dog1.has("name")) {
            for (int id : new int[]{R.id.name_tv, R.id.last_available_tv, R.id.sub_title_1_tv,
                    R.id.sub_title_2_tv, R.id.sub_title_3_tv, R.id.sub_title_4_tv})
                ((TextView) vh.getView(id)).setText("");
            ImageView emptyPicIv = (ImageView) vh.getView(R.id.profile_iv);
            imageLoader.cancelDisplayTask(emptyPicIv);
            emptyPicIv.setImageResource(R.drawable.placeholder_imge);
            return;
        }

        // Dog 2 may cause exceptions so we handle it here ourselves
        Dog dog2 = null;
        // A missing secondDog makes the has call throw, and the empty catch leaves dog2 as null,
        // so any failure here simply shows the first dog alone.
        try {
            dog2 = (Dog) user.getParseObject("secondDog");
            if (!dog2.has("name"))
                dog2 = null;
        } catch (Exception e) {
        }

        // With two named dogs this gives "Rex and Luna"; with one it gives just "Rex".
        String name = dog1.getName() + (dog2 == null ? "" : " and " + dog2.getName());
        // Despite the variable name, this holds the dog's size, which is later joined with gender
        // and breed on the first subtitle line.
        String distanceInfo = dog1.getSize();
        String gender = dog1.isMale() ? "male" : "female";
        String breed = dog1.getBreed();
        String alongDogsInfo = dog1.getAlong();
        if (alongDogsInfo != null)
            alongDogsInfo = alongDogsInfo.toLowerCase();

        TextView nameTV = (TextView) vh.getView(R.id.name_tv);
        TextView lastAvailableTV = (TextView) vh.getView(R.id.last_available_tv);
        TextView distanceInfoTV = (TextView) vh.getView(R.id.sub_title_1_tv);
        TextView genderTV = (TextView) vh.getView(R.id.sub_title_2_tv);
        TextView milesAwayTV = (TextView) vh.getView(R.id.sub_title_3_tv);
        TextView activeStatusTV = (TextView) vh.getView(R.id.sub_title_4_tv);

        NFontLoader.setSofiaMediumTypeface(nameTV);
        NFontLoader.setSofiaRegularTypeface(lastAvailableTV, distanceInfoTV, genderTV, milesAwayTV);

        // The distance in miles from this user's geoLocation to the current user. Values of 0.1
        // mile or more show in miles, because the branches for above 1 and for 0.1 up to 1 produce
        // the same text. Smaller values are converted to feet, so 0.05 mi becomes "264.0 FT", and
        // exactly 0 becomes "0 FT".
        double distanceTo = user.getParseGeoPoint("geoLocation").distanceInMilesTo(currentUserLocation);
        String distanceText = "";
        if (distanceTo > 1)
            distanceText = decimalFormat.format(distanceTo) + " MI";
        else if (distanceTo >= 0.1)
            distanceText = decimalFormat.format(distanceTo) + " MI";
        else
            // 5280 feet per mile
            distanceText = (0 == distanceTo ? "0" : decimalFormat.format(distanceTo * 5280.0)) + " FT";

        milesAwayTV.setTextColor(milesAwayTV.getResources().getColor(highlightDistAway ? R.color.new_marker : R.color.gray_text));
        milesAwayTV.setText(distanceText + " AWAY");

        activeStatusTV.setText(ParseUtil.optString(user, "currentStatus", ""));
        lastAvailableTV.setVisibility(showLastAvailable ? View.VISIBLE : View.GONE);
        // The text is set even when the line is hidden, so the line is already filled in if it is
        // shown later.
        lastAvailableTV.setText(getLastAvailable(user.getDate("lastLocationUpdateTime")));

        // The name gets a different top padding depending on whether the last-available line is
        // visible.
        int topPadding = (int) nameTV.getResources().getDimension(showLastAvailable ?
                R.dimen.padding_tiny : R.dimen.padding_small_mid);
        nameTV.setPadding(0, topPadding, 0, 0);

        nameTV.setText(name);
        distanceInfoTV.setText(distanceInfo + " " + gender + " " + breed);
        // The second subtitle view shows the get-along text, not the gender, so "Small" from
        // getAlong becomes "Gets along with small."; when getAlong returns null the line is left
        // empty.
        genderTV.setText(alongDogsInfo != null ? "Gets along with " + alongDogsInfo + "." : "");

        final ImageView dog1PicIv = (ImageView) vh.getView(R.id.profile_iv);
        // The thumbnail is preferred, then the full profile image; if neither exists, the
        // placeholder drawable is shown.
        ParseFile profileFile = dog1.getParseFile("profileThumbnailFile");
        if (profileFile == null)
            profileFile = dog1.getParseFile("profileImageFile");

        if (profileFile != null) {
            String url = profileFile.getUrl();
            // The anonymous listener returns this row's ImageView from getImageView, and the image
            // is shown with the rounded fade configuration.
            imageLoader.displayImage(url, dog1PicIv, UnivImgCfg.fullImgFadeRoundedDIO(), new BHImageLoadingListener() {

                @Override
                public ImageView getImageView() {
                    return dog1PicIv;
                }
            });
        } else {
            dog1PicIv.setImageResource(R.drawable.placeholder_imge);
        }
    }

    /**
     * Puts elapsed minutes into buckets using integer division. Up to 10 minutes gives "available
     * now" and 11 to 59 gives minutes. After that come hours, then days, then 30-day months, then
     * years. For example, 1500 minutes is 25 hours, which is 1 day, so it reads "last available 1
     * day ago".
     */
    private String getLastAvailable(Date dateToCompare) {
        int diffInMin = getDiffInMinutes(dateToCompare);
        if (diffInMin <= 10)
            return "available now";
        else if (diffInMin <= 59)
            return "last available " + diffInMin + " mins ago";

        int diffInHours = diffInMin / 60;
        if (diffInHours < 24)
            return "last available " + diffInHours + " hour" + (diffInHours == 1 ? "" : "s") + " ago";

        int diffInDays = diffInHours / 24;
        if (diffInDays < 30)
            return "last available " + diffInDays + " day" + (diffInDays == 1 ? "" : "s") + " ago";

        int diffInMonths = diffInDays / 30;
        if (diffInMonths < 12)
            return "last available " + diffInMonths + " month" + (diffInMonths == 1 ? "" : "s") + " ago";

        int diffInYears = diffInMonths / 12;
        return "last available " + diffInYears + " year" + (diffInYears == 1 ? "" : "s") + " ago";
    }

    /**
     * Returns whole elapsed minutes, cut down so that 119 seconds counts as 1; a date in the
     * future, or equal to now, gives 0.
     */
    private int getDiffInMinutes(Date dateToCompare) {
        now = new Date();
        if (now.getTime() > dateToCompare.getTime()) {
            long diff = now.getTime() - dateToCompare.getTime();
            return (int) (diff / 1000 / 60);
        }

        return 0;
    }

}
