/*
 * Stores the date picked in a DatePickerDialog in the form's toYear, toMonth and toDay, then has
 * the form refresh its to-date display. The month is kept zero-based as delivered, so January is
 * 0.
 */
package com.galvotro.apps.appt;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class ToDateListener implements DatePickerDialog.OnDateSetListener {


    private final MoreCollectionReportForm form;


    ToDateListener(MoreCollectionReportForm form) {
        this.form = form;
    }


    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        this.form.toYear = year;
        this.form.toMonth = monthOfYear;
        this.form.toDay = dayOfMonth;

        this.form.updateToDateDisplay();
    }

}
