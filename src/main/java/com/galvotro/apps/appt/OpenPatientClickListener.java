package com.galvotro.apps.appt;

import android.view.View;

/**
 * Saves the patient, then opens the patient's visit history; needs a name.
 */
final class OpenPatientClickListener implements View.OnClickListener {
    private final PatientEdit activity;

    OpenPatientClickListener(PatientEdit activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.validateName()) {
            activity.savePatient(false);
            activity.openPatient();
        }
    }
}
