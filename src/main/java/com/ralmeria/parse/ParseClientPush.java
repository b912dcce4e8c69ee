package com.ralmeria.parse;

import com.ralmeria.model.User;
import com.ralmeria.notifications.PushNotificationUtils;
import com.ralmeria.utils.Constants;

import java.util.HashMap;

/**
 * Sends the "new chat message" push to one user on behalf of the sender, through the same Cloud
 * function as PushNotificationUtils.
 */
public class ParseClientPush {

    public static final String CATEGORY_CHAT = "CHAT";

    public static void sendChatPush(String recipientUserInfoId, String messageText, String unreadMessageId, User sender) {
        HashMap<String, Object> data = PushNotificationUtils.buildData(messageText, Constants.PN_NEW_MESSAGE,
                CATEGORY_CHAT, Constants.PN_MESSAGE_SOUND, true, sender.userInfoObjectId, sender.dog1InfoObjectId);
        data.put(Constants.PN_REQUEST_ID, unreadMessageId);
        PushNotificationUtils.sendPush(recipientUserInfoId, data);
    }
}
