/*
 * Dialog button handler that ignores which dialog or button fired it and calls
 * AppUtils.markMigrationDone on the activity given at construction.
 */
package com.galvotro.apps.appt;

import android.content.DialogInterface;

final class ActivityRefreshListener implements DialogInterface.OnClickListener {
    final android.app.Activity activity;

    ActivityRefreshListener(android.app.Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.markMigrationDone(activity);
    }
}
