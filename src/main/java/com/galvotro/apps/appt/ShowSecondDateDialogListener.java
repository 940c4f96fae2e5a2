/*
 * On click, asks the form to show dialog id 2, the counterpart of the id 1 used by
 * ShowFirstDateDialogListener.
 */
package com.galvotro.apps.appt;

import android.view.View;

final class ShowSecondDateDialogListener implements View.OnClickListener {


    private final MoreCollectionReportForm form;


    ShowSecondDateDialogListener(MoreCollectionReportForm form) {
        this.form = form;
    }


    @Override
    public void onClick(View v) {
        this.form.showDialog(2);
    }

}
