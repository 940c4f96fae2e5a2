package com.galvotro.apps.appt;

import android.view.View;

/**
 * Opens the full-size image behind the tapped thumbnail.
 */
final class PhotoClickListener implements View.OnClickListener {
    private final PatientEdit activity;

    PhotoClickListener(PatientEdit activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.viewFullImage();
    }
}
