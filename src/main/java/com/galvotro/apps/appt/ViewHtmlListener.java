/*
 * Dialog button handler that records a "ViewHTMLClick" event and then passes the stored HTML file
 * to AppUtils.viewFile together with the activity and tracking values. The stored database is not
 * used here.
 */
package com.galvotro.apps.appt;

import android.content.DialogInterface;

import java.io.File;

final class ViewHtmlListener implements DialogInterface.OnClickListener {
    final com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
    final String trackingName;
    final String label;
    final File htmlFile;
    final android.app.Activity activity;
    final Database database;

    ViewHtmlListener(com.google.android.apps.analytics.GoogleAnalyticsTracker analytics,
                     String trackingName,
                     String label,
                     File htmlFile,
                     android.app.Activity activity,
                     Database database) {
        this.analytics = analytics;
        this.trackingName = trackingName;
        this.label = label;
        this.htmlFile = htmlFile;
        this.activity = activity;
        this.database = database;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The event is sent before viewFile runs, so the click is counted even if viewing the file
        // fails.
        analytics.trackEvent(trackingName, "ViewHTMLClick", label, 0);
        AppUtils.viewFile(
                htmlFile,
                activity,
                trackingName,
                analytics,
                label);
    }
}
