/*
 * Click handler that starts the ApptReport activity from ApptMain with ReportScope.apptSummary as
 * an intent extra; the clicked view is ignored.
 */
package com.galvotro.apps.appt;

import android.content.Intent;
import android.view.View;

final class ApptSummaryReportLauncher implements View.OnClickListener {
    final ApptMain main;

    ApptSummaryReportLauncher(ApptMain apptMain) {
        main = apptMain;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(main, ApptReport.class);
        // IncomeReportLauncher uses the same INC_APPT key, so only this scope value differs
        // between the two launches.
        intent.putExtra("INC_APPT", ReportScope.apptSummary);
        main.startActivity(intent);
    }
}
