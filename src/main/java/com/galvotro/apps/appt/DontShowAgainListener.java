/*
 * "No thanks" button in the AppRater dialog. It permanently stops the rate prompt by committing
 * "dontshowagain" as true, which showRateDialog checks first. It then records the choice and
 * closes the prompt.
 */
package com.galvotro.apps.appt;

import android.content.SharedPreferences;
import android.view.View;

final class DontShowAgainListener implements android.view.View.OnClickListener {
    final SharedPreferences.Editor editor;
    final com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
    final String trackingName;

    DontShowAgainListener(SharedPreferences.Editor editor,
                          com.google.android.apps.analytics.GoogleAnalyticsTracker analytics,
                          String trackingName) {
        this.editor = editor;
        this.analytics = analytics;
        this.trackingName = trackingName;
    }

    @Override
    public void onClick(View v) {
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
        analytics.trackEvent(
                "APP Rater",
                "Dont Show Again",
                trackingName, 0);
        // Dismisses through AppRater's static field, so it closes whichever rate dialog AppRater
        // created last.
        AppRater.dialog.dismiss();
    }
}
