/*
 * Click handler that starts the ApptReport activity from ApptMain with ReportScope.income as an
 * intent extra; the clicked view is ignored.
 */
package com.galvotro.apps.appt;

import android.content.Intent;
import android.view.View;

final class IncomeReportLauncher implements View.OnClickListener {
    final ApptMain main;

    IncomeReportLauncher(ApptMain apptMain) {
        main = apptMain;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(main, ApptReport.class);
        // This shares the INC_APPT key with ApptSummaryReportLauncher, so the scope value alone
        // tells the two launches apart.
        intent.putExtra("INC_APPT", ReportScope.income);
        main.startActivity(intent);
    }
}
