/*
 * A custom dialog built from the dlg_ok_alert layout with an optional title, a message and one OK
 * button, styled with the app's Sofia typefaces. Both constructors fill the same views: a title id
 * of 0 or an empty title hides the title, and messages over 50 characters are left-aligned. The
 * static show helpers build the dialog, attach an OK listener that dismisses before calling back,
 * disable dismissal on outside touch and display it, and do nothing when given a null context.
 */
package com.ralmeria.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralmeria.R;

public class OkAlertDialog extends Dialog implements View.OnClickListener {
    private TextView titleTv;
    private TextView messageTv;
    private Button btnOk;

    public OkAlertDialog(Context context, int titleID, int messageID) {
        super(context);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_ok_alert);
        titleTv = (TextView)findViewById(R.id.dlg_setting_title_text_view);
        // A title id of 0 hides the title view instead of setting text.
        if (titleID != 0) {
            titleTv.setText(titleID);
        }
        else {
            titleTv.setVisibility(View.GONE);
        }
        messageTv = (TextView)findViewById(R.id.dlg_setting_msg_text_view);
        // messageID must be a valid string resource, since it is resolved here without a check.
        String msg = context.getString(messageID);
        // Longer messages are left-aligned; shorter ones keep the gravity set in the layout.
        if (msg.length() > 50) {
            messageTv.setGravity(Gravity.LEFT);
        }
        messageTv.setText(msg);

        btnOk = (Button)findViewById(R.id.dlg_setting_btn_ok);
        btnOk.setOnClickListener(this);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(messageTv, btnOk);
    }

    public OkAlertDialog(Context context, String title, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_ok_alert);
        titleTv = (TextView)findViewById(R.id.dlg_setting_title_text_view);
        // A null or empty title hides the title view.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        else {
            titleTv.setVisibility(View.GONE);
        }
        messageTv = (TextView)findViewById(R.id.dlg_setting_msg_text_view);
        String msg = message;
        // message must be non-null, because its length is read directly.
        if (msg.length() > 50) {
            messageTv.setGravity(Gravity.LEFT);
        }
        messageTv.setText(msg);

        btnOk = (Button)findViewById(R.id.dlg_setting_btn_ok);
        btnOk.setOnClickListener(this);

        NFontLoader.setSofiaSemiBoldTypeface(titleTv);
        NFontLoader.setSofiaRegularTypeface(messageTv, btnOk);
    }

    /**
     * Replaces the default listener set in the constructor; the dialog still dismisses first and
     * then calls the listener, which may be null.
     */
    public void setOkClickListener(final View.OnClickListener listener) {
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The default handler only dismisses, and it is only used until setOkClickListener
        // replaces it.
        switch (v.getId()) {
            case R.id.dlg_setting_btn_ok:
                dismiss();
                break;
        }
    }

    public static void show(Context context, int titleID, int messageID, View.OnClickListener okListener) {
        if (context == null)
            return;
        OkAlertDialog dialog = new OkAlertDialog(context, titleID, messageID);
        dialog.setOkClickListener(okListener);
        // Touching outside does not close the dialog, but the back key still can, and that path
        // does not call okListener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void show(Context context, String title, String message, View.OnClickListener okListener) {
        if (context == null)
            return;
        OkAlertDialog dialog = new OkAlertDialog(context, title, message);
        dialog.setOkClickListener(okListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
