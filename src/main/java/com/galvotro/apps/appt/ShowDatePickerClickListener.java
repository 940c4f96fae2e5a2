/*
 * On click, has PatientEdit show the managed dialog whose id is its DATE_DIALOG_ID constant; the
 * clicked view is unused.
 */
package com.galvotro.apps.appt;

import android.view.View;

final class ShowDatePickerClickListener implements View.OnClickListener {
    private final PatientEdit activity;

    ShowDatePickerClickListener(PatientEdit activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(PatientEdit.DATE_DIALOG_ID);
    }
}
