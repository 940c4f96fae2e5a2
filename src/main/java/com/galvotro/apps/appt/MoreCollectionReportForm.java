/*
 * Collects a from date and a to date for the collection report and starts
 * MoreCollectionReportResults with both as yyyy-MM-dd text. The range starts on the first of the
 * current month and ends today. The date fields are package-private and shared with the listener
 * objects, which receive this activity. Dialog ids 1 and 2 select which fields a DatePickerDialog
 * starts from and which listener it reports to, and the two update methods redraw the labels from
 * the fields.
 */
package com.galvotro.apps.appt;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.galvotro.apps.res.Ids;
import com.galvotro.apps.res.Layouts;
import com.galvotro.apps.res.Strings;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks the date range of the collection report and opens its results. Months are 0-based, as
 * Calendar and DatePickerDialog give them.
 */
public class MoreCollectionReportForm extends Activity {
    private static final String screenPath = "/moreCollectionReportFormScreen";

    int fromYear;
    int fromMonth;
    int fromDay;
    int toYear;
    int toMonth;
    int toDay;

    private TextView fromDateText;
    private TextView toDateText;

    private Database database;
    private GoogleAnalyticsTracker tracker;
    private String androidId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidId = Settings.Secure.getString(getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        androidId = AppUtils.getAidLabel(this, androidId);
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession(getString(Strings.analyticsAccountId), this);
        database = DbFactory.create(this, screenPath, tracker, androidId);

        AppUtils.applyColorTheme(this, screenPath, database, tracker, androidId);

        setContentView(Layouts.moreCollectionReportForm);
        setTitle(Strings.collectionFormTitle);
        AppUtils.applyTypefaces((ViewGroup) findViewById(Ids.rootLayout));

        // If today is the 17th, the range starts on the 1st of the same month and year and ends on
        // the 17th.
        Calendar today = Calendar.getInstance();
        toYear = today.get(Calendar.YEAR);
        toMonth = today.get(Calendar.MONTH);
        toDay = today.get(Calendar.DAY_OF_MONTH);
        fromYear = toYear;
        fromMonth = toMonth;
        fromDay = 1;

        fromDateText = (TextView) findViewById(Ids.fromDateText);
        toDateText = (TextView) findViewById(Ids.toDateText);
        updateFromDateDisplay();
        updateToDateDisplay();

        Button fromDateButton = (Button) findViewById(Ids.fromDateButton);
        fromDateButton.setOnClickListener(new ShowFirstDateDialogListener(this));
        Button toDateButton = (Button) findViewById(Ids.toDateButton);
        toDateButton.setOnClickListener(new ShowSecondDateDialogListener(this));
        Button runReportButton = (Button) findViewById(Ids.runReportButton);
        runReportButton.setOnClickListener(new RunReportClickListener(this));
        Button exportReportButton = (Button) findViewById(Ids.exportReportButton);
        exportReportButton.setOnClickListener(new ExportReportClickListener(this));

        tracker.trackPageView(screenPath);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Activity creates each id's dialog once and reuses it, so a later opening starts from the
        // date last picked in that dialog. Any id other than 1 or 2 gets null.
        switch (id) {
            case 1:
                return new DatePickerDialog(this, new FromDateListener(this), fromYear, fromMonth, fromDay);
            case 2:
                return new DatePickerDialog(this, new ToDateListener(this), toYear, toMonth, toDay);
        }
        return null;
    }

    void updateFromDateDisplay() {
        fromDateText.setText(isoDate(fromYear, fromMonth, fromDay));
    }

    void updateToDateDisplay() {
        toDateText.setText(isoDate(toYear, toMonth, toDay));
    }

    /** Opens the results for the range, both ends as 'yyyy-MM-dd'. */
    void runReport() {
        // The event is tracked before the results screen starts.
        tracker.trackEvent(screenPath, "RunReport", androidId, 0);
        Intent intent = new Intent(this, MoreCollectionReportResults.class);
        // Both ends are formatted by isoDate, so the 0-based months become 1-based here; nothing
        // checks that from is not after to.
        intent.putExtra("from", isoDate(fromYear, fromMonth, fromDay));
        intent.putExtra("to", isoDate(toYear, toMonth, toDay));
        startActivity(intent);
    }

    /** yyyy-MM-dd for a 0-based month. */
    private static String isoDate(int year, int month, int day) {
        // month + 1 turns the 0-based month into 1-based, so month 0, day 5 gives "-01-05" after
        // the year, and a year under 1000 is zero-padded to four digits. Locale.US keeps the
        // digits ASCII.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.releaseResources(database, tracker, null);
    }
}
