package com.galvotro.apps.appt;

import android.view.View;

/**
 * Takes a photo from the paid feature button (takePhoto checks the paid flag itself).
 */
final class PaidFeatureClickListener implements View.OnClickListener {
    private final PatientEdit activity;

    PaidFeatureClickListener(PatientEdit activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.takePhoto();
    }
}
