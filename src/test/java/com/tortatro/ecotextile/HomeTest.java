package com.tortatro.ecotextile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class HomeTest extends AppTest {

    @Test
    public void splashHandsOverToHomeWhichListsTheLatestArticles() {
        Splash splash = start(Splash.class);
        assertEquals("http://www.newsportal.example/sponsor", splash.link);
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent home = next(splash);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        Home h = start(Home.class, home);
        ListView list = h.findViewById(R.id.list);
        rows(list);
        TextView title = list.getChildAt(1).findViewById(R.id.title);
        assertEquals("Circular fashion awards announced", title.getText().toString());
    }
}
