/*
 * Shows a chat screen backed by Parse objects. On start it loads the local user's UserInfo and
 * then either fetches an existing ChatGroup, whose admin becomes the recipient, or saves a new
 * ChatGroup, whose first member id becomes the recipient. The recipient's UserInfo then sets the
 * title, the dog lookup, the messaging-permission check and the message list. The list is built
 * from UnreadEvent rows exchanged in either direction between the local user and that recipient.
 * Text and photos are sent as new UnreadEvent objects, with photos first uploaded as ImageUpload
 * objects, and every successful send triggers a chat push. A receiver registered between onResume
 * and onPause reloads the list whenever a push arrives.
 */
package com.ralmeria;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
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

import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.model.User;
import com.ralmeria.notifications.PushNotificationUtils;
import com.ralmeria.parse.ImageLoader;
import com.ralmeria.parse.MainApplication;
import com.ralmeria.utils.BaseArrayAdapter;
import com.ralmeria.utils.FileUri;
import com.ralmeria.utils.ImageSelectorDialog;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.NetworkUtils;
import com.ralmeria.utils.OkAlertDialog;
import com.ralmeria.utils.ParseUtil;
import com.ralmeria.utils.TouchImageView;
import com.ralmeria.utils.UIUtils;
import com.ralmeria.utils.Utils;
import com.ralmeria.viewHelpers.ViewHolder;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NGroupChatActivity extends NBaseActivity {

    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.send_btn)
    Button sendBtn;
    @BindView(R.id.send_photo_btn)
    ImageButton sendPhotoBtn;
    @BindView(R.id.message_lv)
    ListView messageLv;
    @BindView(R.id.message_et)
    EditText messageEt;
    @BindView(R.id.loading_pb)
    ProgressBar loadingPb;
    /**
     * This is the recipient's oldest DogInfo, set by initDogs. onSendClicked sends text only when
     * it is non-null, and validatePackDog compares its object id against the local user's packs.
     */
    private Dog firstDog = null;
    /**
     * The adapter is created in initUI. refreshMessages returns at once while it is null, so a
     * push that arrives before the recipient has loaded does nothing.
     */
    private MessagesAdapter messagesAdapter;
    /**
     * This is the recipient's UserInfo. Every list query and every new UnreadEvent uses it as the
     * counterpart in the from/to fields.
     */
    private ParseObject messageRecipient;
    private String messageRecipientObjectId;
    private ParseObject chatGroupParseObject;
    /**
     * The local user's UserInfo from the first load in onCreate. createNewChatGroup stores it as
     * the admin of a new group.
     */
    private ParseObject userInfo;
    private User user;

    /**
     * onResume registers this receiver and onPause unregisters it, so pushes refresh the list only
     * while the screen is in the foreground.
     */
    private BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.log("Received push notification!");
            refreshMessages();
        }
    };

    /**
     * Colours the bars, inflates and binds the views, then asks for the local user's info. The
     * group branch is chosen only inside that callback, because createNewChatGroup needs userInfo
     * as admin. A failed load, or missing extras, closes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Navigation and status bar colours can only be set from API 21 on, so older devices keep
        // the theme colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.blue_button));
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_button));
        }
        setContentView(R.layout.n_group_chat_activity);
        ButterKnife.bind(this);
        // These two extras match the two getIntent factories. A non-empty chatGroupId takes
        // priority if both are present.
        final String chatGroupId = getIntent().getStringExtra("chatGroupId");
        final String[] userInfoIds = getIntent().getStringArrayExtra("userInfoIds");
        Log.d(NGroupChatActivity.class.getSimpleName(), "onCreate chatGroupId=" + chatGroupId
                + ", userInfoIds=" + userInfoIds);
        user = new User(this);
        loadingPb.setVisibility(View.VISIBLE);
        LocalUser.getInstance().loadUserInfo(user, new LocalUser.UserInfoListener() {
            @Override
            public void onUserInfoLoaded(ParseObject lparseObject, ParseException e) {
                if (e == null) {
                    userInfo = lparseObject;
                    // Example: chatGroupId "g1" loads that group. A null id with userInfoIds
                    // {"u1","u2"} creates a new group. Neither gives the "Invalid group chat"
                    // toast and finish().
                    if (!TextUtils.isEmpty(chatGroupId)) {
                        loadChatInfo(chatGroupId);
                    } else if (userInfoIds != null && userInfoIds.length > 0) {
                        createNewChatGroup(userInfoIds);
                    } else {
                        Toast.makeText(NGroupChatActivity.this, "Invalid group chat", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });

        // Disable send button by default
        sendBtn.setEnabled(false);
        messageEt.clearFocus();
        // Photo Button action
        sendPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareAndShowImageSelector();
            }
        });
        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(sendBtn, messageEt);
        // Installs the layout listener that keeps toggling stack-from-bottom as rows are added.
        handleListItemStacking();
    }

    /**
     * Builds the intent for an existing group. onCreate checks this extra before userInfoIds.
     */
    public static Intent getIntent(Context context, String chatGroupId) {
        Intent intent = new Intent(context, NGroupChatActivity.class);
        intent.putExtra("chatGroupId", chatGroupId);
        return intent;
    }

    /**
     * Builds the intent for a new group with these members. The first id becomes the chat
     * recipient, and an empty array makes onCreate close the screen.
     */
    public static Intent getIntent(Context context, String[] userInfoIds) {
        Intent intent = new Intent(context, NGroupChatActivity.class);
        intent.putExtra("userInfoIds", userInfoIds);
        return intent;
    }

    /**
     * Fetches the ChatGroup with its admin pointer included, so the admin's object id is readable
     * without a second fetch. That admin becomes the recipient. Any error shows a toast and closes
     * the screen.
     */
    private void loadChatInfo(final String objectId) {
        ParseQuery<ParseObject> prObjectParseQuery = new ParseQuery<>("ChatGroup");
        prObjectParseQuery.include("admin");
        prObjectParseQuery.getInBackground(objectId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // The spinner is hidden on both outcomes. On success initRecipient shows it again
                // for the next fetch.
                loadingPb.setVisibility(View.GONE);
                if (e == null) {
                    chatGroupParseObject = object;
                    initRecipient(object.getParseObject("admin").getObjectId());
                } else {
                    e.printStackTrace();
                    Toast.makeText(NGroupChatActivity.this, "Invalid group chat", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * Builds the member list from pointers created without data, so only object ids are stored.
     * The local user is set as admin but is not added to members here. On a failed save only the
     * stack trace is logged, and no recipient is loaded.
     */
    private void createNewChatGroup(final String[] userInfoIds) {
        final ParseObject chatGroup = new ParseObject("ChatGroup");
        chatGroup.put("admin", userInfo);
        List<ParseObject> members = new ArrayList<>();
        for (String userInfoId : userInfoIds) {
            members.add(ParseObject.createWithoutData("UserInfo", userInfoId));
        }
        chatGroup.put("members", members);
        chatGroup.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                loadingPb.setVisibility(View.GONE);
                if (e == null) {
                    chatGroupParseObject = chatGroup;
                    // Example: ids {"u1","u2"} make "u1" the recipient whose conversation is
                    // listed and who receives sent messages.
                    initRecipient(userInfoIds[0]);
                } else {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Fetches the recipient's UserInfo, then starts the dog lookup and builds the UI. initDogs
     * receives the fetched object directly, so it does not depend on messageRecipient being
     * assigned first.
     */
    public void initRecipient(String objectId) {

        loadingPb.setVisibility(View.VISIBLE);

        ParseQuery<ParseObject> userInfoQuery = new ParseQuery<ParseObject>("UserInfo");
        userInfoQuery.getInBackground(objectId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {

                    // Get first dog name
                    initDogs(object);

                    // This must be set before initUI, which reads the recipient's first name and
                    // builds the queries around this object.
                    messageRecipient = object;

                    if (sendBtn != null) {
                        // Enable send button
                        sendBtn.setEnabled(true);
                        // init UI components
                        initUI();

                    }

                } else {
                    e.printStackTrace();
                    // On failure the spinner is hidden here. On success the callback in initDogs
                    // hides it.
                    loadingPb.setVisibility(View.INVISIBLE);
                }

            }
        });


    }

    /**
     * Must run after messageRecipient is set. The title shows the recipient's first name until
     * initDogs replaces it with dog names. Creating the adapter here is what lets refreshMessages
     * start working.
     */
    public void initUI() {
        titleTv.setText(messageRecipient.getString("firstname"));

        messagesAdapter = new MessagesAdapter(NGroupChatActivity.this, R.layout.remote_message_row_layout, new ArrayList<ParseObject>());
        messageLv.setAdapter(messagesAdapter);

        // The first refresh waits for a fresh user-info load. The callback ignores both the result
        // and the error and refreshes either way.
        LocalUser.getInstance().loadUserInfo(new User(this), new LocalUser.UserInfoListener() {
            @Override
            public void onUserInfoLoaded(ParseObject parseObject, ParseException e) {
                refreshMessages();
            }
        });

        messageEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: "  hi " trims to "hi", so the send button shows and the photo button
                // hides. Whitespace-only text swaps them back. Only visibility changes here; the
                // enabled state is managed elsewhere.
                boolean enableSendMessageButton = messageEt.getText().toString().trim().length() > 0;
                sendBtn.setVisibility(enableSendMessageButton ? View.VISIBLE : View.GONE);
                sendPhotoBtn.setVisibility(enableSendMessageButton ? View.GONE : View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        messageEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key-down or the IME send action triggers a send. Returning true
                // consumes every editor action, including ones that do not send.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_SEND) {
                    onSendClicked();
                }
                return true;
            }

        });

    }

    /**
     * Finds the recipient's dogs, oldest first. One dog sets the title to its name; two or more
     * give "A and B", and later dogs are not named. With no dogs the title keeps the first name
     * and validatePackDog is not run, so sendMessageEnabled stays false.
     */
    private void initDogs(final ParseObject po) {
        ParseQuery<Dog> packQuery = new ParseQuery<Dog>("DogInfo");
        packQuery.whereEqualTo("owner", po);
        packQuery.orderByAscending("createdAt");
        packQuery.findInBackground(new FindCallback<Dog>() {

            @Override
            public void done(List<Dog> objects, ParseException e) {

                // Pack dog query is done
                loadingPb.setVisibility(View.INVISIBLE);

                if (e == null) {

                    if (titleTv != null && objects != null && !objects.isEmpty()) {

                        firstDog = objects.get(0);
                        if (objects.size() > 1)
                            titleTv.setText(firstDog.getName() + " and " + objects.get(1).getName());
                        else
                            titleTv.setText(firstDog.getName());

                        // The permission check runs only after firstDog is set, because its pack
                        // lookup compares ids against firstDog.
                        validatePackDog(po);
                    }

                } else {
                    e.printStackTrace();
                }


            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Priority 2 places this receiver ahead of default-priority receivers when the action is
        // delivered as an ordered broadcast.
        IntentFilter iFilter = new IntentFilter("com.parse.push.intent.RECEIVE");
        iFilter.setPriority(2);
        this.registerReceiver(pushNotificationReceiver, iFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This must pair with the registration in onResume, since unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(pushNotificationReceiver);
    }

    /**
     * Rebuilds the whole list from an OR of two UnreadEvent queries: recipient to local user, and
     * local user to recipient, both limited to the message event type. from, to, image and fromDog
     * are included so rows can read those pointers without extra fetches. On success the adapter
     * is cleared and refilled; on failure the current rows stay.
     */
    public void refreshMessages() {
        if (messagesAdapter == null) return;
        Utils.log("refreshMessages to=" + messageRecipient
                + ", from=" + LocalUser.getInstance().getUserInfo());

        ParseQuery<ParseObject> qInName1 = new ParseQuery<ParseObject>("UnreadEvent");
        qInName1.whereEqualTo("to", LocalUser.getInstance().getUserInfo());
        qInName1.whereEqualTo("from", messageRecipient);
        qInName1.whereEqualTo("event", "BHALERT_TYPE_MESSAGE");

        ParseQuery<ParseObject> qOutName1 = new ParseQuery<ParseObject>("UnreadEvent");
        qOutName1.whereEqualTo("from", LocalUser.getInstance().getUserInfo());
        qOutName1.whereEqualTo("to", messageRecipient);
        qOutName1.whereEqualTo("event", "BHALERT_TYPE_MESSAGE");

        List<ParseQuery<ParseObject>> nameQueryList = new ArrayList<ParseQuery<ParseObject>>();
        // The outgoing and incoming queries must target the same class for ParseQuery.or to
        // combine them.
        nameQueryList.add(qOutName1);
        nameQueryList.add(qInName1);

        ParseQuery<ParseObject> parseQueryInNameOr = ParseQuery.or(nameQueryList);

        parseQueryInNameOr.include("from");
        parseQueryInNameOr.include("to");
        parseQueryInNameOr.include("image");
        parseQueryInNameOr.include("fromDog");

        // The server returns rows in createdAt order, and the callback also sorts them locally
        // with LastSentComparator.
        parseQueryInNameOr.orderByAscending("createdAt");

        parseQueryInNameOr.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    messagesAdapter.clear();
                    // Rows are sorted oldest first before insertion, so the newest message ends up
                    // as the last list row.
                    if (objects != null)
                        Collections.sort(objects, new LastSentComparator());
                    messagesAdapter.addAll(objects);
                } else {
                    e.printStackTrace();
                }
            }
        });

    }

    @OnClick(R.id.back_iv) public void onBackClicked() {
        finish();
    }

    /**
     * Opens the recipient's full profile. The tap is ignored until initRecipient has set the
     * recipient.
     */
    @OnClick(R.id.title_tv) public void onTitleClicked() {
        if (messageRecipient == null) {
            return;
        }

        Intent i = FullProfileActivity.getIntent(this, 0, messageRecipient.getObjectId());
        startActivity(i);
    }

    /**
     * Called from the send button and from the editor action. The checks run in order: messaging
     * permission, then connectivity, then non-empty text with a known recipient dog. The new row
     * is shown in the list before its save finishes.
     */
    @OnClick(R.id.send_btn) public void onSendClicked() {

        if (!sendMessageEnabled) {
            OkAlertDialog.show(this, 0, R.string.This_user_only_accepts, null);
            return;
        }

        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            return;
        }

        final String body = messageEt.getText().toString().trim();

        // Whitespace-only input trims to empty and is ignored without any message.
        if (!TextUtils.isEmpty(body) && firstDog != null) {
            // Send is disabled while the save is in flight, so repeated taps do not create more
            // events. The callback re-enables it on both outcomes.
            sendBtn.setEnabled(false);

            final ParseObject pushObject = new ParseObject("UnreadEvent");
            pushObject.put("event", "BHALERT_TYPE_MESSAGE");
            pushObject.put("message", body);
            pushObject.put("from", LocalUser.getInstance().getUserInfo());
            if (LocalUser.getInstance().getDogInfo() != null) {
                pushObject.put("fromDog", LocalUser.getInstance().getDogInfo());
            }
            // read starts false. The recipient's adapter sets it to true when it renders the row
            // as received.
            pushObject.put("to", messageRecipient);
            pushObject.put("read", false);
            pushObject.saveInBackground(new SaveCallback() {
                public void done(ParseException e) {

                    if (sendBtn != null)
                        sendBtn.setEnabled(true);

                    if (e == null) {
                        // Example push titles: dogs Rex and Max give "Rex and Max have sent you a
                        // message.", only Rex gives "Rex has sent you a message.", and no dog
                        // falls back to the user's first name.
                        String title = "";
                        if (LocalUser.getInstance().getDogInfo() != null) {
                            if (LocalUser.getInstance().getSecondDogInfo() != null) {
                                title = LocalUser.getInstance().getDogInfo().getName() + " and " +
                                        LocalUser.getInstance().getSecondDogInfo().getName() +
                                        " have sent you a message.";
                            } else {
                                title = LocalUser.getInstance().getDogInfo().getName() + " has sent you a message.";
                            }
                        } else {
                            title = LocalUser.getInstance().getUserInfo().getString("firstname") + " has sent you a message.";
                        }

                        // Send the push notification
                        PushNotificationUtils.sendChatPush(title, "new_message", messageRecipient,
                                pushObject, true, "CHAT");
                    } else {
                        e.printStackTrace();
                    }

                    // The analytics event is sent whether or not the save succeeded.
                    MainApplication.sendForAnalysis("MessageSent", "Message Sent", Long.toString(System.currentTimeMillis()));
                }
            });

            // The input is cleared and the object added at once, without waiting for the save. The
            // next refreshMessages replaces the list with server rows.
            messageEt.setText("");
            messagesAdapter.add(pushObject);

            // Posting defers the selection until the list has laid out the new row. getCount() - 1
            // is the last row.
            messageLv.post(new Runnable() {
                public void run() {
                    messageLv.setSelection(messageLv.getCount() - 1);
                }
            });
        }
    }

    /*** Quick helper class to help - Puts the messages in order */
    public class LastSentComparator implements Comparator<ParseObject> {
        @Override
        public int compare(ParseObject b1, ParseObject b2) {
            // Orders by creation date, ascending. If either object is null the pair counts as
            // equal.
            if (b1 != null && b2 != null) {
                return b1.getCreatedAt().compareTo(b2.getCreatedAt());
            }
            return 0;
        }
    }

    /**
     * Adds a Copy entry, and copies the pressed view's text to the clipboard as soon as the menu
     * is built, before any entry is chosen. The cast requires v to be a TextView.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, v.getId(), 0, "Copy");
        TextView textView = (TextView) v;
        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(textView.getText());
    }

    /**
     * Static, so it keeps no reference to the activity. It owns one ImageLoader, used for both
     * avatars and attached images.
     */
    public static class MessagesAdapter extends BaseArrayAdapter<ParseObject> {

        private ImageLoader imageLoader;

        public MessagesAdapter(Context context, int textViewResourceId, ArrayList<ParseObject> entries) {
            super(context, textViewResourceId, entries);
            imageLoader = new ImageLoader(context);
        }

        /**
         * Inflates a new row on every call and ignores convertView, because the row layout depends
         * on the message direction. The base adapter's row layout is switched before each inflate,
         * and the ViewHolder comes from the view's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ParseObject message = getItem(position);

            int rowViewId = 0;
            // A message counts as received when its to pointer matches the local user. Rendering
            // such a row sets read to true and saves it in the background.
            if (message.getParseObject("to") != null &&
                    message.getParseObject("to").getObjectId().equals(LocalUser.getInstance().getUserInfo().getObjectId())) {
                rowViewId = R.layout.n_group_chat_received_row;
                message.put("read", true);
                message.saveInBackground();

            } else {
                rowViewId = R.layout.n_group_chat_sent_row;
            }

            // Copied into a final local so the avatar click listener knows which layout this row
            // used.
            final int layout = rowViewId;
            super.setRowLayoutResource(rowViewId);
            View v = super.getView(position, null, parent);
            ViewHolder holder = (ViewHolder) v.getTag();

            final TextView messageTextView = (TextView) holder.getView(R.id.message_text_view);
            NFontLoader.setSofiaRegularTypeface(messageTextView);
            messageTextView.setText(message.getString("message"));
            messageTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Context context = v.getContext();
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(messageTextView.getText());
                    Toast.makeText(context, "Text copied in clipboard", Toast.LENGTH_SHORT).show();
                    // Returning false leaves the long press unconsumed, so other long-click
                    // handling on the view can still run.
                    return false;
                }
            });
            ImageView userImageView = (ImageView) holder.getView(R.id.user_image_view);
            userImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    // Received rows open the sender's profile; sent rows open the local user's own
                    // profile screen.
                    if (layout == R.layout.n_group_chat_received_row) {
                        Intent intent = FullProfileActivity.getIntent(
                                context, 0, message.getParseObject("from").getObjectId());
                        context.startActivity(intent);
                    } else {
                        Intent intent = MyFullProfileActivity.getIntent(context);
                        context.startActivity(intent);
                    }
                }
            });

            ImageView msgImageView = (ImageView) holder.getView(R.id.message_extra_info_image_view);

            ParseFile profileImg = null;
            // The avatar comes from the sending dog's profile image when it has one, otherwise
            // from the sender's UserInfo. If neither gives a file, the image view keeps what the
            // layout set.
            if (message.getParseObject("fromDog") != null && message.getParseObject("fromDog").has("profileImageFile")) {
                profileImg = ((Dog) message.getParseObject("fromDog")).getParseFile("profileImageFile");
            } else {
                profileImg = ParseUtil.optParseFile(message.getParseObject("from"), "profileImageFile");
            }
            if (profileImg != null) {
                imageLoader.DisplayImage(profileImg.getUrl(), userImageView);
            }
            ParseFile parseFile = null;
            // An attached ImageUpload makes the row show the picture and hide the text. Photo
            // messages carry an empty message string.
            if (message.getParseObject("image") != null) {
                parseFile = message.getParseObject("image").getParseFile("ImageFile");
            }
            if (parseFile != null) {
                final String imageUrl = parseFile.getUrl();
                imageLoader.DisplayImage(imageUrl, msgImageView);
                msgImageView.setVisibility(View.VISIBLE);
                messageTextView.setVisibility(View.GONE);
                msgImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The full-screen dialog shows the bitmap the loader holds for this URL.
                        NGroupChatActivity.showImageDialog(v.getContext(), imageLoader.getCachedBitmap(imageUrl));
                    }
                });
                msgImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(final View v) {
                        final Context context = v.getContext();
                        NGroupChatActivity.showConfirmDialog(context, "Save Image", "Do you want to save image?", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String toastMsg;
                                // saveBitmap returns false for a null bitmap or any write error,
                                // which selects the failure toast.
                                if (NGroupChatActivity.saveBitmap(imageLoader.getCachedBitmap(imageUrl))) {
                                    toastMsg = "Image save successfully.";
                                } else {
                                    toastMsg = "Unable to save image.";
                                }
                                Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                        return true;
                    }
                });
            } else {
                messageTextView.setVisibility(View.VISIBLE);
                msgImageView.setVisibility(View.GONE);
            }

            return v;
        }
    }

    // --- Image selector provide -----

    private static final String ATTACHMENT_PIC_DIR = "attachment.jpg";
    /**
     * These request codes are passed to startActivityForResult and matched again in
     * onActivityResult.
     */
    protected static final int REQUEST_CAMERA = 0;
    protected static final int SELECT_FILE = 1;

    /**
     * Offers gallery or camera. The camera is told to write to the app file named by
     * ATTACHMENT_PIC_DIR, and onActivityResult reads that same file back.
     */
    private void prepareAndShowImageSelector() {
        ImageSelectorDialog.ImageSelectorListener imglistener = new ImageSelectorDialog.ImageSelectorListener() {
            @Override
            public void onGallerySelected() {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
            }

            @Override
            public void onCameraSelected() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUri.fromFile(NGroupChatActivity.this, ATTACHMENT_PIC_DIR));
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        };
        ImageSelectorDialog imgDlg = new ImageSelectorDialog(this, imglistener);
        imgDlg.show();
    }

    /**
     * Only RESULT_OK is handled, so cancelled picks do nothing. Both paths decode through
     * UIUtils.getRotatedCameraBitmap with the bounds 750 and 1000, then pass the bitmap to
     * sendPhoto.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                try {
                    File photoFile = FileUri.getAppFile(ATTACHMENT_PIC_DIR);
                    String picPath = photoFile.getAbsolutePath();
                    // The camera result is read from the file named in onCameraSelected, not from
                    // the intent. Any exception is only logged.
                    Bitmap bitmap = UIUtils.getRotatedCameraBitmap(picPath, 750, 1000);
                    sendPhoto(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == SELECT_FILE) {
                // The gallery URI is resolved to a file path. If decoding yields no bitmap, the
                // toast tells the user the image came from the cloud.
                String filePath = Utils.getPath(data.getData(), NGroupChatActivity.this);
                Bitmap bitmap = UIUtils.getRotatedCameraBitmap(filePath, 750, 1000);
                if (bitmap != null) {
                    sendPhoto(bitmap);
                } else {
                    Toast.makeText(this, "Image downloaded from cloud can not be sent", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Saves in two stages. First the JPEG bytes are uploaded as an ImageUpload; only after that
     * succeeds is an UnreadEvent pointing at it created, saved and pushed. Both buttons are
     * disabled at the start. The photo button is re-enabled after the upload; send is re-enabled
     * after the event save, or after an upload failure.
     */
    private void sendPhoto(Bitmap bitmap) {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        if (bitmap == null) {
            Toast.makeText(this, R.string.Invalid_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        sendBtn.setEnabled(false);
        sendPhotoBtn.setEnabled(false);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Encodes the already-bounded bitmap as a JPEG at quality 80. These bytes become the
        // uploaded file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        final byte[] scaledData = bos.toByteArray();

        final ParseObject image = new ParseObject("ImageUpload");
        image.put("ImageFile", new ParseFile("image.jpg", scaledData));
        image.put("ImageName", "");

        image.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {

                if (sendPhotoBtn != null)
                    sendPhotoBtn.setEnabled(true);

                if (e == null) {
                    final ParseObject pushObject = new ParseObject("UnreadEvent");
                    pushObject.put("event", "BHALERT_TYPE_MESSAGE");
                    pushObject.put("message", "");
                    pushObject.put("image", image);
                    pushObject.put("from", LocalUser.getInstance().getUserInfo());
                    if (LocalUser.getInstance().getDogInfo() != null) {
                        pushObject.put("fromDog", LocalUser.getInstance().getDogInfo());
                    }
                    pushObject.put("to", messageRecipient);
                    pushObject.put("read", false);

                    pushObject.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (sendBtn != null)
                                sendBtn.setEnabled(true);

                            if (e == null) {
                                String title;
                                if (LocalUser.getInstance().getDogInfo() != null) {
                                    // Photo push titles name only the first dog, or else the
                                    // user's first name.
                                    title = LocalUser.getInstance().getDogInfo().getName() + " has sent you a photo.";
                                } else {
                                    title = LocalUser.getInstance().getUserInfo().getString("firstname") + " has sent you a photo.";
                                }
                                PushNotificationUtils
                                        .sendChatPush(title, "new_message",
                                                messageRecipient, pushObject, true, "CHAT");
                            } else {
                                e.printStackTrace();
                            }
                        }
                    });

                    // The event joins the list as soon as the upload finishes, before its own save
                    // completes.
                    messagesAdapter.add(pushObject);
                } else {
                    e.printStackTrace();
                    if (sendBtn != null)
                        sendBtn.setEnabled(true);
                }
            }
        });
    }

    /**
     * Shows the bitmap full-screen in a TouchImageView on a transparent background. Tapping the
     * image dismisses the dialog.
     */
    public static void showImageDialog(Context context, Bitmap bitmap) {
        final Dialog dlg = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dlg.setContentView(R.layout.dlg_image_alert);

        TouchImageView imgView = (TouchImageView) dlg.findViewById(R.id.user_image_view);
        imgView.setImageBitmap(bitmap);

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * A two-button confirmation. YES calls the listener with a null view, so listeners must not
     * rely on their argument; both buttons dismiss the dialog.
     */
    public static void showConfirmDialog(Context context, String title, String message, final View.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onClick(null);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Writes the bitmap as a quality-90 JPEG into a fixed folder under the external storage root,
     * creating the folder if absent. The name carries the current millisecond time, and an
     * existing file with that name is deleted first. Returns false on null input or any exception,
     * closing the stream if it was opened.
     */
    public static boolean saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        String filePath = Environment.getExternalStorageDirectory().toString() + File.separator + "RalmeRia";
        File fileDir = new File(filePath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        String imageName = "RalmeRia_" + System.currentTimeMillis() + ".jpg";

        File saveFile = new File(fileDir, imageName);
        if (saveFile.exists()) {
            saveFile.delete();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(saveFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            return false;
        }
        return true;
    }

    /**
     * False until validatePackDog decides. onSendClicked refuses text while it is false; sendPhoto
     * does not check it.
     */
    private boolean sendMessageEnabled = false;

    /**
     * Allows messaging unless the recipient has messagingClosed set. In that case it loads the
     * local user's myPacks relation and allows messaging only if a pack object's id matches
     * firstDog's id. Sending stays refused until that query returns.
     */
    private void validatePackDog(ParseObject recipientUserInfo) {
        if (recipientUserInfo == null) return;

        boolean disAllowMsg = false;
        try {
            // If reading the flag throws, disAllowMsg stays false and messaging is allowed.
            disAllowMsg = recipientUserInfo.getBoolean("messagingClosed");
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendMessageEnabled = !disAllowMsg;
        Utils.log("validatePackDog sendMessageEnabled=" + sendMessageEnabled + ", disAllowMsg=" + disAllowMsg);
        if (sendMessageEnabled) return;
        // With no local UserInfo the pack check is skipped, so sending stays refused.
        if (LocalUser.getInstance().getUserInfo() != null) {
            ParseQuery<ParseObject> packQuery = LocalUser.getInstance().getUserInfo().
                    getRelation("myPacks").getQuery();
            packQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> userInfos, ParseException e) {
                    if (e == null) {
                        boolean inPack = false;

                        // Example: firstDog id "d1" and pack ids ["x7","D1"] match on the second,
                        // because the comparison ignores case, so inPack becomes true.
                        if (userInfos != null) for (ParseObject po : userInfos) {
                            if (firstDog.getObjectId().equalsIgnoreCase(po.getObjectId())) {
                                inPack = true;
                                break;
                            }
                        }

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
     * Runs on every global layout pass, so stacking follows the current rows. A short chat sits at
     * the top, and an overflowing one stacks from the bottom so the newest message stays in view.
     */
    private void handleListItemStacking() {
        messageLv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                messageLv.setStackFromBottom(isListViewScrollable());
            }
        });
    }

    /**
     * Reports whether the content is larger than the list's viewport. Example: 3 adapter items but
     * only 2 child views laid out makes the counts differ, so it returns true.
     */
    public boolean isListViewScrollable() {
        int lastItemIndex = messageLv.getChildCount() - 1;
        // No rows laid out yet
        if (lastItemIndex < 0) {
            return false;
        }
        // The last row extends below the list
        return ((messageLv.getChildAt(lastItemIndex).getBottom() > messageLv.getHeight())
                // The first row starts above the list
                || (messageLv.getChildAt(0).getTop() < 0)
                // Not every item has a visible row
                || (messageLv.getChildCount() != messageLv.getCount()));
    }
}
