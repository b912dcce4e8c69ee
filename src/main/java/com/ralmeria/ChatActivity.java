/*
 * Runs a one-to-one chat screen between the signed-in user and one recipient UserInfo record,
 * where each message is stored as an "UnreadEvent" object on Parse. onCreate loads the recipient
 * and its dogs to set the title and decide whether sending is allowed, while initUI installs the
 * adapter and fetches the newest page. Older pages load when the list is scrolled to its top, and
 * newer messages are fetched whenever a push broadcast arrives. The paging queries share two date
 * bounds, oldestMessageDate and latestMessageDate, plus the hasMoreMessages flag. Text and photo
 * sends build an UnreadEvent, append it to the list before the save finishes, and send a chat push
 * once it is saved. The adapter marks incoming messages as read while drawing them, and static
 * helpers show a full-screen image, ask a yes/no question and write a bitmap to external storage.
 */
package com.ralmeria;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.home.HomeActivity;
import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.parse.ParseClientPush;
import com.ralmeria.parse.ParseQueryExecutor;
import com.ralmeria.utils.BHImageLoadingListener;
import com.ralmeria.utils.BaseArrayAdapter;
import com.ralmeria.utils.FileUri;
import com.ralmeria.utils.ImageSelectorDialog;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.NetworkUtils;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.TouchImageView;
import com.ralmeria.utils.UIUtils;
import com.ralmeria.utils.UnivImgCfg;
import com.ralmeria.utils.Utils;
import com.ralmeria.viewHelpers.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Relies on members inherited from NBaseActivity: checkPermission, onPermissionGranted,
 * isActivityFinished and isMultipleActivitiesOpen. The last argument given to checkPermission here
 * is a string, and onPermissionGranted reads its Object argument back as that same string.
 */
