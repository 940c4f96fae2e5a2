package com.galvotro.apps.appt;

import android.content.Intent;
import android.view.View;

/**
 * Opens ApptReport from the patient screen for the appointment summary scope.
 */
final class SummaryClickListener implements View.OnClickListener {
    private final PatientEdit activity;

    SummaryClickListener(PatientEdit activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent apptIntent = new Intent(activity, ApptReport.class);
        apptIntent.putExtra("INC_APPT", ReportScope.apptSummary);
        activity.startActivity(apptIntent);
    }
}
