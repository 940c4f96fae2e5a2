/*
 * On click, casts the adapter's activity to PatientHistory and asks it to email the row's
 * HistoryRecord. The activity must be a PatientHistory, or the cast throws ClassCastException.
 */
package com.galvotro.apps.appt;

import android.view.View;

final class EmailClickListener implements View.OnClickListener {

    private final HistoryAdapter adapter;
    private final HistoryRecord  record;


    EmailClickListener(HistoryAdapter adapter, HistoryRecord record) {
        this.adapter = adapter;
        this.record = record;
    }


    @Override
    public void onClick(View v) {

        PatientHistory history = (PatientHistory) this.adapter.activity;

        history.sendEmail(this.record);
    }

}
