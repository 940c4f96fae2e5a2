/*
 * On click, casts the adapter's activity to PatientHistory and asks it to show details for the row
 * record's visitId. Any other activity type makes the cast throw.
 */
package com.galvotro.apps.appt;

import android.view.View;

final class RecordDetailClickListener implements View.OnClickListener {

    private final HistoryAdapter adapter;
    private final HistoryRecord  record;


    RecordDetailClickListener(HistoryAdapter adapter, HistoryRecord record) {
        this.adapter = adapter;
        this.record = record;
    }


    @Override
    public void onClick(View v) {

        PatientHistory history = (PatientHistory) this.adapter.activity;

        history.showVisitDetails(this.record.visitId);

    }

}
