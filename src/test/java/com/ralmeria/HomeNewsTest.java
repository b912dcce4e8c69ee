/*
 * Checks the Feed tab's news on a fresh Home. Articles come from the feed the local server serves
 * for itself and are listed newest first. A typed search filters them, and a tapped card opens the
 * in-app browser, whose share action passes on the article's URL.
 */
package com.ralmeria;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralmeria.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dog news: Feed tab -> News (RSSSource rows -> FeedParser -> Realm -> NewsAdapter) -> NBrowserActivity. */
public class HomeNewsTest extends HomeTest {

    @Test
    public void readsTheNewsOfAFeedSearchesThemAndOpensAnArticle() throws Exception {
        // the local server holds the RSSSource of its own feed
        HomeActivity home = openHome(ownerAt("Ann", "Rex", somewhere()));

        home.findViewById(R.id.news_iv).performClick();
        // card() waits for a card inside the recycler, so that card's parent is the whole news
        // list.
        View list = (View) card(home, "Puppy training: the first week").getParent();
        String news = textOf(list);
        // A smaller index means shown higher, so the newer article must come before the older one.
        assertTrue(news.indexOf("Puppy training") < news.indexOf("Keep paws safe")); // newest first
        assertTrue(news.contains("Five walks your dog will love"));

        ((EditText) home.findViewById(R.id.search_by_et)).setText("paws");
        // Moves the looper past the delay the screen posts before filtering.
        later(600);
        waitFor("the search", () -> !textOf(list).contains("Puppy training"));
        assertTrue(textOf(list).contains("Keep paws safe in winter"));

        card(home, "Keep paws safe in winter").performClick();
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(NBrowserActivity.class.getName(), article.getComponent().getClassName());
        assertTrue(article.getStringExtra("url").endsWith("/static/news/articles.html#paws"));
        NBrowserActivity browser = Robolectric.buildActivity(NBrowserActivity.class, article).setup().get();
        browser.findViewById(R.id.share_iv).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does; the URL
        // travels as EXTRA_TEXT.
        Intent share = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(article.getStringExtra("url"), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
