/*
 * Checks the helper classes against fixed inputs: FeedParser reads a one-entry Atom feed from a
 * local HTTP server, GetRequestBuilder urls are compared as whole strings, the round and blur
 * helpers are checked only for output size, and Utils.getDefaultIfNull is checked for blank-like
 * values.
 */
package com.ralmeria;

import android.graphics.Bitmap;

import com.ralmeria.model.Item;
import com.ralmeria.utils.FeedParser;
import com.ralmeria.utils.GetRequestBuilder;
import com.ralmeria.utils.ImageBlurUtil;
import com.ralmeria.utils.ImageRoundUtil;
import com.ralmeria.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules of the helper classes the jobs rest on (news feeds, request urls, header images, profile fields). */
public class UtilsTest extends AppTestCase {

    /**
     * The entry has a rel="self" link and a plain link, so the item's link shows which one the
     * parser picks.
     */
    private static final String ATOM = "<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry><id>tag:news,1</id>"
            + "<title>Dog park opens</title><link rel=\"self\" href=\"http://x/self\"/><link href=\"http://x/park\"/>"
            + "<updated>2024-05-01T10:30:00.250+02:00</updated><summary>Big news</summary></entry></feed>";

    @SuppressWarnings("unchecked")
    private static List<Item> parse(String path) throws Exception {
        // Port 0 lets the system choose a free port, which the feed url reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /atom is served, so any other path gets the server's 404.
        server.createContext("/atom", exchange -> {
            byte[] body = ATOM.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // A one-slot array lets the callback lambda hand back its list.
            List<Item>[] items = new List[1];
            new FeedParser((url, list) -> items[0] = list, "http://127.0.0.1:" + server.getAddress().getPort() + path).execute();
            waitFor("the feed", () -> items[0] != null);
            return items[0];
        } finally {
            // Stopping in finally frees the port even when the wait or parse fails.
            server.stop(0);
        }
    }

    @Test
    public void atomEntriesBecomeItemsAndAnUnreadableFeedNone() throws Exception {
        List<Item> items = parse("/atom");
        assertEquals(1, items.size());
        Item item = items.get(0);
        assertEquals("Dog park opens", item.getTitle());
        assertEquals("http://x/park", item.getLink());
        assertEquals("entry", item.category);
        assertEquals("tag:news,1", item.guid);
        // 10:30:00.250 at +02:00 is 08:30 UTC, and the expected value has no 250 ms part.
        assertEquals(1714552200000L, item.getPubDate());

        assertTrue(parse("/missing").isEmpty());
    }

    @Test
    public void requestUrlsEncodeTheirParameters() {
        // The comma becomes %2C, the space becomes +, and the boolean is written as false.
        assertEquals("http://h/json?origin=41.8%2C-87.6&mode=walking+now&sensor=false",
                new GetRequestBuilder("http://h/json").appendParameter("origin", "41.8,-87.6")
                        .appendParameter("mode", "walking now").appendParameter("sensor", false).build());
        // The base url already has a query, so the new parameter is joined with &.
        assertEquals("http://h/json?key=1&q=a", new GetRequestBuilder("http://h/json?key=1").appendParameter("q", "a").build());
    }

    @Test
    public void headerImagesKeepTheirProportions() {
        Bitmap photo = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        // Width 50 from a 100x60 photo keeps the 5:3 shape, giving height 30.
        Bitmap rounded = ImageRoundUtil.getRoundedCornerBitmap(photo, 50, 8);
        assertEquals(50, rounded.getWidth());
        assertEquals(30, rounded.getHeight());
        // A 0.25 scale turns 100x60 into 25x15.
        Bitmap blurred = ImageBlurUtil.appFastBlur(photo, 0.25f, 3);
        assertEquals(25, blurred.getWidth());
        assertEquals(15, blurred.getHeight());
    }

    @Test
    public void missingProfileFieldsTakeTheirDefault() {
        assertEquals("Unknown", Utils.getDefaultIfNull(null, "Unknown"));
        // The literal string "null" counts as missing, like a real null.
        assertEquals("Unknown", Utils.getDefaultIfNull("null", "Unknown"));
        assertEquals("Unknown", Utils.getDefaultIfNull("  ", "Unknown"));
        assertEquals("Rex", Utils.getDefaultIfNull("Rex", "Unknown"));
    }
}
