package com.galvotro.apps.appt;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Stores the picked appointment date (month zero-based, as DatePicker gives it) and shows it.
 */
final class PatientAddDateListener implements DatePickerDialog.OnDateSetListener {
    private final PatientAdd activity;

    PatientAddDateListener(PatientAdd activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        activity.apptYear = year;
        activity.apptMonth = monthOfYear;
        activity.apptDay = dayOfMonth;
        activity.showAppointmentDate();
    }
}
