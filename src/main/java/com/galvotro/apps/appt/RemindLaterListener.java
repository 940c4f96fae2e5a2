/*
 * "Remind later" button in the AppRater dialog. It clears both rate counters and commits them,
 * records the choice, and dismisses AppRater's static dialog.
 */
package com.galvotro.apps.appt;

import android.content.SharedPreferences;
import android.view.View;

final class RemindLaterListener implements android.view.View.OnClickListener {
    final SharedPreferences.Editor editor;
    final com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
    final String trackingName;

    RemindLaterListener(SharedPreferences.Editor editor,
                        com.google.android.apps.analytics.GoogleAnalyticsTracker analytics,
                        String trackingName) {
        this.editor = editor;
        this.analytics = analytics;
        this.trackingName = trackingName;
    }

    @Override
    public void onClick(View v) {
        if (editor != null) {
            // Writing zero makes the next showRateDialog call treat that call as a new first
            // launch. The prompt then needs another 10 counted calls and another full day.
            editor.putLong("date_firstlaunch", 0);
            editor.putLong("launch_count", 0);
            editor.commit();
        }
        analytics.trackEvent(
                "APP Rater",
                "Remind Later",
                trackingName, 0);
        AppRater.dialog.dismiss();
    }
}
