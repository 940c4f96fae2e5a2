/*
 * Copies the picked hour (0 to 23, as the picker reports it) and minute into the PatientAdd
 * screen's appointment fields. It writes both before calling showAppointmentTime, so the display
 * reads the new values.
 */
package com.galvotro.apps.appt;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Stores the picked appointment time and shows it.
 */
final class PatientAddTimeListener implements TimePickerDialog.OnTimeSetListener {
    private final PatientAdd activity;

    PatientAddTimeListener(PatientAdd activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        activity.apptHour = hourOfDay;
        activity.apptMinute = minute;
        activity.showAppointmentTime();
    }
}
