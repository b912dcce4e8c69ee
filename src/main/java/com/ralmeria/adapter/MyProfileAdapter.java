/*
 * Backs a RecyclerView that shows the signed-in user's own profile. Position 0 is a header with up
 * to three dog avatars plus the owner's avatar, and every later position is one comment. setList
 * supplies a map in which key 0 holds the owner's userInfo, dogs and dog photos and key 1 holds
 * the "comments" list, and both row types read from it when bound. The header holder remembers
 * which avatar is selected and redraws name, description and the large image from it. Its buttons
 * start edit or add screens, or remove a dog through a Parse save and delete before calling
 * activity.getUserProfile(). Comment rows open the author's profile or, after confirmation, delete
 * the comment through a cloud call and drop the row.
 */
package com.ralmeria.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.FollowerUsersActivity;
import com.ralmeria.FullProfileActivity;
import com.ralmeria.MyFullProfileActivity;
import com.ralmeria.NProfileActivity;
import com.ralmeria.PicturePagerActivity;
import com.ralmeria.R;
import com.ralmeria.model.Dog;
import com.ralmeria.model.ProfileComment;
import com.ralmeria.model.User;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.profile.creation.NDogProfileActivity;
import com.ralmeria.profile.creation.NUserProfileActivity;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OKCancelDialog;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.RoundedImageView;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.DeleteCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseRelation;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * getItemViewType maps position 0 to this type and every other position to VIEW_TYPE_COMMENTS,
     * so exactly one header row exists whenever the adapter has data.
     */
    private static final int VIEW_TYPE_PROFILE = 0;
    private static final int VIEW_TYPE_COMMENTS = 1;
    /**
     * Key 0 holds the owner's data (userInfo, firstDog, secondDog, thirdDog, dogPhotos) and key 1
     * holds the comment list. While this is null the adapter reports zero rows, so
     * onBindViewHolder never reads from a null map.
     */
    private Map<Integer, HashMap<String,Object>> profileInfos;
    private ImageLoader imageLoader;
    /**
     * Consumed once: the first time the first dog's avatar finishes loading, it is set to false
     * and the activity is asked to share, so later rebinds do not share again.
     */
    private boolean autoShareOnFb;
    private MyFullProfileActivity activity;
    private User user;
    /**
     * Same list object as the "comments" entry under key 1, so a removal made after a delete also
     * changes the list held in profileInfos.
     */
    private List<ProfileComment> comments;
    /**
     * Replaced on each showProgressDialog call; dismissProgressDialog acts only on the most recent
     * one.
     */
    private ProgressDialog progressDialog;
    private int followerCount = 0;
    /**
     * Captured when the adapter is built and never refreshed, so "today" in getDate means the day
     * this adapter was created.
     */
    private Calendar todayCal = Calendar.getInstance();
    /**
     * Scratch calendar that every getDate call overwrites before comparing it with todayCal.
     */
    private Calendar tmpCal = Calendar.getInstance();
    /**
     * Used for comments from the same day as todayCal; "hh" gives a 12-hour clock and "a" the
     * AM/PM marker, e.g. "09:05 PM".
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * Used for comments from any other day: abbreviated month, two-digit day, four-digit year,
     * then the same 12-hour time.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a");

    public MyProfileAdapter(MyFullProfileActivity activity, User user, boolean autoShareOnFb){
        this.activity = activity;
        this.user = user;
        this.autoShareOnFb = autoShareOnFb;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Comments are read from key 1 only when the map has at least two entries; otherwise comments
     * is null and just the header row remains. For example, {0: owner, 1: {comments: [a, b]}}
     * gives three rows: the header, then a and b.
     */
    public void setList(Map<Integer, HashMap<String,Object>> profileInfos) {
        this.profileInfos = profileInfos;
        if (profileInfos != null && profileInfos.size() >= 2) {
            comments = (List<ProfileComment>) profileInfos.get(1).get("comments");
        } else {
            comments = null;
        }
        // A full refresh, because both the header and every comment row may have changed.
        notifyDataSetChanged();
    }

    /**
     * Triggers a full rebind, so the header redraws the follower label from the new value.
     */
    public void setFollowerCount(int count) {
        followerCount = count;
        notifyDataSetChanged();
    }

    /**
     * Bumps the displayed wag count by one without a server call. put only changes the in-memory
     * userInfo, and the rebind makes setWagAndStatus show it; a count of 4 becomes 5.
     */
    public void incrementWagCount() {
        if (profileInfos != null && profileInfos.size() > 0) {
            HashMap<String,Object> ownerInfo = profileInfos.get(0);
            if (ownerInfo != null) {
                ParseObject userInfo = (ParseObject) ownerInfo.get("userInfo");
                if (userInfo != null) {
                    // optNumber falls back to 0, so a userInfo with no "wagsReceived" field
                    // becomes 1.
                    userInfo.put("wagsReceived", ParseUtil.optNumber(userInfo, "wagsReceived", 0) + 1);
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_PROFILE: {
                // Inflating with a null parent drops the layout params declared on the XML root,
                // so each holder's constructor sets its own LinearLayout.LayoutParams.
                View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_full_profile_header_layout, null);
                holder = new ProfileHolder(rowView);
                break;
            }
            case VIEW_TYPE_COMMENTS: {
                View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.full_profile_comment_row, null);
                holder = new CommentsHolder(rowView);
                break;
            }
        }
        // Stays null only for a view type other than the two constants, which getItemViewType
        // never returns.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        switch (getItemViewType(i)) {
            case VIEW_TYPE_PROFILE: {
                // profileInfos is non-null here because getItemCount returns 0 when it is null, so
                // no row is bound.
                HashMap<String, Object> ownerInfo = profileInfos.get(0);
                ProfileHolder holder = (ProfileHolder) viewHolder;
                holder.userInfo = (ParseObject) ownerInfo.get("userInfo");
                holder.firstDog = (Dog) ownerInfo.get("firstDog");
                holder.secondDog = (Dog) ownerInfo.get("secondDog");
                holder.thirdDog = (Dog) ownerInfo.get("thirdDog");
                List<ParseObject> dogPhotos = (List<ParseObject>) ownerInfo.get("dogPhotos");
                Utils.log("getUserProfile userInfo=" + holder.userInfo +
                        ", firstDog=" + holder.firstDog +
                        ", secondDog=" + holder.secondDog);
                // Empty dog slots hide their avatars; the first-dog and owner avatars stay
                // visible.
                holder.profilePic2Iv.setVisibility(holder.secondDog == null ? View.GONE : View.VISIBLE);
                holder.profilePic3Iv.setVisibility(holder.thirdDog == null ? View.GONE : View.VISIBLE);
                // showAboutMe and showImages refill the text and start avatar loads. showData then
                // reapplies the holder's remembered selection, so a rebind does not jump back to
                // the first dog.
                holder.showAboutMe(dogPhotos);
                holder.showImages();
                holder.showData(holder.selectedType);
                holder.setWagAndStatus();
                // Hidden at zero or below; 1 gives "1 FOLLOWER" and 3 gives "3 FOLLOWERS".
                holder.followerCountTv.setVisibility(followerCount <= 0 ? View.GONE : View.VISIBLE);
                holder.followerCountTv.setText(new StringBuilder(
                        String.valueOf(followerCount)).append(" ")
                        .append((followerCount != 1)?"FOLLOWERS":"FOLLOWER"));
                break;
            }
            case VIEW_TYPE_COMMENTS: {
                // Comment rows are offset by the header, so adapter position 3 shows
                // comments.get(2).
                final ProfileComment profileComment = comments.get(i - 1);
                final CommentsHolder holder = (CommentsHolder) viewHolder;
                imageLoader.displayImage(profileComment.fromDogPhotoUrl, holder.profileRiv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                    @Override
                    public ImageView getImageView() {
                        return holder.profileRiv;
                    }
                });
                holder.titleTv.setText(profileComment.getName());
                // A null updatedAt is shown as the current time, not as an empty label.
                holder.dateTv.setText(getDate(profileComment.updatedAt));
                holder.descriptionTv.setText(profileComment.comment);
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The author id is compared case-insensitively with the owner's userInfo
                        // id. Tapping your own comment reopens this screen, and any other author
                        // opens FullProfileActivity with index 0 and that author's id.
                        if (user.userInfoObjectId.equalsIgnoreCase(profileComment.fromUserInfoId)) {
                            activity.startActivity(MyFullProfileActivity.getIntent(activity));
                        } else {
                            activity.startActivity(FullProfileActivity.getIntent(
                                    activity, 0, profileComment.fromUserInfoId));
                        }
                    }
                });
                // The adapter position is captured at bind time, which is why a deletion also
                // rebinds the rows after it so their captured positions move down with them.
                final int position = i;
                holder.optionIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCommentDeleteDialog(profileComment, comments, position);
                    }
                });
                break;
            }
        }
    }

    /**
     * Returns 0 with no data, 1 when only the header exists, and the comment count plus one
     * otherwise; five comments give 6 rows.
     */
    @Override
    public int getItemCount() {
        return (profileInfos != null) ?
                ((comments != null) ? comments.size() + 1 : 1) :
                    0;
    }

    /**
     * Only the Delete button starts the server deletion; Cancel has a null listener and does
     * nothing.
     */
    private void showCommentDeleteDialog(final ProfileComment comment, final List<ProfileComment> comments, final int position) {
        OKCancelDialog.show(activity, null, activity.getString(R.string.Comment_delete_confirmation),
                R.string.Delete, R.string.Cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteCommentInServer(comment, comments, position);
                    }
                }, null);
    }

    /**
     * A blocking progress dialog is shown while the delete request runs, and the callback always
     * dismisses it before handling the outcome. On success the row is removed locally without
     * reloading the list.
     */
    private void deleteCommentInServer(final ProfileComment profileComment, final List<ProfileComment> comments, final int position) {
        String message = "Deleting comment...";
        showProgressDialog(message);
        // The request carries the owner's userInfo id, the comment's object id and fixed client
        // metadata (platform and an app version string).
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userInfoId", user.userInfoObjectId);
        params.put("deviceType", "android");
        params.put("appVersion", "1.15 (221130)");
        params.put("objectId", profileComment.id);
        // The callback's ParseException is null on success. Any other result leaves the list
        // untouched and only shows a toast.
        ParseQueryExecutor.getExecutor(activity).execute("deleteMyComment.deleteSocialPost", "deleteSocialPost", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                dismissProgressDialog();
                if (e == null) {
                    // Removes by object equality, not by index, so the comment bound to this row
                    // is the one dropped even if positions have shifted.
                    comments.remove(profileComment);
                    // position is the adapter position, header included. Deleting the row at
                    // position 2 removes comments[1] and animates position 2 away.
                    notifyItemRemoved(position);
                    // Rebinds the rows from the removed position on, so each click listener
                    // captures its new position; without it a later delete would report a stale
                    // index.
                    notifyItemRangeChanged(position, getItemCount());
                } else {
                    e.printStackTrace();
                    Toast.makeText(activity, "Unable to delete comment, please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Not cancelable by back press or outside touch, so the dialog stays up until
     * dismissProgressDialog is called from the request callback.
     */
    public void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does nothing if no dialog was ever shown or the current one is already gone.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns time only when the date falls on the same year, month and day as todayCal, otherwise
     * date plus time. All three fields must match, so the same day of month in an earlier month
     * still gets the full format.
     */
    private String getDate(Date date) {
        tmpCal.setTime(date != null ? date : new Date());
        if (todayCal.get(Calendar.YEAR) == tmpCal.get(Calendar.YEAR) &&
                todayCal.get(Calendar.MONTH) == tmpCal.get(Calendar.MONTH) &&
                todayCal.get(Calendar.DATE) == tmpCal.get(Calendar.DATE)) {
            return timeFormat.format(tmpCal.getTime());
        }
        return dateTimeFormat.format(tmpCal.getTime());
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_PROFILE : VIEW_TYPE_COMMENTS;
    }

    /**
     * Holds the header's views and the data for the current bind: the three dogs, the owner's
     * userInfo, the extra photo URLs and which avatar is selected. The data fields are overwritten
     * on every bind, while selectedType survives rebinds of the same holder.
     */
    private class ProfileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * These selection values map to avatars: TYPE_USER is profilePic4Iv, and TYPE_DOG_1
         * through TYPE_DOG_3 are profilePic1Iv through profilePic3Iv.
         */
        private static final int TYPE_USER = 0;
        private static final int TYPE_DOG_1 = 1;
        private static final int TYPE_DOG_2 = 2;
        private static final int TYPE_DOG_3 = 3;

        ImageView profileIv;
        TextView statusTv;
        TextView wagCountTv;
        TextView followerCountTv;
        TextView nameTv;
        TextView breedTv;
        TextView descriptionTv;
        TextView aboutTv;
        TextView aboutEt;
        TextView fromTv;
        TextView fromEt;
        TextView instagramTv;
        TextView instagramEt;
        ImageView upload1Iv;
        ImageView upload2Iv;
        ImageView upload3Iv;
        RoundedImageView profilePic1Iv;
        RoundedImageView profilePic2Iv;
        RoundedImageView profilePic3Iv;
        RoundedImageView profilePic4Iv;
        TextView editProfileTv;
        TextView addDogTv;
        TextView fbShareTv;

        /**
         * Read from resources in the constructor: the ring width in pixels (truncated from
         * getDimension's float) and the ring color drawn around the selected avatar.
         */
        private int selectionWidth = 0;
        private int selectionColor = 0;

        private Dog firstDog;
        private Dog secondDog;
        private Dog thirdDog;
        private ParseObject userInfo;
        /**
         * Full-size photo URLs in the order they were added. The upload slots' tags hold the same
         * strings, so showFullImage can turn a tapped slot into an index for the pager.
         */
        private ArrayList<String> extraDogPhotos = new ArrayList<>();

        /**
         * All three slot listeners open the pager at the tapped slot's URL; the slot they are
         * attached to decides which photo opens.
         */
        private View.OnClickListener mUpload1ClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFullImage(view);
            }
        };
        private View.OnClickListener mUpload2ClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFullImage(view);
            }
        };
        private View.OnClickListener mUpload3ClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFullImage(view);
            }
        };

        /**
         * Runs after each avatar bitmap arrives and copies the currently selected avatar's
         * drawable into the large image. This covers loads that finish after showData has already
         * drawn the large image from an empty or stale avatar.
         */
        private BHImageLoadingListener imageLoadingListener = new BHImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View imageView, Bitmap bm) {
                Utils.log("onImageLoad bm=" + bm);
                if (profileIv != null) {
                    if (TYPE_DOG_1 == selectedType) {
                        profileIv.setImageDrawable(profilePic1Iv.getDrawable());
                    } else if (TYPE_DOG_2 == selectedType) {
                        profileIv.setImageDrawable(profilePic2Iv.getDrawable());
                    } else if (TYPE_DOG_3 == selectedType) {
                        profileIv.setImageDrawable(profilePic3Iv.getDrawable());
                    } else if (TYPE_USER == selectedType) {
                        profileIv.setImageDrawable(profilePic4Iv.getDrawable());
                    }
                }
            }
        };

        /**
         * Starts on the first dog; showData updates it, and a successful dog removal resets it to
         * TYPE_DOG_1.
         */
        private int selectedType = TYPE_DOG_1;

        public ProfileHolder(View itemView) {
            super(itemView);
            // Needed because the row was inflated without a parent; it makes the header fill the
            // list's width and wrap its height.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            profileIv = (ImageView) itemView.findViewById(R.id.profile_iv);
            statusTv = (TextView) itemView.findViewById(R.id.status_tv);
            wagCountTv = (TextView) itemView.findViewById(R.id.wag_count_tv);
            followerCountTv = (TextView) itemView.findViewById(R.id.follower_count_tv);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            breedTv = (TextView) itemView.findViewById(R.id.breed_tv);
            descriptionTv = (TextView) itemView.findViewById(R.id.description_tv);
            aboutTv = (TextView) itemView.findViewById(R.id.about_tv);
            aboutEt = (TextView) itemView.findViewById(R.id.about_et);
            fromTv = (TextView) itemView.findViewById(R.id.from_tv);
            fromEt = (TextView) itemView.findViewById(R.id.from_et);
            instagramTv = (TextView) itemView.findViewById(R.id.instagram_tv);
            instagramEt = (TextView) itemView.findViewById(R.id.instagram_et);
            upload1Iv = (ImageView) itemView.findViewById(R.id.upload_1_iv);
            upload2Iv = (ImageView) itemView.findViewById(R.id.upload_2_iv);
            upload3Iv = (ImageView) itemView.findViewById(R.id.upload_3_iv);
            profilePic1Iv = (RoundedImageView) itemView.findViewById(R.id.profile_pic_1_iv);
            profilePic2Iv = (RoundedImageView) itemView.findViewById(R.id.profile_pic_2_iv);
            profilePic3Iv = (RoundedImageView) itemView.findViewById(R.id.profile_pic_3_iv);
            profilePic4Iv = (RoundedImageView) itemView.findViewById(R.id.profile_pic_4_iv);
            editProfileTv = (TextView) itemView.findViewById(R.id.edit_profile_tv);
            addDogTv = (TextView) itemView.findViewById(R.id.add_dog_tv);
            fbShareTv = (TextView) itemView.findViewById(R.id.fb_share_tv);
            NFontLoader.setSofiaRegularTypeface(statusTv,
                    wagCountTv,
                    nameTv,
                    breedTv,
                    descriptionTv,
                    aboutTv,
                    aboutEt,
                    fromTv,
                    fromEt,
                    instagramTv,
                    instagramEt,
                    editProfileTv,
                    addDogTv,
                    fbShareTv
            );
            // The holder is the single click handler for avatars and buttons, and onClick
            // dispatches on the view id.
            profilePic1Iv.setOnClickListener(this);
            profilePic2Iv.setOnClickListener(this);
            profilePic3Iv.setOnClickListener(this);
            profilePic4Iv.setOnClickListener(this);
            editProfileTv.setOnClickListener(this);
            addDogTv.setOnClickListener(this);
            instagramEt.setOnClickListener(this);
            fbShareTv.setOnClickListener(this);
            followerCountTv.setOnClickListener(this);
            // Ring width and color are resolved once per holder, not on every selection.
            selectionWidth = (int)activity.getResources().getDimension(R.dimen.size_tiny);
            selectionColor = activity.getResources().getColor(R.color.blue_light_bg);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.profile_pic_1_iv: {
                    showData(TYPE_DOG_1);
                    break;
                }
                case R.id.profile_pic_2_iv: {
                    showData(TYPE_DOG_2);
                    break;
                }
                case R.id.profile_pic_3_iv: {
                    showData(TYPE_DOG_3);
                    break;
                }
                case R.id.profile_pic_4_iv: {
                    showData(TYPE_USER);
                    break;
                }
                case R.id.edit_profile_tv: {
                    onEditProfileClicked();
                    break;
                }
                case R.id.add_dog_tv: {
                    onAddDogClicked();
                    break;
                }
                case R.id.instagram_et: {
                    // The Instagram handle is taken from the label text, which showAboutMe has
                    // stripped of a leading "@".
                    ProfileAdapter.launchInstagram(activity, instagramEt.getText().toString());
                    break;
                }
                case R.id.fb_share_tv: {
                    // Sharing is delegated to the activity, the same call the automatic share in
                    // showImages makes.
                    activity.scrollToTopAndShareOnFb();
                    break;
                }
                case R.id.follower_count_tv: {
                    activity.startActivity(FollowerUsersActivity.getIntent(activity, user.userInfoObjectId));
                    break;
                }
            }
        }

        /**
         * Does nothing without a first dog. Each dog slot opens the dog editor in edit mode with
         * its slot index (0, 1 or 2). The owner avatar opens the user editor with the first dog's
         * id and request code 1011, so the activity can tell the results apart.
         */
        public void onEditProfileClicked() {
            if (firstDog == null) {
                Utils.log("onEditProfileClicked firstDog=" + firstDog);
                return;
            }
            if (TYPE_DOG_1 == selectedType) {
                boolean isEditing = true;
                activity.startActivityForResult(NDogProfileActivity.getIntent(
                        activity, firstDog.getObjectId(), 0, isEditing, false), NDogProfileActivity.REQ_CODE_DOG_PROFILE_ACTIVITY);
            } else if (TYPE_DOG_2 == selectedType) {
                boolean isEditing = true;
                activity.startActivityForResult(NDogProfileActivity.getIntent(
                        activity, secondDog.getObjectId(), 1, isEditing, false), NDogProfileActivity.REQ_CODE_DOG_PROFILE_ACTIVITY);
            } else if (TYPE_DOG_3 == selectedType) {
                boolean isEditing = true;
                activity.startActivityForResult(NDogProfileActivity.getIntent(
                        activity, thirdDog.getObjectId(), 2, isEditing, false), NDogProfileActivity.REQ_CODE_DOG_PROFILE_ACTIVITY);
            } else if (TYPE_USER == selectedType) {
                activity.startActivityForResult(NUserProfileActivity.getIntent(
                        activity, firstDog.getObjectId(), true), 1011);
            }
        }

        public void onAddDogClicked() {
            // The button's current label decides the action: showData sets it to "Add Dog" or
            // "Remove Dog", so the label works as state. Any other label text does nothing.
            if (addDogTv.getText().toString().equalsIgnoreCase(activity.getString(R.string.Add_Dog))) {
                // With three dogs the user only gets the limit alert. Otherwise a new dog is
                // created with an empty id in slot 1 when there is no second dog, else slot 2; an
                // owner with one dog gets slot 1.
                if (thirdDog != null) {
                    OkAlertDialog.show(activity, 0, R.string.Only_three_dogs_allowed, null);
                } else {
                    activity.startActivityForResult(NDogProfileActivity.getIntent(
                            activity, "", secondDog == null ? 1 : 2, true, false), NDogProfileActivity.REQ_CODE_DOG_PROFILE_ACTIVITY);
                }
            } else if (addDogTv.getText().toString().equalsIgnoreCase(activity.getString(R.string.Remove_Dog))) {
                // "Remove Dog" is only shown on the second or third dog slot when that dog exists,
                // so any selection other than the third dog means the second.
                final boolean removeThirdDog = TYPE_DOG_3 == selectedType;
                new AlertDialog.Builder(activity)
                        .setTitle("Remove Dog!")
                        .setMessage("This action will remove your " + (removeThirdDog ? "third" : "second") + " dog, are you sure you want to remove?")
                        .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (removeThirdDog) {
                                    removeThirdDog();
                                } else {
                                    removeSecondDog();
                                }
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        }

        /**
         * About, Instagram and location always come from the first dog and the owner, whichever
         * avatar is selected. Location is city, a comma and state, so with neither field set it
         * reads ", ".
         */
        private void showAboutMe(List<ParseObject> dogPhotos) {
            String about = ParseUtil.optString(firstDog,"aboutMe","");
            String instaName = ParseUtil.optString(firstDog,"instagramName","");
            String from = ParseUtil.optString(userInfo, "city", "") + ", " + ParseUtil.optString(userInfo, "state", "");
            aboutEt.setText(about);
            instagramEt.setText(instaName);
            // An empty handle also loses its compound drawables. A handle longer than one trimmed
            // character that starts with "@" loses that character, so "@rex" shows as "rex", while
            // a lone "@" is kept.
            if (TextUtils.isEmpty(instaName)) {
                instagramEt.setCompoundDrawables(null, null, null, null);
            } else if (instaName.trim().length() > 1 && instaName.startsWith("@")) {
                instagramEt.setText(instaName.substring(1));
            }
            fromEt.setText(from);
            // Cleared on every bind so indexes in extraDogPhotos line up only with the current
            // photos.
            extraDogPhotos.clear();
            if (dogPhotos != null) {
                for (int i = 0; i < dogPhotos.size(); i++) {
                    ParseObject photo = dogPhotos.get(i);
                    ParseFile thumbFile = ParseUtil.optParseFile(photo, "thumbnailFile");
                    ParseFile imageFile = ParseUtil.optParseFile(photo, "imageFile");
                    // Photos without a thumbnail are skipped. The slot is chosen by the photo's
                    // position in dogPhotos, and positions 2 and beyond all go to upload3Iv. With
                    // photos A, B (no thumbnail), C, slots 1 and 3 get A and C and extraDogPhotos
                    // is [A, C].
                    if (thumbFile != null) {
                        final ImageView uploadIv = 0 == i ? upload1Iv : (1 == i ? upload2Iv : upload3Iv);
                        // The slot shows the thumbnail, but the pager gets the full image when one
                        // exists, falling back to the thumbnail URL.
                        String url = null != imageFile ? imageFile.getUrl() : thumbFile.getUrl();
                        extraDogPhotos.add(url);
                        // The tag links the slot to its URL in extraDogPhotos for showFullImage.
                        uploadIv.setTag(url);
                        ImageLoader.getInstance().displayImage(thumbFile.getUrl(), uploadIv, UnivImgCfg.fullImgFadeDIO()
                                , new BHImageLoadingListener() {
                            @Override
                            public ImageView getImageView() {
                                return uploadIv;
                            }
                        });
                    }
                }
                // Visibility and listeners follow the size of dogPhotos, not how many thumbnails
                // were found; two photos show the first two slots and hide the third.
                if (dogPhotos.size() == 1) {
                    upload3Iv.setVisibility(View.GONE);
                    upload2Iv.setVisibility(View.GONE);
                    upload1Iv.setVisibility(View.VISIBLE);
                    upload3Iv.setOnClickListener(null);
                    upload2Iv.setOnClickListener(null);
                    upload1Iv.setOnClickListener(mUpload1ClickListener);
                } else if (dogPhotos.size() == 2) {
                    upload3Iv.setVisibility(View.GONE);
                    upload2Iv.setVisibility(View.VISIBLE);
                    upload1Iv.setVisibility(View.VISIBLE);
                    upload3Iv.setOnClickListener(null);
                    upload2Iv.setOnClickListener(mUpload2ClickListener);
                    upload1Iv.setOnClickListener(mUpload1ClickListener);
                } else if (dogPhotos.size() >= 3) {
                    upload3Iv.setVisibility(View.VISIBLE);
                    upload2Iv.setVisibility(View.VISIBLE);
                    upload1Iv.setVisibility(View.VISIBLE);
                    upload3Iv.setOnClickListener(mUpload3ClickListener);
                    upload2Iv.setOnClickListener(mUpload2ClickListener);
                    upload1Iv.setOnClickListener(mUpload1ClickListener);
                } else {
                    upload3Iv.setVisibility(View.GONE);
                    upload2Iv.setVisibility(View.GONE);
                    upload1Iv.setVisibility(View.GONE);
                    upload3Iv.setOnClickListener(null);
                    upload3Iv.setOnClickListener(null);
                    upload3Iv.setOnClickListener(null);
                }
            }
        }

        /**
         * Finds the first matching index of the tag's URL, so duplicate URLs open at the first
         * copy. Untagged slots or URLs no longer in the list do nothing.
         */
        private void showFullImage(View view) {
            if (view.getTag() != null) {
                int index = extraDogPhotos.indexOf(view.getTag());
                if (index >= 0 && index < extraDogPhotos.size()) {
                    activity.startActivity(PicturePagerActivity.getIntent(activity, extraDogPhotos, index));
                }
            }
        }

        /**
         * Starts asynchronous loads for each avatar whose record and image file exist. Each
         * callback sets its avatar's bitmap, then refreshes the large image through
         * imageLoadingListener. Avatars with no file keep whatever they showed before.
         */
        private void showImages() {
            if (firstDog != null) {
                ParseFile profileImageFile = firstDog.getParseFile("profileImageFile");
                if (profileImageFile != null) {
                    imageLoader.loadImage(profileImageFile.getUrl(), UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View imageView, Bitmap bm) {
                            profilePic1Iv.setImageBitmap(bm);
                            imageLoadingListener.onLoadingComplete(imageUri, imageView, bm);
                            // Only the first dog's load can trigger the pending automatic share,
                            // and clearing the flag first keeps it from running twice.
                            if (autoShareOnFb) {
                                autoShareOnFb = false;
                                activity.scrollToTopAndShareOnFb();
                            }
                        }

                        @Override
                        public ImageView getImageView() {
                            return profilePic1Iv;
                        }
                    });
                    // Runs as soon as the load starts, not when it completes. The first dog's name
                    // and image URL are saved into the local user record only when the URL is
                    // non-empty and matches Patterns.WEB_URL.
                    if (!TextUtils.isEmpty(profileImageFile.getUrl())) {
                        boolean validUrl = Patterns.WEB_URL.matcher(profileImageFile.getUrl()).matches();
                        if (validUrl) {
                            user.dog1Name = firstDog.getName();
                            user.dog1ImgUrl = profileImageFile.getUrl();
                            user.persist(activity);
                        }
                    }
                }
            }
            if (secondDog != null) {
                ParseFile profileImageFile = secondDog.getParseFile("profileImageFile");
                if (profileImageFile != null) {
                    imageLoader.loadImage(profileImageFile.getUrl(), UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View imageView, Bitmap bm) {
                            profilePic2Iv.setImageBitmap(bm);
                            imageLoadingListener.onLoadingComplete(imageUri, imageView, bm);
                        }

                        @Override
                        public ImageView getImageView() {
                            return profilePic2Iv;
                        }
                    });
                }
            }
            if (thirdDog != null) {
                ParseFile profileImageFile = ParseUtil.optParseFile(thirdDog,"profileImageFile");
                if (profileImageFile != null) {
                    imageLoader.loadImage(profileImageFile.getUrl(), UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View imageView, Bitmap bm) {
                            profilePic3Iv.setImageBitmap(bm);
                            imageLoadingListener.onLoadingComplete(imageUri, imageView, bm);
                        }

                        @Override
                        public ImageView getImageView() {
                            return profilePic3Iv;
                        }
                    });
                }
            }
            if (userInfo != null) {
                ParseFile profileImageFile = ParseUtil.optParseFile(userInfo,"profileImageFile");
                if (profileImageFile != null) {
                    imageLoader.loadImage(profileImageFile.getUrl(), UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View imageView, Bitmap bm) {
                            profilePic4Iv.setImageBitmap(bm);
                            imageLoadingListener.onLoadingComplete(imageUri, imageView, bm);
                        }

                        @Override
                        public ImageView getImageView() {
                            return profilePic4Iv;
                        }
                    });
                }
            }
        }

        /**
         * Runs fetch, then save, then delete, each step only after the previous one succeeds. The
         * dog record is therefore deleted only after userInfo has been saved without a reference
         * to it. Any failure stops the chain and goes to onRemoveFailed.
         */
        private void removeSecondDog() {
            if (null == secondDog || null == userInfo)
                return;
            final ProgressDialog dlg = new ProgressDialog(activity);
            dlg.setMessage("Removing dog...");
            dlg.show();
            userInfo.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (null == e) {
                        // If a third dog exists it moves into the second dog slot,
                        // otherwise the second dog slot is cleared; the second dog record is then deleted
                        ParseRelation relation = userInfo.getRelation("myDogs");
                        relation.remove(secondDog);
                        if (null != thirdDog) {
                            userInfo.put("secondDog", thirdDog);
                            userInfo.remove("thirdDog");
                        } else {
                            userInfo.remove("secondDog");
                        }
                        // The third dog is captured before the async calls so the local cache can
                        // take the dog that moved into slot two, or empty strings if there was
                        // none.
                        final Dog movedDog = thirdDog;
                        userInfo.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException saveError) {
                                if (null != saveError) {
                                    onRemoveFailed(dlg, saveError);
                                    return;
                                }
                                secondDog.deleteInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(ParseException deleteError) {
                                        if (null != deleteError) {
                                            onRemoveFailed(dlg, deleteError);
                                            return;
                                        }
                                        if (dlg.isShowing()) {
                                            dlg.dismiss();
                                        }
                                        user.dog2InfoObjectId = null != movedDog ? movedDog.getObjectId() : "";
                                        user.dog2Name = null != movedDog ? movedDog.getName() : "";
                                        user.persist(activity);
                                        Toast.makeText(activity, R.string.Dog_removed_successfully, Toast.LENGTH_SHORT).show();
                                        // Local state is reset and the selection returns to the
                                        // first dog before the activity reloads the profile, so
                                        // the next bind does not point at the removed slot.
                                        secondDog = null;
                                        selectedType = TYPE_DOG_1;
                                        activity.getUserProfile();
                                    }
                                });
                            }
                        });
                    } else {
                        onRemoveFailed(dlg, e);
                    }
                }
            });
        }

        /** A dog's removal failed (fetch, save or delete): the spinner stops and the user is told. */
        private void onRemoveFailed(ProgressDialog dlg, ParseException e) {
            // Called with the error from any of the three steps. The dialog check allows the
            // dialog to be gone already.
            e.printStackTrace();
            if (dlg.isShowing()) {
                dlg.dismiss();
            }
            Toast.makeText(activity, "Unable to remove dog, please try again.", Toast.LENGTH_SHORT).show();
        }

        /**
         * Same fetch, save, delete chain as removeSecondDog, but no other slot moves and the
         * locally stored second-dog fields are left unchanged.
         */
        private void removeThirdDog() {
            if (null == thirdDog || null == userInfo)
                return;
            final ProgressDialog dlg = new ProgressDialog(activity);
            dlg.setMessage("Removing dog...");
            dlg.show();
            userInfo.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (null == e) {
                        ParseRelation relation = userInfo.getRelation("myDogs");
                        relation.remove(thirdDog);
                        userInfo.remove("thirdDog");
                        userInfo.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException saveError) {
                                if (null != saveError) {
                                    onRemoveFailed(dlg, saveError);
                                    return;
                                }
                                thirdDog.deleteInBackground(new DeleteCallback() {
                                    @Override
                                    public void done(ParseException deleteError) {
                                        if (null != deleteError) {
                                            onRemoveFailed(dlg, deleteError);
                                            return;
                                        }
                                        if (dlg.isShowing()) {
                                            dlg.dismiss();
                                        }
                                        Toast.makeText(activity, R.string.Dog_removed_successfully, Toast.LENGTH_SHORT).show();
                                        thirdDog = null;
                                        selectedType = TYPE_DOG_1;
                                        activity.getUserProfile();
                                    }
                                });
                            }
                        });
                    } else {
                        onRemoveFailed(dlg, e);
                    }
                }
            });
        }

        private void setWagAndStatus() {
            String status = "";
            // optString returns "" for a missing field, so a user with no status hides the label.
            status = ParseUtil.optString(userInfo,"currentStatus","");
            statusTv.setText(status);
            statusTv.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
            // The background color is chosen by NProfileActivity from the status text and is
            // applied even when the label is hidden.
            statusTv.setBackgroundColor(NProfileActivity.getStatusColor(activity, status));

            // Hidden at zero. A count of 1 uses the singular string resource and any other count
            // the plural, upper-cased, as in "3 WAGS" if the plural resource is "Wags".
            int wagCount = ParseUtil.optNumber(userInfo,"wagsReceived",0);
            wagCountTv.setVisibility(wagCount > 0 ? View.VISIBLE : View.GONE);
            wagCountTv.setText(new StringBuilder(String.valueOf(wagCount))
                    .append(" ")
                    .append(activity.getString((wagCount != 1) ? R.string.Wags : R.string.Wag).toUpperCase()));
        }

        /**
         * The parameter shadows the field, so it is stored first for the click handlers and the
         * image listener. All four rings are cleared before the chosen avatar gets one, and the
         * large image takes that avatar's current drawable.
         */
        private void showData(int selectedType) {
            this.selectedType = selectedType;
            profilePic1Iv.setSelected(Color.TRANSPARENT, selectionWidth);
            profilePic2Iv.setSelected(Color.TRANSPARENT, selectionWidth);
            profilePic3Iv.setSelected(Color.TRANSPARENT, selectionWidth);
            profilePic4Iv.setSelected(Color.TRANSPARENT, selectionWidth);
            switch (selectedType) {
                case TYPE_DOG_1: {
                    setDogInfo(firstDog);
                    setImageWithAnim(profileIv, profilePic1Iv.getDrawable());
                    profilePic1Iv.setSelected(selectionColor, selectionWidth);
                    // The first dog and the owner always show "Add Dog", so only the second or
                    // third dog can be removed from this screen.
                    addDogTv.setText(R.string.Add_Dog);
                    break;
                }
                case TYPE_DOG_2: {
                    setDogInfo(secondDog);
                    setImageWithAnim(profileIv, profilePic2Iv.getDrawable());
                    profilePic2Iv.setSelected(selectionColor, selectionWidth);
                    // An empty second slot offers "Add Dog" instead; setDogInfo(null) leaves the
                    // previous name and description on screen.
                    if (secondDog != null) {
                        addDogTv.setText(R.string.Remove_Dog);
                    } else {
                        addDogTv.setText(R.string.Add_Dog);
                    }
                    break;
                }
                case TYPE_DOG_3: {
                    setDogInfo(thirdDog);
                    setImageWithAnim(profileIv, profilePic3Iv.getDrawable());
                    profilePic3Iv.setSelected(selectionColor, selectionWidth);
                    if (thirdDog != null) {
                        addDogTv.setText(R.string.Remove_Dog);
                    } else {
                        addDogTv.setText(R.string.Add_Dog);
                    }
                }
                break;
                case TYPE_USER: {
                    setUserInfo(userInfo);
                    setImageWithAnim(profileIv, profilePic4Iv.getDrawable());
                    profilePic4Iv.setSelected(selectionColor, selectionWidth);
                    addDogTv.setText(R.string.Add_Dog);
                    break;
                }
            }
        }

        /**
         * Builds "age | gender" plus " | city" when a city is set. Ages below one year read "<1",
         * and a missing birthdate reads "0". A female with no city born months ago gives "<1 |
         * Female".
         */
        private void setUserInfo(ParseObject userInfo) {
            if (null != userInfo) {
                String gender = userInfo.getBoolean("male") ? "Male" : "Female";
                String city = (!TextUtils.isEmpty(userInfo.getString("city"))) ? " | " + userInfo.getString("city") : "";
                String maritialStatus = userInfo.getString("relationship");
                Date birthdate = userInfo.getDate("birthdate");
                String age = "0";
                if (null != birthdate) {
                    int years = Utils.yearsSince(birthdate);
                    String yearO = String.valueOf(years);
                    if ("0".equalsIgnoreCase(yearO.trim())) {
                        yearO = "<1";
                    }
                    age = yearO;
                }
                String desc = new StringBuilder()
                        .append(age)
                        .append(" | ")
                        .append(gender)
                        .append(city).toString();
                // The relationship line is added only when the value is non-null, not blank and
                // not the literal text "null".
                if (null != maritialStatus && !"null".equalsIgnoreCase(maritialStatus.trim()) && maritialStatus.trim().length() > 0) {
                    desc += "\n" + maritialStatus;
                }
                nameTv.setText(userInfo.getString("firstname"));
                descriptionTv.setText(desc);
                // The owner has no breed, so the breed line is hidden; setDogInfo shows it again.
                breedTv.setVisibility(View.GONE);
            }
        }

        /**
         * The description is "size | age | gender", a line break and a space, then the gets-along
         * text. A null dog leaves all fields showing their earlier values.
         */
        private void setDogInfo(Dog userInfo) {
            if (null != userInfo) {
                final Dog dog = userInfo;
                nameTv.setText(dog.getName());
                breedTv.setText(dog.getBreed());
                breedTv.setVisibility(View.VISIBLE);
                String desc = new StringBuilder()
                        .append(dog.getSize())
                        .append(" | ")
                        .append(dog.getAgeWithYears(dog.getAge()))
                        .append(" | ")
                        .append((dog.isMale() ? "Male" : "Female")).toString();
                desc += "\n " + getAlongWith(dog);
                descriptionTv.setText(desc);
            }
        }

        /**
         * Returns the lower-cased value after a fixed prefix. A null value gives "", which leaves
         * the description ending in the line break and space.
         */
        private String getAlongWith(Dog dog) {
            if (null != dog.getAlong()) {
                return "Gets along with " + dog.getAlong().toLowerCase();
            }
            return "";
        }

        /**
         * The image is swapped first and then the fade_out animation from resources plays on the
         * same view.
         */
        protected void setImageWithAnim(ImageView imageView, Drawable drawable) {
            imageView.setImageDrawable(drawable);
            imageView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_out));
        }
    }

    /**
     * Holds one comment row's views. view is kept so the whole row can take the tap that opens the
     * author's profile.
     */
    private class CommentsHolder extends RecyclerView.ViewHolder {
        RoundedImageView profileRiv;
        TextView titleTv;
        TextView dateTv;
        TextView descriptionTv;
        ImageView optionIv;
        View view;

        public CommentsHolder(View itemView) {
            super(itemView);
            int p = (int)itemView.getResources().getDimension(R.dimen.padding_small);
            int pp = (int)itemView.getResources().getDimension(R.dimen.padding_large);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
            // The margins are set after the params are attached, but the view keeps this same
            // params object, so the large-padding side margins still apply at the next layout.
            layoutParams.setMargins(pp, 0, pp, 0);
            view = itemView;
            profileRiv = (RoundedImageView) itemView.findViewById(R.id.profile_riv);
            titleTv = (TextView) itemView.findViewById(R.id.title_tv);
            dateTv = (TextView) itemView.findViewById(R.id.date_tv);
            descriptionTv = (TextView) itemView.findViewById(R.id.description_tv);
            optionIv = (ImageView) itemView.findViewById(R.id.option_iv);
            // Title uses the semi-bold face; date and body use the regular face.
            NFontLoader.setSofiaSemiBoldTypeface(titleTv);
            NFontLoader.setSofiaRegularTypeface(dateTv, descriptionTv);
        }
    }
}
