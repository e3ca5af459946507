/*
 * Drives the list screens end to end through the test base's helpers: search, pull to refresh,
 * Popular's latest and most-read tabs, channels, related articles and the Popularsub reader. Each
 * test starts a screen, waits for its data, reads row text by view id, and checks which screen the
 * next started intent names and what extras it carries. Position 0 of the Search, Popular, Related
 * and RelatedNews lists is not an article, so their first article is read at position 1.
 * Channelsub's articles start at position 0.
 */
package com.tortatro.ecotextile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** J6 pull to refresh, J7 Popular, J8 Search, J9 Channel, J10 Related, J11 RelatedNews, J12 Popularsub. */
public class ListsTest extends AppTest {

    /**
     * Reads the text of the view with the given id inside the list child at position row. Child
     * positions include the non-article row, so row is a place on screen, not an article index.
     */
    static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Counts article rows as the adapter count minus its header views. rows(list) runs first, as
     * it does before the other row reads in these tests.
     */
    static int shown(ListView list) {
        rows(list);
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /**
     * Opens Search, types the key into the search box and presses search, returning after loaded()
     * so the results list can be read.
     */
    static Search search(String key) {
        Search s = start(Search.class);
        ((EditText) s.findViewById(R.id.searchtxt)).setText(key);
        s.search.performClick();
        loaded();
        return s;
    }

    @Test
    public void pullingToRefreshShowsWhatWasFetched() {
        // The first search fills the list with the two cotton articles.
        Search s = search("cotton");
        assertEquals(2, shown(s.list));
        // Changing the ed field and tapping position 0 refreshes the list. Afterward position 0
        // reads "Tap..." again and only the indigo article remains, so the refresh searches for
        // what is in ed, not for the first key.
        s.ed.setText("indigo");
        tapRow(s.list, 0);
        waitUntil(() -> ((TextView) s.list.getChildAt(0)).getText().toString().startsWith("Tap"));
        assertEquals(1, shown(s.list));
        assertEquals("Plant based indigo passes wash tests", text(s.list, 1, R.id.title));
        // The tapped result's article JSON travels in the "arti" extra.
        tapRow(s.list, 1);
        waitUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
        assertTrue(next(s).getStringExtra("arti").contains("Plant based indigo"));
    }

    @Test
    public void popularSwitchesBetweenLatestAndMostRead() throws Exception {
        // Asks the service's test method for article 3 forty times before Popular starts. The
        // most-read tab below is then expected to show that article first, with id "3".
        for (int i = 0; i < 40; i++) {
            try (InputStream in = new URL("http://www.newsfeed.example/webservice/?method=test&id=3&callback=").openStream()) {
                in.readAllBytes();
            }
        }
        Popular p = start(Popular.class);
        loaded();
        // The latest tab is shown first, with the newest article and its category.
        assertEquals("Circular fashion awards announced", text(p.list, 1, R.id.title));
        assertEquals("Shows & Events", text(p.list, 1, R.id.artist));
        p.mostReadButton.performClick();
        loaded();
        rows(p.list);
        assertEquals("Hemp & flax blend (trial) spun on cotton frames", text(p.list, 1, R.id.title));
        // Only the tab just chosen reports isPressed, here and again after switching back.
        assertTrue(p.mostReadButton.isPressed() && !p.latestButton.isPressed());
        tapRow(p.list, 1);
        Intent news = next(p);
        assertEquals(News.class.getName(), news.getComponent().getClassName());
        // News receives the article as a JSON string whose id identifies the most-read entry.
        assertEquals("3", new JSONObject(news.getStringExtra("arti")).getString("id"));
        p.latestButton.performClick();
        loaded();
        rows(p.list);
        assertTrue(p.latestButton.isPressed() && !p.mostReadButton.isPressed());
        assertEquals("Circular fashion awards announced", text(p.list, 1, R.id.title));
    }

    @Test
    public void searchListsOnlyArticlesHoldingTheKeyword() {
        // An upper-case key still finds titles with lower-case "cotton", so matching ignores case.
        Search s = search("COTTON");
        assertEquals(2, shown(s.list));
        assertEquals("Hemp & flax blend (trial) spun on cotton frames", text(s.list, 1, R.id.title));
        // The read field holds the category with a trailing space, which the exact comparison
        // expects.
        assertEquals("Materials & Production ", text(s.list, 1, R.id.read));
        assertEquals("Retailers pledge traceable cotton", text(s.list, 2, R.id.title));
        // A key with no matches leaves only the non-article row in the adapter.
        assertEquals(1, search("nothing-like-this").list.getAdapter().getCount());
        s.cancle.performClick();
        assertTrue(s.isFinishing());
    }

    /**
     * Native graphics mode makes decoded bitmaps hold real pixels, so the picture passed to News
     * can be compared with the served file.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSearchRowOpensNewsWithItsOwnPicture() throws Exception {
        Search s = search("cotton");
        // row 1 is the hemp article (materials.png); the last result has another picture
        tapRow(s.list, 1);
        waitUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
        // The image extra holds encoded bytes. Its top-left pixel must match the decoded
        // materials.png, which shows that each row sends its own picture.
        byte[] sent = next(s).getByteArrayExtra("image");
        try (InputStream in = new URL("http://www.newsportal.example/webservice/images/materials.png").openStream()) {
            assertEquals(BitmapFactory.decodeStream(in).getPixel(0, 0),
                    BitmapFactory.decodeByteArray(sent, 0, sent.length).getPixel(0, 0));
        }
    }

    @Test
    public void searchWithoutNetworkWarns() {
        // With the network off, pressing search, even with an empty key, ends in the connection
        // warning that loaded() returns.
        offline();
        Search s = start(Search.class);
        s.search.performClick();
        AlertDialog d = loaded();
        assertEquals("Failed to get response. Please check your internet connection and retry.",
                shadowOf(d).getMessage().toString());
    }

    @Test
    public void aChannelListsItsOwnArticlesAndOpensThemInChannelleaf() {
        Channel c = start(Channel.class);
        // tv2 opens Channelsub with the channel's two category ids as catid and records the chosen
        // banner in the static Channel.banner.
        c.tv2.performClick();
        Intent sub = next(c);
        assertEquals("26,113", sub.getStringExtra("catid"));
        assertEquals(2, Channel.banner);
        Channelsub s = start(Channelsub.class, sub);
        assertEquals(2, shown(s.list));
        assertEquals("Plant based indigo passes wash tests", text(s.list, 0, R.id.title));
        assertEquals("Waterless dyeing reaches scale", text(s.list, 1, R.id.title));
        tapRow(s.list, 1);
        Intent leaf = next(s);
        // The leaf gets the row's picture as non-empty bytes, which Channelleaf shows in ivtop.
        assertTrue(leaf.getByteArrayExtra("image").length > 0);
        Channelleaf l = start(Channelleaf.class, leaf);
        assertEquals("Waterless dyeing reaches scale", l.tv1.getText().toString());
        assertNotNull(l.ivtop.getDrawable());
        // The search bar toprl starts hidden. search shows it and hides newstxt, and cncle hides
        // it again.
        assertEquals(View.GONE, l.toprl.getVisibility());
        l.search.performClick();
        assertEquals(View.VISIBLE, l.toprl.getVisibility());
        assertEquals(View.GONE, l.newstxt.getVisibility());
        l.cncle.performClick();
        assertEquals(View.GONE, l.toprl.getVisibility());
        // The large preset sets the leaf title to 20 pixels.
        l.large.performClick();
        assertEquals(20f, l.tv1.getTextSize(), 0.1f);
        // Channel's back button opens Settings rather than finishing.
        c.back.performClick();
        assertEquals(Settings.class.getName(), next(c).getComponent().getClassName());
    }

    /**
     * Builds the intent Related expects: the id of the article whose category is searched, and
     * that article's title as header.
     */
    static Intent related(String id, String header) {
        return new Intent(app(), Related.class).putExtra("id", id).putExtra("header", header);
    }

    @Test
    public void relatedListsTheOtherArticlesOfTheCategory() {
        // The header holds quotes. Article 6 leaves exactly one other article of its category.
        Related r = start(Related.class, related("6", "Fibre summit in Lyon asks \"less is more\""));
        loaded();
        assertEquals(1, shown(r.list));
        assertEquals("Circular fashion awards announced", text(r.list, 1, R.id.title));
        assertEquals("Ten brands won awards (two for reuse & repair) for circular design.", text(r.list, 1, R.id.artist));
        tapRow(r.list, 1);
        assertEquals(News.class.getName(), next(r).getComponent().getClassName());
    }

    @Test
    public void relatedWithNothingToShowSaysSoAndCloses() {
        // An unknown id yields no related articles, and the dialog's positive button closes the
        // screen.
        Related r = start(Related.class, related("999", "Unknown"));
        AlertDialog d = loaded();
        assertEquals("There is no Related News to this article.", shadowOf(d).getMessage().toString());
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(r.isFinishing());
    }

    @Test
    public void relatedNewsListsAllLatestArticles() {
        RelatedNews r = start(RelatedNews.class, new Intent(app(), RelatedNews.class));
        loaded();
        // All twelve latest articles are listed, with the intro text in the artist field.
        assertEquals(12, shown(r.list));
        assertEquals("Ten brands won awards (two for reuse & repair) for circular design.", text(r.list, 1, R.id.artist));
        tapRow(r.list, 3);
        assertTrue(next(r).getStringExtra("arti").contains("Digital passports for garments"));
    }

    @Test
    public void popularsubShowsTheArticleItIsGiven() throws Exception {
        // The JSON holds each field Popularsub reads. It is passed with an empty image byte array,
        // and the title and article text still fill.
        JSONObject a = new JSONObject().put("id", "4").put("title", "New rules for green claims on labels")
                .put("intro_text", "Brands must prove every claim.").put("article", "Regulators will fine vague wording.")
                .put("date", "2026-11-11").put("image", "http://www.newsportal.example/webservice/images/labels.png")
                .put("category", "Labels & Legislation News").put("url", "http://www.newsportal.example/news/4");
        Popularsub p = start(Popularsub.class, new Intent(app(), Popularsub.class).putExtra("arti", a.toString())
                .putExtra("image", new byte[0]));
        assertEquals("New rules for green claims on labels", p.tv1.getText().toString());
        assertEquals("Regulators will fine vague wording.", p.tv3.getText().toString());
        assertEquals(View.VISIBLE, p.subs.getVisibility());
        // medium sets the title to 18 pixels. Unlike Channelleaf, newstxt is still visible after
        // search and cncle.
        p.medium.performClick();
        assertEquals(18f, p.tv1.getTextSize(), 0.1f);
        p.search.performClick();
        assertEquals(View.VISIBLE, p.toprl.getVisibility());
        p.cncle.performClick();
        assertEquals(View.VISIBLE, p.newstxt.getVisibility());
        // Spinner selections are delivered after a posted layout pass, not inside setSelection.
        // The test therefore waits before reading the share intent, which carries the title as
        // headlines.
        p.sp.setSelection(1);
        waitUntil(() -> true);
        assertEquals("New rules for green claims on labels", next(p).getStringExtra("headlines"));
    }
}
