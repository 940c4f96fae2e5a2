/*
 * On click, opens the file attacher through AppUtils.openFileAttacher, passing the adapter's
 * activity and the row record's patientId and visitId.
 */
package com.galvotro.apps.appt;

import android.view.View;

final class RecordAdapterClickListener implements View.OnClickListener {

    private final HistoryAdapter adapter;
    private final HistoryRecord  record;


    RecordAdapterClickListener(HistoryAdapter adapter, HistoryRecord record) {
        this.adapter = adapter;
        this.record = record;
    }


    @Override
    public void onClick(View v) {


        AppUtils.openFileAttacher(this.adapter.activity, this.record.patientId, this.record.visitId);

    }

}
