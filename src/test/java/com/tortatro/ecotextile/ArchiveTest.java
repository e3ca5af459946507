/*
 * Exercises Archive, ArchiveD and PdfView against the web service. The tests cover paging through
 * issues four at a time, opening an issue's PDF depending on account and network type, the guest
 * and restricted-account prompts, an expired token, swipes, and the page PdfView loads. Helpers
 * flatten the issue table into cells row by row and reduce each cell's label to its issue number,
 * so a page can be compared as a string such as "1234".
 */
package com.tortatro.ecotextile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** J15 Archive, J16 ArchiveD, J17 PdfView. */
public class ArchiveTest extends AppTest {

    /**
     * Makes a connected, available network of the given type, such as TYPE_WIFI or TYPE_MOBILE,
     * with subtype 0.
     */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /** The issue cells of the table, row by row. */
    static List<View> cells(TableLayout tl) {
        // Cells are gathered row by row, so index 1 is the second issue on the first row.
        List<View> cells = new ArrayList<>();
        for (int r = 0; r < tl.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) tl.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.add(row.getChildAt(c));
            }
        }
        return cells;
    }

    static String names(TableLayout tl) {
        StringBuilder s = new StringBuilder();
        for (View cell : cells(tl)) {
            // Each cell's second child holds a label like "Issue 3 ...", which the regex cuts down
            // to "3". Only one digit is captured, and a label that does not match is kept whole.
            s.append(((TextView) ((ViewGroup) cell).getChildAt(1)).getText().toString().replaceAll("Issue (\\d).*", "$1"));
        }
        return s.toString();
    }

    /**
     * Waits for the loading dialog to go and for at least one table row to appear.
     */
    static Archive archive() {
        Archive a = start(Archive.class);
        loaded();
        waitUntil(() -> a.tl.getChildCount() > 0);
        return a;
    }

    @Test
    public void aFullAccountPagesFourIssuesAtATime() {
        signIn(FULL, FULL_PASS);
        Archive a = archive();
        // Two rows holding issues 1 to 4 gives two issues a row.
        assertEquals(2, a.tl.getChildCount());
        assertEquals("1234", names(a.tl));
        assertEquals(View.GONE, a.rl1.getVisibility());
        assertEquals(View.VISIBLE, a.next.getVisibility());
        // Nine issues page as "1234", then "5678", then "9". Next on the last page leaves "9", and
        // prev goes back one page.
        a.next.performClick();
        assertEquals("5678", names(a.tl));
        assertEquals(View.VISIBLE, a.prev.getVisibility());
        a.next.performClick();
        assertEquals("9", names(a.tl));
        a.next.performClick();
        assertEquals("9", names(a.tl));
        a.prev.performClick();
        assertEquals("5678", names(a.tl));
    }

    @Test
    public void aFullAccountOpensTheIssuePdfDirectlyOnWifiAndAfterTheSizeDialogOtherwise() {
        signIn(FULL, FULL_PASS);
        network(ConnectivityManager.TYPE_WIFI);
        Archive a = archive();
        // On Wi-Fi a tap on cell 1, the second issue, starts the viewer at once with that issue's
        // link.
        cells(a.tl).get(1).performClick();
        assertEquals("http://www.newsportal.example/webservice/pdf/issue2.pdf", next(a).getStringExtra("Link"));
        network(ConnectivityManager.TYPE_MOBILE);
        a = archive();
        cells(a.tl).get(2).performClick();
        // On a mobile network the tap starts nothing until the size warning is accepted. The
        // positive button then opens PdfView for cell 2, which is issue 3.
        assertNull(next(a));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(d).getMessage().toString().startsWith("The file you are about to view is a 3MB pdf."));
        press(d, AlertDialog.BUTTON_POSITIVE);
        Intent pdf = next(a);
        assertEquals(PdfView.class.getName(), pdf.getComponent().getClassName());
        assertEquals("http://www.newsportal.example/webservice/pdf/issue3.pdf", pdf.getStringExtra("Link"));
    }

    @Test
    public void aFullAccountOfflineAtTheStartPagesNothingAndOpensAnIssueOnceOnline() {
        signIn(FULL, FULL_PASS);
        offline();
        // The controller is kept so the test can drive the lifecycle again once the network is
        // back.
        ActivityController<Archive> c = Robolectric.buildActivity(Archive.class).setup();
        Archive a = c.get();
        a.next.performClick();
        // Offline, nothing loads, and next leaves the table empty.
        assertEquals(0, a.tl.getChildCount());
        network(ConnectivityManager.TYPE_WIFI);
        // Cycles the activity back to the foreground so it loads again now that the network is up.
        c.pause().stop().restart().resume();
        loaded();
        waitUntil(() -> a.tl.getChildCount() > 0);
        cells(a.tl).get(0).performClick();
        assertEquals(PdfView.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void aGuestSeesNoPagingAndIsAskedToSignIn() {
        // No sign-in here, so the archive is viewed as a guest.
        Archive a = archive();
        assertEquals(View.VISIBLE, a.rl1.getVisibility());
        assertEquals(View.GONE, a.next.getVisibility());
        assertEquals("Sign in to read our back issues...", a.subs.getText().toString());
        cells(a.tl).get(0).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Login required", shadowOf(d).getTitle().toString());
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void aRestrictedAccountIsOfferedTheShop() {
        signIn(RESTRICTED, RESTRICTED_PASS);
        Archive a = archive();
        assertEquals("Subscribe here for premium content", a.subs.getText().toString());
        cells(a.tl).get(0).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Subscribe to view full content.", shadowOf(d).getMessage().toString());
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(next(a).getDataString().startsWith("http://www.shop.example/basket.html"));
    }

    @Test
    public void aStaleTokenSignsOutAndLeadsToSettings() {
        // A stored token, login flag 1 and Settings.log 1 make the app act as if it were signed
        // in. The service rejects the token as stale.
        app().getSharedPreferences("Eco", 0).edit().putString("Token", "stale").putInt("login", 1).commit();
        Settings.log = 1;
        Archive a = start(Archive.class);
        AlertDialog d = loaded();
        assertEquals("Your login session has expired.Kindly login from settings", shadowOf(d).getMessage().toString());
        // Settings.log back at 0 shows that the expired session signed the app out.
        assertEquals(0, Settings.log);
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.class.getName(), next(a).getComponent().getClassName());
    }

    /**
     * Sends down, a midway move and up, 20 ms apart, at y = 100. For example, 400 to 50 moves 350
     * px to the left.
     */
    static void fling(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void archiveDPagesSearchesSubscribesAndSeesFlings() {
        ArchiveD a = start(ArchiveD.class, new Intent(app(), ArchiveD.class));
        loaded();
        waitUntil(() -> a.tl.getChildCount() > 0);
        assertEquals("1234", names(a.tl));
        a.next.performClick();
        assertEquals("5678", names(a.tl));
        a.prev.performClick();
        assertEquals("1234", names(a.tl));
        // In ArchiveD a row tap opens PdfView straight away, with no sign-in step.
        a.tl.getChildAt(0).performClick();
        Intent pdf = next(a);
        assertEquals(PdfView.class.getName(), pdf.getComponent().getClassName());
        // Search shows the search bar and hides the archive heading. Cancel hides the bar again.
        a.search.performClick();
        assertEquals(View.VISIBLE, a.toprl.getVisibility());
        assertEquals(View.GONE, a.arch.getVisibility());
        a.cncle.performClick();
        assertEquals(View.GONE, a.toprl.getVisibility());
        a.subs.performClick();
        assertEquals(Register.class.getName(), next(a).getComponent().getClassName());
        // A right-to-left fling is reported as "Left Swipe", and the reverse as "Right Swipe".
        fling(a.tl, 400, 50);
        assertEquals("Left Swipe", ShadowToast.getTextOfLatestToast());
        fling(a.tl, 50, 400);
        assertEquals("Right Swipe", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfViewShowsTheIssueThroughTheServicesPdfPage() {
        PdfView p = start(PdfView.class, new Intent(app(), PdfView.class)
                .putExtra("Link", "http://www.newsportal.example/webservice/pdf/issue1.pdf"));
        // PdfView shows the service's showpdf page with the PDF link URL-encoded as its url
        // parameter, and turns off WebView file access.
        assertEquals("https://www.newsportal.example/webservice/?method=showpdf&url="
                + "http%3A%2F%2Fwww.newsportal.example%2Fwebservice%2Fpdf%2Fissue1.pdf", shadowOf(p.pdfview).getLastLoadedUrl());
        assertFalse(p.pdfview.getSettings().getAllowFileAccess());
    }
}
