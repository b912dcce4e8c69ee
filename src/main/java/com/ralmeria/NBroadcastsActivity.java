/*
 * Displays one broadcast message passed in through intent extras, and marks that broadcast as read
 * when its JSON form is included. getIntent builds the matching intent from a Broadcast. A missing
 * or empty description closes the screen with a toast; closing the last open activity opens
 * HomeActivity.
 */
package com.ralmeria;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralmeria.home.HomeActivity;
import com.ralmeria.model.Broadcast;
import com.ralmeria.utils.NFontLoader;
import com.ralmeria.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NBroadcastsActivity extends NBaseNotiActivity {

    @BindView(R.id.title_tv) TextView titleTv;
    @BindView(R.id.date_tv) TextView dateTv;
    @BindView(R.id.message_tv) TextView messageTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_broadcasts_activity);
        ButterKnife.bind(this);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(dateTv, messageTv);

        // Falls back to the current time when no timestamp extra is present, so the date line then
        // shows today.
        long timestamp = getIntent().getLongExtra("timestamp", System.currentTimeMillis());
        String title = getIntent().getStringExtra("title");
        String desc = getIntent().getStringExtra("desc");
        String bcString = getIntent().getStringExtra("broadcast");

        Utils.log("NBroadcastsActivity.onCreate timestamp=" + timestamp + ", title=" + title + ", desc=" + desc + ", bcString=" + bcString);

        if (TextUtils.isEmpty(desc)) {
            Toast.makeText(this, "Invalid broadcast message", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Bad JSON is only printed; the message is still shown, just not marked read.
        if (!TextUtils.isEmpty(bcString)) {
            try {
                JSONObject jBroadcast = new JSONObject(bcString);
                Broadcast broadcast = new Broadcast(jBroadcast);
                broadcast.setRead(true);
                Broadcast.markReadBroadcasts(this, broadcast);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        titleTv.setText(title);
        // Formats as the full month name, a two-digit day and a four-digit year, using the
        // device's default locale.
        dateTv.setText(new SimpleDateFormat("MMMM dd, yyyy").format(new Date(timestamp)));
        messageTv.setText(desc);
    }

    public static Intent getIntent(Context context, Broadcast broadcast) {
        Intent intent = new Intent(context, NBroadcastsActivity.class);
        intent.putExtra("timestamp", broadcast.getCreatedAt().getTime());
        intent.putExtra("title", broadcast.getTitle());
        intent.putExtra("desc", broadcast.getDesc());
        intent.putExtra("broadcast", broadcast.toJSONObject().toString());
        return intent;
    }

    @OnClick(R.id.back_ib)
    public void onBackClicked() {
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop runs before onDestroy, so this activity is still in the shared list. A size of
        // one means it is the last activity, so Home is opened instead of leaving no screen
        // behind.
        if (isFinishing() && !isMultipleActivitiesOpen()) {
            startActivity(HomeActivity.getIntent(this));
        }
    }
}
