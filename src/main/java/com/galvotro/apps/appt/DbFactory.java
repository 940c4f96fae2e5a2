package com.galvotro.apps.appt;

import android.app.Activity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Opens the app's Database for a screen. A failure to open is tracked under the screen's name and
 * then thrown on, since every screen needs the database.
 */
public final class DbFactory {

    public static Database create(Activity activity, String screen, GoogleAnalyticsTracker tracker,
                                  String label) {
        Database db = new Database(activity);
        try {
            db.getWritableDatabase();
        } catch (RuntimeException e) {
            tracker.trackEvent(screen, "ERR:DB:" + e.getMessage(), label, 0);
            throw e;
        }
        return db;
    }
}
