/*
 * Builds one report per launch. onCreate reads the "INC_APPT" scope, picks a title and file name,
 * and fills a StringBuilder with table rows from the matching database query. writeReport wraps
 * the rows in a UTF-8 HTML page, writes it to the export folder, shows the saved path, and opens a
 * dialog whose view button receives the file. Header and cell text pass through
 * TextUtils.htmlEncode, so characters like < and & in stored names or notes show up as text. Any
 * scope other than income or apptDetail, a missing extra included, produces the summary report.
 */
package com.galvotro.apps.appt;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.galvotro.apps.res.Ids;
import com.galvotro.apps.res.Layouts;
import com.galvotro.apps.res.Strings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;

/**
 * Writes the income, appointment detail or appointment summary report (extra "INC_APPT") as an
 * HTML file in the export folder and offers to view it.
 */
public class ApptReport extends Activity {
    private static final String screenPath = "/apptReportScreen";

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

        // A missing extra gives -1, which matches neither named scope, so it falls through to the
        // summary report.
        int scope = getIntent().getIntExtra("INC_APPT", -1);
        int titleRes;
        String fileName;
        StringBuilder rows = new StringBuilder();
        if (scope == ReportScope.income) {
            titleRes = Strings.incomeReportTitle;
            fileName = "income_report.html";
            appendIncomeRows(rows);
        } else if (scope == ReportScope.apptDetail) {
            titleRes = Strings.apptDetailReportTitle;
            fileName = "appointment_detail_report.html";
            appendDetailRows(rows);
        } else {
            titleRes = Strings.apptSummaryReportTitle;
            fileName = "appointment_summary_report.html";
            appendSummaryRows(rows);
        }

