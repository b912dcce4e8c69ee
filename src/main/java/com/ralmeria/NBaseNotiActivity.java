/*
 * Shows incoming Parse push notifications in an in-app panel while the activity is started.
 * onStart registers a receiver for the push broadcast and onStop unregisters it. The
 * com.parse.Data JSON string of each received message is handed to HomeNotiUtil for display.
 */
package com.ralmeria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ralmeria.utils.HomeNotiUtil;
import com.ralmeria.utils.Utils;

public class NBaseNotiActivity extends NBaseActivity {

    protected HomeNotiUtil homeNotiUtil;

    @Override
    public void onStart() {
        super.onStart();

        // Created once per activity and reused across restarts; the layout must contain
        // push_notification_panel by the first onStart.
        if (homeNotiUtil == null) {
            homeNotiUtil = new HomeNotiUtil(findViewById(R.id.push_notification_panel));
        }

        IntentFilter filter = new IntentFilter("com.parse.push.intent.RECEIVE");
        filter.setPriority(2);
        registerReceiver(pushNotificationReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(pushNotificationReceiver);
    }

    private BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.log("Received push notification in location activity!");

            Bundle extras = intent.getExtras();
            String rawJsonData = extras.getString("com.parse.Data");

            homeNotiUtil.showNotification(rawJsonData);
        }
    };
}
