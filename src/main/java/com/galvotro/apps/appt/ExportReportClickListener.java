/*
 * On click, hands the MoreCollectionReportForm it was built with to
 * AppUtils.openPatientManagement.
 */
package com.galvotro.apps.appt;

import android.view.View;

final class ExportReportClickListener implements View.OnClickListener {


    private final MoreCollectionReportForm form;


    ExportReportClickListener(MoreCollectionReportForm form) {
        this.form = form;
    }


    @Override
    public void onClick(View v) {
        AppUtils.openPatientManagement(this.form);
    }

}
