/*
 * On click, tells the MoreCollectionReportForm it holds to run its report.
 */
package com.galvotro.apps.appt;

import android.view.View;

final class RunReportClickListener implements View.OnClickListener {


    private final MoreCollectionReportForm form;


    RunReportClickListener(MoreCollectionReportForm form) {
        this.form = form;
    }


    @Override
    public void onClick(View v) {
        this.form.runReport();
    }

}
