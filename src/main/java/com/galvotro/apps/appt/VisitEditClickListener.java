/*
 * On click, starts PatientEdit for the row's visit from the PatientHistory screen. The adapter's
 * activity must be that screen, since it is cast.
 */
package com.galvotro.apps.appt;

import android.content.Intent;
import android.view.View;

final class VisitEditClickListener implements View.OnClickListener {

    private final HistoryAdapter adapter;
    private final HistoryRecord  record;


    VisitEditClickListener(HistoryAdapter adapter, HistoryRecord record) {
        this.adapter = adapter;
        this.record = record;
    }


    @Override
    public void onClick(View v) {

        PatientHistory history = (PatientHistory) this.adapter.activity;

        long vid = this.record.visitId;
        // The patient id comes from the history screen, not from the record's own patientId, which
        // RecordAdapterClickListener uses instead.
        long pid = history.patientId;

        // Main photo preferences are cleared before PatientEdit is started with the "_pid" and
        // "_vid" extras.
        AppUtils.clearMainPhotoPrefs(history);
        Intent visitEdit = new Intent(history, PatientEdit.class);
        visitEdit.putExtra("_pid", pid);
        visitEdit.putExtra("_vid", vid);
        history.startActivity(visitEdit);

    }

}
