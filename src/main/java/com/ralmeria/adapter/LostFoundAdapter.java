/*
 * Renders lost-dog or found-dog Parse records in a RecyclerView, followed by one donate footer
 * row. setList stores the records and the lost/found mode, then sorts the list in place with
 * CreatedComparator: the current user's own reports come first, and within each group the newest
 * come first. getItemViewType chooses among three row types from the position and the record's
 * reporter. onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it,
 * loading photos through the shared ImageLoader. Row taps open other activities on the host
 * activity, and the edit link reports through an optional OnEditListener.
 */
package com.ralmeria.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.LostFoundActivity;
import com.ralmeria.LostFoundOwnerActivity;
import com.ralmeria.LostFoundProfileActivity;
import com.ralmeria.R;
import com.ralmeria.ReportSuccessActivity;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.ImageRoundUtil;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.UnivImgCfg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LostFoundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type codes. getItemViewType returns them and both onCreateViewHolder and
     * onBindViewHolder switch on them, so the three values must stay distinct.
     */
    private static final int VIEW_TYPE_REPORTED_BY_ME = 0;
    private static final int VIEW_TYPE_REPORTED_BY_OTHERS = 1;
    private static final int VIEW_TYPE_DONATE = 2;

    /**
     * setList sorts the caller's list in place. A null list gives zero rows, so even the donate
     * footer is hidden.
     */
    private List<ParseObject> lostFounds;
    /**
     * True for found-dog records and false for lost ones. It picks the marker text and the
     * description prefix, and it is passed on to the edit callback and the opened activities.
     */
    private boolean showingFoundList;
    /**
     * Its userInfoObjectId is compared with each record's ReportedBy pointer to decide whether a
     * row belongs to the user.
     */
    private User user;

    private ImageLoader imageLoader;
    private OnEditListener onEditListener;
    /**
     * Read once in the constructor and never refreshed here. When it is null, every distance shows
     * as "-- away".
     */
    private ParseGeoPoint currentLocationGp;
    private Activity activity;
    /**
     * Formats to one decimal place with no forced leading zero, so 3.46 becomes "3.5" and 0.43
     * becomes ".4". It is static because the static getFormattedDistance uses it.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#.0");
    /**
     * Captured when the adapter is built and never advanced, so "today" in getDate means the day
     * of construction.
     */
    private Calendar todayCal = Calendar.getInstance();
    /**
     * Scratch calendar that every getDate call overwrites.
     */
    private Calendar tmpCal = Calendar.getInstance();
    /**
     * Same-day rows show only the time, such as "03:07 PM". Other rows use the abbreviated month,
     * day, year and time, both in the default locale.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a");

    /**
     * The user is required, because isReportedByMe dereferences it during sorting and binding.
     */
    public LostFoundAdapter(Activity activity, User user) {
        this.activity = activity;
        this.user = user;

        imageLoader = ImageLoader.getInstance();
        currentLocationGp = LocalUser.getInstance().getCurrentLocationGeoPoint();
    }

    /**
     * Sorting must happen before notifyDataSetChanged, because positions are read straight from
     * the list. Passing null still notifies, which clears the list.
     */
    public void setList(List<ParseObject> lostFounds, boolean showingFoundList) {
        this.lostFounds = lostFounds;
        this.showingFoundList = showingFoundList;

        if (lostFounds != null) {
            Collections.sort(lostFounds, new CreatedComparator());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check must come first: the footer's position equals lostFounds.size(), and
        // get() at that index would throw. With three records, positions 0 to 2 are records and
        // position 3 is the donate row.
        if (position == getItemCount() - 1) {
            return VIEW_TYPE_DONATE;
        }

        ParseObject lostFound = lostFounds.get(position);
        return isReportedByMe(lostFound) ? VIEW_TYPE_REPORTED_BY_ME : VIEW_TYPE_REPORTED_BY_OTHERS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_REPORTED_BY_ME:
                // Each layout is inflated with no parent, so its XML root layout params are
                // dropped. Every holder constructor sets its own params to make up for this.
                final View largeRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lost_found_large_row, null);
                viewHolder = new ReportedByMeHolder(largeRowView);
                break;
            case VIEW_TYPE_REPORTED_BY_OTHERS:
                final View smallRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lost_found_small_row, null);
                viewHolder = new ReportedByOthersHolder(smallRowView);
                break;
            case VIEW_TYPE_DONATE:
                final View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lost_found_donate_row, null);
                viewHolder = new DonateHolder(footerView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row type is recomputed from the position, so it always agrees with getItemViewType
        // for the current list.
        int viewType = getItemViewType(position);
        ParseFile resizeImageFile;
        ParseFile thumbImageFile;
        String name;
        switch (viewType) {
            case VIEW_TYPE_REPORTED_BY_ME:
                final ParseObject lostFoundMe = lostFounds.get(position);
                final ReportedByMeHolder reportedByMeHolder = (ReportedByMeHolder) holder;
                // Own rows load the full "photo" file, while other people's rows prefer the
                // thumbnail.
                resizeImageFile = ParseUtil.optParseFile(lostFoundMe, "photo");
                name = ParseUtil.optString(lostFoundMe, "name", "");
                if (resizeImageFile != null) {
                    imageLoader.displayImage(resizeImageFile.getUrl(), reportedByMeHolder.profileIv, UnivImgCfg.fullImgFadeDIO(),
                            new BHImageLoadingListener() {
                                @Override
                                public ImageView getImageView() {
                                    return reportedByMeHolder.profileIv;
                                }
                            });
                } else {
                    // Cancelling the pending load and clearing the drawable stops a recycled view
                    // from keeping, or later receiving, the previous row's image.
                    imageLoader.cancelDisplayTask(reportedByMeHolder.profileIv);
                    reportedByMeHolder.profileIv.setImageDrawable(null);
                }
                // A missing or empty name shows a placeholder at 70% opacity, and a real name is
                // reset to full opacity for recycled views.
                reportedByMeHolder.titleTv.setText(!TextUtils.isEmpty(name) ? name : "Unknown Name");
                reportedByMeHolder.titleTv.setAlpha(!TextUtils.isEmpty(name) ? 1.0f : 0.7f);
                reportedByMeHolder.viewsTv.setVisibility(View.GONE);
                reportedByMeHolder.dateTv.setText(getDate(lostFoundMe.getCreatedAt()));
                reportedByMeHolder.rewardTv.setText(getFormattedReward(lostFoundMe, true));
                // Listeners are replaced on every bind so they capture this row's record, not the
                // record that last used the recycled view.
                reportedByMeHolder.editInfoTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onEditListener != null) {
                            onEditListener.onEdit(showingFoundList, lostFoundMe.getObjectId());
                        }
                    }
                });
                if (showingFoundList) {
                    reportedByMeHolder.markerTv.setText(R.string.My_Found_Dog);
                } else {
                    reportedByMeHolder.markerTv.setText(R.string.My_Lost_Dog);
                }
                reportedByMeHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result comes back to the host activity's onActivityResult under
                        // LostFoundActivity.DOG_REPORT.
                        activity.startActivityForResult(LostFoundOwnerActivity.getIntent(activity, lostFoundMe.getObjectId(), showingFoundList), LostFoundActivity.DOG_REPORT);
                    }
                });
                break;
            case VIEW_TYPE_REPORTED_BY_OTHERS:
                final ParseObject lostFoundOther = lostFounds.get(position);
                final ReportedByOthersHolder reportedByOthersHolder = (ReportedByOthersHolder) holder;
                thumbImageFile = getThumbFile(lostFoundOther);
                name = ParseUtil.optString(lostFoundOther, "name", "");
                if (thumbImageFile != null) {
                    // A real thumbnail uses the rounded display options. When the code falls back
                    // to the full photo, the fade-only options are used and the loaded bitmap is
                    // rounded by hand in onLoadingComplete, using the view's current width.
                    if (lostFoundOther.has("thumbnailPhoto")) {
                        imageLoader.displayImage(thumbImageFile.getUrl(), reportedByOthersHolder.profileIv, UnivImgCfg.fullImgFadeRoundedDIO(),
                                new BHImageLoadingListener() {
                                    @Override
                                    public ImageView getImageView() {
                                        return reportedByOthersHolder.profileIv;
                                    }
                                });
                    } else {
                        imageLoader.displayImage(thumbImageFile.getUrl(), reportedByOthersHolder.profileIv, UnivImgCfg.fullImgFadeDIO(),
                                new BHImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        ImageView iv = (ImageView) view;
                                        iv.setImageBitmap(ImageRoundUtil.getRoundedCornerBitmap(loadedImage, (int) (iv.getWidth()), 6));
                                    }

                                    @Override
                                    public ImageView getImageView() {
                                        return reportedByOthersHolder.profileIv;
                                    }
                                });
                    }
                } else {
                    imageLoader.cancelDisplayTask(reportedByOthersHolder.profileIv);
                    reportedByOthersHolder.profileIv.setImageDrawable(null);
                }
                reportedByOthersHolder.nameTv.setText(!TextUtils.isEmpty(name) ? name : "Unknown Name");
                reportedByOthersHolder.nameTv.setAlpha(!TextUtils.isEmpty(name) ? 1.0f : 0.7f);
                // Produces text such as "Lost 2.3 miles away", or "Found -- away" when either
                // location is missing.
                reportedByOthersHolder.descriptionTv.setText((showingFoundList ? "Found " : "Lost ") + getFormattedDistance(currentLocationGp, lostFoundOther));
                reportedByOthersHolder.dateTv.setText(getDate(lostFoundOther.getCreatedAt()));
                reportedByOthersHolder.rewardTv.setText(getFormattedReward(lostFoundOther, false));
                reportedByOthersHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(LostFoundProfileActivity.getIntent(activity, lostFoundOther.getObjectId(), showingFoundList));
                    }
                });
                break;
            case VIEW_TYPE_DONATE:
                final DonateHolder donateHolder = (DonateHolder) holder;
                // The donate tap opens its activity for a result with request code 2029 and logs
                // an analytics event whose value is the tap time in milliseconds.
                donateHolder.donateTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivityForResult(ReportSuccessActivity.getIntent(v.getContext(), false), 2029);

                        MainApplication.sendForAnalysis("DonateTapped", "Donate Tapped", Long.toString(System.currentTimeMillis()));
                    }
                });
        }
    }

    /**
     * Adds one row for the donate footer, so a non-null empty list still shows the footer alone.
     */
    @Override
    public int getItemCount() {
        return lostFounds == null ? 0 : lostFounds.size() + 1;
    }

    /**
     * Returns the "thumbnailPhoto" file when the record has one and otherwise falls back to
     * "photo" through ParseUtil.optParseFile.
     */
    private ParseFile getThumbFile(ParseObject lostFound) {
        if (lostFound != null && lostFound.has("thumbnailPhoto")) {
            return lostFound.getParseFile("thumbnailPhoto");
        }
        return ParseUtil.optParseFile(lostFound, "photo");
    }

    /**
     * Compares the object id of the ReportedBy pointer with the user's userInfoObjectId. A record
     * with no reporter counts as someone else's.
     */
    public boolean isReportedByMe(ParseObject lostFound) {
        ParseObject reportedBy = ParseUtil.optParseObject(lostFound, "ReportedBy");
        return reportedBy != null && reportedBy.getObjectId().equals(user.userInfoObjectId);
    }

    /**
     * Trims the text and strips one leading "$". For example, " $50 " becomes "50", which shows as
     * "Reward: $50" on own rows and "$50 Reward" on others. Text that is blank or only "$" yields
     * an empty string.
     */
    public static String getFormattedReward(ParseObject lostFound, boolean myOwn) {
        String rewardStr = ParseUtil.optString(lostFound, "rewardAmount", "");
        if (rewardStr != null) {
            rewardStr = rewardStr.trim();
            if (rewardStr.startsWith("$")) {
                rewardStr = rewardStr.substring(1);
            }
            if (rewardStr.length() > 0) {
                if (myOwn) {
                    return "Reward: $" + rewardStr;
                } else {
                    return "$" + rewardStr + " Reward";
                }
            }
        }
        return "";
    }

    /**
     * A distance appears only when the record has "geoLocation" and the current location is known;
     * it is measured in miles by ParseGeoPoint.
     */
    public static String getFormattedDistance(ParseGeoPoint currentLocation, ParseObject lostFound) {
        ParseGeoPoint gp = lostFound != null && lostFound.has("geoLocation") ? lostFound.getParseGeoPoint("geoLocation") : null;
        if (gp != null && currentLocation != null) {
            return decimalFormat.format(gp.distanceInMilesTo(currentLocation)) + " miles away";
        }
        return "-- away";
    }

    /**
     * Orders the user's own reports before everyone else's, then orders by createdAt with the
     * newest first, returning 0 for equal times. Every record needs a createdAt value. The class
     * is an inner class because isReportedByMe reads the adapter's user.
     */
    public class CreatedComparator implements Comparator<ParseObject> {

        @Override
        public int compare(ParseObject one, ParseObject other) {
            if (isReportedByMe(one) != isReportedByMe(other)) {
                return isReportedByMe(one) ? -1 : 1;
            }
            if (one.getCreatedAt().getTime() > other.getCreatedAt().getTime()) {
                return -1;
            } else if (one.getCreatedAt().getTime() == other.getCreatedAt().getTime()) {
                return 0;
            }
            return 1;
        }
    }

    /**
     * A null listener is allowed, and edit taps are then ignored.
     */
    public void setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
    }

    public interface OnEditListener {
        /**
         * Receives the current mode and the tapped record's objectId.
         */
        void onEdit(boolean showingFoundList, String lostFoundObjectId);
    }

    /**
     * Holder for the user's own reports, built on the large row layout.
     */
    private class ReportedByMeHolder extends RecyclerView.ViewHolder {
        View view;
        TextView markerTv;
        TextView titleTv;
        TextView rewardTv;
        ImageView profileIv;
        /**
         * Holds the views count, which onBindViewHolder always hides.
         */
        TextView viewsTv;
        TextView editInfoTv;
        TextView dateTv;

        public ReportedByMeHolder(View view) {
            super(view);
            this.view = view;

            // The padding_large dimension becomes the left and right margins. The params object is
            // changed after it is set, which still works because the view holds that same object.
            int large = (int) view.getResources().getDimension(R.dimen.padding_large);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            layoutParams.setMargins(large, 0, large, 0);

            profileIv = (ImageView) view.findViewById(R.id.profile_iv);
            markerTv = (TextView) view.findViewById(R.id.marker_tv);
            titleTv = (TextView) view.findViewById(R.id.title_tv);
            rewardTv = (TextView) view.findViewById(R.id.reward_tv);
            viewsTv = (TextView) view.findViewById(R.id.views_tv);
            editInfoTv = (TextView) view.findViewById(R.id.edit_info_tv);
            dateTv = (TextView) view.findViewById(R.id.date_time_tv);

            NFontLoader.setSofiaSemiBoldTypeface(titleTv);
            NFontLoader.setSofiaRegularTypeface(markerTv, rewardTv, viewsTv, editInfoTv, dateTv);
        }
    }

    /**
     * Holder for other people's reports, built on the small row layout.
     */
    private class ReportedByOthersHolder extends RecyclerView.ViewHolder {
        View view;
        TextView nameTv;
        TextView descriptionTv;
        TextView rewardTv;
        ImageView profileIv;
        TextView dateTv;
        ImageView nextMarkerIv;

        public ReportedByOthersHolder(View view) {
            super(view);

            this.view = view;

            int large = (int) view.getResources().getDimension(R.dimen.padding_large);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            layoutParams.setMargins(large, 0, large, 0);

            profileIv = (ImageView) view.findViewById(R.id.profile_iv);
            nameTv = (TextView) view.findViewById(R.id.name_tv);
            descriptionTv = (TextView) view.findViewById(R.id.description_tv);
            rewardTv = (TextView) view.findViewById(R.id.reward_tv);
            dateTv = (TextView) view.findViewById(R.id.date_time_tv);
            nextMarkerIv = (ImageView) view.findViewById(R.id.next_marker_iv);

            NFontLoader.setSofiaSemiBoldTypeface(nameTv);
            NFontLoader.setSofiaRegularTypeface(descriptionTv, rewardTv, dateTv);
        }
    }

    /**
     * Holder for the footer. Only donateTv gets a click listener, which is set at bind time.
     */
    private class DonateHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView descriptionTv;
        TextView donateTv;

        public DonateHolder(View view) {
            super(view);

            int large = (int) view.getResources().getDimension(R.dimen.padding_large);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            layoutParams.setMargins(large, 0, large, 0);

            titleTv = (TextView) view.findViewById(R.id.title_tv);
            descriptionTv = (TextView) view.findViewById(R.id.description_tv);
            donateTv = (TextView) view.findViewById(R.id.donate_tv);

            NFontLoader.setSofiaSemiBoldTypeface(titleTv);
            NFontLoader.setSofiaRegularTypeface(descriptionTv, donateTv);
        }
    }

    /**
     * A null date falls back to the current moment. The year, month and day are compared with
     * todayCal to choose between the time-only and the full date-time format.
     */
    private String getDate(Date date) {
        tmpCal.setTime(date != null ? date : new Date());
        if (todayCal.get(Calendar.YEAR) == tmpCal.get(Calendar.YEAR) &&
                todayCal.get(Calendar.MONTH) == tmpCal.get(Calendar.MONTH) &&
                todayCal.get(Calendar.DAY_OF_MONTH) == tmpCal.get(Calendar.DAY_OF_MONTH)) {
            return timeFormat.format(tmpCal.getTime());
        }
        return dateTimeFormat.format(tmpCal.getTime());
    }
}