        // The layout is set after the rows are built but before writeReport, because writeReport
        // fills the Ids.reportPath view.
        setContentView(Layouts.apptReport);
        setTitle(titleRes);
        AppUtils.applyTypefaces((ViewGroup) findViewById(Ids.rootLayout));
        tracker.trackPageView(screenPath);
        writeReport(titleRes, fileName, rows);
    }

    /** Writes the report page around the table rows, shows its path and offers to view it. */
    private void writeReport(int titleRes, String fileName, StringBuilder rows) {
        // The title is encoded once and used in both the <title> and the <h1>.
        String title = TextUtils.htmlEncode(getString(titleRes));
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><table border=\"1\">" + rows + "</table></body></html>";

        // The folder is external storage, then sdcardroot, then exportdirectory, joined with the
        // platform separator.
        File exportRoot = new File(Environment.getExternalStorageDirectory(),
                getString(Strings.sdcardroot) + File.separator + getString(Strings.exportdirectory));
        // mkdirs does nothing when the folder already exists; if it cannot be made, opening the
        // stream fails with an IOException that the catch below handles.
        exportRoot.mkdirs();
        // The fixed name means each run overwrites the previous report of the same kind.
        File htmlFile = new File(exportRoot, fileName);
        // try-with-resources closes the writer, and an IOException raised while closing is caught
        // as well.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(htmlFile), "UTF-8")) {
            out.write(html);
        } catch (IOException ioe) {
            tracker.trackEvent(screenPath, "ERR:report:" + ioe.getMessage(), androidId, 0);
            AppUtils.showMessageDialogRes(this, Strings.reportErrorTitle, Strings.sdcarddeletionwarning);
            // Returning here skips the saved-path text and the view dialog.
            return;
        }
        // The path text and the dialog are reached only after a successful write.
        tracker.trackEvent(screenPath, "ReportWritten:" + fileName, androidId, 0);

        ((TextView) findViewById(Ids.reportPath)).setText(getString(Strings.reportSavedTo, htmlFile.getAbsolutePath()));
        new AlertDialog.Builder(this)
                .setTitle(titleRes)
                .setMessage(htmlFile.getAbsolutePath())
                .setPositiveButton(Strings.reportViewButton,
                        new ViewHtmlListener(tracker, screenPath, androidId, htmlFile, this, database))
                .setNegativeButton(Strings.reportCloseButton, new DismissListener())
                .show();
    }

    /**
     * Each row's fees and payment go into the totals through parseAmount, while the raw text is
     * still shown in the cells. Example: fees "100", "abc" and "25.5" total 125.50, because "abc"
     * counts as 0.
     */
    private void appendIncomeRows(StringBuilder html) {
        appendHeader(html, Strings.reportPatient, Strings.reportDate, Strings.reportFees, Strings.reportPayment);
        double totalFees = 0;
        double totalPayments = 0;
        try (Cursor c = database.fetchIncome()) {
            while (c.moveToNext()) {
                String fees = c.getString(c.getColumnIndexOrThrow("fees"));
                String payment = c.getString(c.getColumnIndexOrThrow("payment"));
                totalFees += AppUtils.parseAmount(fees);
                totalPayments += AppUtils.parseAmount(payment);
                html.append("<tr>");
                appendCell(html, c.getString(c.getColumnIndexOrThrow("name")));
                appendCell(html, c.getString(c.getColumnIndexOrThrow("cdate")));
                appendCell(html, fees);
                appendCell(html, payment);
                html.append("</tr>");
            }
        }
        html.append("<tr>");
        appendCell(html, getString(Strings.reportTotal));
        // An empty cell under the date column keeps the totals aligned with the header.
        appendCell(html, "");
        // Locale.US keeps a period as the decimal mark, and %.2f rounds the totals to cents.
        appendCell(html, String.format(Locale.US, "%.2f", totalFees));
        appendCell(html, String.format(Locale.US, "%.2f", totalPayments));
        html.append("</tr>");
    }

    private void appendDetailRows(StringBuilder html) {
        // Five headers, matching the five cells each row below appends, in the same order.
        appendHeader(html, Strings.reportPatient, Strings.reportPhone, Strings.reportDate, Strings.reportTime,
                Strings.reportNotes);
        try (Cursor c = database.fetchAppointments()) {
            while (c.moveToNext()) {
                html.append("<tr>");
                appendCell(html, c.getString(c.getColumnIndexOrThrow("name")));
                appendCell(html, c.getString(c.getColumnIndexOrThrow("phone")));
                appendCell(html, appointmentDate(c));
                // Hours and minutes are zero-padded, so 9 and 5 give 09:05.
                appendCell(html, String.format(Locale.US, "%02d:%02d",
                        c.getInt(c.getColumnIndexOrThrow("hours_appt")),
                        c.getInt(c.getColumnIndexOrThrow("min_appt"))));
                appendCell(html, c.getString(c.getColumnIndexOrThrow("notes")));
                html.append("</tr>");
            }
        }
    }

    private void appendSummaryRows(StringBuilder html) {
        // One row per cursor row, giving the date and its "count" value.
        appendHeader(html, Strings.reportDate, Strings.reportCount);
        try (Cursor c = database.fetchAppointmentSummary()) {
            while (c.moveToNext()) {
                html.append("<tr>");
                appendCell(html, appointmentDate(c));
                appendCell(html, Integer.toString(c.getInt(c.getColumnIndexOrThrow("count"))));
                html.append("</tr>");
            }
        }
    }

    /** The appointment date of the cursor's row as yyyy-MM-dd; the stored month is 0-based. */
    private static String appointmentDate(Cursor c) {
        // month_appt 11 becomes 12 in the printed date.
        return String.format(Locale.US, "%04d-%02d-%02d",
                c.getInt(c.getColumnIndexOrThrow("year_appt")),
                c.getInt(c.getColumnIndexOrThrow("month_appt")) + 1,
                c.getInt(c.getColumnIndexOrThrow("day_appt")));
    }

    /**
     * One header cell per resource, in order; the count must match the cells each row appends for
     * the table to line up.
     */
    private void appendHeader(StringBuilder html, int... columnRes) {
        html.append("<tr>");
        for (int res : columnRes) {
            html.append("<th>").append(TextUtils.htmlEncode(getString(res))).append("</th>");
        }
        html.append("</tr>");
    }

    private static void appendCell(StringBuilder html, String text) {
        // A null value becomes an empty cell instead of the text "null".
        html.append("<td>").append(text == null ? "" : TextUtils.htmlEncode(text)).append("</td>");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No banner is set up here, so null is passed for the ad.
        AppUtils.releaseResources(database, tracker, null);
    }
}
