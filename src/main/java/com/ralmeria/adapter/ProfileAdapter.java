/*
 * Shows one person's profile as a RecyclerView list: row 0 is a header with the owner, up to three
 * dogs, action buttons and extra info; the middle rows are profile comments; the last row is a
 * report/block link. setList supplies a map of profile data, and the rows appear only after it is
 * called, because the item count stays zero while that map is null. The header holder handles wag,
 * message, pack, follow, meet, comment, report and block actions. Each action sends a request and
 * updates its buttons in the callback. Adapter fields such as followerCount, wagCount, dogObjectId
 * and playInviteObjectId are shared between binding and these callbacks.
 */
package com.ralmeria.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmeria.ChatActivity;
import com.ralmeria.FollowerUsersActivity;
import com.ralmeria.FullProfileActivity;
import com.ralmeria.MyFullProfileActivity;
import com.ralmeria.NConfirmInviteActivity;
import com.ralmeria.NCreateEventActivity;
import com.ralmeria.NMeetRequestActivity;
import com.ralmeria.NMyPackActivity;
import com.ralmeria.NPackRequestsActivity;
import com.ralmeria.PicturePagerActivity;
import com.ralmeria.ProfileFragment;
import com.ralmeria.R;
import com.ralmeria.WagsActivity;
import com.ralmeria.dao.RouteFetcher;
import com.ralmeria.home.NearByLSFragment;
import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.ProfileComment;
import com.ralmeria.model.Route;
import com.ralmeria.model.User;
import com.ralmeria.model.UserSelection;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.profile.creation.NDogProfileActivity;
import com.ralmeria.route.navigation.RouteHelper;
import com.ralmeria.utils.AsyncCallback;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.OKCancelDialog;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.Preferences;
import com.ralmeria.utils.RoundedImageView;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseRelation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Item count is the comment count plus two once profile data is set, so the header and the report
 * row always frame the comments. The rows are bound from profileInfos and comments, and the rest
 * of the state is written by the header holder's callbacks.
 */
