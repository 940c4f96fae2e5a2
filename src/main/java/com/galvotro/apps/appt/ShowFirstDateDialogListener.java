/*
 * On click, asks the form to show dialog id 1; ShowSecondDateDialogListener uses id 2 on the same
 * form.
 */
package com.galvotro.apps.appt;

import android.view.View;

final class ShowFirstDateDialogListener implements View.OnClickListener {


    private final MoreCollectionReportForm form;


    ShowFirstDateDialogListener(MoreCollectionReportForm form) {
        this.form = form;
    }


    @Override
    public void onClick(View v) {
        this.form.showDialog(1);
    }

}
