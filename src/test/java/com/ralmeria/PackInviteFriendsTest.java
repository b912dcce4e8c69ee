/*
 * Robolectric tests of the invite-friends screens, run as a logged-in owner made with the shared
 * AppTestCase helpers and driven through PackRequestsTest's open and tap. The e-mail test types
 * one valid and one invalid address, expects the invalid one to be refused by an immediate toast,
 * and expects one EmailLog row for the valid one. The contact test installs AddressBook as the
 * contacts provider before the screen opens. From the single contact row it checks the SMS intent
 * and the address copied into the e-mail form. The Facebook test follows the screens when no
 * Facebook account is attached.
 */
package com.ralmeria;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.ralmeria.PackRequestsTest.open;
import static com.ralmeria.PackRequestsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invite friends by e-mail or SMS, and the Facebook invite screens (Facebook can't be had). */
public class PackInviteFriendsTest extends AppTestCase {

    /** The phone's address book (the device's part): one contact with a mobile number and an e-mail address. */
    public static class AddressBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every URI gets the same three columns, so phone and e-mail lookups read the value
            // from data1 alike.
            MatrixCursor cursor = new MatrixCursor(new String[]{"contact_id", "display_name", "data1"});
            // A null args means a full listing. A lookup by contact id passes the id first, so any
            // id but 7 gets an empty cursor.
            if (args == null || "7".equals(args[0])) {
                // The path decides the value: an e-mail URI gets the address, any other URI gets
                // the mobile number.
                cursor.addRow(new Object[]{"7", "Zoe Friend", uri.getPath().contains("emails") ? "zoe@friend.test" : "+15551234567"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded. The remaining members are stubs that
            // store nothing and report no rows changed.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void inviteFriendsByEmail() throws Exception {
        loginAs(newOwner("Ann", "Rex", 41.88, -87.63));
        // The nanoTime suffix makes the address unique, so the count of 1 below is not thrown off
        // by mail to the same address from other runs.
        String pal = "pal" + System.nanoTime() + "@friend.test";
        Activity invite = open(NInviteActivity.class, NInviteActivity.getIntent(app()), "Invite");
        ((EditText) invite.findViewById(R.id.invite_email_1_et)).setText(pal);
        ((EditText) invite.findViewById(R.id.invite_email_2_et)).setText("not-an-address");

        tap(invite, R.id.send_invite_btn);
        // The refusal toast is checked right after the tap, while the success toast comes later
        // and is polled for.
        assertTrue(ShadowToast.showedToast("Invalid email 'not-an-address'"));
        waitFor("the invite", () -> ("'" + pal + "' invited successfully.").equals(ShadowToast.getTextOfLatestToast()));

        JSONArray mails = masterFind("EmailLog", new JSONObject().put("to", pal));
        assertEquals(1, mails.length());
        // The subject names Rex before Ann, the reverse of the order given to newOwner.
        assertEquals("Join Rex & Ann on RalmeRia!", mails.getJSONObject(0).getString("subject"));
    }

    @Test
    public void inviteAContactBySmsOrEmail() throws Exception {
        // Registered before the screen opens, so the contact query there reaches AddressBook under
        // the ContactsContract authority.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        loginAs(newOwner("Ann", "Rex", 41.88, -87.63));
        Activity invite = open(NInviteActivity.class, NInviteActivity.getIntent(app()), "Invite");
        tap(invite, R.id.contact_list_btn);
        ListView contacts = invite.findViewById(R.id.contact_list_lv);
        // The list fills after the tap, not at once, so its count is polled until it reaches the
        // single contact.
        waitFor("the contacts", () -> contacts.getAdapter().getCount() == 1);

        // The row is built straight from the adapter, not from what the list has laid out.
        View row = contacts.getAdapter().getView(0, null, contacts);
        assertTrue(textOf(row).contains("Zoe Friend"));
        row.findViewById(R.id.sms_iv).performClick();
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The plus sign of the number is percent-encoded as %2B in the smsto data string.
        assertEquals("smsto:%2B15551234567", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("RalmeRia"));

        // The e-mail icon copies the contact's address into the first e-mail field, which is read
        // after the by-e-mail button is tapped.
        row.findViewById(R.id.email_iv).performClick();
        tap(invite, R.id.by_email_btn);
        assertEquals("zoe@friend.test", ((EditText) invite.findViewById(R.id.invite_email_1_et)).getText().toString());
    }

    @Test
    public void facebookInvitesTakeTheirFailedPath() throws Exception {
        loginAs(newOwner("Ann", "Rex", 41.88, -87.63));
        // With no Facebook account attached, this screen only shows the toast checked below.
        Robolectric.buildActivity(FbPostInviteActivity.class, FbPostInviteActivity.getIntent(app())).setup();
        assertEquals("Please attached facebook account first.", ShadowToast.getTextOfLatestToast());

        Activity facebook = open(NFacebookInviteActivity.class, NFacebookInviteActivity.getIntent(app()),
                app().getString(R.string.You_dont_have_Facebook_friends));
        assertEquals(0, ((ListView) facebook.findViewById(R.id.generic_lv)).getAdapter().getCount());
        // Tapping add with no friends selected opens a dialog asking for a selection.
        tap(facebook, R.id.add_friends_btn);
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app().getString(R.string.Please_select_friends)));
        tap(facebook, R.id.no_thanks_btn);
        assertTrue(facebook.isFinishing());
        // No thanks finishes the screen with RESULT_OK, not a cancel.
        assertEquals(Activity.RESULT_OK, shadowOf(facebook).getResultCode());
    }
}
