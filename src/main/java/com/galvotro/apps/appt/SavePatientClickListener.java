package com.galvotro.apps.appt;

import android.view.View;

/**
 * Saves the patient and visit, then closes the screen; needs a name.
 */
final class SavePatientClickListener implements View.OnClickListener {
    private final PatientEdit activity;

    SavePatientClickListener(PatientEdit activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.validateName()) {
            activity.savePatient(true);
            activity.finish();
        }
    }
}
