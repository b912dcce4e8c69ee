/*
 * Shows the current user's message inbox: one entry per person who has messaged them, mixed with
 * locally pending broadcasts, newest first and grouped under day headers. fetchMessageList queries
 * UnreadEvent rows where the user is sender or receiver, keeps the newest row per other sender,
 * marks rows sent to the user read, then fills MessagesAdapter. Tapping a row opens a chat or
 * broadcast screen; long-pressing offers deletion, which on success ends by relaunching this
 * screen to reload the list. The adapter loads each sender's dog names and photo with its own
 * background query per row.
 */
package com.ralmeria;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NMessagesActivity extends NBaseNotiActivity {
    /**
     * Filled by NMessagesActivity_ViewBinding when ButterKnife.bind runs in onCreate, so these are
     * null before that call.
     */
    @BindView(R.id.title_tv)
    TextView titleTv;

    @BindView(R.id.generic_slhlv)
    StickyListHeadersListView genericSlhlv;
    @BindView(R.id.empty_tv)
    TextView emptyTv;
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;

    private MessagesAdapter messagesAdapter;

    /**
     * Used to drop messages the current user sent, so only other people's conversations get a row.
     */
    private String userInfoObjectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_messages_activity);
        // Must follow setContentView, since binding looks up views in the inflated layout.
        ButterKnife.bind(this);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(emptyTv);

        User user = new User(this);
        userInfoObjectId = user.userInfoObjectId;

        // The adapter starts empty; fetchMessageList clears and refills it after each query.
        messagesAdapter = new MessagesAdapter(this, R.layout.n_wags_row, new ArrayList<ParseObject>());
        genericSlhlv.setAdapter(messagesAdapter);
        genericSlhlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Items are either Broadcast instances or plain UnreadEvent rows, and each kind
                // opens a different screen.
                ParseObject message = messagesAdapter.getItem(i);

                if (message instanceof Broadcast) {
                    startActivity(NBroadcastsActivity.getIntent(NMessagesActivity.this, (Broadcast) message));
                } else {
                    // The chat screen is keyed by the sender's object id, passed as
                    // "user_info_key".
                    ParseObject from = message.getParseObject("from");
                    Intent intent = new Intent(NMessagesActivity.this, ChatActivity.class);
                    intent.putExtra("user_info_key", from.getObjectId());
                    startActivity(intent);
                    MainApplication.sendForAnalysis("MessageOpened", "Message Opened", Long.toString(System.currentTimeMillis()));
                }
            }
        });

        genericSlhlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                final ParseObject message = messagesAdapter.getItem(i);
                showMsgDeleteDialog(view.getContext(), message);
                // Returning true consumes the long press so the normal click handler does not also
                // fire.
                return true;
            }
        });

        fetchMessageList();

        MainApplication.sendForAnalysis("MessageMenuOpen", "Message Menu Opened", Long.toString(System.currentTimeMillis()));
    }

    /**
     * Reloads whenever the screen comes back from the background, so read flags and deletions made
     * elsewhere show up.
     */
    @Override
    protected void onRestart() {
        fetchMessageList();
        super.onRestart();
    }

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, NMessagesActivity.class);
        return intent;
    }

    /**
     * On back ib clicked.
     */
    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        finish();
    }

    /**
     * Clears the list and shows the spinner first, so stale rows never stay visible while the
     * query runs.
     */
    public void fetchMessageList() {
        loadingPb.setVisibility(View.VISIBLE);
        emptyTv.setVisibility(View.INVISIBLE);
        messagesAdapter.clear();

        //Query where current user was the "from"
        ParseQuery<ParseObject> messageQuery1 = ParseQuery.getQuery("UnreadEvent");
        // Both sub-queries match the same LocalUser info object, one on "from" and one on "to",
        // restricted to message events.
        messageQuery1.whereEqualTo("from", LocalUser.getInstance().getUserInfo());
        messageQuery1.whereEqualTo("event", "BHALERT_TYPE_MESSAGE");

        //Query where current user was the "to"
        ParseQuery<ParseObject> messageQuery2 = ParseQuery.getQuery("UnreadEvent");
        messageQuery2.whereEqualTo("to", LocalUser.getInstance().getUserInfo());
        messageQuery2.whereEqualTo("event", "BHALERT_TYPE_MESSAGE");

        //Combine into a single query
        List<ParseQuery<ParseObject>> parseQueries = new ArrayList<>();
        parseQueries.add(messageQuery1);
        parseQueries.add(messageQuery2);
        // The OR query returns rows from either side, and include() fetches the linked "from" and
        // "to" objects in the same round trip, so getParseObject below returns populated objects.
        ParseQuery<ParseObject> messageQuery = ParseQuery.or(parseQueries);
        messageQuery.include("from");
        messageQuery.include("to");
        // Newest first matters: the first row seen for a sender in the loop is the one kept.
        messageQuery.orderByDescending("createdAt");

        ParseQueryExecutor.getExecutor(this).execute("fetchMessageList", messageQuery, new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null) {
                    //Skip if the user has already backed out of the messageList screen
                    if (loadingPb != null && emptyTv != null && !isActivityFinished()) {
                        // Runs only on success and only while the views exist and
                        // isActivityFinished() is false; on failure the branch below just hides
                        // the spinner, leaving the list cleared and the empty text hidden.
                        loadingPb.setVisibility(View.INVISIBLE);

                        // Keyed by sender object id. Example: rows from A at 10:05, from B at
                        // 09:30, from A at 08:00 arrive in that order, so the map keeps A@10:05
                        // and B@09:30 and skips A@08:00.
                        HashMap<String, ParseObject> conversationMap = new HashMap<>();
                        for (ParseObject parseObject : list) {
                            ParseObject from = parseObject.getParseObject("from");
                            ParseObject to = parseObject.getParseObject("to");

                            //Ensure only one message per user displays
                            if (conversationMap.get(from.getObjectId()) == null && !from.getObjectId().equalsIgnoreCase(userInfoObjectId)) {
                                conversationMap.put(from.getObjectId(), parseObject);
                                Utils.log("fetchMessageList userInfoObjectId=" + userInfoObjectId + ", from=" + from.getObjectId() + ", to=" + to.getObjectId() + ", message=" + parseObject.getString("message"));
                            }

                            // Every fetched unread row sent to the user is flagged read and saved,
                            // including duplicates dropped from the map.
                            if (!parseObject.getBoolean("read") && to.getObjectId().equalsIgnoreCase(userInfoObjectId)) {
                                parseObject.put("read", true);
                                parseObject.saveInBackground();
                            }
                        }

                        // HashMap order is arbitrary, so the merged list with broadcasts is
                        // re-sorted below.
                        List<ParseObject> messageList = new ArrayList<>(conversationMap.values());
                        messageList.addAll(Broadcast.getPendingBroadcasts(NMessagesActivity.this));

                        // Compares the second argument to the first to sort descending by
                        // createdAt; every item, broadcasts included, needs a non-null createdAt
                        // or compareTo throws.
                        Collections.sort(messageList, new Comparator<ParseObject>() {
                            @Override
                            public int compare(ParseObject parseObject, ParseObject parseObject2) {
                                return parseObject2.getCreatedAt().compareTo(parseObject.getCreatedAt());
                            }
                        });

                        messagesAdapter.addAll(messageList);

                        // The empty text appears only when neither conversations nor broadcasts
                        // were found.
                        emptyTv.setVisibility(messagesAdapter.getCount() > 0 ? View.INVISIBLE : View.VISIBLE);
                    }
                } else {
                    e.printStackTrace();
                    if (loadingPb != null)
                        loadingPb.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Deletion runs only after the user confirms; "no" just closes the dialog.
     */
    private void showMsgDeleteDialog(final Context context, final ParseObject message) {
        String title = "Delete Message!";
        String body = "Do you really want to delete this message?";
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The progress dialog is handed to deleteMessages, whose callback
                        // dismisses it.
                        final ProgressDialog progressDialog = new ProgressDialog(NMessagesActivity.this);
                        progressDialog.setMessage("Deleting messages...");
                        progressDialog.show();

                        deleteMessages(message, progressDialog);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * getIntent() here is the activity's own no-argument method returning the intent that started
     * it, not the static factory, so startActivity plus finish replaces this screen with a fresh
     * copy that reloads the list.
     */
    private void deleteMessages(ParseObject message, final ProgressDialog dlg) {
        if (message instanceof Broadcast) {
            // Broadcasts are removed from local storage only, with no server call, then the screen
            // relaunches right away.
            Broadcast.deleteFromToPendingBroadcasts(NMessagesActivity.this, (Broadcast) message);
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
            startActivity(getIntent());
            finish();
        } else {
            ParseObject from = message.getParseObject("from");
            ParseObject to = message.getParseObject("to");

            Map<String, Object> params = new HashMap<>();
            // The cloud call gets both participant ids of the selected row.
            params.put("senderUserObjectId", from.getObjectId());
            params.put("receiverUserObjectId", to.getObjectId());

            ParseQueryExecutor.getExecutor(this).execute("deleteMessages", "cleanChats", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, ParseException e) {
                    // Dismissed in both outcomes; the analytics event is sent only on success.
                    if (dlg != null && dlg.isShowing()) {
                        dlg.dismiss();
                    }

                    if (e != null) {
                        e.printStackTrace();
                        Toast.makeText(NMessagesActivity.this, "Could not delete messages", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        MainApplication.sendForAnalysis("MessageDeleted", "Message Deleted", Long.toString(System.currentTimeMillis()));
                    }

                    //Reload the screen to refresh the list
                    startActivity(getIntent());
                    // The screen is relaunched only after a successful delete.
                    finish();
                }
            });
        }
    }

    /**
     * Calls the "cleanChats" cloud function with no parameters and only logs the outcome.
     */
    private void cleanChats() {
        HashMap<String, Object> params = new HashMap<>();
        ParseQueryExecutor.getExecutor(this).execute("cleanChats", "cleanChats", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                } else {
                    Utils.log("chat table cleaned");
                }
            }
        });
    }

    /**
     * Static so other screens can clear unread events of a given type without an instance. It does
     * nothing but log when no Parse user is logged in or the event is null.
     */
    public static void markRead(String event) {
        if (ParseUser.getCurrentUser() == null || event == null) {
            Utils.log("markRead event=" + event + ", getCurrentUser=" + ParseUser.getCurrentUser());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("userObjectId", ParseUser.getCurrentUser().getObjectId());
        params.put("event", event);
        ParseCloud.callFunctionInBackground("markRead", params, new FunctionCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                } else {
                    Utils.log("Mark read done successfully");
                }
            }
        });
    }

    /**
     * Renders both broadcasts and conversation rows, and supplies sticky headers grouping rows by
     * calendar day.
     */
    public static class MessagesAdapter extends BaseArrayAdapter<ParseObject> implements StickyListHeadersAdapter {
        /**
         * Pattern "EEEE, MM/dd" gives the full weekday name followed by month/day digits, using
         * the device's default locale.
         */
        private SimpleDateFormat dateFormat;

        /**
         * calendar is a reused scratch instance, overwritten by each getHeaderView and getHeaderId
         * call; today is captured once when the adapter is built and is the reference for isToday.
         */
        private Calendar calendar = Calendar.getInstance();
        private Calendar today = Calendar.getInstance();

        /**
         * Padding dimension converted to whole pixels, used as vertical spacing around header
         * titles.
         */
        private int margin = 0;
        private ImageLoader imageLoader;

        public MessagesAdapter(Context context, int resource, ArrayList<ParseObject> list) {
            super(context, resource, list);

            margin = (int) context.getResources().getDimension(R.dimen.padding_mid_large);
            dateFormat = new SimpleDateFormat("EEEE, MM/dd");
            imageLoader = ImageLoader.getInstance();
        }

        @Override
        protected void initView(ViewHolder holder, int position) {
            final ImageView profileRiv = (ImageView) holder.getView(R.id.profile_riv);
            final TextView nameTv = (TextView) holder.getView(R.id.name_tv);
            TextView descriptionTv = (TextView) holder.getView(R.id.description_tv);

            NFontLoader.setSofiaMediumTypeface(nameTv);
            NFontLoader.setSofiaRegularTypeface(descriptionTv);

            // Broadcast rows are filled at once; conversation rows get their message text at once,
            // while name and photo arrive later from the dog query.
            ParseObject message = getItem(position);

            if (message instanceof Broadcast) {
                Broadcast broadcast = (Broadcast) message;

                nameTv.setTag(R.id.name_tv, null);
                imageLoader.cancelDisplayTask(profileRiv);
                profileRiv.setImageResource(R.drawable.ic_launcher);
                nameTv.setText(broadcast.getTitle());
                descriptionTv.setText(broadcast.getDesc());
            } else {
                // Looks up dogs owned by the sender, oldest first, so the same dogs are chosen for
                // the name on every load.
                final String fromId = message.getParseObject("from").getObjectId();
                nameTv.setTag(R.id.name_tv, fromId);
                nameTv.setText("");
                imageLoader.cancelDisplayTask(profileRiv);
                profileRiv.setImageDrawable(null);
                ParseQuery<Dog> dogInfoParseQuery = new ParseQuery<Dog>("DogInfo");
                dogInfoParseQuery.whereEqualTo("owner", message.getParseObject("from"));
                dogInfoParseQuery.orderByAscending("createdAt");
                dogInfoParseQuery.findInBackground(new FindCallback<Dog>() {
                    @Override
                    public void done(List<Dog> list, ParseException e) {
                        if (!fromId.equals(nameTv.getTag(R.id.name_tv))) {
                            return;
                        }
                        if (e == null) {
                            if (list != null && list.size() > 0 && nameTv != null) {
                                Dog firstDog = list.get(0);

                                // Only the first two dogs are named, e.g. three dogs Rex, Bo, Max
                                // give "Rex and Bo"; the photo always comes from the first dog.
                                if (list.size() > 1) {
                                    Dog secondDog = list.get(1);
                                    nameTv.setText(firstDog.getName() + " and " + secondDog.getName());
                                } else {
                                    nameTv.setText(firstDog.getName());
                                }

                                ParseFile profileThumbnailParseFile = firstDog.getParseFile("profileThumbnailFile");
                                // With no thumbnail file the image view stays empty.
                                if (profileThumbnailParseFile != null) {
                                    imageLoader.displayImage(profileThumbnailParseFile.getUrl(), profileRiv,
                                            UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                                                @Override
                                                public ImageView getImageView() {
                                                    return profileRiv;
                                                }
                                            });
                                }
                            }
                        } else {
                            e.printStackTrace();
                        }
                    }
                });
                descriptionTv.setText(message.getString("message"));
            }
        }

        @Override
        public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {
            // Inflates a new header view on every call; convertView is not reused.
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.n_wags_divider_row, viewGroup, false);
            TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
            NFontLoader.setSofiaRegularTypeface(titleTv);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The first header has no top margin; every later one gets margin above and below to
            // separate day groups.
            layoutParams.setMargins(0, i == 0 ? 0 : margin, 0, margin);
            titleTv.setLayoutParams(layoutParams);

            // Headers are labelled from createdAt, truncated to midnight, so the label matches the
            // grouping from getHeaderId.
            calendar.setTime(getItem(i).getCreatedAt());
            zeroFields(calendar);
            titleTv.setText(isToday(calendar) ? "Today" : dateFormat.format(calendar.getTime()));

            return view;
        }

        @Override
        public long getHeaderId(int i) {
            calendar.setTime(getItem(i).getCreatedAt());
            zeroFields(calendar);
            Utils.log("getHeaderId =" + calendar.getTimeInMillis());
            return calendar.getTimeInMillis();
        }

        /**
         * Mutates the given calendar in place, keeping year, month and day.
         */
        public void zeroFields(Calendar cal) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }

        /**
         * Matches day, month and year against the date stored when the adapter was created.
         */
        public boolean isToday(Calendar cal) {
            return cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) &&
                    cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                    cal.get(Calendar.MONTH) == today.get(Calendar.MONTH);
        }
    }
}
