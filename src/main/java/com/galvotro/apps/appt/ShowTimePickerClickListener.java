/*
 * On click, has PatientEdit show the managed dialog whose id is its TIME_DIALOG_ID constant; the
 * clicked view is unused.
 */
package com.galvotro.apps.appt;

import android.view.View;

final class ShowTimePickerClickListener implements View.OnClickListener {
    private final PatientEdit activity;

    ShowTimePickerClickListener(PatientEdit activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(PatientEdit.TIME_DIALOG_ID);
    }
}
