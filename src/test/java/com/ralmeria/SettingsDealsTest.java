/*
 * Tests the weekly deals list that Home's side menu opens and the deal detail screen, using deals
 * this file saves to the server. The list shows only active deals, newest first, and resets the
 * Deals badge time. A row starts the detail for a result. The detail shows the deal and opens its
 * link in the in-app browser. It finishes with RESULT_OK, and on that result the list starts a
 * fresh copy of itself and finishes, which reloads the deals.
 */
package com.ralmeria;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.ralmeria.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weekly deals (Home's side menu) and the deal detail screen. */
public class SettingsDealsTest extends HomeTest {

    /**
     * Saves an active or inactive Deal row. The description is "For " plus the title, and the link
     * is built from the title with spaces turned into dashes: "New toys ab12cd34" gives a link
     * ending in "New-toys-ab12cd34".
     */
    static ParseObject deal(String title, boolean active) throws Exception {
        return SettingsTest.save("Deal", "title", title, "active", active, "description", "For " + title,
                "link", "https://deals.example/" + title.replace(' ', '-'), "photo", new ParseFile("deal.png", PNG));
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built from the adapter with a null convert view, so rows outside
            // the visible area are read too.
            rows.add(textOf(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    @Test
    public void listsActiveDealsNewestFirstAndOpensOne() throws Exception {
        // An eight-character random tag keeps this test's deals apart from deals other tests have
        // saved.
        String tag = UUID.randomUUID().toString().substring(0, 8);
        Owner me = ownerAt("Ann", "Rex", somewhere());
        deal("Old treats " + tag, true);
        ParseObject newer = deal("New toys " + tag, true);
        // Inactive, so it must not be listed.
        deal("Expired " + tag, false);

        // Taken before the list opens, so a badge time at or after it shows the list reset the
        // badge.
        long opened = System.currentTimeMillis();
        WeeklyDealsActivity deals = SettingsTest.openFromMenu(openHome(me), R.string.Deals, WeeklyDealsActivity.class);
        ListView list = deals.findViewById(R.id.generic_lv);
        waitFor("the deals", () -> rows(list).contains("Old treats " + tag));
        List<String> shown = rows(list);
        assertTrue(shown.indexOf("New toys " + tag) < shown.indexOf("Old treats " + tag));
        assertFalse(shown.contains("Expired " + tag));
        assertTrue(User.getLastBadgeUpdated(app(), User.LastUpdatedType.Deals) >= opened); // the Deals badge is reset

        int row = shown.indexOf("New toys " + tag);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowActivity.IntentForResult detailIntent = shadowOf(deals).getNextStartedActivityForResult();
        // The list starts the detail with startActivityForResult and request code 2029. The result
        // is replayed to the list below.
        assertEquals(2029, detailIntent.requestCode);
        DealDetailActivity detail = Robolectric.buildActivity(DealDetailActivity.class, detailIntent.intent).setup().get();
        // The link view is shown only once the deal has loaded.
        waitFor("the deal", () -> detail.findViewById(R.id.link_tv).isShown());
        String screen = textOf(detail.getWindow().getDecorView());
        assertTrue(screen, screen.contains("New toys " + tag + "\nFor New toys " + tag + "\nhttps://deals.example/New-toys-" + tag));

        detail.findViewById(R.id.link_tv).performClick();
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(NBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The browser's url extra must equal the link saved on the deal.
        assertEquals(newer.getString("link"), browser.getStringExtra("url"));

        // back to the list: it reads the deals again
        detail.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(deals).receiveResult(detailIntent.intent, Activity.RESULT_OK, null);
        // On that result the list starts a new WeeklyDealsActivity and finishes itself.
        assertEquals(WeeklyDealsActivity.class.getName(), shadowOf(deals).getNextStartedActivity().getComponent().getClassName());
        assertTrue(deals.isFinishing());
    }

    @Test
    public void aDealGoneSinceTheListWasReadClosesAndReloadsTheList() throws Exception {
        loginAs(newOwner("Ann", "Rex", 41.88, -87.63));
        ParseObject gone = deal("Gone " + UUID.randomUUID(), true);
        // The deal is deleted before the detail opens, as if it vanished after the list was read.
        gone.delete();
        DealDetailActivity detail = Robolectric.buildActivity(DealDetailActivity.class,
                DealDetailActivity.getIntent(app(), gone.getObjectId())).setup().get();
        waitFor("the answer", detail::isFinishing);
        assertEquals("This deal is no longer available", ShadowToast.getTextOfLatestToast());
        // RESULT_OK tells the list to reload, just as a normal close does.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }
}
