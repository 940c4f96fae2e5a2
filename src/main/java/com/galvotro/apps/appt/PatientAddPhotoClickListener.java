/*
 * Calls takePhoto on its PatientAdd screen for each click, the same action the camera listener
 * performs.
 */
package com.galvotro.apps.appt;

import android.view.View;

final class PatientAddPhotoClickListener implements View.OnClickListener {
    private final PatientAdd activity;

    PatientAddPhotoClickListener(PatientAdd activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.takePhoto();
    }
}
