// Stand-in for the analytics service's tracker: the service is not rebuilt here, so each call is
// only written to the log.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

    private static final String TAG = "GoogleAnalyticsTracker";

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, Context context) {
        Log.d(TAG, "startNewSession " + accountId);
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.d(TAG, "trackEvent " + category + " | " + action + " | " + label + " | " + value);
    }

    public void trackPageView(String page) {
        Log.d(TAG, "trackPageView " + page);
    }

    public void stopSession() {
        Log.d(TAG, "stopSession");
    }
}
