/*
 * Copies the date picked in a DatePickerDialog into the AdvSearch screen's selectedYear,
 * selectedMonth and selectedDay, then asks that screen to refresh its date display.
 */
package com.galvotro.apps.appt;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class AdvSearchDateListener implements DatePickerDialog.OnDateSetListener {


    private final AdvSearch search;


    AdvSearchDateListener(AdvSearch search) {
        this.search = search;
    }


    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.search.selectedYear = year;
        // monthOfYear arrives zero-based from DatePickerDialog, so January is stored as 0.
        this.search.selectedMonth = monthOfYear;
        this.search.selectedDay = dayOfMonth;


        this.search.updateDateDisplay();

    }

}
