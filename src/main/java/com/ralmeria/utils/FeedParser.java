/*
 * Reads one RSS or Atom feed in a single pass. doInBackground opens the URL and runs parse on a
 * pull parser. For each item or entry element, parse collects the text of the first child of every
 * name into a map, and toItem picks the title, link, description, id and date from whichever
 * alternative tag name is filled. onPostExecute then passes the list, with its URL, to the
 * listener, which setFeedListener may swap or clear before the task ends.
 */
package com.ralmeria.utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Xml;

import com.ralmeria.model.Item;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Downloads one RSS or Atom feed in the background and hands its items to the listener on the main
 * thread (an empty list when the feed can't be read). Atom entries get the category "entry".
 */
public class FeedParser extends AsyncTask<Void, Void, List<Item>> {

    public interface FeedListener {
        void onResponse(String url, List<Item> list);
    }

    /**
     * Tried in order: with weekday, without weekday, and without seconds; Locale.US lets English
     * day and month names parse whatever the device language.
     */
    private static final String[] RFC822_FORMATS = {"EEE, dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm Z"};
    private static final String ISO8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private FeedListener feedListener;
    private final String url;

    public FeedParser(FeedListener listener, String url) {
        this.feedListener = listener;
        this.url = url;
    }

    public void setFeedListener(FeedListener listener) {
        this.feedListener = listener;
    }

    @Override
    protected List<Item> doInBackground(Void... params) {
        // Items parsed before an exception are kept and still delivered.
        List<Item> items = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, prefixed tags keep names such as "content:encoded" and
            // "dc:date", which toItem looks up literally.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser take it from the XML declaration.
            parser.setInput(in, null);
            parse(parser, items);
        } catch (Exception e) {
            Utils.log("FeedParser failed for " + url + ": " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return items;
    }

    @Override
    protected void onPostExecute(List<Item> items) {
        if (feedListener != null) {
            feedListener.onResponse(url, items);
        }
    }

    private static void parse(XmlPullParser parser, List<Item> items) throws XmlPullParserException, IOException {
        Map<String, String> fields = null;
        boolean atom = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                // Starts a fresh map. Tags before the first item, such as the channel's own title,
                // match no branch because fields is still null.
                if ("item".equals(name) || "entry".equals(name)) {
                    fields = new HashMap<>();
                    atom = "entry".equals(name);
                } else if (fields != null && "link".equals(name) && parser.getAttributeValue(null, "href") != null) {
                    // Atom link: the page is the "alternate" one (or the one without rel)
                    String rel = parser.getAttributeValue(null, "rel");
                    // Only the first matching href is kept; links with any other rel are passed
                    // over.
                    if ((rel == null || "alternate".equals(rel)) && !fields.containsKey(name)) {
                        fields.put(name, parser.getAttributeValue(null, "href"));
                    }
                } else if (fields != null && !fields.containsKey(name)) {
                    // readText consumes the child up to its end tag, so elements nested in it
                    // don't become fields of their own; a repeated name keeps its first value.
                    fields.put(name, readText(parser));
                }
            } else if (event == XmlPullParser.END_TAG && fields != null && ("item".equals(name) || "entry".equals(name))) {
                // Each finished element becomes one Item; clearing fields makes tags be ignored
                // until the next item starts.
                items.add(toItem(fields, atom));
                fields = null;
            }
        }
    }

    /** All text inside the current element, which is consumed up to its end tag. */
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        // Depth of the start tag; its end tag is the first END_TAG seen back at this depth.
        int depth = parser.getDepth();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
                && !(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return text.toString().trim();
    }

    private static Item toItem(Map<String, String> fields, boolean atom) {
        String link = first(fields, "link");
        String title = first(fields, "title");
        // Alternatives in order of preference, RSS names first and then Atom names; first returns
        // "" when none is filled.
        String description = first(fields, "description", "content", "content:encoded", "summary");
        String guid = first(fields, "guid", "id");
        if (TextUtils.isEmpty(guid)) {
            // With no guid or id, the link is used as the identifier, or the title when there is
            // no link either.
            guid = TextUtils.isEmpty(link) ? title : link;
        }
        // Atom entries always get the category "entry", whatever categories they carry.
        String category = atom ? "entry" : first(fields, "category");
        long pubDate = parseDate(first(fields, "pubDate", "published", "updated", "dc:date"));
        return new Item(title, category, link, description, guid, pubDate);
    }

    private static String first(Map<String, String> fields, String... names) {
        for (String name : names) {
            if (!TextUtils.isEmpty(fields.get(name))) {
                return fields.get(name);
            }
        }
        return "";
    }

    private static long parseDate(String text) {
        if (!TextUtils.isEmpty(text)) {
            // Text that starts like yyyy-MM-ddT takes the ISO path.
            if (text.matches("\\d{4}-\\d\\d-\\d\\dT.*")) {
                // ISO 8601 (Atom): drop fractions of a second and write the zone as +hhmm
                String date = text.replaceFirst("\\.\\d+", "").replaceFirst("Z$", "+0000")
                        .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
                try {
                    // Example: a fraction such as ".250" is dropped, a final "Z" becomes "+0000",
                    // and "+02:00" becomes "+0200", the zone form this pattern reads.
                    return new SimpleDateFormat(ISO8601_FORMAT, Locale.US).parse(date).getTime();
                } catch (ParseException e) {
                    // falls through to the current time
                }
            } else {
                for (String format : RFC822_FORMATS) {
                    try {
                        return new SimpleDateFormat(format, Locale.US).parse(text).getTime();
                    } catch (ParseException e) {
                        // try the next format
                    }
                }
            }
        }
        // Empty or unreadable dates fall back to the current time, so every item has a date.
        return System.currentTimeMillis();
    }
}
