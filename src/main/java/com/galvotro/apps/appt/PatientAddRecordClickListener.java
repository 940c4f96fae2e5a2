package com.galvotro.apps.appt;

import android.view.View;

/**
 * Saves the patient and visit, then opens the visit's file attachments; needs a name.
 */
final class PatientAddRecordClickListener implements View.OnClickListener {
    private final PatientAdd activity;

    PatientAddRecordClickListener(PatientAdd activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.requireName()) {
            activity.saveFields();
            activity.launchVisitReport();
        }
    }
}
