/*
 * Click handler on ApptMain that starts ApptReport with the "INC_APPT" extra set to
 * ReportScope.apptDetail, so the report opens in appointment-detail mode.
 */
package com.galvotro.apps.appt;

import android.content.Intent;
import android.view.View;

final class ApptDetailClickListener implements android.view.View.OnClickListener {
    final ApptMain main;

    ApptDetailClickListener(ApptMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        Intent apptIntent = new Intent(main, ApptReport.class);
        apptIntent.putExtra("INC_APPT", ReportScope.apptDetail);
        main.startActivity(apptIntent);
    }
}
