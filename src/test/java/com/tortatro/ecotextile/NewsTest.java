/*
 * Checks the News reader for guests, full accounts and restricted accounts, along with its font
 * presets and buttons and the share spinner with the Facebook and Twitter screens it opens. Every
 * test opens News the way a user does, through Home's first article row, so News gets exactly the
 * intent Home builds. Share entries are read one at a time, clearing earlier started intents
 * first.
 */
package com.tortatro.ecotextile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J4 News and J5 sharing. */
public class NewsTest extends AppTest {

    /** Opens News from Home's first row (the newest article, a Shows & Events one). */
    static News openFromHome() {
        // Position 1 is the first article because Home's list has a non-article row at 0. loaded()
        // must return no dialog here.
        Home home = start(Home.class);
        tapRow(home.list, 1);
        News news = start(News.class, next(home));
        assertNull(loaded());
        return news;
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void aGuestReadsTheIntroAndIsSentToSignIn() {
        News news = openFromHome();
        assertEquals("Circular fashion awards announced", text(news.tv1));
        assertEquals("Ten brands won awards (two for reuse & repair) for circular design.", text(news.tv3));
        // The category line shows the short event label, while catid keeps the article's category
        // ids.
        assertEquals("Event News", text(news.news));
        assertEquals("125,126", news.catid);
        assertEquals("Sign in to read the full story...", text(news.subs));
        // A guest's subscribe line leads to Settings to sign in.
        news.subs.performClick();
        assertEquals(Settings.class.getName(), next(news).getComponent().getClassName());
    }

    @Test
    public void aFullAccountReadsTheWholeTextWithoutTheSubscribeLine() {
        // A full account sees the article body in tv3 instead of the intro, and the subscribe line
        // disappears.
        signIn(FULL, FULL_PASS);
        News news = openFromHome();
        assertTrue(text(news.tv3).endsWith("take back schemes that return worn garments to spinning mills."));
        assertEquals(View.GONE, news.subs.getVisibility());
    }

    @Test
    public void aRestrictedAccountIsOfferedAnEmailOrAToast() {
        signIn(RESTRICTED, RESTRICTED_PASS);
        News news = openFromHome();
        assertEquals("Ten brands won awards (two for reuse & repair) for circular design.", text(news.tv3));
        assertEquals("Subscribe here for premium content", text(news.subs));
        // For a restricted account the line starts a mail to the publisher. Once
        // checkActivities(true) makes Robolectric require a resolving activity, the same tap finds
        // no mail app and shows a toast instead.
        news.subs.performClick();
        Intent mail = next(news);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@publisher.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        shadowOf(app()).checkActivities(true);
        news.subs.performClick();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fontPresetsAndTheScreenButtons() {
        News news = openFromHome();
        // Title sizes in pixels: 24 by default, 29 after large and 25 after small.
        assertEquals(24f, news.tv1.getTextSize(), 0.1f);
        news.large.performClick();
        assertEquals(29f, news.tv1.getTextSize(), 0.1f);
        news.small.performClick();
        assertEquals(25f, news.tv1.getTextSize(), 0.1f);
        // Related receives the article id and its title as header.
        news.related.performClick();
        Intent related = next(news);
        assertEquals(Related.class.getName(), related.getComponent().getClassName());
        assertEquals("12", related.getStringExtra("id"));
        assertEquals("Circular fashion awards announced", related.getStringExtra("header"));
        news.search.performClick();
        assertEquals(Search.class.getName(), next(news).getComponent().getClassName());
        news.set.performClick();
        assertEquals(Settings.class.getName(), next(news).getComponent().getClassName());
        news.back.performClick();
        assertTrue(news.isFinishing());
    }

    /**
     * Clears earlier started intents so that the returned intent belongs to this selection. The
     * wait lets the spinner's posted selection callback run. Returns null when the entry starts
     * nothing.
     */
    static Intent share(Spinner spinner, android.app.Activity a, int entry) {
        shadowOf(a).clearNextStartedActivities();
        spinner.setSelection(entry);
        waitUntil(() -> true);
        return next(a);
    }

    @Test
    public void theShareSpinnerStartsEachShare() {
        News news = openFromHome();
        Intent face = share(news.sp, news, 1);
        assertEquals(Face.class.getName(), face.getComponent().getClassName());
        assertEquals("Circular fashion awards announced", face.getStringExtra("headlines"));
        assertEquals("http://www.newsportal.example/webservice/images/events.png", face.getStringExtra("image"));
        // Entry 2 opens the Twitter screen. Entry 3 sends an email whose text is the headline, two
        // spaces, then the image URL.
        assertEquals(MCLTwitter.class.getName(), share(news.sp, news, 2).getComponent().getClassName());
        Intent mail = share(news.sp, news, 3);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Circular fashion awards announced  http://www.newsportal.example/webservice/images/events.png",
                mail.getStringExtra(Intent.EXTRA_TEXT));
        // Entry 0 starts nothing.
        assertNull(share(news.sp, news, 0));

        // The Face intent starts both share screens. Facebook's button opens the sharer page with
        // the URL-encoded headline.
        Face facebook = start(Face.class, face);
        assertEquals("Circular fashion awards announced", text(facebook.findViewById(R.id.title)));
        facebook.findViewById(R.id.FacebookShareButton).performClick();
        Intent page = next(facebook);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u=http"));
        assertTrue(page.getDataString().contains("Circular%20fashion%20awards%20announced"));
        MCLTwitter twitter = start(MCLTwitter.class, face);
        twitter.findViewById(R.id.btn_tweet).performClick();
        assertTrue(next(twitter).getDataString().startsWith("https://twitter.com/intent/tweet?text=Circular"));
        twitter = start(MCLTwitter.class, face);
        shadowOf(twitter).clearNextStartedActivities();
        // notweet closes the Twitter screen without starting anything.
        twitter.findViewById(R.id.notweet).performClick();
        assertNull(next(twitter));
        assertTrue(twitter.isFinishing());
    }
}
