package com.ralmeria.notifications;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.ralmeria.model.Dog;
import com.ralmeria.model.LocalUser;
import com.ralmeria.utils.Constants;
import com.ralmeria.utils.Utils;

import java.util.HashMap;

/**
 * Sends a push to another user once the object it tells about has been saved. Parse Server lets only
 * Cloud Code (with the master key) send pushes, so the app calls the Cloud function "sendPush" with
 * the recipient's UserInfo objectId ("toUserInfoId") and the payload ("data", keys from
 * Constants.PN_*); the server delivers (or records) that payload as the push data.
 */
public class PushNotificationUtils {

    public static final String SEND_PUSH_FUNCTION = "sendPush";
    public static final String PARAM_TO_USER_INFO_ID = "toUserInfoId";
    public static final String PARAM_DATA = "data";

    public static void sendChatPush(String message, String alertType, ParseObject toUserInfo,
                                    ParseObject savedObject, boolean incrementBadge, String category) {
        HashMap<String, Object> data = buildData(message, alertType, category, Constants.PN_MESSAGE_SOUND,
                incrementBadge, senderUserInfoId(), senderDogId());
        data.put(Constants.PN_REQUEST_ID, savedObject.getObjectId());
        sendPush(toUserInfo.getObjectId(), data);
    }

    public static void sendPlayInvitePush(String message, String alertType, ParseObject toUserInfo,
                                          ParseObject playInvite, ParseObject unreadEvent,
                                          boolean incrementBadge, String category) {
        HashMap<String, Object> data = buildData(message, alertType, category, Constants.PN_BARK_SOUND,
                incrementBadge, senderUserInfoId(), senderDogId());
        data.put(Constants.PN_PLAY_INVITE_ID, playInvite.getObjectId());
        data.put(Constants.PN_REQUEST_ID, unreadEvent.getObjectId());
        sendPush(toUserInfo.getObjectId(), data);
    }

    /**
     * The payload every push of the app carries: the text, its sound, "pushType" (the category the
     * receivers match, e.g. "CHAT"), "alertType" (e.g. "new_message"), the badge increment and
     * who sent it.
     */
    public static HashMap<String, Object> buildData(String message, String alertType, String category, String sound,
                                                    boolean incrementBadge, String senderUserInfoId, String senderDogId) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put(Constants.PN_ALERT, message);
        data.put(Constants.PN_SOUND, sound);
        data.put(Constants.PN_PUSH_TYPE, category);
        data.put("alertType", alertType);
        if (incrementBadge) {
            data.put(Constants.PN_BADGE, Constants.PN_INCREMENT);
        }
        if (senderUserInfoId != null) {
            data.put(Constants.PN_SENDER_USER_ID, senderUserInfoId);
        }
        if (senderDogId != null) {
            data.put(Constants.PN_SENDER_DOG_ID, senderDogId);
        }
        return data;
    }

    public static void sendPush(final String toUserInfoId, HashMap<String, Object> data) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(PARAM_TO_USER_INFO_ID, toUserInfoId);
        params.put(PARAM_DATA, data);
        ParseCloud.callFunctionInBackground(SEND_PUSH_FUNCTION, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                Utils.log("sendPush to " + toUserInfoId + " e=" + e);
            }
        });
    }

    private static String senderUserInfoId() {
        ParseObject userInfo = LocalUser.getInstance().getUserInfo();
        return userInfo != null ? userInfo.getObjectId() : null;
    }

    private static String senderDogId() {
        Dog dog = LocalUser.getInstance().getDogInfo();
        return dog != null ? dog.getObjectId() : null;
    }
}
