/*
 * Tests the start of the app against the web service. The tests cover Splash's sponsor and its
 * hand-off to Home, and Home's article list with its font size, taps and signed-in content. They
 * also cover the stale-token and offline dialogs, the banner and its Settings toggle, sending the
 * push registration once, and page views reaching the analytics tracker.
 */
package com.tortatro.ecotextile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.Test;

/** J1 Splash, J2 Home, J3 banner, J23 push registration, J25 analytics. */
public class HomeTest extends AppTest {

    /**
     * The row index counts the header, so row 1 is the first article.
     */
    static String title(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void splashShowsSponsorsThenHandsOverToHome() {
        Splash splash = start(Splash.class);
        // The sponsor link and picture arrive from background loads, so the test waits for both.
        waitUntil(() -> splash.link != null && splash.sponsorView1.getDrawable() != null);
        assertEquals("http://www.newsportal.example/sponsor", splash.link);
        assertNotNull(splash.sponsorView1.getDrawable());
        splash.sponsorView1.performClick();
        Intent sponsor = next(splash);
        assertEquals(Intent.ACTION_VIEW, sponsor.getAction());
        assertEquals("http://www.newsportal.example/sponsor", sponsor.getDataString());
        // peek leaves the intent queued, so next() below still returns the Home intent.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progress)).getProgress());
        assertEquals(Home.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeListsTheLatestArticlesSizedBySettings() {
        // A stored Size of 6 must give the 19 px title checked below.
        app().getSharedPreferences("Eco", 0).edit().putInt("Size", 6).commit();
        Home home = start(Home.class);
        // A null result means no error or session dialog came up.
        assertNull(loaded());
        ListView list = home.findViewById(R.id.list);
        rows(list);
        assertEquals("Circular fashion awards announced", title(list, 1));
        TextView intro = list.getChildAt(1).findViewById(R.id.artist);
        assertEquals("Ten brands won awards (two for reuse & repair) for circular design.", intro.getText().toString());
        assertEquals("2026-12-05", ((TextView) list.getChildAt(1).findViewById(R.id.duration)).getText().toString());
        assertEquals(19f, ((TextView) list.getChildAt(1).findViewById(R.id.title)).getTextSize(), 0.1f);
        // Row 2 is the second article. Its tap starts News with that article's JSON in "arti".
        tapRow(list, 2);
        Intent news = next(home);
        assertEquals(News.class.getName(), news.getComponent().getClassName());
        assertTrue(news.getStringExtra("arti").contains("Robots sort textile waste by fibre"));
    }

    @Test
    public void aStaleTokenClearsTheSignInAndLeadsToSettings() {
        // Stores a token, a login flag and a username as a past sign-in would. The service rejects
        // the token.
        app().getSharedPreferences("Eco", 0).edit().putString("Token", "stale").putInt("login", 1)
                .putString("username", FULL).commit();
        Home home = start(Home.class);
        AlertDialog dialog = loaded();
        assertEquals("Your login session has expired.Kindly login from settings",
                shadowOf(dialog).getMessage().toString());
        // The defaults "x" and 1 differ from the expected values, so a missing key would fail
        // here. Only values actually written as "" and 0 pass.
        assertEquals("", app().getSharedPreferences("Eco", 0).getString("Token", "x"));
        assertEquals(0, app().getSharedPreferences("Eco", 0).getInt("login", 1));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void withoutNetworkHomeWarns() {
        offline();
        Home home = start(Home.class);
        AlertDialog dialog = loaded();
        assertEquals("Failed to get response. Please check your internet connection and retry.",
                shadowOf(dialog).getMessage().toString());
        // the banner's link never came: a tap opens nothing
        home.wv.performClick();
        assertNull(next(home));
    }

    @Test
    public void signedInHomeAsksWithTheToken() throws Exception {
        signIn(FULL, FULL_PASS);
        Home home = start(Home.class);
        assertNull(loaded());
        rows(home.list);
        assertEquals("Circular fashion awards announced", title(home.list, 1));
        // a Full account gets the whole text in the list's articles
        assertTrue(new JSONObject(home.erdc.get(0).toString()).getString("article").contains("take back schemes"));
    }

    @Test
    public void bannerOpensItsLinkAndFollowsTheSettingsToggle() {
        Home home = start(Home.class);
        loaded();
        // The banner area is shown by default. Storing "On" as 0 hides it for the next Home
        // started.
        assertEquals(View.VISIBLE, home.rl.getVisibility());
        waitUntil(() -> home.wv.getDrawable() != null);
        home.wv.performClick();
        Intent banner = next(home);
        assertEquals(Intent.ACTION_VIEW, banner.getAction());
        assertEquals("http://www.newsportal.example/advert", banner.getDataString());
        app().getSharedPreferences("Eco", 0).edit().putInt("On", 0).commit();
        assertEquals(View.GONE, ((Home) start(Home.class)).rl.getVisibility());
    }

    @Test
    public void aRegistrationIdNotOnTheServerIsSentOnce() {
        // With no registration id yet, nothing is sent and the server flag stays false.
        start(Home.class);
        assertEquals("", GCMRegistrar.getRegistrationId(app()));
        assertTrue(!GCMRegistrar.isRegisteredOnServer(app()));
        GCMRegistrar.setRegistrationId(app(), "registration-1");
        Home home = start(Home.class);
        // Once an id exists, Home sends it. The wait ends when the flag is set and Home has
        // cleared its task.
        waitUntil(() -> GCMRegistrar.isRegisteredOnServer(app()) && home.mRegisterTask == null);
        assertEquals("registration-1", GCMRegistrar.getRegistrationId(app()));
        // A further Home sees the flag and starts no task, so the id is sent only once.
        assertNull(start(Home.class).mRegisterTask);
    }

    @Test
    public void pageViewsGoToTheTracker() {
        Home home = start(Home.class);
        // Opening Home records the "Home Page" view, and tapping an article adds "Home Leaf Page".
        assertTrue(GoogleAnalyticsTracker.getInstance().getDispatchedPageViews().contains("Home Page"));
        tapRow(home.list, 1);
        assertTrue(GoogleAnalyticsTracker.getInstance().getDispatchedPageViews().contains("Home Leaf Page"));
    }
}
