/*
 * Hands each click to the PatientAdd screen's doLaunchContactPicker, passing the clicked view
 * along unchanged.
 */
package com.galvotro.apps.appt;

import android.view.View;

final class PatientAddContactsClickListener implements View.OnClickListener {
    private final PatientAdd activity;

    PatientAddContactsClickListener(PatientAdd activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.doLaunchContactPicker(v);
    }
}
