package com.galvotro.apps.appt;

import android.view.View;

/**
 * Opens the full-size photo behind the tapped preview.
 */
final class PatientAddPreviewClickListener implements View.OnClickListener {
    private final PatientAdd activity;

    PatientAddPreviewClickListener(PatientAdd activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.viewFullPhoto();
    }
}
