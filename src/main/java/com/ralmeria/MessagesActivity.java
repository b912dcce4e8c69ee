/*
 * Shows the current user's message conversations, one row per other sender, mixed with pending
 * broadcasts. fetchMessageList runs on create and on every restart. It loads message events sent
 * by or to the current user, keeps the newest event from each other sender, marks incoming unread
 * events as read, adds the broadcasts, sorts newest first and passes the rows and unread ids to
 * MessagesAdapter. A tap opens the chat or the broadcast screen. A long press asks for
 * confirmation and deletes a broadcast locally or a conversation through a cloud function; in both
 * cases this activity then relaunches itself to reload the list.
 */
package com.ralmeria;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.model.Broadcast;
import com.ralmeria.model.Dog;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagesActivity extends NBaseNotiActivity {
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.generic_lv)
    ListView genericLv;
    @BindView(R.id.empty_tv)
    TextView emptyTv;
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;

    /**
     * The current user's info id, read once in onCreate; it excludes the user's own messages from
     * rows and identifies messages addressed to the user.
     */
    private String userInfoObjectId;
    private MessagesAdapter messagesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_activity);
        ButterKnife.bind(this);
        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(emptyTv);

        userInfoObjectId = new User(this).userInfoObjectId;
        messagesAdapter = new MessagesAdapter(this, R.layout.wag_row, new ArrayList<ParseObject>());
        genericLv.setAdapter(messagesAdapter);
        genericLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ParseObject parseObject = messagesAdapter.getItem(position);

                // Broadcasts share the list with message events. A message row's "from" is never
                // the current user (see the filter in fetchMessageList), so the chat opens with
                // the other person.
                if (parseObject instanceof Broadcast) {
                    startActivity(NBroadcastsActivity.getIntent(MessagesActivity.this, (Broadcast)parseObject));
                } else {
                    ParseObject userInfo = parseObject.getParseObject("from");
                    Intent intent = new Intent(MessagesActivity.this, ChatActivity.class);
                    intent.putExtra("user_info_key", userInfo.getObjectId());
                    startActivity(intent);
                }
            }
        });
        genericLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ParseObject parseObject = messagesAdapter.getItem(position);

                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                showMsgDeleteDialog(view.getContext(), parseObject);
                return true;
            }
        });
        fetchMessageList();
        MainApplication.sendViewForAnalysis("messages.list");
    }

    @Override
    protected void onRestart() {
        // Refetching on restart refreshes the list and unread markers after the user returns from
        // a chat or broadcast screen.
        fetchMessageList();
        super.onRestart();
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, MessagesActivity.class);
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        finish();
    }

    /**
     * Clears the list first and shows the spinner, so old rows disappear until the callback
     * delivers new ones.
     */
    public void fetchMessageList() {
        loadingPb.setVisibility(View.VISIBLE);
        emptyTv.setVisibility(View.INVISIBLE);
        messagesAdapter.clear();

        // qA matches messages the user sent and qB matches messages sent to the user; the OR query
        // returns both in one request.
        ParseQuery qA = ParseQuery.getQuery("UnreadEvent");
        qA.whereEqualTo("from", LocalUser.getInstance().getUserInfo());
        qA.whereEqualTo("event", "BHALERT_TYPE_MESSAGE");
        ParseQuery qB = ParseQuery.getQuery("UnreadEvent");
        qB.whereEqualTo("to", LocalUser.getInstance().getUserInfo());
        qB.whereEqualTo("event", "BHALERT_TYPE_MESSAGE");
        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
        queries.add(qA);
        queries.add(qB);
        ParseQuery mainQuery = ParseQuery.or(queries);
        // These includes make the sender, the sender's two dogs and the receiver arrive with each
        // event, so the adapter can read dog names and thumbnails without further fetches.
        mainQuery.include("from");
        mainQuery.include("from.myDog");
        mainQuery.include("from.secondDog");
        mainQuery.include("to");
        // The newest-first order is what makes the first event seen for each sender in the loop
        // below the latest one.
        mainQuery.orderByDescending("createdAt");

        ParseQueryExecutor.getExecutor(this).execute("fetchMessageList", mainQuery, new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null) {
                    // The callback can arrive after the activity has finished or its views have
                    // been cleared; in that case nothing is touched.
                    if (loadingPb == null || emptyTv == null || isActivityFinished()) {
                        return;
                    }
                    loadingPb.setVisibility(View.INVISIBLE);
                    // Keeps the first (newest) message per sender
                    HashMap<String, ParseObject> latestMessageMap = new HashMap<>();
                    List<String> unreadMsgIds = new ArrayList<>();
                    for (ParseObject unreadEvent : list) {
                        ParseObject from = unreadEvent.getParseObject("from");
                        ParseObject to = unreadEvent.getParseObject("to");
                        // Events missing either pointer cannot be shown or attributed, so they are
                        // logged and skipped.
                        if (from == null || to == null) {
                            Utils.log("fetchMessageList userInfoObjectId=" + userInfoObjectId + ", from=" + from
                                    + ", to=" + to);
                            continue;
                        }
                        // This local shadows the field of the same name, which is why the field is
                        // reached through MessagesActivity.this below.
                        String userInfoObjectId = from.getObjectId();
                        // Example with events newest first: A to me at t3, me to A at t2, A to me
                        // at t1. t3 is stored for A, t2 is skipped because it is from me, and t1
                        // is ignored because A is already present. A conversation in which only
                        // the current user has written gets no row.
                        if (latestMessageMap.get(userInfoObjectId) == null && !userInfoObjectId.equalsIgnoreCase(MessagesActivity.this.userInfoObjectId)) {
                            latestMessageMap.put(userInfoObjectId, unreadEvent);
                            Utils.log("fetchMessageList userInfoObjectId=" + MessagesActivity.this.userInfoObjectId
                                    + ", from=" + from.getObjectId()
                                    + ", to=" + to.getObjectId()
                                    + ", message=" + unreadEvent.getString("message"));
                        }
                        // Only events addressed to the current user are marked read. The id is
                        // recorded before the flag is saved, so the badge still appears on this
                        // display. The save runs in the background without a callback.
                        if (!unreadEvent.getBoolean("read") && to.getObjectId().equalsIgnoreCase(MessagesActivity.this.userInfoObjectId)) {
                            unreadMsgIds.add(unreadEvent.getObjectId());
                            unreadEvent.put("read", true);
                            unreadEvent.saveInBackground();
                        }
                    }
                    ArrayList<ParseObject> latestMsgList = new ArrayList<>(latestMessageMap.values());
                    // Pending broadcasts are appended here and sorted together with the message
                    // rows by creation time.
                    latestMsgList.addAll(Broadcast.getPendingBroadcasts(MessagesActivity.this));

                    Collections.sort(latestMsgList, new Comparator<ParseObject>() {
                        @Override
                        public int compare(ParseObject lhs, ParseObject rhs) {
                            // Comparing rhs to lhs gives descending order, so the newest row is on
                            // top.
                            return rhs.getCreatedAt().compareTo(lhs.getCreatedAt());
                        }
                    });
                    // The unread ids are set before the rows are added, so the first render of the
                    // rows can already see them.
                    messagesAdapter.addUnreadMsgIds(unreadMsgIds);
                    messagesAdapter.addAll(latestMsgList);
                    // The empty text is shown only when neither messages nor broadcasts produced a
                    // row.
                    emptyTv.setVisibility(messagesAdapter.getCount() > 0 ? View.INVISIBLE : View.VISIBLE);
                } else {
                    // On failure only the spinner is hidden; the list stays cleared and the empty
                    // text stays invisible.
                    e.printStackTrace();
                    if (loadingPb != null) {
                        loadingPb.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Deletion waits for confirmation; "no" passes a null listener, so that button only closes the
     * dialog.
     */
    private void showMsgDeleteDialog(Context context, final ParseObject parseObject) {
        new AlertDialog.Builder(context)
                .setTitle("Delete Message!")
                .setMessage("Do you really want to delete this message?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final ProgressDialog progressDialog = new ProgressDialog(MessagesActivity.this);
                        progressDialog.setMessage("Deleting messages...");
                        progressDialog.show();
                        deleteMessages(parseObject, progressDialog);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Both branches finish by starting getIntent(), the instance method that returns the intent
     * which launched this activity, and then finishing, which reloads the list in a fresh
     * instance.
     */
    private void deleteMessages(ParseObject parseObject, final ProgressDialog progressDialog) {
        if (parseObject instanceof Broadcast) {
            // Broadcasts are removed locally with no server call, so the progress dialog is
            // dismissed at once.
            Broadcast.deleteFromToPendingBroadcasts(this, (Broadcast)parseObject);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            startActivity(getIntent());
            finish();
        } else {
            ParseObject from = parseObject.getParseObject("from");
            ParseObject to = parseObject.getParseObject("to");

            // The cloud function receives the sender and receiver ids of the selected row's event;
            // "from" is the other user and "to" is the current user.
            Map<String,Object> cloudArgs = new HashMap<String, Object>();
            cloudArgs.put("senderUserObjectId", from.getObjectId());
            cloudArgs.put("receiverUserObjectId", to.getObjectId());

            FunctionCallback<Object> myFuncCallback = new FunctionCallback<Object>() {
                @Override
                public void done(Object o, ParseException parseException) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // On failure the activity shows a toast and stays as it is, without reloading.
                    if (parseException != null) {
                        parseException.printStackTrace();
                        Toast.makeText(MessagesActivity.this, "Could not delete message", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        MainApplication.sendForAnalysis("MessageDeleted", "Message Deleted", Long.toString(System.currentTimeMillis()));
                    }
                    startActivity(getIntent());
                    finish();
                }
            };

            // Runs the cloud function "cleanChats" under the tag "deleteMessages", with the
            // callback above.
            ParseQueryExecutor.getExecutor(this).execute("deleteMessages", "cleanChats", cloudArgs, myFuncCallback);
        }
    }


    static public class MessagesAdapter extends BaseArrayAdapter<ParseObject> {
        private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MM/dd");
        private ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * Starts empty, so rows show no badge until the first fetch supplies ids.
         */
        private List<String> unreadMsgIds = new ArrayList<>();

        public MessagesAdapter(Context context, int resource, ArrayList<ParseObject> parseObjects) {
            super(context, resource, parseObjects);
        }

        /**
         * Replaces the stored list rather than merging, so badges always reflect only the latest
         * fetch.
         */
        public void addUnreadMsgIds(List<String> unreadMsgIds) {
            this.unreadMsgIds = unreadMsgIds;
        }

        @Override
        protected void initView(ViewHolder vh, int position) {
            final ImageView profileIv = (ImageView) vh.getView(R.id.profile_iv);
            TextView nameTv = (TextView) vh.getView(R.id.name_tv);
            TextView msgCountTv = (TextView) vh.getView(R.id.new_marker_tv);
            TextView msgTv = (TextView) vh.getView(R.id.description_tv);

            NFontLoader.setSofiaMediumTypeface(nameTv);
            NFontLoader.setSofiaRegularTypeface(msgCountTv, msgTv);

            ParseObject parseObject = getItem(position);
            if (parseObject instanceof Broadcast) {
                Broadcast broadcast = (Broadcast)parseObject;
                // Row views are reused, so an image load still pending for an earlier row is
                // cancelled before this row's icon is set.
                imageLoader.cancelDisplayTask(profileIv);
                profileIv.setImageResource(R.drawable.ic_launcher);
                nameTv.setText(broadcast.getTitle());
                msgTv.setText(broadcast.getDesc());
                msgCountTv.setVisibility(View.GONE);
            } else {
                ParseObject from = parseObject.getParseObject("from");
                Dog myDog = ((Dog)from.getParseObject("myDog"));
                Dog secondDog = ((Dog)from.getParseObject("secondDog"));
                // The name and image are reset first, so a reused row for a sender with no dog
                // does not keep the previous row's text or picture.
                nameTv.setText("");
                imageLoader.cancelDisplayTask(profileIv);
                profileIv.setImageDrawable(null);
                // With two dogs the name reads, for example, "Rex and Bella", but the picture
                // comes only from the first dog's thumbnail.
                if (myDog != null) {
                    if (secondDog != null) {
                        nameTv.setText(myDog.getName() + " and " + secondDog.getName());
                    } else {
                        nameTv.setText(myDog.getName());
                    }
                    ParseFile parseFile = myDog.getParseFile("profileThumbnailFile");
                    if (parseFile != null) {
                        imageLoader.displayImage(parseFile.getUrl(), profileIv,
                                UnivImgCfg.fullImgFadeRoundedDIO(), new BHImageLoadingListener() {
                                    @Override
                                    public ImageView getImageView() {
                                        return profileIv;
                                    }
                                });
                    }
                }
                msgTv.setText(parseObject.getString("message"));

                // The badge depends on the row's own event, the newest from that sender, so it
                // appears only when that newest incoming event was unread before this fetch.
                msgCountTv.setVisibility(unreadMsgIds.contains(parseObject.getObjectId()) ? View.VISIBLE : View.GONE);
            }
        }
    }
}
