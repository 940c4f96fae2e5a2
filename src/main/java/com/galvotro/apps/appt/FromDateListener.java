/*
 * Stores the date picked in a DatePickerDialog in the form's fromYear, fromMonth and fromDay, then
 * has the form refresh its from-date display. The month arrives zero-based, so January is stored
 * as 0.
 */
package com.galvotro.apps.appt;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class FromDateListener implements DatePickerDialog.OnDateSetListener {


    private final MoreCollectionReportForm form;


    FromDateListener(MoreCollectionReportForm form) {
        this.form = form;
    }


    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        this.form.fromYear = year;
        this.form.fromMonth = monthOfYear;
        this.form.fromDay = dayOfMonth;

        this.form.updateFromDateDisplay();

    }

}
