/*
 * Shows one day's appointments. onCreate opens analytics and the database, then fills the layout,
 * starting on today's date. A date button opens a picker, and a patients button gets a listener
 * built with this activity. The three selected* fields are the shared state: onCreateDialog seeds
 * the picker from them, and updateDateDisplay reads them for both the date label and the database
 * query. The database and tracker are released in onDestroy.
 */
package com.galvotro.apps.appt;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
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
 * Lists the patients with an appointment on a picked day. The month is 0-based, as Calendar,
 * DatePickerDialog and the database use it.
 */
public class AdvSearch extends Activity {
    private static final String screenPath = "/advSearchScreen";

    /**
     * Package-private, so same-package classes can change the date; after any change,
     * updateDateDisplay must run to refresh both the label and the result list.
     */
    int selectedYear;
    int selectedMonth;
    int selectedDay;

    private TextView dateText;
    private TextView resultsText;

    private Database database;
    private GoogleAnalyticsTracker tracker;
    private String androidId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ANDROID_ID can come back null; getAidLabel turns that into "unknown", and the result is
        // passed as the label to the database factory and the theme helper.
        androidId = Settings.Secure.getString(getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        androidId = AppUtils.getAidLabel(this, androidId);
        tracker = GoogleAnalyticsTracker.getInstance();
        // The session is started before DbFactory.create and applyColorTheme because both receive
        // the tracker.
        tracker.startNewSession(getString(Strings.analyticsAccountId), this);
        database = DbFactory.create(this, screenPath, tracker, androidId);

        // Runs before setContentView, since a theme does not restyle views that already exist.
        AppUtils.applyColorTheme(this, screenPath, database, tracker, androidId);

        setContentView(Layouts.advSearch);
        setTitle(Strings.advSearchTitle);
        AppUtils.applyTypefaces((ViewGroup) findViewById(Ids.rootLayout));

        // Calendar.MONTH is 0-based here as well, so it can go straight into the field without
        // conversion.
        Calendar today = Calendar.getInstance();
        selectedYear = today.get(Calendar.YEAR);
        selectedMonth = today.get(Calendar.MONTH);
        selectedDay = today.get(Calendar.DAY_OF_MONTH);

        dateText = (TextView) findViewById(Ids.advSearchDateText);
        resultsText = (TextView) findViewById(Ids.advSearchResults);
        // Needs both text views and the open database, which is why it comes after they are set
        // up.
        updateDateDisplay();

        Button dateButton = (Button) findViewById(Ids.advSearchDateButton);
        dateButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // showDialog calls onCreateDialog(1) only the first time; later calls show the
                // same instance, whose initial date is the fields' values at that first creation.
                showDialog(1);
            }
        });

        Button patientsButton = (Button) findViewById(Ids.advSearchPatientsButton);
        patientsButton.setOnClickListener(new AdvSearchClickListener(this));

        tracker.trackPageView(screenPath);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1) {
            return new DatePickerDialog(this, new AdvSearchDateListener(this), selectedYear, selectedMonth, selectedDay);
        }
        // Any other id yields no dialog.
        return null;
    }

    /** Shows the selected date and the patients with an appointment that day. */
    void updateDateDisplay() {
        // The 0-based month is shown 1-based, so month 0 prints as 01; Locale.US keeps ASCII
        // digits in the zero-padded fields.
        dateText.setText(String.format(Locale.US, "%04d-%02d-%02d", selectedYear, selectedMonth + 1, selectedDay));

        StringBuilder lines = new StringBuilder();
        // try-with-resources closes the cursor even when a missing column makes
        // getColumnIndexOrThrow throw; the query gets the month 0-based, as it is stored.
        try (Cursor c = database.fetchAppointmentsOn(selectedYear, selectedMonth, selectedDay)) {
            while (c.moveToNext()) {
                // Newlines go only between rows, so the text has no trailing blank line.
                if (lines.length() > 0) {
                    lines.append('\n');
                }
                // Each row reads "name  phone  HH:MM" with two spaces between parts; hour 9 and
                // minute 5 give 09:05.
                lines.append(c.getString(c.getColumnIndexOrThrow("name"))).append("  ")
                        .append(c.getString(c.getColumnIndexOrThrow("phone"))).append("  ")
                        .append(String.format(Locale.US, "%02d:%02d",
                                c.getInt(c.getColumnIndexOrThrow("hours_appt")),
                                c.getInt(c.getColumnIndexOrThrow("min_appt"))));
            }
        }
        // With no rows, the placeholder message is shown instead of an empty view.
        if (lines.length() == 0) {
            lines.append(getString(Strings.advSearchNoAppointments));
        }
        resultsText.setText(lines.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This screen has no banner, so null is passed for the ad.
        AppUtils.releaseResources(database, tracker, null);
    }
}
