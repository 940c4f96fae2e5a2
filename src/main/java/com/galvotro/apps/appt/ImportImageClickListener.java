package com.galvotro.apps.appt;

import android.view.View;

/**
 * Prepares the photo files, then opens the image picker.
 */
final class ImportImageClickListener implements View.OnClickListener {
    private final PatientEdit activity;

    ImportImageClickListener(PatientEdit activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.prepareSdPhotoFiles();
    }
}
