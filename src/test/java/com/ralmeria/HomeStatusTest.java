/*
 * Checks the status picker reached from status_tv in Home's header. pick() opens it, checks the
 * text of row 1, taps the given row and returns whichever dialog is latest afterwards. Row 0 sets
 * a fixed status that shows at once and is saved with its change date. Row 3 opens a custom-text
 * dialog, whose field editText() finds by walking the views. An empty custom text is refused with
 * a toast and a fresh dialog, and nothing is saved.
 */
package com.ralmeria;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.ralmeria.home.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

/** Set my play status from the Feed tab's header (StatusAdapter list, or a custom text). */
public class HomeStatusTest extends HomeTest {

    private static AlertDialog pick(HomeActivity home, int row) {
        home.findViewById(R.id.status_tv).performClick();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Each row holds at least two lines; the second line of row 1 is the status text it sets.
        assertEquals("Looking to play later", textOf(list.getAdapter().getView(1, null, list)).split("\n")[1]);
        // The row is clicked by position and id alone, with no view passed.
        list.performItemClick(null, row, row);
        idle(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Depth-first search that returns the first EditText at or under the view, or null when there
     * is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // For a view that isn't a ViewGroup the loop condition fails at once, so only null can
        // follow.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void setsAStatusFromTheListAndACustomOne() throws Exception {
        Owner me = ownerAt("Ann", "Rex", somewhere());
        HomeActivity home = openHome(me);
        TextView status = home.findViewById(R.id.status_tv);

        pick(home, 0);
        assertEquals("Out and about, let's play!", status.getText().toString());
        // The header updates before the save finishes, so the stored field is polled.
        waitFor("the saved status", () -> "Out and about, let's play!".equals(fetch(me.userInfo).getString("currentStatus")));
        // Picking a status also stamps its change date on the server.
        assertNotNull(fetch(me.userInfo).getDate("lastStatusChangeDate"));

        AlertDialog custom = pick(home, 3);
        editText(custom.getWindow().getDecorView()).setText("At the dog park till 5");
        // The positive button accepts the typed custom text.
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("At the dog park till 5", status.getText().toString());
        waitFor("the custom status", () -> "At the dog park till 5".equals(fetch(me.userInfo).getString("currentStatus")));
    }

    @Test
    public void anEmptyCustomStatusIsRefused() throws Exception {
        Owner me = ownerAt("Ann", "Rex", somewhere());
        HomeActivity home = openHome(me);
        AlertDialog custom = pick(home, 3);
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("Please enter status!", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog, not the refused one, is shown again with the same title for another try.
        assertNotSame(custom, again);
        assertEquals("Custom status", shadowOf(again).getTitle().toString());
        ParseObject saved = fetch(me.userInfo);
        // currentStatus stays unset on the server.
        assertEquals(null, saved.getString("currentStatus"));
    }
}
