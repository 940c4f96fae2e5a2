/*
 * Confirmation-button handler that deletes one patient by id through Database.deletePatient. It
 * records a "DeletePatient" event and then asks the activity to open its search. The database, id
 * and activity are fixed when the dialog is built.
 */
package com.galvotro.apps.appt;

import android.content.DialogInterface;

final class DeletePatientListener implements DialogInterface.OnClickListener {
    final Database database;
    final Long patientId;
    final com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
    final String trackingName;
    final String label;
    final android.app.Activity activity;

    DeletePatientListener(Database database,
                          Long patientId,
                          com.google.android.apps.analytics.GoogleAnalyticsTracker analytics,
                          String trackingName,
                          String label,
                          android.app.Activity activity) {
        this.database = database;
        this.patientId = patientId;
        this.analytics = analytics;
        this.trackingName = trackingName;
        this.label = label;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The stored boxed id is unboxed here, so a null patientId throws before any delete or
        // tracking happens.
        database.deletePatient(patientId.longValue());
        analytics.trackEvent(
                this.trackingName,
                "DeletePatient",
                label,
                0);
        // Opens the search UI after the delete, so the user goes back to picking a patient.
        activity.onSearchRequested();
    }
}
