/*
 * Offers a way to contact someone by phone, email or both. The public entry point picks one of
 * three private dialog builders based on which values are non-empty; the chosen list item then
 * calls launchDialer or launchEmailClient. Each launcher checks that some app can handle the
 * intent before starting it and shows a toast when none can.
 */
package com.ralmeria.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

public class ContactDialog
{
    /**
     * Prefixes shown before the phone number and email address in the dialog list items.
     */
    private static final String PHONE_MARKER = "Call: ";
    private static final String EMAIL_MARKER = "Email: ";

    /**
     * Phone is checked before email; when both are null or empty, no dialog is shown and the call
     * does nothing.
     */
    public static void showContactDialog(final Activity activity, String name, final String phone, final String email)
    {
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(email)) {
            showPhoneEmailDialog(activity, name, phone, email);
        } else if (!TextUtils.isEmpty(phone)) {
            showPhoneDialog(activity, name, phone);
        } else if (!TextUtils.isEmpty(email)) {
            showEmailDialog(activity, name, email);
        }
    }

    private static void showPhoneEmailDialog(final Activity activity, String name, final String phone, final String email) {
        final CharSequence[] items = {PHONE_MARKER + phone, EMAIL_MARKER + email};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Contact " + name);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The which value is the position in items, so 0 is the phone entry and 1 is the
                // email entry; reordering items requires changing these checks.
                if (which == 0) {
                    launchDialer(activity, phone);
                } else if (which == 1) {
                    launchEmailClient(activity, email);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private static void showPhoneDialog(final Activity activity, String name, final String phone) {
        final CharSequence[] items = {PHONE_MARKER + phone};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Contact " + name);
        // Only one entry is listed, so position 0 always means the phone.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    launchDialer(activity, phone);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private static void showEmailDialog(final Activity activity, String name, final String email) {
        final CharSequence[] items = {EMAIL_MARKER + email};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Contact " + name);
        // Only one entry is listed, so position 0 always means the email.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    launchEmailClient(activity, email);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public static void launchDialer(final Activity activity, final String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // startActivity on an intent no app can handle would throw, so the resolve check guards it
        // and falls back to a toast.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "Please install telephony client before performing this action.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void launchEmailClient(final Activity activity, final String email) {
        // Uri.fromParts builds and encodes the mailto URI from the address, unlike the string
        // concatenation used for tel.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "Please install email client before performing this action.", Toast.LENGTH_SHORT).show();
        }
    }

}
