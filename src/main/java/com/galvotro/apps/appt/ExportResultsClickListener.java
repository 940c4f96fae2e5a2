/*
 * On click, hands the MoreCollectionReportResults screen it holds to
 * AppUtils.openPatientManagement.
 */
package com.galvotro.apps.appt;

import android.view.View;

final class ExportResultsClickListener implements View.OnClickListener {


    private final MoreCollectionReportResults results;


    ExportResultsClickListener(MoreCollectionReportResults results) {
        this.results = results;
    }


    @Override
    public void onClick(View v) {
        AppUtils.openPatientManagement(this.results);
    }

}
