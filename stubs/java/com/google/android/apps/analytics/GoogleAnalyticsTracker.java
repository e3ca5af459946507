/*
 * Stand-in for the analytics tracker library, which no registry serves. It sends nothing: page
 * views are kept until dispatch(), which moves them to the dispatched list.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
    private final List<String> pending = new ArrayList<String>();
    private final List<String> dispatched = new ArrayList<String>();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, Context context) {
    }

    public synchronized void trackPageView(String page) {
        pending.add(page);
    }

    public synchronized boolean dispatch() {
        dispatched.addAll(pending);
        pending.clear();
        return true;
    }

    /** The page views dispatched so far. */
    public synchronized List<String> getDispatchedPageViews() {
        return new ArrayList<String>(dispatched);
    }
}
