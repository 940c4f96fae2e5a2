/*
 * Forwards each click to takePhoto on the PatientEdit screen it holds, without looking at the
 * clicked view.
 */
package com.galvotro.apps.appt;

import android.view.View;

final class TakePhotoClickListener implements View.OnClickListener {
    private final PatientEdit activity;

    TakePhotoClickListener(PatientEdit activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.takePhoto();
    }
}
