/*
 * Starts the app from its launcher entry and walks a fixed route through its screens, capturing
 * each with show(). The launcher screen hands over to Home. Then come a pull to refresh, an
 * article, each bottom tab, a channel article, a gallery entry and, after signing in, the archive,
 * in that order. show() lays each screen out at 480 by 800, prints its visible text and writes a
 * numbered PNG, with shot counting the captures.
 */
package com.tortatro.ecotextile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: runs the launcher activity as a user does, lets Splash hand over to Home and
 * walks through the screens, printing each screen's visible text and saving a PNG of it under
 * target/screens. Run: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    /**
     * The number of captures so far. It prefixes each PNG name so the files sort in capture order.
     */
    static int shot;

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        // The launcher activity is looked up by intent rather than named, so the walk starts
        // wherever the manifest points.
        ResolveInfo info = app().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity splash = start(first, launcher);
        show(splash);
        // Waits until the launcher screen starts its successor, whose intent then opens Home.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Home home = start(Home.class, next(splash));
        ListView list = home.findViewById(R.id.list);
        rows(list);
        show(home);
        // Tapping position 0 pulls to refresh. The wait ends when that row reads "Tap..." again.
        tapRow(list, 0);
        waitUntil(() -> ((TextView) list.getChildAt(0)).getText().toString().startsWith("Tap"));
        rows(list);
        show(home);
        tapRow(list, 1);
        News news = start(News.class, next(home));
        waitUntil(() -> ((TextView) news.findViewById(R.id.title)).length() > 0);
        show(news);
        // Each tab is clicked on Home and its named class is started directly. Every screen except
        // Settings waits in loaded() first.
        for (int tab : new int[] {R.id.popular, R.id.channel, R.id.archive, R.id.gallery, R.id.set}) {
            home.findViewById(tab).performClick();
            Activity screen = start(Class.forName(next(home).getComponent().getClassName()).asSubclass(Activity.class));
            if (!(screen instanceof Settings)) {
                loaded();
            }
            if (screen.findViewById(R.id.list) instanceof ListView) {
                rows(screen.findViewById(R.id.list));
            }
            show(screen);
            // Channel goes one level further: its first channel, then that channel's first
            // article.
            if (screen instanceof Channel) {
                screen.findViewById(R.id.t1).performClick();
                Channelsub sub = start(Channelsub.class, next(screen));
                rows(sub.list);
                show(sub);
                tapRow(sub.list, 0);
                show(start(Channelleaf.class, next(sub)));
            }
            if (screen instanceof Gallery) {
                tapRow(screen.findViewById(R.id.list), 1);
                Gallerysub sub = start(Gallerysub.class, next(screen));
                show(sub);
            }
            // Settings signs in with the full account so that Archive can fill its table, which
            // the wait checks.
            if (screen instanceof Settings) {
                signIn(FULL, FULL_PASS);
                Archive archive = start(Archive.class);
                loaded();
                waitUntil(() -> archive.tl.getChildCount() > 0);
                show(archive);
            }
        }
    }

    /** Prints the screen's visible text and saves what it shows as a PNG. */
    static void show(Activity a) throws Exception {
        waitUntil(() -> true);
        View root = a.getWindow().getDecorView();
        // An exact 480 by 800 measure and layout gives every screen the same frame before its text
        // is collected and drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("=== " + a.getClass().getSimpleName() + " ===" + text);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The background is filled with white first, since a new ARGB_8888 bitmap starts
        // transparent.
        c.drawColor(Color.WHITE);
        root.draw(c);
        // The app.out system property can redirect the output. For example, a third capture
        // showing News is saved as 03-News.png.
        File dir = new File(System.getProperty("app.out", "target/screens"));
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }

    static void collect(View v, StringBuilder text) {
        // Hidden views and everything under them are skipped. Any non-empty TextView, including
        // buttons and edit fields, adds one indented line.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            text.append("\n  ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }
}
