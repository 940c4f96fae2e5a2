/*
 * Click handler on ApptMain that starts ApptReport with the "INC_APPT" extra set to
 * ReportScope.income, so the report opens in income mode.
 */
package com.galvotro.apps.appt;

import android.content.Intent;
import android.view.View;

final class IncomeReportClickListener implements android.view.View.OnClickListener {
    final ApptMain main;

    IncomeReportClickListener(ApptMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        Intent apptIntent = new Intent(main, ApptReport.class);
        apptIntent.putExtra("INC_APPT", ReportScope.income);
        main.startActivity(apptIntent);
    }
}
