/*
 * Builds one history_row view per HistoryRecord. Each row's text fields are filled from the
 * record, and its attach, email, edit and detail buttons are wired to listeners that hold this
 * adapter and that record. Those listeners reach the screen through the package-visible activity
 * field. A placeholder row is inflated first and is returned when the record is null or building
 * fails. Failures are shown in a confirm dialog and sent as tracker events.
 */
package com.galvotro.apps.appt;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.galvotro.apps.R;

public final class HistoryAdapter extends BaseAdapter {

    private HistoryRecord[]        records;
    /**
     * Package-private so the row listeners can read it. It must be a PatientHistory for
     * EmailClickListener, VisitEditClickListener and RecordDetailClickListener, which cast it.
     */
    Activity                       activity;
    private String                 category;
    private String                 label;
    private GoogleAnalyticsTracker tracker;
    private Context                context;

    /**
     * Class constructor
     *
     * @param context
     * @param activity
     * @param records
     * @param tracker
     * @param category
     * @param label
     */
    public HistoryAdapter(Context context, Activity activity, HistoryRecord[] records, GoogleAnalyticsTracker tracker, String category, String label) {
        this.context = context;
        this.records = records;
        this.tracker = tracker;
        this.category = category;
        this.label = label;
        this.activity = activity;
    }

    /**
     * Returns the total count of the elements in the list
     */
    @Override
    public int getCount() {
        // One row per array slot, including null slots, which get the placeholder row.
        return records.length;
    }

    /**
     * Items are not exposed by this adapter; always returns null
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Returns the position as the id of the element
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is never reused; every call inflates fresh rows.
        View                row         = null;
        TextView            defaultText = null;
        // Typefaces are applied to the activity's adContainer on every row request, not just once.
        AppUtils.applyTypefaces((ViewGroup) activity.findViewById(R.id.adContainer));
        LayoutInflater      inflater    = (LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Placeholder row, returned whenever no filled row is completed.
        row = inflater.inflate(R.layout.history_row, parent, false);

        AppUtils.applyTypefaces((ViewGroup) row);


        defaultText = (TextView) row.findViewById(R.id.dateText);
        defaultText.setText("DEFAULT" + position + "HIS=" + this.records);

        try {

            // A position past the end throws on this read and is handled by the catch block, so
            // the check below acts on null records.
            HistoryRecord record = this.records[position];

            if (position >= this.getCount() || record == null) {
                defaultText.setText("NO DATA FOUND OR POS TOO HIGH" + position);
            }
            else {


                View filledRow = inflater.inflate(R.layout.history_row, parent, false);
                AppUtils.applyTypefaces((ViewGroup) filledRow);
                TextView textView = null;

                textView = (TextView) filledRow.findViewById(R.id.titleText);
                textView.setText(record.title);

                textView = (TextView) filledRow.findViewById(R.id.subtitleText);
                textView.setText(record.subtitle);

                textView = (TextView) filledRow.findViewById(R.id.dateText);
                textView.setText(record.date);

                textView = (TextView) filledRow.findViewById(R.id.timeText);
                textView.setText(record.time);

                textView = (TextView) filledRow.findViewById(R.id.locationText);
                textView.setText(record.location);

                textView = (TextView) filledRow.findViewById(R.id.doctorText);
                textView.setText(record.doctor);


                textView = (TextView) filledRow.findViewById(R.id.complaintText);
                textView.setText(record.complaint);

                textView = (TextView) filledRow.findViewById(R.id.notesText);
                textView.setText(record.notes);

                textView = (TextView) filledRow.findViewById(R.id.diagnosisText);
                textView.setText(record.diagnosis);

                textView = (TextView) filledRow.findViewById(R.id.countText);
                // Example: a record count of 3 shows "(3)".
                textView.setText("(" + record.count + ")");

                Button attachButton = (Button) filledRow.findViewById(R.id.attachButton);
                // Each button gets its own listener holding this adapter and this record, so a
                // click acts on its own row's record.
                attachButton.setOnClickListener(new RecordAdapterClickListener(this, record));

                Button emailButton = (Button) filledRow.findViewById(R.id.emailButton);
                emailButton.setOnClickListener(new EmailClickListener(this, record));


                Button editButton = (Button) filledRow.findViewById(R.id.editButton);
                editButton.setOnClickListener(new VisitEditClickListener(this, record));

                Button detailButton = (Button) filledRow.findViewById(R.id.detailButton);
                detailButton.setOnClickListener(new RecordDetailClickListener(this, record));

                // the filled row replaces the default one only once it is complete
                row = filledRow;

            }

        }
        catch (Throwable e) {
            // The dialog text is the stack trace plus the position and the records array. Two
            // tracker events follow, one with the exception message and one with device info.
            String pos = "\n POSITION =" + position;
            String his = "\n History =" + records;


            String msg = AppUtils.stackTraceToString(e) + pos + his;
            AppUtils.showConfirmDialog(this.activity, R.string.errorDialogTitle, R.string.errorDialogMessage, this.category, this.tracker, "5000 - History Error :\n\n" + msg, this.label);

            this.tracker.trackEvent(this.category, "ERR:History:" + e.getMessage(), this.label, 0);
            this.tracker.trackEvent(this.category, "ERR:History:" + AppUtils.deviceInfo(), this.label, 0);

        }
        finally {
            // Runs on every path, so whenever the placeholder is returned its date text reads "NO
            // DATA FOUND FINALLY". A filled row is not touched.
            defaultText.setText("NO DATA FOUND FINALLY");
        }


        // Either the completed filled row or the placeholder.
        return row;


    }
}
