/*
 * Dialog button handler that runs AppUtils.migrateLegacyBackup again with the stored activity,
 * database, tracker and tracking name, tagged "Migr-Try Again".
 */
package com.galvotro.apps.appt;

import android.content.DialogInterface;

final class MigrationRetryListener implements DialogInterface.OnClickListener {
    final android.app.Activity activity;
    final Database database;
    final com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
    final String trackingName;

    MigrationRetryListener(android.app.Activity activity,
                           Database database,
                           com.google.android.apps.analytics.GoogleAnalyticsTracker analytics,
                           String trackingName) {
        this.activity = activity;
        this.database = database;
        this.analytics = analytics;
        this.trackingName = trackingName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The fixed tag string is passed where other callers of migrateLegacyBackup pass their own
        // tag.
        AppUtils.migrateLegacyBackup(
                activity,
                "Migr-Try Again",
                database,
                analytics,
                trackingName);
    }
}
