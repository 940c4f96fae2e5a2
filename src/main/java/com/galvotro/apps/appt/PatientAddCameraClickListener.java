/*
 * Forwards each click to takePhoto on the PatientAdd screen it was built with, ignoring the
 * clicked view.
 */
package com.galvotro.apps.appt;

import android.view.View;

final class PatientAddCameraClickListener implements View.OnClickListener {
    private final PatientAdd activity;

    PatientAddCameraClickListener(PatientAdd activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.takePhoto();
    }
}
