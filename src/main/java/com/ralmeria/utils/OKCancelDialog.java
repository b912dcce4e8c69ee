/*
 * Shows an AlertDialog with a title, a message and two buttons, and forwards each button press to
 * an optional View.OnClickListener.
 */
package com.ralmeria.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class OKCancelDialog {
    public static void show(final Activity activity,
                            String title,
                            String message,
                            int yesTextResId,
                            int noTextResId,
                            final View.OnClickListener okClick,
                            final View.OnClickListener cancelClick){

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yesTextResId > 0 ? yesTextResId : android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (okClick != null) {
                            // The listener receives a new, unattached View rather than the button,
                            // so it cannot tell the buttons apart by id.
                            okClick.onClick(new View(activity));
                        }
                    }
                })
                .setNegativeButton(noTextResId > 0 ? noTextResId : android.R.string.no , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancelClick != null) {
                            cancelClick.onClick(new View(activity));
                        }
                    }
                })
                .show();
    }
}
