/*
 * Each click asks the PatientAdd screen to show managed dialog id 1; the activity's own dialog
 * creation decides what that id builds.
 */
package com.galvotro.apps.appt;

import android.view.View;

/**
 * Opens the appointment date picker (dialog 1).
 */
final class PatientAddDateClickListener implements View.OnClickListener {
    private final PatientAdd activity;

    PatientAddDateClickListener(PatientAdd activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(1);
    }
}
