/*
 * Each click asks the PatientAdd screen to show managed dialog id 2; the activity's own dialog
 * creation decides what that id builds.
 */
package com.galvotro.apps.appt;

import android.view.View;

/**
 * Opens the appointment time picker (dialog 2).
 */
final class PatientAddTimeClickListener implements View.OnClickListener {
    private final PatientAdd activity;

    PatientAddTimeClickListener(PatientAdd activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(2);
    }
}
