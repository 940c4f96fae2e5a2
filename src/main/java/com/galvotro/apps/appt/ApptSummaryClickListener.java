/*
 * Click handler on ApptMain that starts ApptReport with the "INC_APPT" extra set to
 * ReportScope.apptSummary, so the report opens in appointment-summary mode.
 */
package com.galvotro.apps.appt;

import android.content.Intent;
import android.view.View;

final class ApptSummaryClickListener implements android.view.View.OnClickListener {
    final ApptMain main;

    ApptSummaryClickListener(ApptMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        Intent apptIntent = new Intent(main, ApptReport.class);
        apptIntent.putExtra("INC_APPT", ReportScope.apptSummary);
        main.startActivity(apptIntent);
    }
}
