package com.galvotro.apps.appt;

import android.view.View;

/**
 * Saves the patient and visit, then opens the visit's file attachments; needs a name.
 */
final class OpenRecordClickListener implements View.OnClickListener {
    private final PatientEdit activity;

    OpenRecordClickListener(PatientEdit activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.validateName()) {
            activity.savePatient(true);
            activity.openRecord();
        }
    }
}