public class ChatActivity extends NBaseActivity {
    /**
     * Extras key for the recipient's UserInfo objectId; the static getIntent writes it and
     * onCreate reads it.
     */
    public static final String RECIPIENT_USER_INFO_KEY = "user_info_key";
    private final int MESSAGE_RELOAD_INTERVAL = 60 * 1000; // 1 min
    /**
     * Request codes passed to startActivityForResult by the image selector and matched again in
     * onActivityResult to pick the camera or the gallery branch.
     */
    protected static final int REQUEST_CAMERA = 0;
    protected static final int SELECT_FILE = 1;

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.chat_activity_messages_list_view)
    ListView messagesListView;
    @BindView(R.id.chat_activity_message_edit_text)
    EditText sendMessageEditText;
    @BindView(R.id.chat_activity_photo_button)
    ImageButton sendPhotoButton;
    @BindView(R.id.send_btn)
    Button sendBtn;
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;
    @BindView(R.id.message_pb)
    ProgressBar messagePb;


    /**
     * Registered in onStart and unregistered in onStop, so it only listens while the screen is
     * visible. It does not filter the intent, so any Parse push triggers getLatestMessages, which
     * fetches only messages newer than latestMessageDate.
     */
    private BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Utils.log("Received push notification!");
            getLatestMessages();
        }
    };

    private User user;
    /**
     * Recipient's UserInfo. initRecipient sets it with myDog and secondDog included. If a query or
     * a send runs before that load finishes, a pointer-only object built from
     * messageRecipientObjectId is put here instead, and initRecipient later replaces it.
     */
    private ParseObject messageRecipient;
    private String messageRecipientObjectId;
    /**
     * Recipient's first dog, null until initRecipient succeeds. onSendClicked sends nothing while
     * it is null, and validatePackDog compares its objectId with the user's pack ids.
     */
    private Dog firstDog = null;
    private MessagesAdapter messagesAdapter;

    /**
     * Push texts built once in onCreate from the current user's dog names; pushMsgTxt goes with
     * text messages and pushMsgPhoto with photo messages.
     */
    private String pushMsgTxt;
    private String pushMsgPhoto;

    /**
     * Number of messages fetched per page, both by the first load and by each older-page load.
     */
    private final int PAGE_SIZE = 15;
    /**
     * Starts at the current time, so the first loaded message always moves it back.
     * getPrevMessages uses it as an exclusive upper bound, which means the boundary message is
     * never fetched twice.
     */
    private Date oldestMessageDate = new Date();
    /**
     * Starts at the epoch, so any loaded message moves it forward. getLatestMessages uses it as an
     * exclusive lower bound.
     */
    private Date latestMessageDate = new Date(0);
    /**
     * True when the last page came back full. The scroll listener clears it before requesting an
     * older page, so idle scroll events that repeat cannot start a second request while one is
     * running.
     */
    private boolean hasMoreMessages = true;
    /**
     * Stays false until validatePackDog decides otherwise. While it is false, onSendClicked only
     * shows an alert.
     */
    private boolean sendMessageEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation and status bar colour setters on Window exist from Lollipop on, so older
        // devices keep the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.blue_button));
            window.setStatusBarColor(getResources().getColor(R.color.blue_button));
        }
        setContentView(R.layout.chat_activity_layout);
        // Must run after setContentView and before any bound view is touched below.
        ButterKnife.bind(this);
        user = new User(this);
        // Re-enabled only by a successful initRecipient, so nothing can be sent before the
        // recipient is known.
        sendBtn.setEnabled(false);
        // Keeps the keyboard from opening on its own when the screen appears.
        sendMessageEditText.clearFocus();

        pushMsgTxt = user.getAndSeparatedDogNames() + " has sent you a message.";
        pushMsgPhoto = user.getAndSeparatedDogNames() + " has sent you a photo.";
        // get extras
        if (getIntent() != null && getIntent().getExtras() != null) {
            messageRecipientObjectId = getIntent().getExtras().getString(RECIPIENT_USER_INFO_KEY);
            initRecipient(messageRecipientObjectId);
        }

        sendPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The photo button first asks for storage permission. The
                // "prepareAndShowImageSelector" tag makes onPermissionGranted open the
                // camera/gallery chooser once the permission is granted.
                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.Permission_external_storage, "prepareAndShowImageSelector");
            }
        });

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(sendBtn, sendMessageEditText);

        // initUI also starts the first message load. handleListItemStacking then adjusts stacking
        // after each layout pass.
        initUI();
        handleListItemStacking();
    }

    /**
     * Builds the intent that opens this screen for the given recipient UserInfo objectId.
     */
    public static Intent getIntent(Context context, String recipientObjectId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ChatActivity.RECIPIENT_USER_INFO_KEY, recipientObjectId);
        return intent;
    }

    /**
     * Fetches the recipient UserInfo by id in the background. The includes make getParseObject
     * return fetched dogs whose names can be read straight away. A progress bar shows while the
     * request is in flight.
     */
    public void initRecipient(String recipientObjectId) {
        loadingPb.setVisibility(View.VISIBLE);
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("UserInfo");
        query.include("myDog");
        query.include("secondDog");
        query.getInBackground(recipientObjectId, new GetCallback<ParseObject>() {

            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    // The callback can arrive after the activity has finished or its views are
                    // gone, so nothing is touched in that case.
                    if (sendBtn == null || isActivityFinished())
                        return;

                    loadingPb.setVisibility(View.INVISIBLE);
                    messageRecipient = object;

                    firstDog = (Dog) object.getParseObject("myDog");
                    // A recipient without a first dog closes the screen, because the title, the
                    // pack check and onSendClicked all depend on it.
                    if (firstDog == null) {
                        finish();
                        return;
                    }
                    Dog secondDog = (Dog) object.getParseObject("secondDog");
                    // The title joins both dog names with " and " when a second dog exists,
                    // otherwise it shows the first dog's name alone.
                    if(secondDog != null){
                        titleTv.setText(firstDog.getName() + " and " + secondDog.getName());
                    } else {
                        titleTv.setText(firstDog.getName());
                    }

                    // validatePackDog decides sendMessageEnabled. The button is enabled no matter
                    // what; onSendClicked checks the flag when it is pressed.
                    validatePackDog(object);
                    sendBtn.setEnabled(true);

                } else {
                    // On failure the send button stays disabled and firstDog stays null, so
                    // nothing can be sent from this screen.
                    e.printStackTrace();
                    loadingPb.setVisibility(View.INVISIBLE);
                    if (!isActivityFinished())
                        Toast.makeText(ChatActivity.this, "Unable to load profile!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Installs the adapter and the input listeners, then starts the first page load.
     */
    public void initUI() {
        // The row layout passed here is only a starting value; getView picks the local or remote
        // layout for each row.
        MessagesAdapter adapter = new MessagesAdapter(this, user, R.layout.remote_message_row_layout, new ArrayList<ParseObject>());
        messagesListView.setAdapter(adapter);
        messagesAdapter = adapter;

        // show the send button only when there is text, otherwise the photo button
        sendMessageEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means text made only of whitespace still counts as empty, so the photo
                // button stays shown instead of the send button.
                boolean state = sendMessageEditText.getText().toString().trim().length() > 0;
                sendBtn.setVisibility(state ? View.VISIBLE : View.GONE);
                sendPhotoButton.setVisibility(state ? View.GONE : View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // send the message when the enter key or the send action is pressed
        sendMessageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // Sends on a hardware Enter key-down or on the keyboard's send action, compared
                // through the second argument. Returning true consumes every editor action,
                // including ones that do not send.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) || (keyCode == EditorInfo.IME_ACTION_SEND)) {
                    onSendClicked();
                }
                return true;
            }
        });

        getInitialMessages();
    }

    @Override
    protected void onStart() {
        // Listens for the Parse push receive broadcast with priority 2 while the screen is
        // started.
        IntentFilter filter = new IntentFilter("com.parse.push.intent.RECEIVE");
        filter.setPriority(2);
        registerReceiver(pushNotificationReceiver, filter);

        // The receiver is registered before super.onStart runs.
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Pairs with the registration in onStart; unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(pushNotificationReceiver);
        super.onStop();

        // When the user leaves this screen and it is the only activity open, HomeActivity is
        // started so closing the chat does not leave the app.
        if (isFinishing() && !isMultipleActivitiesOpen())
            startActivity(HomeActivity.getIntent(this));
    }

    /**
     * Builds an OR of two UnreadEvent queries of type "BHALERT_TYPE_MESSAGE", one for each
     * direction between the current user and the recipient. If LocalUser has no cached UserInfo or
     * the recipient is not loaded yet, pointer-only objects made from the stored ids stand in. As
     * a side effect, it fills messageRecipient in the same way.
     */
    private ParseQuery<ParseObject> createMessageQuery() {
        // Messages between the current user and the recipient, in both directions.
        ParseObject currentUserInfo = LocalUser.getInstance().getUserInfo();
        if (currentUserInfo == null)
            currentUserInfo = ParseObject.createWithoutData("UserInfo", user.userInfoObjectId);

        if (messageRecipient == null)
            messageRecipient = ParseObject.createWithoutData("UserInfo", messageRecipientObjectId);

        final ParseQuery<ParseObject> toMeQuery = new ParseQuery<ParseObject>("UnreadEvent");
        toMeQuery.whereEqualTo("to", currentUserInfo);
        toMeQuery.whereEqualTo("from", messageRecipient);
        //Filter by event type
        toMeQuery.whereEqualTo("event", "BHALERT_TYPE_MESSAGE");

        //messages sent by me
        final ParseQuery<ParseObject> fromMeQuery = new ParseQuery<ParseObject>("UnreadEvent");
        fromMeQuery.whereEqualTo("from", currentUserInfo);
        fromMeQuery.whereEqualTo("to", messageRecipient);
        fromMeQuery.whereEqualTo("event", "BHALERT_TYPE_MESSAGE");

        List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();
        // Both sub-queries must filter on the same class, "UnreadEvent", for ParseQuery.or to
        // combine them.
        queries.add(fromMeQuery);
        queries.add(toMeQuery);

        ParseQuery<ParseObject> query = ParseQuery.or(queries);
        // These includes fetch the pointed-to objects that the adapter reads: the "to" id that
        // decides the row layout, the image's ImageFile URL and the thumbnails of fromDog and
        // from.
        query.include("from");
        query.include("to");
        query.include("image");
        query.include("fromDog");

        return query;
    }

    /**
     * Loads the newest page, replaces the adapter's contents with it and records the date bounds.
     * If the page was full, it installs the scroll listener that loads older pages.
     */
    public void getInitialMessages() {
        loadingPb.setVisibility(View.VISIBLE);

        final ParseQuery<ParseObject> query = createMessageQuery();
        // Descending order with a limit of 15 picks the 15 newest messages; they are sorted
        // ascending again below for display.
        query.orderByDescending("createdAt");

        query.setLimit(PAGE_SIZE);

        ParseQueryExecutor.getExecutor(this).execute("messagesQuery", query, new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    // Drops the result if the adapter was never set or the activity has finished.
                    if (messagesAdapter == null || isActivityFinished())
                        return;

                    loadingPb.setVisibility(View.GONE);
                    messagesAdapter.clear();


                    // A full page suggests older messages may exist. For example, 15 results set
                    // it to true, while 9 results or a null list set it to false.
                    hasMoreMessages = objects != null && objects.size() >= PAGE_SIZE;

                    if (objects != null) {
                        // LastSentComparator sorts ascending by createdAt, so the newest message
                        // ends up at the bottom of the list.
                        Collections.sort(objects, new LastSentComparator());
                        for (ParseObject object : objects) {
                            // Scans the page to move oldestMessageDate back to the earliest
                            // createdAt and latestMessageDate forward to the latest one.
                            if (object.getCreatedAt().before(oldestMessageDate))
                                oldestMessageDate = object.getCreatedAt();
                            if (object.getCreatedAt().after(latestMessageDate))
                                latestMessageDate = object.getCreatedAt();
                        }
                    }

                    messagesAdapter.addAll(objects);

                    // Scroll to last item
                    messagesListView.post(new Runnable() {

                        @Override
                        public void run() {
                            messagesListView.setSelection(messagesListView.getCount() - 1);
                        }
                    });

                    // The listener is only installed when the first page was full; otherwise there
                    // is nothing older to page in.
                    if (hasMoreMessages)
                        messagesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            int firstVisibleItem = 0;

                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                // Fires when scrolling stops with the first row visible at the
                                // top. The flag is cleared first, and getPrevMessages sets it
                                // again from how many rows it gets back.
                                if (hasMoreMessages && firstVisibleItem == 0
                                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                    hasMoreMessages = false;
                                    getPrevMessages();
                                }
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                // Remembers the first visible position so onScrollStateChanged can
                                // check it when scrolling stops.
                                this.firstVisibleItem = firstVisibleItem;
                            }
                        });

                } else {
                    // On error, the same request is sent again at once, for as long as the
                    // activity is not finished.
                    e.printStackTrace();
                    if (!isActivityFinished())
                        getInitialMessages();
                }
            }
        });
    }

    /**
     * Fetches the page of messages just older than the oldest one shown and merges it into the
     * list without moving the user's place in it.
     */
    public void getPrevMessages() {
        messagePb.setVisibility(View.VISIBLE);

        final ParseQuery<ParseObject> query = createMessageQuery();
        query.orderByDescending("createdAt");
        // Strictly earlier than the oldest loaded message, so pages do not overlap.
        query.whereLessThan("createdAt", oldestMessageDate);
        query.setLimit(PAGE_SIZE);
        ParseQueryExecutor.getExecutor(this).execute("messagesQuery", query, new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // Computed before the error check. A failed call leaves it false until the retry
                // below computes it again.
                hasMoreMessages = list != null && list.size() >= PAGE_SIZE;

                if (e == null) {
                    if (messagesAdapter == null || isActivityFinished())
                        return;

                    messagePb.setVisibility(View.GONE);

                    if (list != null) {
                        for (ParseObject parseObject : list) {
                            // Moves the lower bound back so the next older-page request continues
                            // from the end of this page.
                            if (parseObject.getCreatedAt().before(oldestMessageDate))
                                oldestMessageDate = parseObject.getCreatedAt();
                        }
                    }

                    // New rows are appended and the adapter is then re-sorted, which moves them to
                    // the top. Selecting index list.size() keeps the previously first message in
                    // view. For example, after 15 older rows are added, position 15 is the row
                    // that was at the top before.
                    messagesAdapter.addAll(list);
                    messagesAdapter.sort(new LastSentComparator());
                    messagesListView.setSelection(list != null ? list.size() : 0);
                } else {
                    e.printStackTrace();
                    // Retries at once on error while the activity is alive.
                    if (!isActivityFinished())
                        getPrevMessages();
                }

            }
        });
    }

    /**
     * Fetches every message created after latestMessageDate, oldest first and with no limit, adds
     * the ones not already shown, and scrolls to the bottom.
     */
    public void getLatestMessages() {
        messagePb.setVisibility(View.VISIBLE);
        final ParseQuery<ParseObject> query = createMessageQuery();
        query.orderByAscending("createdAt");
        query.whereGreaterThan("createdAt", latestMessageDate);

        ParseQueryExecutor.getExecutor(this).execute("messagesQuery", query, new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null) {
                    if (messagesAdapter == null || isActivityFinished())
                        return;

                    messagePb.setVisibility(View.GONE);

                    if (list != null) {
                        for (ParseObject object : list) {
                            // Moves the upper bound forward so the next push only fetches messages
                            // that arrived after these.
                            if (object.getCreatedAt().after(latestMessageDate))
                                latestMessageDate = object.getCreatedAt();
                            // Messages sent from this screen are already in the list
                            if (!isMessageShown(object))
                                messagesAdapter.add(object);
                        }
                    }

                    // Re-sorts because the new rows are appended after any optimistic rows that
                    // are still pending.
                    messagesAdapter.sort(new LastSentComparator());

                    // Scroll to last item
                    messagesListView.post(new Runnable() {

                        @Override
                        public void run() {
                            messagesListView.setSelection(messagesListView.getCount() - 1);
                        }
                    });

                } else {
                    e.printStackTrace();
                    if (!isActivityFinished())
                        getLatestMessages();
                }
            }
        });
    }

    /**
     * Compares the fetched message's objectId with every row, so the cost grows with the size of
     * the list. A row whose save has not finished has no objectId and never matches.
     */
    private boolean isMessageShown(ParseObject message) {
        for (int i = 0; i < messagesAdapter.getCount(); i++) {
            if (message.getObjectId().equals(messagesAdapter.getItem(i).getObjectId()))
                return true;
        }
        return false;
    }

    @OnClick(R.id.back_button)
    public void onBackClicked() {
        hideKeyboardAndFinish();
    }

    /**
     * Tapping the title opens the recipient's full profile, using the stored id.
     */
    @OnClick(R.id.title_tv)
    public void onTitleClicked() {
        startActivity(FullProfileActivity.getIntent(this, 0, messageRecipientObjectId));
    }

    /**
     * Called by the send button and by the editor action listener. It checks permission to
     * message, connectivity and non-empty text, then saves a text UnreadEvent and shows it at
     * once.
     */
    @OnClick(R.id.send_btn)
    public void onSendClicked() {
        // Messaging is closed by the recipient and the pack check found no match, so an alert is
        // shown and nothing is saved.
        if (!sendMessageEnabled) {
            OkAlertDialog.show(this, 0, R.string.This_user_only_accepts, null);
            return;
        }

        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        final String messageText = sendMessageEditText.getText().toString().trim();

        // Empty text, or a recipient whose first dog is not loaded, does nothing and keeps the
        // input as it is.
        if (!TextUtils.isEmpty(messageText) && firstDog != null) {
            sendBtn.setEnabled(false);
            messagePb.setVisibility(View.VISIBLE);

            // Same fallbacks as createMessageQuery: pointer objects built from the stored ids when
            // LocalUser has nothing cached.
            ParseObject currentUserInfo = LocalUser.getInstance().getUserInfo();
            if (currentUserInfo == null)
                currentUserInfo = ParseObject.createWithoutData("UserInfo", user.userInfoObjectId);

            // The sending dog is the user's first dog when LocalUser has no cached dog info.
            ParseObject currentDogInfo = LocalUser.getInstance().getDogInfo();
            if (currentDogInfo == null)
                currentDogInfo = ParseObject.createWithoutData("DogInfo", user.dog1InfoObjectId);

            if (messageRecipient == null)
                messageRecipient = ParseObject.createWithoutData("UserInfo", messageRecipientObjectId);

            ParseObject unreadMsg = new ParseObject("UnreadEvent");
            final ParseObject unreadMessage= unreadMsg;

            unreadMessage.put("event", "BHALERT_TYPE_MESSAGE");
            unreadMessage.put("message", messageText);
            unreadMessage.put("from", currentUserInfo);
            unreadMessage.put("fromDog", currentDogInfo);

            unreadMessage.put("to", messageRecipient);
            // New messages start unread; the recipient's adapter sets "read" to true when it draws
            // them.
            unreadMessage.put("read", false);

            // Saving runs in the background; the input is cleared and the row is added below
            // before this callback runs.
            unreadMessage.saveInBackground(new SaveCallback() {

                @Override
                public void done(ParseException e) {
                    // The send button and spinner are reset only while the activity is alive,
                    // because the views may be gone otherwise.
                    if (!isActivityFinished()) {
                        sendBtn.setEnabled(true);
                        messagePb.setVisibility(View.GONE);
                    }

                    if (e == null) {
                        // The push needs the saved objectId, so it is sent only after a successful
                        // save, along with an analytics event of type "text".
                        ParseClientPush.sendChatPush(messageRecipientObjectId, pushMsgTxt, unreadMessage.getObjectId(), user);
                        MainApplication.sendForAnalysis("MessageSent", "Message Sent", Long.toString(System.currentTimeMillis()), "type", "text");
                    } else {
                        e.printStackTrace();
                        if (!isActivityFinished())
                            Toast.makeText(ChatActivity.this, "Unable to send message!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Clears the input, which also swaps the send button back to the photo button through
            // the TextWatcher, then appends the unsaved message so it appears at once.
            sendMessageEditText.setText("");
            messagesAdapter.add(unreadMessage);

            // Scroll to last item
            messagesListView.post(new Runnable() {

                @Override
                public void run() {
                    messagesListView.setSelection(messagesListView.getCount() - 1);
                }
            });
        }
    }

    /**
     * Routes a granted storage permission by its tag. The selector tag opens the image chooser.
     * Any other tag is treated as an image URL from a long-press save: the image is loaded,
     * written with saveBitmap, a toast reports the result, and the file is handed to the media
     * scanner so galleries pick it up.
     */
    @Override
    public void onPermissionGranted(String permission, Object o) {
        if (o != null && "prepareAndShowImageSelector".equalsIgnoreCase((String) o)) {
            prepareAndShowImageSelector();
        } else {
            ImageLoader.getInstance().loadImage((String) o, new BHImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    File imgFile = saveBitmap(loadedImage);
                    String actionDis = imgFile != null ? "Image save successfully." : "Unable to save image.";
                    Toast.makeText(ChatActivity.this, actionDis, Toast.LENGTH_SHORT).show();
                    if (imgFile != null) {
                        MediaScannerConnection.scanFile(ChatActivity.this,
                                new String[]{imgFile.getPath()}, new String[]{"image/jpeg"}, null);
                    }
                }
            });
        }
        // The base class handler runs after the local handling.
        super.onPermissionGranted(permission, o);
    }


    /**
     * Adds a "Copy" item and copies the view's text to the clipboard as soon as the menu is built,
     * before any item is chosen. It casts v to TextView, so it expects to be registered only on
     * text views.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, v.getId(), 0, "Copy");

        TextView textView = (TextView) v;
        //copy to clipboard
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText(textView.getText());
    }

    /**
     * File name, passed to FileUri, that the camera writes its output to and that onActivityResult
     * reads back.
     */
    private static final String ATTACHMENT_PIC_DIR = "attachment.jpg";

    /**
     * Shows the chooser. Camera capture writes to ATTACHMENT_PIC_DIR and returns REQUEST_CAMERA;
     * the gallery pick returns SELECT_FILE with the chosen image URI.
     */
    private void prepareAndShowImageSelector() {
        new ImageSelectorDialog(this, new ImageSelectorDialog.ImageSelectorListener() {
            @Override
            public void onCameraSelected() {
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the full image to the given file instead of
                // returning a thumbnail in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileUri.fromFile(ChatActivity.this, ATTACHMENT_PIC_DIR));
                startActivityForResult(intent, REQUEST_CAMERA);
            }

            @Override
            public void onGallerySelected() {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick sends nothing.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == REQUEST_CAMERA) {
            try {
                // Decodes the captured file with UIUtils.getRotatedCameraBitmap and sends it. Any
                // exception is only printed, so no photo is sent.
                sendPhoto(UIUtils.getRotatedCameraBitmap(FileUri.getAppFile(ATTACHMENT_PIC_DIR).getAbsolutePath(), 720, -1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == SELECT_FILE) {
            // A resolved local path is decoded directly. A path starting with "http" is downloaded
            // with ImageLoader behind a progress dialog. A null or empty path shows the
            // invalid-photo toast.
            String selectedImagePath = Utils.getPath(data.getData(), this);
            if (selectedImagePath != null && !selectedImagePath.startsWith("http")) {
                sendPhoto(UIUtils.getRotatedCameraBitmap(selectedImagePath, 720, -1));
            } else if (!TextUtils.isEmpty(selectedImagePath)) {
                final ProgressDialog pd = ProgressDialog.show(this, null, "Downloading...", false);
                ImageLoader.getInstance().loadImage(selectedImagePath, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The progress dialog is closed on both success and failure before the
                        // next step runs.
                        if (pd != null && pd.isShowing())
                            pd.cancel();
                        sendPhoto(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (pd != null && pd.isShowing())
                            pd.cancel();
                        Toast.makeText(ChatActivity.this, R.string.Invalid_photo, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(this, R.string.Invalid_photo, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Uploads the bitmap and sends it to the recipient as an image message.
     */
    private void sendPhoto(Bitmap bitmap) {
        // A null bitmap (for example a failed decode) or no connection stops here before any UI is
        // locked.
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        if (bitmap == null) {
            Toast.makeText(this, "Unable to load photo. Please try another one.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Locks both send paths and shows a dialog. The three saves that follow are chained: the
        // file, then an ImageUpload that points to it, then the UnreadEvent that points to the
        // ImageUpload. Each step starts only when the one before it has succeeded.
        messagePb.setVisibility(View.VISIBLE);
        sendBtn.setEnabled(false);
        sendPhotoButton.setEnabled(false);
        showProgressDialog("Sending picture...");


        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        // Compressed to JPEG at quality 85 in memory before upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bs);
        byte[] finalRawImageBytes = bs.toByteArray();

        final ParseFile parseFile = new ParseFile("image.jpg", finalRawImageBytes);

        parseFile.saveInBackground(new SaveCallback() {

            @Override
            public void done(ParseException e) {
                if (e == null) {
                    final ParseObject imgParseObject = new ParseObject("ImageUpload");
                    imgParseObject.put("ImageFile", parseFile);
                    imgParseObject.put("ImageName", "");
                    imgParseObject.saveInBackground(new SaveCallback() {

                        @Override
                        public void done(ParseException e) {
                            // The photo button and the dialog are reset once the ImageUpload save
                            // ends, whether or not it succeeded.
                            if (sendPhotoButton != null)
                                sendPhotoButton.setEnabled(true);
                            dismissProgressDialog();

                            if (e == null) {
                                ParseObject currentUserInfo = LocalUser.getInstance().getUserInfo();
                                if (currentUserInfo == null)
                                    currentUserInfo = ParseObject.createWithoutData("UserInfo", user.userInfoObjectId);

                                ParseObject currentDogInfo = LocalUser.getInstance().getDogInfo();
                                if (currentDogInfo == null)
                                    currentDogInfo = ParseObject.createWithoutData("DogInfo", user.dog1InfoObjectId);

                                if (messageRecipient == null)
                                    messageRecipient = ParseObject.createWithoutData("UserInfo", messageRecipientObjectId);

                                ParseObject unreadMsg = new ParseObject("UnreadEvent");
                                final ParseObject unreadMessage = unreadMsg;

                                unreadMessage.put("event", "BHALERT_TYPE_MESSAGE");
                                // Photo messages carry empty text. Because "image" is set, the
                                // adapter shows the attachment view and hides the text view.
                                unreadMessage.put("message", "");
                                unreadMessage.put("image", imgParseObject);
                                unreadMessage.put("from", currentUserInfo);
                                unreadMessage.put("fromDog", currentDogInfo);
                                unreadMessage.put("to", messageRecipient);
                                unreadMessage.put("read", false);

                                unreadMessage.saveInBackground(new SaveCallback() {

                                    @Override
                                    public void done(ParseException e) {
                                        if (!isActivityFinished()) {
                                            sendBtn.setEnabled(true);
                                            messagePb.setVisibility(View.GONE);
                                            // Scrolls to the newest row once the event is saved.
                                            messagesListView.setSelection(messagesListView.getCount() - 1);
                                        }

                                        if (e == null) {
                                            // Pushes the photo text with the saved event's id and
                                            // logs an analytics event of type "image".
                                            ParseClientPush.sendChatPush(messageRecipientObjectId, pushMsgPhoto, unreadMessage.getObjectId(), user);
                                            MainApplication.sendForAnalysis("MessageSent", "Message Sent", Long.toString(System.currentTimeMillis()), "type", "image");
                                        } else {
                                            e.printStackTrace();
                                            if (!isActivityFinished()) {
                                                Toast.makeText(ChatActivity.this, "Unable to send picture!", Toast.LENGTH_SHORT).show();
                                                messagePb.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                });
                                // Appended before the event save finishes. Its image pointer
                                // already holds the saved ImageUpload, so the row can show the
                                // picture straight away.
                                messagesAdapter.add(unreadMessage);
                            } else {
                                e.printStackTrace();
                                if (!isActivityFinished()) {
                                    sendBtn.setEnabled(true);
                                    Toast.makeText(ChatActivity.this, "Unable to send picture!", Toast.LENGTH_SHORT).show();
                                    messagePb.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                } else {
                    // The file upload failed, so every control that was locked is unlocked and a
                    // toast is shown.
                    dismissProgressDialog();
                    if (!isActivityFinished()) {
                        sendPhotoButton.setEnabled(true);
                        sendBtn.setEnabled(true);
                        Toast.makeText(ChatActivity.this, "Unable to send picture!", Toast.LENGTH_SHORT).show();
                        messagePb.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Shows the bitmap full screen in a zoomable TouchImageView. Tapping the image closes the
     * dialog while it is showing and the activity is alive.
     */
    public static void showImageDialog(final NBaseActivity activity, final Bitmap bmp) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setContentView(R.layout.dlg_image_alert);

        final TouchImageView im = (TouchImageView) dialog.findViewById(R.id.user_image_view);
        im.setImageBitmap(bmp);

        im.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing() && !activity.isActivityFinished())
                    dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds a YES/NO alert. YES calls listener.onClick with a null view before closing, so the
     * listener must not rely on its argument. NO only closes the dialog.
     */
    public static void showConfirmDialog(Context context, String title, String message, final View.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);

        builder.setMessage(message);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null)
                    listener.onClick(null);

                dialog.dismiss();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Store a bitmap to the external storage
     */
    public static File saveBitmap(Bitmap bitmap) {
        // A null bitmap returns null without touching storage.
        if (bitmap == null)
            return null;

        // Writes into a "RalmeRia" folder at the root of external storage and creates it when it
        // is missing.
        File dir = new File(Environment.getExternalStorageDirectory(), "RalmeRia");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The yyMMddHHmmss pattern gives a 12-digit timestamp down to the second. Two saves in the
        // same second get the same name, and the earlier file is deleted first.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");

        String bitmapName = sdf.format(new Date()) + "_chat.jpg";
        File f = new File(dir, bitmapName);
        if (f.exists()) {
            f.delete();
        }
        try {

            FileOutputStream fos = new FileOutputStream(f);
            try {
                // JPEG at quality 90. The finally block closes the stream even if writing fails,
                // and any exception makes the method return null.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            return f;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets sendMessageEnabled from the recipient's "messagingClosed" flag. When messaging is
     * closed, it still allows sending if the recipient's first dog is in one of the current user's
     * packs.
     */
    private void validatePackDog(ParseObject recipientUserInfo) {
        if (recipientUserInfo == null)
            return;

        boolean disAllowMsg = false;
        try {
            // Guarded so that an exception while reading the flag leaves messaging open.
            disAllowMsg = recipientUserInfo.getBoolean("messagingClosed");
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendMessageEnabled = !disAllowMsg;
        Utils.log("validatePackDog sendMessageEnabled=" + sendMessageEnabled + ", disAllowMsg=" + disAllowMsg);
        if (sendMessageEnabled == false) {
            // Without cached UserInfo there is no pack relation to check, so sending stays
            // disabled.
            if (LocalUser.getInstance().getUserInfo() == null)
                return;

            // messaging is still allowed when the recipient's dog is in one of my packs
            ParseRelation<ParseObject> packsR = LocalUser.getInstance().getUserInfo().getRelation("myPacks");

            ParseQuery<ParseObject> pQuery = packsR.getQuery();
            // The check runs in the background; a send tapped before the callback still sees the
            // disabled state.
            pQuery.findInBackground(new FindCallback<ParseObject>() {

                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    if (e == null) {
                        boolean inPack = false;
                        if (objects != null) {
                            for (ParseObject object : objects) {
                                // Compares the recipient's first dog id with each pack id,
                                // ignoring case. initRecipient has already returned when firstDog
                                // is null, so it is set here.
                                if (firstDog.getObjectId().equalsIgnoreCase(object.getObjectId())) {
                                    inPack = true;
                                    break;
                                }
                            }
                        }
                        // Overwrites the flag with the result of the pack check. A failed query
                        // leaves it false.
                        sendMessageEnabled = inPack;
                        Utils.log("validatePackDog sendMessageEnabled=" + sendMessageEnabled + ", inPack=" + inPack);
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds each chat row: it picks the local or remote layout, sets text or an attachment image,
     * shows the sender thumbnail and a timestamp, and marks incoming messages as read.
     */
    private class MessagesAdapter extends BaseArrayAdapter<ParseObject> {
        /**
         * Captured when the adapter is created. "Today" in getDate means the day the screen
         * opened, and tmpCal is reused on every call.
         */
        private Calendar todayCal = Calendar.getInstance();
        private Calendar tmpCal = Calendar.getInstance();

        /**
         * hh is the 12-hour clock with an AM/PM marker, for example "09:05 PM".
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm a");
        private User user;
        private ImageLoader imageLoader;
        private int maxImageWidth;

        public MessagesAdapter(Context context, User user, int resource, ArrayList<ParseObject> collection) {
            super(context, resource, collection);

            this.user = user;
            this.imageLoader = ImageLoader.getInstance();
            // The maximum attachment width in pixels, read from the dimension resource; attachment
            // heights are scaled against it.
            this.maxImageWidth = (int) context.getResources().getDimension(R.dimen.max_chat_img_width);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int rowLayoutForClick;

            final ParseObject messageObject = getItem(position);

            // A message whose "to" id matches the current user's UserInfo id is incoming. It uses
            // the local layout and is set to read and saved in the background every time the row
            // is drawn.
            if (messageObject.getParseObject("to") != null && messageObject.getParseObject("to").getObjectId().equals(user.userInfoObjectId)) {
                //this message was sent to me
                rowLayoutForClick = R.layout.local_message_row_layout;
                //Mark the event as read
                messageObject.put("read", true);
                messageObject.saveInBackground();

            } else {
                rowLayoutForClick = R.layout.remote_message_row_layout;
            }

            // The layout changes per row, so a null convertView is passed below. That forces a
            // fresh view instead of reusing one built with the other layout.
            super.setRowLayoutResource(rowLayoutForClick);

            View view = super.getView(position, null, parent);
            ViewHolder viewHolder = (ViewHolder) view.getTag();

            final TextView messageTextView = (TextView) viewHolder.getView(R.id.message_text_view);
            final TextView extraInfoTextView = (TextView) viewHolder.getView(R.id.message_extra_info_text_view);

            NFontLoader.setSofiaRegularTypeface(messageTextView);
            messageTextView.setText(messageObject.getString("message"));

            messageTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Context context = v.getContext();
                    //copy to clipboard
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(messageTextView.getText());
                    Toast.makeText(context, "Text copied in clipboard", Toast.LENGTH_SHORT).show();
                    // Returning false lets the long click carry on after the copy, so any context
                    // menu registered on the view can still open.
                    return false;
                }
            });

            extraInfoTextView.setText(getDate(messageObject));

            final ImageView userImageView = (ImageView) viewHolder.getView(R.id.user_image_view);

            userImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    // On incoming rows the avatar opens the sender's profile; on the user's own
                    // rows it opens their own profile.
                    if (rowLayoutForClick == R.layout.local_message_row_layout) {//check if this message was sent to me
                        context.startActivity(
                                FullProfileActivity.getIntent(context, 0, messageObject.getParseObject("from").getObjectId()));
                    } else {
                        context.startActivity(
                                MyFullProfileActivity.getIntent(context));
                    }
                }
            });

            final ImageView attachmentImageView = (ImageView) viewHolder.getView(R.id.message_extra_info_image_view);
            String userThumbUrl;

            // Own messages show the user's first dog image. Incoming messages try the sending
            // dog's thumbnail first, then the sending user's thumbnail. With neither, the avatar
            // is left as the layout provides it.
            if (rowLayoutForClick == R.layout.remote_message_row_layout) {// Dog icon update for my message
                userThumbUrl = user.dog1ImgUrl;
            } else { // Dog icon update for other messages
                // first try with dog's thumbnail
                ParseFile userThumb = ParseUtil.optParseFile(messageObject.getParseObject("fromDog"), "profileThumbnailFile");
                userThumbUrl = userThumb != null ? userThumb.getUrl() : null;
                // fallback to user's thumbnail if dog thumbnail is not available
                if (userThumbUrl == null) {
                    userThumb = ParseUtil.optParseFile(messageObject.getParseObject("from"), "profileThumbnailFile");
                    userThumbUrl = userThumb != null ? userThumb.getUrl() : null;
                }
            }
            if (userThumbUrl != null)
                imageLoader.displayImage(userThumbUrl, userImageView,
                        UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                            @Override
                            public ImageView getImageView() {
                                return userImageView;
                            }
                        });

            // The attachment URL comes from the included "image" object's ImageFile; messages
            // without an image show text instead.
            ParseFile file = messageObject.getParseObject("image") != null ? messageObject.getParseObject("image").getParseFile("ImageFile") : null;

            if (file != null) {
                final String imageUrl = file.getUrl();

                imageLoader.displayImage(imageUrl, attachmentImageView, UnivImgCfg.fullImgFadeDIO(), new BHImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            ViewGroup.LayoutParams layoutParams = attachmentImageView.getLayoutParams();
                            // Scales the height to the maximum width while keeping the aspect
                            // ratio. For example, a 1440 by 1080 image with a maxImageWidth of 720
                            // gives a ratio of 2.0 and a height of 540.
                            float scaleDownRatio = loadedImage.getWidth() / (float) maxImageWidth;
                            int height = (int) (((float) loadedImage.getHeight()) / scaleDownRatio);
                            layoutParams.height = height;
                            attachmentImageView.setLayoutParams(layoutParams);
                        }
                    }

                    @Override
                    public ImageView getImageView() {
                        return attachmentImageView;
                    }
                });

                attachmentImageView.setVisibility(View.VISIBLE);
                messageTextView.setVisibility(View.GONE);
                attachmentImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping reloads the full bitmap through the image cache and shows it in
                        // the full-screen dialog.
                        imageLoader.loadImage(imageUrl, new BHImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                showImageDialog(ChatActivity.this, loadedImage);
                            }
                        });
                    }
                });

                attachmentImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ChatActivity.showConfirmDialog(v.getContext(), "Save Image", "Do you want to save image?", new View.OnClickListener() {
                            @Override
                            public void onClick(View v2) {
                                // After the user confirms, the storage permission is requested
                                // with the image URL as its tag, so onPermissionGranted downloads
                                // and saves that image.
                                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.Permission_external_storage, imageUrl);
                            }
                        });
                        // the long click has been handled so return true
                        return true;
                    }
                });

            } else {
                // Text rows reset both visibilities explicitly, so a text row never shows an
                // attachment view.
                messageTextView.setVisibility(View.VISIBLE);
                attachmentImageView.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Formats a message timestamp. A message still unsaved has no createdAt and is treated as
         * now. Dates on the same calendar day as todayCal show only the time, such as "09:05 PM";
         * other dates use the full "MMMM dd, yyyy hh:mm a" pattern.
         */
        private String getDate(ParseObject parseObject) {
            Date date = parseObject != null ? parseObject.getCreatedAt() : null;

            tmpCal.setTime(date != null ? date : new Date());

            if (todayCal.get(Calendar.YEAR) != tmpCal.get(Calendar.YEAR) ||
                    todayCal.get(Calendar.MONTH) != tmpCal.get(Calendar.MONTH) ||
                    todayCal.get(Calendar.DAY_OF_MONTH) != tmpCal.get(Calendar.DAY_OF_MONTH)) {
                return dateTimeFormat.format(tmpCal.getTime());
            }

            return timeFormat.format(tmpCal.getTime());
        }

    }

    /**
     * Orders messages by createdAt ascending. If either object or its date is null, it returns 0,
     * so unsaved messages are treated as equal to every other message.
     */
    public class LastSentComparator implements Comparator<ParseObject> {

        @Override
        public int compare(ParseObject o1, ParseObject o2) {
            if (o1 != null && o1.getCreatedAt() != null && o2 != null && o2.getCreatedAt() != null)
                return o1.getCreatedAt().compareTo(o2.getCreatedAt());
            return 0;
        }

    }

    /**
     * On every layout pass, the list stacks from the bottom only when its content overflows. A
     * short chat then sits at the top, while a long one stays pinned to the newest message.
     */
    private void handleListItemStacking() {
        final ViewTreeObserver vto = messagesListView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                messagesListView.setStackFromBottom(isListViewScrollable());
            }
        });
    }
    
    /**
     * Returns true when the content does not fit: the last child extends below the list, the first
     * child starts above it, or some items have no child view. An empty list has no children and
     * returns false.
     */
    public boolean isListViewScrollable()
    {
        int lastItemIndex = messagesListView.getChildCount() - 1;
        if (lastItemIndex < 0)
        {
            return false;
        }
        if (messagesListView.getChildAt(lastItemIndex).getBottom() > messagesListView.getHeight() ||
            messagesListView.getChildAt(0).getTop() < 0 || messagesListView.getChildCount()!= messagesListView.getCount())
        {
          return true;
        }
        return false;
    }

    private ProgressDialog progressDialog;

    /**
     * Each call creates a new dialog and replaces the stored reference, so dismissProgressDialog
     * closes only the most recent one.
     */
    private void showProgressDialog(String msg) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open progress dialog so it does not outlive the activity's window.
        dismissProgressDialog();
        super.onDestroy();
    }

    private void hideKeyboardAndFinish(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit text's window token to hide the keyboard before finishing, so it does not
        // stay open over the screen underneath.
        imm.hideSoftInputFromWindow(sendMessageEditText.getWindowToken(), 0);
        this.finish();
    }
}
