/*
 * Click listener for the main screen that opens ApptReport with "INC_APPT" set to
 * ReportScope.apptDetail, so the report screen builds the appointment detail table.
 */
package com.galvotro.apps.appt;

import android.content.Intent;
import android.view.View;

final class ApptDetailReportLauncher implements View.OnClickListener {
    final ApptMain main;

    ApptDetailReportLauncher(ApptMain apptMain) {
        main = apptMain;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(main, ApptReport.class);
        // Same as IncomeReportLauncher except the INC_APPT value, here apptDetail.
        intent.putExtra("INC_APPT", ReportScope.apptDetail);
        main.startActivity(intent);
    }
}