public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * UserInfo object id of the profile being viewed. It is sent as the receiver, target or
     * blocked id in the server requests, and checkIfInMyPack compares dog owner ids against it.
     */
    private String userObjectId;
    /**
     * The signed-in user. Its userInfoObjectId and dog1InfoObjectId are sent as sender ids and
     * compared with comment authors and with the sender of wags and pack requests.
     */
    private User user;

    /**
     * Map from setList that holds the server's profile response, read by key when the header is
     * bound. setFollowerCount writes "total_followers" back into it, so a later rebind shows the
     * updated count.
     */
    private HashMap<String, Object> profileInfos;
    /**
     * Comments parsed from the "comments" entry of profileInfos. A comment at list index i is
     * shown at adapter position i + 1.
     */
    private List<ProfileComment> comments;

    /**
     * Set by updateMeetNowBtnStatus from an existing play invite. When it is non-empty, the
     * meet-now button opens that invite instead of starting a new one.
     */
    private String playInviteObjectId = null;
    /**
     * Object id of the viewed user's first dog, set in updateUserInfo, or null when there is no
     * first dog. The pack, follow, unfollow and meet-now requests send it as the receiving dog.
     */
    private String dogObjectId;
    /**
     * Kept in step with the follower label: it is seeded from "total_followers" on bind, raised by
     * followUser and lowered by unfollowUser.
     */
    private int followerCount = 0;
    /**
     * Seeded from the user's "wagsReceived" in updateUserInfo and raised by one after a wag is
     * sent.
     */
    private int wagCount = 0;
    /**
     * The most recently bound header holder. The report row forwards its click here, so that click
     * does nothing until the header has been bound at least once.
     */
    private ProfileHolder profileHolder = null;
    private ImageLoader imageLoader;
    private ProgressDialog progressDialog;

    /**
     * View type constants: 0 is the header at position 0, 2 is the final row, and 1 is every
     * position in between.
     */
    private static final int VIEW_TYPE_PROFILE = 0;
    private static final int VIEW_TYPE_COMMENTS = 1;
    private static final int VIEW_TYPE_REPORT_BLOCK = 2;

    /**
     * Captured once when the adapter is built. getDate compares each comment date against this
     * day, not against the time of binding.
     */
    private Calendar todayCal = Calendar.getInstance();
    /**
     * Scratch calendar reused by getDate on every call, so no new Calendar is made per row.
     */
    private Calendar tmpCal = Calendar.getInstance();
    /**
     * A time-only format is used for comments from the same day, and a full date-time format for
     * older ones.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
    private OnProfileInfoReloadListener onProfileInfoReloadListener;

    /**
     * Stores the host activity, the signed-in user and the viewed user's id. The data itself
     * arrives later through setList.
     */
    public ProfileAdapter(Activity activity, User user, String userObjectId) {
        this.activity = activity;
        this.user = user;
        this.userObjectId = userObjectId;
        this.imageLoader = ImageLoader.getInstance();
    }

    /**
     * Replaces the profile data and redraws every row. When the map is null, the old comments list
     * is kept, but getItemCount returns zero, so nothing is shown.
     */
    public void setList(HashMap<String, Object> profileInfos) {
        this.profileInfos = profileInfos;
        if(this.profileInfos != null){
            // The "comments" entry is cast to a list of ParseObjects without a check.
            // ProfileComment.getComments turns that list into the objects the comment rows bind.
            comments = ProfileComment.getComments((List<ParseObject>) this.profileInfos.get("comments"));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps a position to a row kind. For example, with three comments the count is 5: position
        // 0 is the header, 1 to 3 are comments, and 4 is the report/block row.
        if(position == 0){
            return VIEW_TYPE_PROFILE;
        }
        else if(position == getItemCount() -1){
            return VIEW_TYPE_REPORT_BLOCK;
        }
        return VIEW_TYPE_COMMENTS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;

        // Layouts are inflated with a null root, so each holder constructor sets its own
        // LinearLayout params to get full width and wrapped height.
        switch (viewType) {
            case VIEW_TYPE_PROFILE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.full_profile_header_layout, null);
                holder = new ProfileHolder(view);
                break;
            case VIEW_TYPE_COMMENTS:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.full_profile_comment_row, null);
                holder = new CommentsHolder(view);
                break;
            case VIEW_TYPE_REPORT_BLOCK:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.full_profile_block_row, null);
                holder = new ReportBlockHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The view type is recomputed from the position instead of read from the holder. This
        // works because a position's type depends only on the current item count.
        final int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_PROFILE:
                // Saved so that the report row, bound later, can reach the header's report dialog.
                profileHolder = (ProfileHolder)holder;

                Object wag = profileInfos.get("wag");
                Object packRequest = profileInfos.get("pack_request");
                Object playInvite = profileInfos.get("play_invite");
                Object messagingClosed = profileInfos.get("messaging_closed");
                Object userIsBlocked = profileInfos.get("user_is_blocked");
                Object userObject = profileInfos.get("user");
                Object dogPhotos = profileInfos.get("dog_photos");
                Object following = profileInfos.get("following");
                Object follower = profileInfos.get("follower");
                Object aboutMe = profileInfos.get("about_me");
                Object location = profileInfos.get("location");
                Object instagramName = profileInfos.get("instagram_name");
                Object totalFollowers = profileInfos.get("total_followers");
                Object userInPackObj = profileInfos.get("user_in_pack");

                // Only an Integer value is accepted. Any other value leaves followerCount at its
                // previous value, which is 0 on a new adapter.
                if(totalFollowers != null && totalFollowers instanceof Integer){
                    followerCount = (Integer)totalFollowers;
                }

                Utils.log("getUserProfile wag="+wag+", pack_request="+packRequest+", play_invite="+playInvite
                        +", messaging_closed="+messagingClosed+", user_is_blocked="+userIsBlocked+", user_object="+userObject+", dog_photos="+dogPhotos
                        +", following="+following+", follower="+follower+", about_me="+aboutMe+", location="+location
                        +", instagram_name="+instagramName+", user_in_pack="+userInPackObj
                );

                // Must run before the button updates. It sets userInfo, the three dogs and
                // dogObjectId, and it resets sendMessageEnabled, which updatePackBtnStatus may
                // then turn back on for pack members.
                profileHolder.updateUserInfo((ParseObject)userObject);

                profileHolder.updateWagBtnStatus(wag);
                // The pack state is applied after the messaging flag because being in the pack
                // re-enables messaging even when the user has closed messaging.
                profileHolder.updatePackBtnStatus(packRequest, userInPackObj);
                profileHolder.updateMeetNowBtnStatus(playInvite);

                profileHolder.setFollowerCount(followerCount);
                // A missing "following" entry counts as not following. The label chosen here later
                // decides whether a tap follows or unfollows.
                profileHolder.followTv.setText(following != null && (Boolean) following ? R.string.Unfollow : R.string.Follow);
                // The extra fields are cast straight to String and to a list of ParseObjects. A
                // value of any other type would throw a ClassCastException during binding.
                profileHolder.showExtraInfo((String) aboutMe, (String) instagramName, (String) location, (List<ParseObject>) dogPhotos);
                break;

            case VIEW_TYPE_COMMENTS:
                // Subtracts one because the header takes position 0. For example, position 1 shows
                // comments.get(0).
                final ProfileComment profileComment = comments.get(position - 1);
                final CommentsHolder commentsHolder = (CommentsHolder)holder;

                imageLoader.displayImage(profileComment.fromDogPhotoUrl, commentsHolder.profileRiv, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                    @Override
                    public ImageView getImageView() {
                        return commentsHolder.profileRiv;
                    }
                });

                commentsHolder.titleTv.setText(profileComment.getName());
                commentsHolder.dateTv.setText(getDate(profileComment.updatedAt));
                commentsHolder.descriptionTv.setText(profileComment.comment);
                commentsHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a comment opens the author's profile. The signed-in user's own
                        // comments open their own profile screen instead of the public one.
                        if(user.userInfoObjectId.equalsIgnoreCase(profileComment.fromUserInfoId)) {
                            activity.startActivity(MyFullProfileActivity.getIntent(activity));
                        }
                        else{
                            activity.startActivity(FullProfileActivity.getIntent(activity, 0, profileComment.fromUserInfoId));
                        }
                    }
                });
                // The options icon, which leads to deletion, is visible only on comments written
                // by the signed-in user.
                commentsHolder.optionIv.setVisibility(user.userInfoObjectId.equals(profileComment.fromUserInfoId) ? View.VISIBLE : View.GONE);
                commentsHolder.optionIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the position captured at bind time. deleteCommentInServer uses it
                        // for the removal animation after the server confirms.
                        showCommentDeleteDialog(profileComment, comments, position);
                    }
                });
                break;

            case VIEW_TYPE_REPORT_BLOCK:
                final ReportBlockHolder reportBlockHolder = (ReportBlockHolder)holder;
                reportBlockHolder.reportBlockTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forwards to the header's report/block dialog. If no header has been
                        // bound yet, the tap is ignored.
                        if(profileHolder != null) {
                            profileHolder.onReportProblemClicked();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Example: with five comments the count is 5 + 2 = 7. When profileInfos is set but
        // comments is null it is 2, and when profileInfos is null it is 0.
        int commentCount = 0;
        if(profileInfos != null){
            if(comments != null){
                commentCount = comments.size();
            }
            commentCount += 2;
        }
        return commentCount;
    }

    /**
     * Holds the profile header. It switches the displayed person or dog when a thumbnail is
     * tapped, and every action button's click is routed through onClick to the request methods
     * below.
     */
    private class ProfileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView profileIv;
        TextView statusTv;
        TextView wagCountTv;
        TextView followerCountTv;
        TextView nameTv;
        TextView breedTv;
        TextView descriptionTv;
        RoundedImageView profilePic1Iv;
        RoundedImageView profilePic2Iv;
        RoundedImageView profilePic3Iv;
        RoundedImageView profilePic4Iv;
        TextView sendWagTv;
        TextView messageTv;
        TextView addToPackTv;
        TextView inviteToMeetTv;
        TextView followTv;
        TextView aboutTv;
        TextView aboutEt;
        TextView fromTv;
        TextView fromEt;
        TextView instagramTv;
        TextView instagramEt;
        ImageView upload1Iv;
        ImageView upload2Iv;
        ImageView upload3Iv;
        TextView reportBlockTv;
        EditText writeSomethingEt;
        TextView meetNowTv;
        ImageButton closeIb;
        /**
         * Border width and color for the selected thumbnail, read once from resources in the
         * constructor and used by showData.
         */
        private int selectionWidth = 0;
        private int selectionColor = 0;
        /**
         * Whether the message button opens the chat. updateUserInfo sets it from
         * "messagingClosed", and the pack checks can turn it back on.
         */
        private boolean sendMessageEnabled = true;
        /**
         * The viewed user's UserInfo object. It is set by updateUserInfo, and reportProblem also
         * assigns it when it is null.
         */
        private ParseObject userInfo;
        private Dog firstDog, secondDog, thirdDog;
        /**
         * All three upload listeners call showFullImage. showExtraInfo attaches each one only to
         * the slots that are visible for the current photo count.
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
         * Shared completion handler for every thumbnail load. Whenever any thumbnail finishes
         * loading, it copies the thumbnail matching selectedType into the large image. This fills
         * the large view even when the selection was made before its image arrived.
         */
        private BHImageLoadingListener imageLoadingListener = new BHImageLoadingListener() {
            @Override
            public void onLoadingComplete(String s, final View view, Bitmap bitmap) {
                Utils.log("onImageLoad bm=" + bitmap + ", size=" + NDogProfileActivity.getByteCount(bitmap));
                if (profileIv != null) {
                    if (TYPE_DOG_1 == selectedType) {
                        profileIv.setImageDrawable(profilePic1Iv.getDrawable());
                    } else if (TYPE_DOG_2 == selectedType) {
                        profileIv.setImageDrawable(profilePic2Iv.getDrawable());

                    } else if (TYPE_DOG_3 == selectedType) {
                        profileIv.setImageDrawable(profilePic3Iv.getDrawable());

                    } else if (selectedType == TYPE_USER) {
                        profileIv.setImageDrawable(profilePic4Iv.getDrawable());
                    }
                }
            }
        };


        /**
         * Thumbnail identities. TYPE_USER maps to profilePic4Iv and TYPE_DOG_1 to TYPE_DOG_3 map
         * to profilePic1Iv to profilePic3Iv.
         */
        private static final int TYPE_USER = 0;
        private static final int TYPE_DOG_1 = 1;
        private static final int TYPE_DOG_2 = 2;
        private static final int TYPE_DOG_3 = 3;

        /**
         * Starts as TYPE_USER, but updateUserInfo ends by selecting TYPE_DOG_1, so the first dog
         * is shown after binding.
         */
        private int selectedType = TYPE_USER;
        /**
         * Becomes true only after a block request succeeds. Each action method checks it first and
         * shows a toast instead of proceeding.
         */
        private boolean userBlocked = false;
        /**
         * Image URLs of the extra photos, in slot order. Each upload slot's tag holds one of these
         * URLs so that showFullImage can find its index.
         */
        private ArrayList<String> extraDogPhotos = new ArrayList<String>();


        public ProfileHolder(View view){
            super(view);
            // The header is inflated without a parent, so it is given full width and wrapped
            // height here.
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            profileIv = (ImageView)view.findViewById(R.id.profile_iv);
            statusTv = (TextView)view.findViewById(R.id.status_tv);
            wagCountTv = (TextView)view.findViewById(R.id.wag_count_tv);
            followerCountTv = (TextView)view.findViewById(R.id.follower_count_tv);
            nameTv = (TextView)view.findViewById(R.id.name_tv);
            breedTv = (TextView)view.findViewById(R.id.breed_tv);
            descriptionTv = (TextView)view.findViewById(R.id.description_tv);
            profilePic1Iv = (RoundedImageView)view.findViewById(R.id.profile_pic_1_iv);
            profilePic2Iv = (RoundedImageView)view.findViewById(R.id.profile_pic_2_iv);
            profilePic3Iv = (RoundedImageView)view.findViewById(R.id.profile_pic_3_iv);
            profilePic4Iv = (RoundedImageView)view.findViewById(R.id.profile_pic_4_iv);
            sendWagTv = (TextView)view.findViewById(R.id.send_wag_tv);
            messageTv = (TextView)view.findViewById(R.id.message_tv);
            addToPackTv = (TextView)view.findViewById(R.id.add_to_pack_tv);
            inviteToMeetTv = (TextView)view.findViewById(R.id.invite_to_meet_tv);
            followTv = (TextView)view.findViewById(R.id.follow_tv);
            aboutTv = (TextView)view.findViewById(R.id.about_tv);
            aboutEt = (TextView)view.findViewById(R.id.about_et);
            fromTv = (TextView)view.findViewById(R.id.from_tv);
            fromEt = (TextView)view.findViewById(R.id.from_et);
            instagramTv = (TextView)view.findViewById(R.id.instagram_tv);
            instagramEt = (TextView)view.findViewById(R.id.instagram_et);
            upload1Iv = (ImageView)view.findViewById(R.id.upload_1_iv);
            upload2Iv = (ImageView)view.findViewById(R.id.upload_2_iv);
            upload3Iv = (ImageView)view.findViewById(R.id.upload_3_iv);
            reportBlockTv = (TextView)view.findViewById(R.id.report_block_tv);
            writeSomethingEt = (EditText)view.findViewById(R.id.write_something_et);
            meetNowTv = (TextView)view.findViewById(R.id.meet_now_tv);
            closeIb = (ImageButton)view.findViewById(R.id.close_ib);

            NFontLoader.setSofiaRegularTypeface(statusTv, wagCountTv, nameTv, breedTv, descriptionTv,
                    sendWagTv, messageTv, addToPackTv, inviteToMeetTv, followTv, aboutTv, aboutEt,
                    fromTv, fromEt, instagramTv, instagramEt, writeSomethingEt);

            profilePic1Iv.setOnClickListener(this);
            profilePic2Iv.setOnClickListener(this);
            profilePic3Iv.setOnClickListener(this);
            profilePic4Iv.setOnClickListener(this);
            sendWagTv.setOnClickListener(this);
            messageTv.setOnClickListener(this);
            addToPackTv.setOnClickListener(this);
            inviteToMeetTv.setOnClickListener(this);
            followTv.setOnClickListener(this);
            instagramEt.setOnClickListener(this);
            reportBlockTv.setOnClickListener(this);
            followerCountTv.setOnClickListener(this);
            meetNowTv.setOnClickListener(this);

            // Posts the comment when the Enter key or the IME Done action fires. Text that is
            // blank after trimming produces a toast instead of a request.
            writeSomethingEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        String comment = writeSomethingEt.getText().toString().trim();
                        if(comment.length() > 0) {
                            postComment(comment);
                        }
                        else{
                            Toast.makeText(activity, "Please enter comment text.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Returning false leaves the event unconsumed, so the keyboard's default
                    // handling of the action still runs.
                    return false;
                }
            });

            // Selection styling is resolved once per holder rather than on each showData call.
            selectionWidth = (int)activity.getResources().getDimension(R.dimen.size_tiny);
            selectionColor = activity.getResources().getColor(R.color.blue_light_bg);

            // Sizes the three upload slots from the screen width as soon as the views are found.
            handleExtraUIVisibility();
        }

        @Override
        public void onClick(View v) {
            // Dispatches by view id. The thumbnails change the selection, and the other buttons
            // start requests or open screens.
            switch (v.getId()){
                case R.id.profile_pic_1_iv:
                    showData(TYPE_DOG_1);
                    break;

                case R.id.profile_pic_2_iv:
                    showData(TYPE_DOG_2);
                    break;

                case R.id.profile_pic_3_iv:
                    showData(TYPE_DOG_3);
                    break;

                case R.id.profile_pic_4_iv:
                    showData(TYPE_USER);
                    break;

                case R.id.send_wag_tv:
                    onSendWagClicked();
                    break;

                case R.id.message_tv:
                    onMessageClicked();
                    break;

                case R.id.add_to_pack_tv:
                    onAddToPackClickedCloud();
                    break;

                case R.id.instagram_et:
                    launchInstagram(activity ,instagramEt.getText().toString());
                    break;

                case R.id.invite_to_meet_tv:
                    // Checked inline here because this branch has no separate method to hold the
                    // guard.
                    if(userBlocked) {
                        Toast.makeText(activity, R.string.You_have_blocked, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ArrayList<UserSelection> list = new ArrayList<>();
                    // Only the first dog is put into the selection passed to the event-creation
                    // screen.
                    UserSelection userSelection = new UserSelection(userInfo, firstDog);
                    list.add(userSelection);
                    activity.startActivity(NCreateEventActivity.getIntent(activity, list));
                    MainApplication.sendForAnalysis("CreateEventTapped", "Create Event Tapped", Long.toString(System.currentTimeMillis()));
                    break;

                case R.id.meet_now_tv:
                    onMeetNowClicked();
                    break;

                case R.id.follower_count_tv:
                    activity.startActivity(FollowerUsersActivity.getIntent(activity, userObjectId));
                    break;

                case R.id.follow_tv:
                    // The label text decides between following and unfollowing. The first follow
                    // shows an explanation dialog. Once "Continue" is pressed, the "FollowMsg"
                    // preference is stored and later follows proceed without the dialog.
                    if(activity.getString(R.string.Follow).equalsIgnoreCase(followTv.getText().toString())){
                        if(Preferences.isShown(activity, "FollowMsg")){
                            followUser();
                        }
                        else {
                            OKCancelDialog.show(activity, null, activity.getString(R.string.When_you_follow), R.string.Continue, R.string.Cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Preferences.setShown(activity, "FollowMsg", true);
                                    followUser();
                                }
                            }, null);
                        }
                    }
                    else{
                        unfollowUser();
                    }
                    break;

                case R.id.report_block_tv:
                // A view with id 0 is routed to the report dialog together with the report/block
                // label.
                case 0:
                    onReportProblemClicked();
                    break;

            }
        }

        /**
         * Makes the three upload slots equal squares that fill one row. For example, if the screen
         * were 1080 px wide, padding_large 16 px and padding_small_mid 8 px, each side would be
         * (1080 - 64 - 16) / 3 = 333 px.
         */
        private void handleExtraUIVisibility() {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int parentPadding = (int)activity.getResources().getDimension(R.dimen.padding_large) * 4;    //"4" --> left and right margin from parent & pic margin
            int padding = (int)activity.getResources().getDimension(R.dimen.padding_small_mid) * 2;

            int imageW = ((size.x - (parentPadding)) - padding )/3;

            ViewGroup.LayoutParams layoutParams = upload1Iv.getLayoutParams();
            layoutParams.width = imageW;
            layoutParams.height = imageW;
            upload1Iv.setLayoutParams(layoutParams);

            layoutParams = upload2Iv.getLayoutParams();
            layoutParams.width = imageW;
            layoutParams.height = imageW;
            upload2Iv.setLayoutParams(layoutParams);

            layoutParams = upload3Iv.getLayoutParams();
            layoutParams.width = imageW;
            layoutParams.height = imageW;
            upload3Iv.setLayoutParams(layoutParams);
        }

        /**
         * Looks up the tapped slot's URL tag in extraDogPhotos and opens the picture pager at that
         * index. Slots without a tag are ignored, and if a URL appears twice the first index is
         * used.
         */
        private void showFullImage(View view) {
            if(view.getTag() != null){
                int index = extraDogPhotos.indexOf(view.getTag());
                if(index >= 0 && index < extraDogPhotos.size()){
                    activity.startActivity(PicturePagerActivity.getIntent(activity, extraDogPhotos, index));
                }
            }
        }

        /**
         * Hidden at zero. For example, 1 gives "1 FOLLOWER" and 3 gives "3 FOLLOWERS". The value
         * is also stored back into profileInfos so that a rebind keeps it.
         */
        private void setFollowerCount(int value){
            followerCountTv.setVisibility(value > 0 ? View.VISIBLE : View.GONE);
            followerCountTv.setText(value + " " + (value != 1 ? "FOLLOWERS" : "FOLLOWER"));

            if(profileInfos != null){
                profileInfos.put("total_followers", value);
            }
        }

        /**
         * Hidden at zero, and the "Wag" or "Wags" string is upper-cased by count. The value is
         * also put on the local userInfo, so the next updateUserInfo reads the raised count.
         */
        private void setWagCount(int value) {
            wagCountTv.setVisibility(value > 0 ? View.VISIBLE : View.GONE);
            wagCountTv.setText(value + " " + (activity.getString(value != 1 ? R.string.Wags : R.string.Wag).toUpperCase()));
            if(userInfo != null) {
                userInfo.put("wagsReceived", value);
            }
        }

        /**
         * Starts one load for each of up to four profile images: three dogs plus the owner. Each
         * callback sets its own thumbnail bitmap and then calls the shared listener, which
         * refreshes the large image when that thumbnail is the selected one.
         */
        private void showImages(){
            if(firstDog != null) {
                ParseFile profileImageFile = firstDog.getParseFile("profileImageFile");
                if(profileImageFile != null) {
                    imageLoader.loadImage(profileImageFile.getUrl(), UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                        @Override
                        public ImageView getImageView() {
                            return profilePic1Iv;
                        }

                        @Override
                        public void onLoadingComplete(final String s, final View view, final Bitmap bitmap) {
                            profilePic1Iv.setImageBitmap(bitmap);
                            imageLoadingListener.onLoadingComplete(s, view, bitmap);
                        }
                    });
                }
            }

            if(secondDog != null){
                ParseFile profileImageFile = secondDog.getParseFile("profileImageFile");
                if(profileImageFile != null) {
                    imageLoader.loadImage(profileImageFile.getUrl(), UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                        @Override
                        public ImageView getImageView() {
                            return profilePic2Iv;
                        }

                        @Override
                        public void onLoadingComplete(final String s, final View view, final Bitmap bitmap) {
                            profilePic2Iv.setImageBitmap(bitmap);
                            imageLoadingListener.onLoadingComplete(s, view, bitmap);
                        }
                    });
                }
            }

            if(thirdDog != null){
                // The third dog and the owner are read through ParseUtil.optParseFile, while the
                // first two dogs use getParseFile directly.
                ParseFile profileImageFile = ParseUtil.optParseFile(thirdDog, "profileImageFile");
                if(profileImageFile != null) {
                    imageLoader.loadImage(profileImageFile.getUrl(), UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                        @Override
                        public ImageView getImageView() {
                            return profilePic3Iv;
                        }

                        @Override
                        public void onLoadingComplete(final String s, final View view, final Bitmap bitmap) {
                            profilePic3Iv.setImageBitmap(bitmap);
                            imageLoadingListener.onLoadingComplete(s, view, bitmap);
                        }
                    });
                }
            }

            if(userInfo != null){
                ParseFile profileImageFile = ParseUtil.optParseFile(userInfo, "profileImageFile");
                if(profileImageFile != null) {
                    imageLoader.loadImage(profileImageFile.getUrl(), UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                        @Override
                        public ImageView getImageView() {
                            return profilePic4Iv;
                        }

                        @Override
                        public void onLoadingComplete(final String s, final View view, final Bitmap bitmap) {
                            profilePic4Iv.setImageBitmap(bitmap);
                            imageLoadingListener.onLoadingComplete(s, view, bitmap);
                        }
                    });
                }
            }
        }

        /**
         * Clears the border on all four thumbnails, then shows the chosen person's or dog's text,
         * copies that thumbnail into the large image and highlights it. If the thumbnail has not
         * loaded yet, the large image is filled later by imageLoadingListener.
         */
        private void showData(int type){
            selectedType = type;

            profilePic1Iv.setSelected(Color.TRANSPARENT, selectionWidth);
            profilePic2Iv.setSelected(Color.TRANSPARENT, selectionWidth);
            profilePic3Iv.setSelected(Color.TRANSPARENT, selectionWidth);
            profilePic4Iv.setSelected(Color.TRANSPARENT, selectionWidth);

            switch (type){
                case TYPE_USER:
                    setUserInfo(userInfo);
                    setImageWithAnim(profileIv, profilePic4Iv.getDrawable());
                    profilePic4Iv.setSelected(selectionColor, selectionWidth);
                    break;

                case TYPE_DOG_1:
                    setDogInfo(firstDog);
                    setImageWithAnim(profileIv, profilePic1Iv.getDrawable());
                    profilePic1Iv.setSelected(selectionColor, selectionWidth);
                    break;

                case TYPE_DOG_2:
                    setDogInfo(secondDog);
                    setImageWithAnim(profileIv, profilePic2Iv.getDrawable());
                    profilePic2Iv.setSelected(selectionColor, selectionWidth);
                    break;

                case TYPE_DOG_3:
                    setDogInfo(thirdDog);
                    setImageWithAnim(profileIv, profilePic3Iv.getDrawable());
                    profilePic3Iv.setSelected(selectionColor, selectionWidth);
                    break;
            }
        }

        /**
         * Builds the subtitle "age | sex | city", then the relationship on a new line. For
         * example, a male in Austin born three years ago gives "3 | Male | Austin". An age under
         * one year shows "<1", a missing birthdate shows "0", and showAge false drops the age
         * part.
         */
        private void setUserInfo(ParseObject userInfo) {
            if(userInfo != null) {
                String sex = userInfo.getBoolean("male") ? "Male" : "Female";
                String city = TextUtils.isEmpty(userInfo.getString("city")) ? "" : " | " + userInfo.getString("city");
                String relationship = userInfo.getString("relationship");
                Date birthdate = userInfo.getDate("birthdate");
                String age = "0";
                if (birthdate != null) {
                    int yr = Utils.yearsSince(birthdate);
                    age = yr == 0 ? "<1" : Integer.toString(yr);
                }

                boolean showAge = ParseUtil.optBoolean(userInfo, "showAge", true);
                String sex_city_age = (showAge ? age + " | " : "") + sex + city;
                // Skips a relationship that is null, blank or the literal text "null".
                if (relationship != null && !"null".equalsIgnoreCase(relationship.trim()) && relationship.trim().length() > 0) {
                    sex_city_age += "\n" + relationship;
                }
                nameTv.setText(userInfo.getString("firstname"));
                descriptionTv.setText(sex_city_age);
                breedTv.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the dog's name, breed and a three-line description: "size | age | sex", then a
         * "Gets along with ..." line, then the owner's zipcode when one is set. A null dog leaves
         * the previous text in place.
         */
        private void setDogInfo(Dog dog) {
            if(dog != null) {
                nameTv.setText(dog.getName());
                breedTv.setText(dog.getBreed());
                breedTv.setVisibility(View.VISIBLE);

                String sizeAgeSex = (dog.getSize() + " | " + dog.getAgeWithYears(dog.getAge()) + " | " + (dog.isMale() ? "Male" : "Female")) ;
                // The line break is always added, so a dog without an "along" value still gets an
                // empty second line.
                String alongWith = "\n " + getAlongWith(dog);

                // The location line comes from the owner's zipcode, not from the dog, and is left
                // out when the owner has no non-empty zipcode.
                String location = userInfo != null && userInfo.has("zipcode") && !TextUtils.isEmpty(userInfo.getString("zipcode")) ? ("\n " + userInfo.getString("zipcode")) : "";
                descriptionTv.setText(sizeAgeSex + alongWith + location);
            }
        }

        private String getAlongWith(Dog dog) {
            // Lower-cases the stored value to fit the sentence. An absent value gives an empty
            // string.
            return dog.getAlong() != null ? ("Gets along with " + dog.getAlong().toLowerCase()) : "";
        }

        /**
         * Shows a disabled control at half opacity. A null view is ignored so that the async
         * callbacks can call it without a check.
         */
        private void setStatus(View view, boolean enabled) {
            if(view == null){
                return;
            }
            if(enabled){
                view.setAlpha(1);
                view.setEnabled(true);
            }
            else{
                view.setAlpha(0.5f);
                view.setEnabled(false);
            }
        }

        /**
         * Disables the button before sending so a second tap cannot send twice. When userInfo is
         * null it returns with the button still disabled, and the next header bind re-enables it
         * through updateWagBtnStatus.
         */
        public void onSendWagClicked() {
            if(userBlocked) {
                Toast.makeText(activity, R.string.You_have_blocked, Toast.LENGTH_SHORT).show();
                return;
            }
            sendWagTv.setEnabled(false);
            if(userInfo == null){
                return;
            }

            // The wag is sent from the signed-in user's first dog to the viewed user's UserInfo
            // id.
            showProgressDialog("Sending wag...");

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("senderUserObjectId", user.userInfoObjectId);
            params.put("senderDogObjectId", user.dog1InfoObjectId);
            params.put("senderDogName", user.dog1Name);
            params.put("receiverUserObjectId", userObjectId);

            ParseQueryExecutor.getExecutor(activity).execute("onSendWagClicked", "sendWag", params, new FunctionCallback<Object>() {
                @Override
                public void done(final Object result, final ParseException e) {
                    // The dialog is closed whether or not the request failed.
                    ProfileAdapter.this.dismissProgressDialog();
                    if(e == null){
                        // On success the button stays dimmed as "Wag Sent" and the count rises by
                        // one. On failure only the enabled state comes back, and a toast asks the
                        // user to retry.
                        if(sendWagTv != null){
                            sendWagTv.setText("Wag Sent");
                            setStatus(sendWagTv, false);
                            wagCount++;
                            setWagCount(wagCount);
                        }
                    }
                    else{
                        sendWagTv.setEnabled(true);
                        Toast.makeText(activity, "Unable to send wag. Please try again.", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Opens the chat with the viewed user's UserInfo id under "user_info_key" when messaging
         * is enabled. Otherwise a dialog explains the restriction.
         */
        public void onMessageClicked() {
            if(userBlocked) {
                Toast.makeText(activity, R.string.You_have_blocked, Toast.LENGTH_SHORT).show();
                return;
            }
            if (sendMessageEnabled) {
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("user_info_key", userObjectId);
                activity.startActivity(intent);
                MainApplication.sendForAnalysis("ChatViewOpened", "Chat View Opened", Long.toString(System.currentTimeMillis()));
            }
            else {
                OkAlertDialog.show(activity, 0, R.string.This_user_only_accepts, null);
            }
        }

        /**
         * Sends an "invite_for_pack" action from the signed-in user's first dog to the viewed
         * user's first dog by calling the Parse cloud function "packAction" directly. A failure
         * only prints the stack trace and gives no toast.
         */
        public void onAddToPackClickedCloud() {
            if(userBlocked) {
                Toast.makeText(activity, R.string.You_have_blocked, Toast.LENGTH_SHORT).show();
                return;
            }
            showProgressDialog("Processing add to pack request...");
            Map params = new HashMap();
            params.put("senderDogObjectId", user.dog1InfoObjectId);
            params.put("receiverDogObjectId", dogObjectId);
            params.put("action", "invite_for_pack");
            ParseCloud.callFunctionInBackground("packAction", params, new FunctionCallback<Object>() {
                @Override
                public void done(final Object result, final ParseException e) {
                    ProfileAdapter.this.dismissProgressDialog();
                    if(e == null){
                        MainApplication.sendForAnalysis("PackInviteSent", "Pack Invite Sent", Long.toString(System.currentTimeMillis()));
                        // After success the button is shown as a dimmed, disabled "Request Sent",
                        // matching what updatePackBtnStatus shows for a waiting request.
                        if (addToPackTv != null) {
                            setStatus(addToPackTv, false);
                            addToPackTv.setText("Request Sent");
                        }
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Sends a "follow_pack" action between the two first dogs. On success the label flips to
         * Unfollow and the follower count rises by one. On failure the label stays Follow.
         */
        public void followUser() {
            if(userBlocked) {
                Toast.makeText(activity, R.string.You_have_blocked, Toast.LENGTH_SHORT).show();
                return;
            }
            showProgressDialog("Following user...");
            Map<String, Object> params = new HashMap<>();
            params.put("action", "follow_pack");
            params.put("senderDogObjectId", user.dog1InfoObjectId);
            params.put("receiverDogObjectId", dogObjectId);

            ParseQueryExecutor.getExecutor(activity).execute("packAction", "packAction", params, new FunctionCallback<Object>() {
                @Override
                public void done(final Object result, final ParseException e) {
                    ProfileAdapter.this.dismissProgressDialog();
                    if(e == null) {
                        MainApplication.sendForAnalysis("UserFollow", "User Follow", Long.toString(System.currentTimeMillis()), "Status", "Followed");
                        followTv.setText(R.string.Unfollow);
                        followerCount++;
                        setFollowerCount(followerCount);
                        if(activity != null){
                            // Inside this branch e is null, so the success text is the one chosen.
                            String msg = e == null ? "User has been followed" : "Unable to follow user. Please try again.";
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        followTv.setText(R.string.Follow);
                        Toast.makeText(activity, "Unable to follow user. Please try again.", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Mirror of followUser using "unfollow_pack". On success the label flips to Follow and the
         * count drops by one, and on failure the label is set back to Unfollow.
         */
        public void unfollowUser() {
            if(userBlocked) {
                Toast.makeText(activity, R.string.You_have_blocked, Toast.LENGTH_SHORT).show();
                return;
            }
            showProgressDialog("Unfollowing user...");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("action", "unfollow_pack");
            params.put("senderDogObjectId", user.dog1InfoObjectId);
            params.put("receiverDogObjectId", dogObjectId);

            ParseQueryExecutor.getExecutor(activity).execute("packAction", "packAction", params, new FunctionCallback<Object>() {
                @Override
                public void done(final Object result, final ParseException e) {
                    ProfileAdapter.this.dismissProgressDialog();
                    if(e == null) {
                        MainApplication.sendForAnalysis("UserFollow", "User Follow", Long.toString(System.currentTimeMillis()), "Status", "Unfollowed");
                        followTv.setText(R.string.Follow);
                        followerCount--;
                        setFollowerCount(followerCount);
                        if(activity != null){
                            String msg = e == null ? "User has been unfollowed" : "Unable to unfollow user. Please try again.";
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        followTv.setText(R.string.Unfollow);
                        Toast.makeText(activity, "Unable to unfollow user. Please try again.", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Posts the text as a comment to the viewed user's UserInfo. On success it asks the
         * registered reload listener to refresh the profile so the new comment row can appear.
         */
        public void postComment(final String comment) {
            if(userBlocked) {
                Toast.makeText(activity, R.string.You_have_blocked, Toast.LENGTH_SHORT).show();
                return;
            }
            showProgressDialog("Posting comment...");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("text", comment);
            params.put("toUserInfoId", userObjectId);

            ParseQueryExecutor.getExecutor(activity).execute("createProfileComment", "createProfileComment", params, new FunctionCallback<Object>() {
                @Override
                public void done(final Object result, final ParseException e) {
                    // The input is cleared and the dialog dismissed before the error check, so the
                    // typed text is gone even when posting fails.
                    if(writeSomethingEt == null){
                        return;
                    }
                    writeSomethingEt.setText(null);
                    ProfileAdapter.this.dismissProgressDialog();
                    if(e == null) {
                        MainApplication.sendForAnalysis("CommentSent", "Comment Sent", Long.toString(System.currentTimeMillis()),
                                "InPage", "DogProfile");
                        if(activity != null) {
                            Toast.makeText(activity, "Comment posted successfully", Toast.LENGTH_SHORT).show();
                            if(onProfileInfoReloadListener != null) {
                                onProfileInfoReloadListener.onReload();
                            }
                        }
                    }
                    else {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Opens an existing play invite when there is one. Otherwise it loads the first dog if
         * needed, locates the dog's owner, and opens the invite-confirmation screen at a meeting
         * point halfway along the route between the two users.
         */
        public void onMeetNowClicked() {
            if(userBlocked) {
                Toast.makeText(activity, R.string.You_have_blocked, Toast.LENGTH_SHORT).show();
                return;
            }
            if(!TextUtils.isEmpty(playInviteObjectId)) {
                activity.startActivityForResult(NMeetRequestActivity.getIntent(activity, playInviteObjectId), 1021);
            }
            else {
                if(firstDog == null) {
                    // When the first dog is missing, it is fetched by dogObjectId and the method
                    // calls itself again. A failed fetch ends silently.
                    ParseQueryExecutor.getExecutor(activity).execute("onMeetNowClicked.firstDog", "DogInfo", dogObjectId, new GetCallback<ParseObject>() {
                        @Override
                        public void done(final ParseObject parseObject, final ParseException e) {
                            if(e == null) {
                                firstDog = (Dog)parseObject;
                                onMeetNowClicked();
                            }
                        }
                    });
                    return;
                }
                showProgressDialog("Finding meet up location...");
                // Without a current location for the signed-in user, the progress dialog is closed
                // and nothing else happens.
                final Location currentUserLoc = LocalUser.getInstance().getCurrentLocation();
                if(currentUserLoc != null) {
                    // The owner pointer may not be loaded yet, so it is fetched if needed before
                    // its "geoLocation" is read. An owner without a location only closes the
                    // dialog.
                    final ParseObject recipientDogOwner = firstDog.getParseObject("owner");
                    recipientDogOwner.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(final ParseObject parseObject, final ParseException e) {
                            Utils.log("MyPackDialogFragment.playinvite recipientDogOwner parseObject=" + parseObject);
                            if (e == null) {
                                ParseGeoPoint recipientGeo = recipientDogOwner.getParseGeoPoint("geoLocation");
                                if (recipientGeo != null) {
                                    LatLng from = new LatLng(currentUserLoc.getLatitude(), currentUserLoc.getLongitude());
                                    LatLng to = new LatLng(recipientGeo.getLatitude(), recipientGeo.getLongitude());
                                    calculateMidpoint(from, to, new AsyncCallback<ParseGeoPoint>() {
                                        @Override
                                        public void onOperationCompleted(final ParseGeoPoint result, final Exception e) {
                                            Utils.log("MyPackDialogFragment.playinvite onOperationCompleted result=" + result);
                                            ProfileAdapter.this.dismissProgressDialog();
                                            if (e == null) {
                                                // A null midpoint falls back to the signed-in user's
                                                // own position as the proposed meeting place.
                                                if(result == null) {
                                                    activity.startActivityForResult(NConfirmInviteActivity.getIntent(activity, currentUserLoc.getLatitude(), currentUserLoc.getLongitude()
                                                        , dogObjectId, userObjectId), NConfirmInviteActivity.REQ_CODE_CONFIRM_INVITE_ACTIVITY);
                                                }
                                                else{
                                                    activity.startActivityForResult(NConfirmInviteActivity.getIntent(activity, result.getLatitude(), result.getLongitude()
                                                            , dogObjectId, userObjectId), NConfirmInviteActivity.REQ_CODE_CONFIRM_INVITE_ACTIVITY);
                                                }
                                            }
                                            else {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                else {
                                    ProfileAdapter.this.dismissProgressDialog();
                                }
                            }
                            else {
                                ProfileAdapter.this.dismissProgressDialog();
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else {
                    ProfileAdapter.this.dismissProgressDialog();
                }
            }
        }

        /**
         * Finds the point halfway along the route between two positions. For example, for a 10,000
         * m route it sums the segment lengths between successive decoded polyline points and
         * returns the first point where the sum passes 5,000 m. If the sum never passes half, it
         * returns the origin, and a fetch error is reported as a null result with the exception.
         */
        public void calculateMidpoint(final LatLng from, final LatLng to, final AsyncCallback<ParseGeoPoint> midpointCallback) {
            RouteFetcher routeFetcher = new RouteFetcher(from, to);
            routeFetcher.query(new AsyncCallback<Route>() {
                @Override
                public void onOperationCompleted(final Route result, final Exception e) {
                    Utils.log("MyPackDialogFragment.playinvite routeFetcher result=" + result);
                    if(e == null) {
                        double requiredMidpointMeters = result.getDistanceMeters()/2.0;
                        double sum = 0;
                        ArrayList<Route.Step> listSteps = result.getSteps();
                        LatLng start = null;
                        if(listSteps.size() > 0){
                            // The walk starts at the first step's start, so the first segment is
                            // measured from the route's origin to the first decoded point.
                            start = listSteps.get(0).getStartLocation();
                        }
                        List<LatLng> decodedPoly;
                        for(Route.Step step : listSteps) {
                            decodedPoly = RouteHelper.decodePoly(step.getPolyline());
                            for(LatLng point : decodedPoly) {
                                sum += RouteHelper.getDistanceMeters(start.latitude, start.longitude, point.latitude, point.longitude);
                                if(sum > requiredMidpointMeters) {
                                    midpointCallback.onOperationCompleted(new ParseGeoPoint(point.latitude, point.longitude), null);
                                    return;
                                }
                                // Each point becomes the start of the next segment, which makes
                                // the sum the distance travelled along the path, not the
                                // straight-line distance from the origin.
                                start = point;
                            }
                        }
                        midpointCallback.onOperationCompleted(new ParseGeoPoint(from.latitude, from.longitude), null);
                    }
                    else{
                        e.printStackTrace();
                        midpointCallback.onOperationCompleted(null, e);
                    }
                }
            });
        }

        /**
         * Shows a two-item chooser in which index 0 opens the report form and index 1 opens the
         * block confirmation. Cancel only closes the chooser.
         */
        public void onReportProblemClicked() {
            final CharSequence[] items = {"Report", "Block"};

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Would you like to report or block this user?");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (0 == item) {
                        showReportProblemDialog();
                    } else if (1 == item) {
                        showBlockConfirmDialog();
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }

        /**
         * Blocking happens only after an explicit confirmation. The request itself is in
         * blockUser.
         */
        public void showBlockConfirmDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Block this User");
            builder.setMessage("Do you really want to block this user?");

            builder.setPositiveButton("Block", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    blockUser();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.cancel();
                }
            });
            builder.show();
        }

        /**
         * Builds a dialog with a single text field wrapped in a LinearLayout so that margins can
         * be applied. The field's height is six times the vertical margin.
         */
        public void showReportProblemDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Report a Problem");

            LinearLayout llParent = new LinearLayout(activity);
            final EditText inputEt = new EditText(activity);
            inputEt.setHint("Please describe your concerns with this user");
            inputEt.setGravity(Gravity.TOP);

            LinearLayout.LayoutParams etLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = (int) activity.getResources().getDimension(R.dimen.activity_vertical_margin);
            etLP.setMargins(margin, margin, margin, margin);
            etLP.height = margin * 6;
            llParent.addView(inputEt, etLP);
            builder.setView(llParent);

            builder.setPositiveButton("Report", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String problem = inputEt.getText().toString();
                    // An empty description only shows a toast. A non-empty one closes the dialog
                    // and sends the report.
                    if(TextUtils.isEmpty(problem)){
                        Toast.makeText(activity, "Problem description is empty!", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        dialog.dismiss();
                        reportProblem(problem);
                    }
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.cancel();
                }
            });
            builder.show();
        }

        /**
         * Sends the report text from the signed-in user about the viewed user. When userInfo is
         * null, it first fetches the UserInfo with the signed-in user's id, assigns it to userInfo
         * and retries. A failed fetch ends silently.
         */
        public void reportProblem(final String problem) {
            if(userInfo == null){
                ParseQueryExecutor.getExecutor(activity).execute("reportProblem.userInfo", "UserInfo", user.userInfoObjectId, new GetCallback<ParseObject>() {
                    @Override
                    public void done(final ParseObject parseObject, final ParseException e) {
                        if(e == null) {
                            userInfo = parseObject;
                            reportProblem(problem);
                        }
                    }
                });
                return;
            }
            showProgressDialog("Sending problem report...");
            Map<String, Object> params = new HashMap<>();
            params.put("senderUserObjectId", user.userInfoObjectId);
            params.put("receiverUserObjectId", userObjectId);
            params.put("reason", problem);

            ParseQueryExecutor.getExecutor(activity).execute("reportProblem", "reportUser", params, new FunctionCallback<Object>() {
                @Override
                public void done(final Object result, final ParseException e) {
                    ProfileAdapter.this.dismissProgressDialog();
                    if(e == null) {
                        MainApplication.sendForAnalysis("ProblemReport", "Problem Report", Long.toString(System.currentTimeMillis()));
                        if(activity != null){
                            String msg = e == null ? "Thank you for report" : "Unable to report problem. Please try again.";
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(activity, "Unable to report problem. Please try again.", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Does nothing while userInfo is null. Otherwise it asks the server to block the viewed
         * user and records the outcome through setUserBlocked.
         */
        public void blockUser() {
            if(userInfo == null){
                return;
            }
            showProgressDialog("Processing block user request...");

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("currentUserInfoId", user.userInfoObjectId);
            params.put("blockUserInfoId", userObjectId);

            ParseQueryExecutor.getExecutor(activity).execute("blockUser", "blockUser", params, new FunctionCallback<Object>() {
                @Override
                public void done(final Object result, final ParseException e) {
                    ProfileAdapter.this.dismissProgressDialog();
                    if(e == null) {
                        MainApplication.sendForAnalysis("UserBlocked", "User Blocked", Long.toString(System.currentTimeMillis()));
                        // Marks the user as blocked and flags the listed screens to reload on
                        // resume.
                        setUserBlocked(true);
                        if(activity != null){
                            String msg = e == null ? "User has been blocked" : "Unable to block user. Please try again.";
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        // A failed block clears the flag and passes false to the other screens'
                        // reload flags.
                        setUserBlocked(false);
                        Toast.makeText(activity, "Unable to block user. Please try again.", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Stores the blocked state and passes the same value to the nearby, wags, pack and
         * pack-request screens, so that they reload their lists on resume only after a successful
         * block.
         */
        private void setUserBlocked(boolean b) {
            userBlocked = b;
            NearByLSFragment.setListReloadRequiredOnResume(userBlocked);
            WagsActivity.setListReloadRequiredOnResume(userBlocked);
            NMyPackActivity.setListReloadRequiredOnResume(userBlocked);
            NPackRequestsActivity.setListReloadRequiredOnResume(userBlocked);
        }

        /**
         * Re-enables the button first, then disables it and shows "Wag Sent" only when the
         * existing wag object came from the signed-in user. A wag received from the viewed user
         * leaves the button active.
         */
        private void updateWagBtnStatus(final Object wag) {
            sendWagTv.setEnabled(true); //reset the status first
            if(wag != null) {
                if(wag instanceof ParseObject) {
                    ParseObject fromUserInfo = ((ParseObject) wag).getParseObject("from");
                    if(fromUserInfo != null && fromUserInfo.getObjectId().equalsIgnoreCase(user.userInfoObjectId)){
                        sendWagTv.setText("Wag Sent");
                        sendWagTv.setAlpha(0.5f);
                        sendWagTv.setEnabled(false);
                    }
                }
            }
        }

        /**
         * Decides the pack button from the "user_in_pack" flag first, then from the pack request.
         * A waiting request shows "Request Sent" or "Request Received" depending on who sent it.
         * An accepted request means in the pack, and any other status re-enables the button. With
         * neither flag nor request, it falls back to checking the signed-in user's pack list.
         */
        private void updatePackBtnStatus(Object packRequest, Object userInPackObj) {
            addToPackTv.setEnabled(true);
            // Being in the pack re-enables messaging and restores the message button's full
            // opacity, overriding the closed-messaging setting read in updateUserInfo.
            if(userInPackObj != null && (Boolean)userInPackObj){
                addToPackTv.setText("In your Pack");
                addToPackTv.setAlpha(0.5f);
                addToPackTv.setEnabled(false);
                sendMessageEnabled = true;
                messageTv.setAlpha(1);
            }
            else if(packRequest != null && packRequest instanceof ParseObject){
                addToPackTv.setEnabled(false);
                ParseObject packRequestObj = (ParseObject)packRequest;
                if("waiting".equalsIgnoreCase(packRequestObj.getString("status"))) {
                    ParseObject fromUserInfo = packRequestObj.getParseObject("from");
                    if (fromUserInfo != null && fromUserInfo.getObjectId().equalsIgnoreCase(user.userInfoObjectId)) {
                        addToPackTv.setText("Request Sent");
                        addToPackTv.setAlpha(0.5f);
                        addToPackTv.setEnabled(false);
                    } else {
                        addToPackTv.setText("Request Received");
                        addToPackTv.setAlpha(0.5f);
                        addToPackTv.setEnabled(false);
                    }
                }
                else if("accepted".equalsIgnoreCase(packRequestObj.getString("status"))) {
                    addToPackTv.setText("In your Pack");
                    addToPackTv.setAlpha(0.5f);
                    addToPackTv.setEnabled(false);
                    sendMessageEnabled = true;
                    messageTv.setAlpha(1);
                }
                else{
                    addToPackTv.setEnabled(true);
                }
            }
            else {
                // Asynchronous check that can later mark the button as "In your Pack" once the
                // pack list arrives.
                checkIfInMyPack();
            }
        }

        /**
         * Records the invite's id whenever an invite object is present, whatever its status. The
         * label changes to "View Invitation" only for a waiting or accepted invite.
         */
        private void updateMeetNowBtnStatus(Object playInvite) {
            meetNowTv.setEnabled(true);
            if(playInvite != null) {
                if(playInvite instanceof ParseObject) {
                    ParseObject playInviteObj = (ParseObject) playInvite;
                    playInviteObjectId = playInviteObj.getObjectId();

                    String inviteStatus = ParseUtil.optString(playInviteObj, "status", "");
                    if ("waiting".equalsIgnoreCase(inviteStatus) || "accepted".equalsIgnoreCase(inviteStatus)) {
                        meetNowTv.setText("View Invitation");
                    }
                }
            }
        }

        /**
         * Loads the viewed user's UserInfo into the header. It sets the messaging flag and the
         * status badge, seeds the wag count, reads the three dog pointers, hides the second and
         * third thumbnails when those dogs are absent, starts the image loads and selects the
         * first dog.
         */
        private void updateUserInfo(ParseObject parseObject){
            userInfo = parseObject;
            boolean disAllowMsg = false;
            // An exception while reading the flag is printed and messaging stays allowed.
            try {
                disAllowMsg = userInfo.getBoolean("messagingClosed");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utils.log("getInBackground disAllowMsg=" + disAllowMsg);
            sendMessageEnabled = !disAllowMsg;
            messageTv.setAlpha(disAllowMsg ? 0.5f : 1f);

            String status = ParseUtil.optString(userInfo, "currentStatus", "");
            statusTv.setText(status);
            statusTv.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
            // The badge colour comes from the status text, and an empty status hides the badge.
            statusTv.setBackgroundColor(ProfileFragment.getStatusColor(activity, status));

            wagCount = ParseUtil.optNumber(userInfo, "wagsReceived", 0);
            setWagCount(wagCount);

            firstDog = (Dog) userInfo.getParseObject("myDog");
            secondDog = (Dog) userInfo.getParseObject("secondDog");
            thirdDog = (Dog) userInfo.getParseObject("thirdDog");

            // dogObjectId follows the first dog, so every pack, follow and meet request targets
            // that dog.
            dogObjectId = firstDog != null ? firstDog.getObjectId() : null;
            if(secondDog == null) {
                profilePic2Iv.setVisibility(View.GONE);
            }
            if(thirdDog == null) {
                profilePic3Iv.setVisibility(View.GONE);
            }

            ParseUtil.optBoolean(userInfo, "online", true);
            showImages();

            // The first dog is always shown first after binding, whatever selectedType was before.
            showData(TYPE_DOG_1);
        }

        /**
         * Sets the new drawable, then plays the fade_out animation resource on the image view.
         */
        protected void setImageWithAnim(final ImageView iv, final Drawable drawable) {
            iv.setImageDrawable(drawable);
            final Animation a = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
            iv.startAnimation(a);
        }

        /**
         * Queries the signed-in user's "myPacks" relation with each dog's owner included. If any
         * dog's owner id matches the viewed user, the button becomes "In your Pack" and messaging
         * is enabled. Without a local UserInfo nothing is queried.
         */
        private void checkIfInMyPack() {
            final ParseObject myInfo = LocalUser.getInstance().getUserInfo();
            if(myInfo != null) {
                ParseRelation<ParseObject> myPackRelation = myInfo.getRelation("myPacks");
                myPackRelation.getQuery().include("owner").findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(final List<ParseObject> requestList, final ParseException e) {
                        if (e == null) {
                            if (addToPackTv != null) {
                                loop: for(ParseObject dog : requestList) {
                                    if (dog != null && dog.getParseObject("owner") != null
                                            && dog.getParseObject("owner").getObjectId().equalsIgnoreCase(userObjectId)) {
                                        addToPackTv.setText("In your Pack");
                                        addToPackTv.setAlpha(0.5f);
                                        addToPackTv.setEnabled(false);
                                        sendMessageEnabled = true;
                                        break loop;
                                    }
                                }
                            }
                        }
                        else {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * Fills the about, Instagram and location fields and sets up up to three photo slots. The
         * slot used is the photo's index, with index 2 and above all going to the third slot.
         * Visibility and click listeners depend on the list size, and a null photo list leaves the
         * slots as they were.
         */
        private void showExtraInfo(String aboutMe, String instagramName, String location, List<ParseObject> dogPhotos) {
            aboutEt.setText(aboutMe);
            instagramEt.setText(instagramName);

            if (TextUtils.isEmpty(instagramName)) {
                instagramEt.setCompoundDrawables(null, null, null, null);
            }
            else {
                // Drops one leading "@" for display. A lone "@" is left as it is because its
                // length is not greater than one.
                if (instagramName.trim().length() > 1 && instagramName.startsWith("@")) {
                    instagramEt.setText(instagramName.substring(1)); // avoiding first @ character. (just cosmetic change.)
                }
            }
            fromEt.setText(location);
            // The URL list is rebuilt on each bind so that the pager indexes match the current
            // photos.
            extraDogPhotos.clear();
            if (dogPhotos != null) {
                for (int i = 0; i < dogPhotos.size(); i++) {
                    ParseObject dog = dogPhotos.get(i);
                    ParseFile thumbnailFile = ParseUtil.optParseFile(dog, "thumbnailFile");
                    ParseFile imageFile = ParseUtil.optParseFile(dog, "imageFile");
                    // Photos without a thumbnail are skipped, but their index still advances, so a
                    // later photo keeps the slot that its position selects.
                    if (thumbnailFile != null) {
                        ImageView iv;
                        if (i == 0) {
                            iv = this.upload1Iv;
                        } else if (1 == i) {
                            iv = upload2Iv;
                        } else {
                            iv = upload3Iv;
                        }

                        // The pager gets the full-size URL when there is one, falling back to the
                        // thumbnail URL. The slot itself always shows the thumbnail.
                        String valString = (imageFile != null) ? imageFile.getUrl() : thumbnailFile.getUrl();
                        extraDogPhotos.add(valString);
                        iv.setTag(valString);

                        ImageLoader.getInstance().displayImage(thumbnailFile.getUrl(), iv,
                                UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                                    @Override
                                    public ImageView getImageView() {
                                        return iv;
                                    }
                                });
                    }
                }
                // Shows and wires only as many slots as there are photos. For example, two photos
                // show slots 1 and 2, hide slot 3 and clear its listener. Four or more photos show
                // all three slots.
                if(dogPhotos.size() == 1) {
                    upload3Iv.setVisibility(View.GONE);
                    upload2Iv.setVisibility(View.GONE);
                    upload1Iv.setVisibility(View.VISIBLE);

                    upload3Iv.setOnClickListener(null);
                    upload2Iv.setOnClickListener(null);
                    upload1Iv.setOnClickListener(mUpload1ClickListener);
                }else if(dogPhotos.size() == 2) {
                    upload3Iv.setVisibility(View.GONE);
                    upload2Iv.setVisibility(View.VISIBLE);
                    upload1Iv.setVisibility(View.VISIBLE);

                    upload3Iv.setOnClickListener(null);
                    upload2Iv.setOnClickListener(mUpload2ClickListener);
                    upload1Iv.setOnClickListener(mUpload1ClickListener);

                }else if(dogPhotos.size() >= 3) {
                    upload3Iv.setVisibility(View.VISIBLE);
                    upload2Iv.setVisibility(View.VISIBLE);
                    upload1Iv.setVisibility(View.VISIBLE);

                    upload3Iv.setOnClickListener(mUpload3ClickListener);
                    upload2Iv.setOnClickListener(mUpload2ClickListener);
                    upload1Iv.setOnClickListener(mUpload1ClickListener);

                }else {
                    upload3Iv.setVisibility(View.GONE);
                    upload2Iv.setVisibility(View.GONE);
                    upload1Iv.setVisibility(View.GONE);

                    upload3Iv.setOnClickListener(null);
                    upload3Iv.setOnClickListener(null);
                    upload3Iv.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Holder for the final row, whose single label forwards to the header's report/block dialog
     * from onBindViewHolder.
     */
    private class ReportBlockHolder extends RecyclerView.ViewHolder {

        TextView reportBlockTv;

        public ReportBlockHolder(View view){
            super(view);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            reportBlockTv = (TextView)view.findViewById(R.id.report_block_tv);
            NFontLoader.setSofiaRegularTypeface(reportBlockTv);
        }
    }

    /**
     * Holder for one comment row: the author's photo, name, date, text and an options icon that
     * offers deletion.
     */
    private class CommentsHolder extends RecyclerView.ViewHolder {

        View view;
        RoundedImageView profileRiv;
        TextView titleTv;
        TextView dateTv;
        TextView descriptionTv;
        ImageView optionIv;

        public CommentsHolder(View view){
            super(view);
            view.getResources().getDimension(R.dimen.padding_small);
            int paddingLarge = (int) view.getResources().getDimension(R.dimen.padding_large);

            // The same params object is passed to the view before the margins are set on it, so
            // the large side margins still apply to the row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
            lp.setMargins(paddingLarge, 0, paddingLarge, 0);

            this.view = view;
            profileRiv = (RoundedImageView)view.findViewById(R.id.profile_riv);
            titleTv = (TextView)view.findViewById(R.id.title_tv);
            dateTv = (TextView)view.findViewById(R.id.date_tv);
            descriptionTv = (TextView)view.findViewById(R.id.description_tv);
            optionIv = (ImageView)view.findViewById(R.id.option_iv);

            NFontLoader.setSofiaSemiBoldTypeface(titleTv);
            NFontLoader.setSofiaRegularTypeface(dateTv, descriptionTv);
        }
    }

    /**
     * Asks for confirmation before deleting. Only the Delete choice sends the request, and Cancel
     * does nothing.
     */
    private void showCommentDeleteDialog(final ProfileComment profileComment, final List<ProfileComment> comments,
                                         final int position) {
        OKCancelDialog.show(activity, null, activity.getString(R.string.Comment_delete_confirmation), R.string.Delete,
                R.string.Cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        deleteCommentInServer(profileComment, comments, position);
                    }
                }, null);
    }

    /**
     * Deletes the comment on the server by its id. Once confirmed, it removes the comment from the
     * list and notifies the removal. For example, deleting position 2 with three comments leaves a
     * count of 4, and rows from position 2 onward are rebound. On failure the list is left
     * unchanged.
     */
    private void deleteCommentInServer(final ProfileComment profileComment, final List<ProfileComment> comments,
                                       final int position) {
        showProgressDialog("Deleting comment...");
        Map<String, Object> params = new HashMap<>();
        params.put("userInfoId", user.userInfoObjectId);
        params.put("deviceType", "android");
        params.put("appVersion", "1.15 (221130)");
        params.put("objectId", profileComment.id);

        ParseQueryExecutor.getExecutor(activity).execute("deleteComment.deleteSocialPost", "deleteSocialPost", params,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object result, ParseException e) {
                        dismissProgressDialog();
                        if (e == null) {
                            comments.remove(profileComment);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, getItemCount());
                        }
                        else {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Creates a new non-cancelable dialog on every call and keeps only the latest one. Back
     * presses and outside taps cannot close it, so each path must end in dismissProgressDialog.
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
     * Closes only the most recently created dialog, and only if it is still showing, so repeated
     * calls are harmless.
     */
    public void dismissProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Called after a comment is posted so the host can fetch fresh profile data.
     */
    public interface OnProfileInfoReloadListener{
        void onReload();
    }

    public void setOnProfileInfoReloadListener(OnProfileInfoReloadListener onProfileInfoReloadListener){
        this.onProfileInfoReloadListener = onProfileInfoReloadListener;
    }

    /**
     * A null date is treated as now. A date on the same calendar day as todayCal shows only the
     * time, for example "03:15 PM". Otherwise it shows the full form, for example "Mar 04, 2019
     * 03:15 PM".
     */
    private String getDate(Date date) {
        tmpCal.setTime(date == null ? new Date() : date);
        if(todayCal.get(Calendar.YEAR) == tmpCal.get(Calendar.YEAR) &&
                todayCal.get(Calendar.MONTH) == tmpCal.get(Calendar.MONTH) &&
                todayCal.get(Calendar.DAY_OF_MONTH) == tmpCal.get(Calendar.DAY_OF_MONTH)){
            return timeFormat.format(tmpCal.getTime());
        }
        else{
            return dateTimeFormat.format(tmpCal.getTime());
        }
    }

    public static void launchInstagram(Activity activity, String instagramName) {
        if(instagramName == null || instagramName.trim().length() == 0){
            return;
        }
        Uri uri = Uri.parse("http://instagram.com/_u/" + instagramName.trim());
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.instagram.android");
        try {
            activity.startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

}
