/*
 * Covers signing in and out, creating accounts, the font and notification settings, the About,
 * Policy and Terms screens, and the tab bar of every screen. Results are read from the "Eco"
 * preferences file, from the static fields Settings.log and Home.fsize, and from dialog messages.
 * message() remembers the last dialog it read in seen, so consecutive calls in a test each wait
 * for a fresh dialog even when the text repeats.
 */
package com.tortatro.ecotextile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J13 Settings, J14 Register, J21 About, J22 Policy and Terms, J24 navigation. */
public class SettingsTest extends AppTest {

    /**
     * The last dialog handed out by message(). It is static, so it carries over between calls.
     */
    static Dialog seen;

    /**
     * The app's preferences file, opened with mode 0 (private), where login state, token, font
     * size and notification flag are kept.
     */
    static SharedPreferences eco() {
        return app().getSharedPreferences("Eco", 0);
    }

    /** Waits for a dialog newer than the last one read and returns its message. */
    static String message() {
        // Waiting for a showing dialog other than seen stops a second call from reading the
        // previous message again.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != seen
                && ShadowDialog.getLatestDialog().isShowing());
        seen = ShadowDialog.getLatestDialog();
        return shadowOf((AlertDialog) seen).getMessage().toString();
    }

    @Test
    public void signingInStoresTheAccountAndSigningOutClearsIt() {
        // A full account sets Settings.log to 1 and login to 1, and stores a non-empty token.
        signIn(FULL, FULL_PASS);
        assertEquals("Welcome fullreader, you are logged in", message());
        assertEquals(1, Settings.log);
        assertEquals(1, eco().getInt("login", 0));
        assertEquals(FULL, eco().getString("username", ""));
        String token = eco().getString("Token", "");
        assertFalse(token.isEmpty());
        Settings s = start(Settings.class);
        // While signed in, the register link is hidden and the username field is filled.
        assertEquals(View.GONE, s.register.getVisibility());
        assertEquals(FULL, s.username.getText().toString());
        // resetButton signs out: log drops to 0, the token is emptied and the register link
        // returns.
        s.resetButton.performClick();
        assertEquals("You have been logged out", message());
        assertEquals(0, Settings.log);
        assertEquals("", eco().getString("Token", "x"));
        assertEquals(View.VISIBLE, s.register.getVisibility());
        // the old token is no longer known to the service
        eco().edit().putString("Token", token).commit();
        // Home reacts to the stored token when it starts and reports the expired session through
        // the dialog that loaded() returns.
        start(Home.class);
        assertEquals("Your login session has expired.Kindly login from settings",
                shadowOf(loaded()).getMessage().toString());
    }

    @Test
    public void aRestrictedAccountIsStoredAsLogTwo() {
        // A restricted account is stored as log 2, with User set to "Restricted".
        signIn(RESTRICTED, RESTRICTED_PASS);
        assertEquals(2, Settings.log);
        assertEquals("Restricted", eco().getString("User", ""));
    }

    @Test
    public void aWrongPasswordShowsTheRefusalAndStoresNothing() {
        Settings s = start(Settings.class);
        s.username.setText(FULL);
        s.password.setText("wrong");
        // A refused login keeps the screen open and leaves log and token unset.
        s.loginButton.performClick();
        assertEquals("Invalid username or password", message());
        assertFalse(s.isFinishing());
        assertEquals(0, Settings.log);
        assertEquals("", eco().getString("Token", ""));
    }

    @Test
    public void theFontSpinnerStoresTheSize() {
        Settings s = start(Settings.class);
        // Position 2 stores Size 6 and Home.fsize 3, then closes Settings. Reopening selects 2
        // again with tv1 at 18 pixels, and position 0 stores Size 2.
        s.sp.setSelection(2);
        waitUntil(() -> true);
        assertEquals(6, eco().getInt("Size", 0));
        assertEquals(3, Home.fsize);
        assertTrue(s.isFinishing());
        Settings again = start(Settings.class);
        assertEquals(2, again.sp.getSelectedItemPosition());
        assertEquals(18f, again.tv1.getTextSize(), 0.1f);
        again.sp.setSelection(0);
        waitUntil(() -> true);
        assertEquals(2, eco().getInt("Size", 0));
    }

    @Test
    public void theNotificationToggleStoresItsStateAndNeedsTheNetwork() {
        // The toggle needs the phone-state permission and a device id before Settings starts.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Settings s = start(Settings.class);
        // Notifications start on. Turning them off stores On 0 and raises no dialog.
        assertTrue(s.tb.isChecked());
        s.tb.performClick();
        assertEquals(0, eco().getInt("On", 1));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Offline, turning them on still stores On 1 before the connection warning appears.
        offline();
        s.tb.performClick();
        assertEquals(1, eco().getInt("On", 0));
        assertEquals("Failed to get response. Please check your internet connection and retry.", message());
    }

    @Test
    public void settingsLinksOpenTheirScreens() {
        Settings s = start(Settings.class);
        // tv8, tv9 and tv12 open About, Terms and the publisher's site, and register opens
        // Register.
        s.tv8.performClick();
        assertEquals(About.class.getName(), next(s).getComponent().getClassName());
        s.tv9.performClick();
        assertEquals(Terms.class.getName(), next(s).getComponent().getClassName());
        s.tv12.performClick();
        assertEquals("http://www.newsportal.example/", next(s).getDataString());
        s.register.performClick();
        assertEquals(Register.class.getName(), next(s).getComponent().getClassName());
    }

    /**
     * Fills the four registration fields, presses create and returns the screen so that a test can
     * press reset afterward.
     */
    static Register register(String name, String password, String email) {
        Register r = start(Register.class);
        r.name.setText(name);
        r.pass.setText(password);
        r.email.setText(email);
        r.company.setText("Mill");
        r.create.performClick();
        return r;
    }

    @Test
    public void aNewAccountIsRestrictedAndItsNameCannotBeTakenAgain() {
        // The nanosecond suffix gives a name the service has not seen, since a registered name is
        // refused the second time.
        String name = "reader" + System.nanoTime();
        register(name, "secret word", "new@reader.example");
        assertEquals("Your account " + name + " has been created. You can now login", message());
        // The new account signs in as log 2, so new accounts are restricted.
        signIn(name, "secret word");
        assertEquals("Welcome " + name + ", you are logged in", message());
        assertEquals(2, Settings.log);
        register(name, "other", "other@reader.example");
        assertEquals("The name " + name + " is already taken", message());
        // "no-address" is rejected as an email. reset then empties all four fields.
        Register r = register("someone" + System.nanoTime(), "pw", "no-address");
        assertEquals("Name, password and a valid email are required", message());
        r.reset.performClick();
        for (EditText e : new EditText[] {r.name, r.pass, r.email, r.company}) {
            assertEquals("", e.getText().toString());
        }
    }

    @Test
    public void aboutOffersFeedbackLinksAndThePolicy() {
        About a = start(About.class);
        // Feedback opens a chooser wrapping a mailto link with a fixed subject and an empty body.
        a.feedback.performClick();
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:info@publisher.example?subject=FW%20app%20feedback&body=", mail.getDataString());
        a.link1.performClick();
        assertEquals("http://www.designstudio.example/", next(a).getDataString());
        a.link2.performClick();
        assertEquals("http://www.developer.example", next(a).getDataString());
        a.policy.performClick();
        assertEquals(Policy.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void policyAndTermsShowTheirPdfsThroughTheViewer() {
        // The policy PDF is loaded through the Google Docs viewer URL in the pdfview web view.
        // Offline, opening Policy shows the connection warning.
        Policy p = start(Policy.class);
        loaded();
        assertEquals("https://docs.google.com/gview?embedded=true&url=http://www.publisher.example/images/stories/pdf/Privacy_Policy.pdf",
                shadowOf(p.pdfview).getLastLoadedUrl());
        Terms t = start(Terms.class);
        assertTrue(shadowOf((WebView) t.findViewById(R.id.pdfview)).getLastLoadedUrl().endsWith("pdf/MCL_Terms.pdf"));
        offline();
        start(Policy.class);
        assertEquals("Failed to get response. Please check your internet connection and retry.", message());
    }

    @Test
    public void everyTabButtonOpensItsScreen() {
        // Every screen is started with id and header extras, as Related expects.
        Class<?>[] screens = {Home.class, Popular.class, Channel.class, Archive.class, ArchiveD.class, Gallery.class,
                Settings.class, Register.class, About.class, Related.class, RelatedNews.class, Policy.class, Terms.class,
                PdfView.class};
        int[] tabs = {R.id.ent, R.id.popular, R.id.channel, R.id.archive, R.id.gallery};
        Class<?>[] targets = {Home.class, Popular.class, Channel.class, Archive.class, Gallery.class};
        for (Class<?> screen : screens) {
            Intent intent = new Intent(app(), screen).putExtra("id", "1").putExtra("header", "x");
            Activity a = start(screen.asSubclass(Activity.class), intent);
            for (int i = 0; i < tabs.length; i++) {
                // A tab leading to the screen itself is skipped, and ArchiveD's archive tab is
                // skipped too.
                if (targets[i] == screen || (screen == ArchiveD.class && targets[i] == Archive.class)) {
                    continue;
                }
                // About's gallery tab and Home's home tab are not checked.
                if (screen == About.class && targets[i] == Gallery.class || screen == Home.class && targets[i] == Home.class) {
                    continue;
                }
                // Clearing started intents makes next(a) return only this tab's intent.
                shadowOf(a).clearNextStartedActivities();
                a.findViewById(tabs[i]).performClick();
                // The message names the screen and tab index so a failure can be located.
                assertEquals(screen.getSimpleName() + " tab " + i, targets[i].getName(),
                        next(a).getComponent().getClassName());
            }
        }
    }
}
