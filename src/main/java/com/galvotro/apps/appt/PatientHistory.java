/*
 * Shows one patient's visit list with the actions the list offers. onCreate opens the tracker and
 * database and reads the patient id extra. onResume reloads the patient row and every visit,
 * turning each visit into a HistoryRecord that HistoryAdapter displays. sendEmail and
 * showVisitDetails are package-private, so other classes in the package can call them. sendEmail
 * relies on the email address cached by the last onResume.
 */
package com.galvotro.apps.appt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.galvotro.apps.res.Ids;
import com.galvotro.apps.res.Layouts;
import com.galvotro.apps.res.Strings;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * The visits of one patient, newest first, one history row each. Reloaded on every resume.
 */
public class PatientHistory extends Activity {

    /**
     * Used as the page path and as the category of every tracker event this screen sends.
     */
    private static final String screenPath = "/patientHistoryScreen";

    /** Read by VisitEditClickListener. */
    long patientId;
    /**
     * Filled from the patient row in onResume. It stays "" if no row was ever found, and then
     * sendEmail addresses nobody.
     */
    private String patientEmail = "";

    protected String androidId = "";
    private Database db;
    private GoogleAnalyticsTracker tracker;
    private ListView historyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidId = Settings.Secure.getString(getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        androidId = AppUtils.getAidLabel(this, androidId);
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession(getString(Strings.analyticsAccountId), this);
        db = DbFactory.create(this, screenPath, tracker, androidId);

        AppUtils.applyColorTheme(this, screenPath, db, tracker, androidId);

        setContentView(Layouts.patientHistory);
        setTitle(Strings.historyTitle);
        AppUtils.applyTypefaces((ViewGroup) findViewById(Ids.rootLayout));

        // A missing extra gives 0, and that id is used for every query below.
        patientId = getIntent().getLongExtra("_pid", 0);
        historyList = (ListView) findViewById(Ids.historyList);

        tracker.trackPageView(screenPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String name = "";
        String phone = "";
        String address = "";
        // If the patient row is absent, name, phone and address stay "", and patientEmail keeps
        // its previous value.
        Cursor patient = db.fetchPatient(patientId);
        if (patient.moveToFirst()) {
            name = patient.getString(patient.getColumnIndexOrThrow("name"));
            phone = patient.getString(patient.getColumnIndexOrThrow("phone"));
            address = patient.getString(patient.getColumnIndexOrThrow("address"));
            patientEmail = patient.getString(patient.getColumnIndexOrThrow("email"));
        }
        patient.close();

        Cursor visits = db.fetchVisits(patientId);
        // The array is sized to the cursor count. The loop stops when moveToPosition fails, so
        // every slot is filled: three visits fill positions 0, 1 and 2, and moveToPosition(3) ends
        // the loop.
        HistoryRecord[] records = new HistoryRecord[visits.getCount()];
        for (int i = 0; visits.moveToPosition(i); i++) {
            HistoryRecord record = new HistoryRecord();
            record.patientId = patientId;
            record.visitId = visits.getLong(visits.getColumnIndexOrThrow("_id"));
            // Title, subtitle and location repeat the patient's name, phone and address on every
            // record.
            record.title = name;
            record.subtitle = phone;
            record.date = visits.getString(visits.getColumnIndexOrThrow("cdate"));
            record.time = "";
            int year = visits.getInt(visits.getColumnIndexOrThrow("year_appt"));
            // A year of 0 or less leaves the time empty.
            if (year > 0) {
                Calendar appt = Calendar.getInstance();
                // Calendar months are zero-based, the same way the date listeners store the
                // picker's month, so a stored 0 formats as January. The seconds keep the current
                // time's value, but the SHORT time style does not show them.
                appt.set(year,
                        visits.getInt(visits.getColumnIndexOrThrow("month_appt")),
                        visits.getInt(visits.getColumnIndexOrThrow("day_appt")),
                        visits.getInt(visits.getColumnIndexOrThrow("hours_appt")),
                        visits.getInt(visits.getColumnIndexOrThrow("min_appt")));
                record.time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                        .format(appt.getTime());
            }
            record.location = address;
            record.doctor = "";
            // The complaint comes from the details column and the diagnosis from the meds column.
            record.complaint = visits.getString(visits.getColumnIndexOrThrow("details"));
            record.diagnosis = visits.getString(visits.getColumnIndexOrThrow("meds"));
            record.notes = visits.getString(visits.getColumnIndexOrThrow("notes"));
            // One extra attachment-count query per visit row.
            record.count = db.countAttachments(record.visitId);
            records[i] = record;
        }
        visits.close();

        // A new adapter is built on every resume, and this activity is passed both as the context
        // and as the history screen.
        historyList.setAdapter(new HistoryAdapter(this, this, records, tracker, screenPath, androidId));
    }

    /** Sends the record's visit by email to the patient, through a chooser. */
    void sendEmail(HistoryRecord record) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        // EXTRA_EMAIL expects an array, so the single cached address is wrapped in one.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { patientEmail });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(Strings.historyEmailSubject, record.title, record.date));
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(Strings.historyEmailText, record.title,
                record.subtitle, record.location, record.date, record.time, record.complaint,
                record.diagnosis, record.notes));
        // Logged before the chooser starts, so the event is counted even when no app can handle
        // the intent.
        tracker.trackEvent(screenPath, "send EMAIL", androidId, 0);
        try {
            startActivity(Intent.createChooser(emailIntent, getString(Strings.sendEmailChooser)));
        } catch (ActivityNotFoundException anfe) {
            tracker.trackEvent(screenPath, "ERR:ANFE:" + AppUtils.deviceInfo(), androidId, 0);
            tracker.trackEvent(screenPath, "ERR:ANFE:" + anfe.getMessage(), androidId, 0);
            AppUtils.showMessageDialogRes(this, Strings.appNotFoundTitle, Strings.appNotFoundMessage);
        }
    }

    /** Shows the visit's fields in a dialog. */
    void showVisitDetails(long visitId) {
        Cursor visit = db.fetchVisit(visitId);
        // The format string takes seven values in this fixed order: cdate, details, meds, fees,
        // payment, cbal, notes.
        String details = getString(Strings.visitDetailsText,
                visit.getString(visit.getColumnIndexOrThrow("cdate")),
                visit.getString(visit.getColumnIndexOrThrow("details")),
                visit.getString(visit.getColumnIndexOrThrow("meds")),
                visit.getString(visit.getColumnIndexOrThrow("fees")),
                visit.getString(visit.getColumnIndexOrThrow("payment")),
                visit.getString(visit.getColumnIndexOrThrow("cbal")),
                visit.getString(visit.getColumnIndexOrThrow("notes")));
        // The values are already copied into the details string, so the cursor is closed before
        // the dialog is built.
        visit.close();

        AlertDialog.Builder detailDialog = new AlertDialog.Builder(this);
        detailDialog.setTitle(Strings.visitDetailsTitle);
        detailDialog.setMessage(details);
        detailDialog.setPositiveButton(Strings.ok, new DismissListener());
        detailDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.releaseResources(db, tracker, null);
    }
}
