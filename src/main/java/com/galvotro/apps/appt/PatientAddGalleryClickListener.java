package com.galvotro.apps.appt;

import android.view.View;

/**
 * Prepares the photo files, then opens the image picker.
 */
final class PatientAddGalleryClickListener implements View.OnClickListener {
    private final PatientAdd activity;

    PatientAddGalleryClickListener(PatientAdd activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.prepareCameraFiles();
    }
}
