/*
 * Checks the report screens: ApptReport writing an HTML export for each scope, WebViewHTML, the
 * collection report form and results, and the day lookup in AdvSearch. setUp mounts external
 * storage and opens a Database before each test. visit() seeds one patient with one visit and can
 * overwrite its cdate with raw SQL, so date-range results can be pinned to exact times. pickDate()
 * clicks a button, sets the latest DatePickerDialog, confirms it and idles the looper so the
 * screen has updated before assertions.
 */
package com.galvotro.apps.appt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvotro.apps.res.Ids;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private Database db;

    @Before
    public void setUp() {
        // Exports are written under external storage, so it must read as mounted before any report
        // runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        db = new Database(RuntimeEnvironment.getApplication());
    }

    /** A patient with one visit; month 0-based; cdate placed when given. */
    private void visit(String name, String fees, String pay, int y, int m, int d, int h, int min, String cdate) {
        // The phone is "555-" plus the name, so report rows can be matched to their patient.
        long pid = db.createPatient(name, "555-" + name, null, null, null, null, null, null, null, null);
        // The date arguments run month, day, year, hour, minute; the note is "note " plus the
        // name.
        long vid = db.createVisit(pid, "", "", "0", fees, pay, "0", m, d, y, h, min, "note " + name);
        if (cdate != null) {
            // cdate is not a createVisit argument, so it is overwritten directly, with both values
            // bound as parameters.
            db.getWritableDatabase().execSQL("UPDATE visits SET cdate = ? WHERE _id = ?", new Object[] {cdate, vid});
        }
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void pickDate(Activity a, int buttonId, int y, int m, int d) {
        a.findViewById(buttonId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(y, m, d);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work posted by the confirm click before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File exportDir(Activity a) {
        // Exports go to the sdcardroot folder's "export" subfolder on external storage.
        return new File(Environment.getExternalStorageDirectory(),
                a.getString(com.galvotro.apps.res.Strings.sdcardroot) + "/export");
    }

    private static ApptReport report(int scope) {
        // The scope is passed in the "INC_APPT" extra.
        return start(ApptReport.class, new Intent(RuntimeEnvironment.getApplication(), ApptReport.class)
                .putExtra("INC_APPT", scope));
    }

    @Test
    public void eachScopeWritesItsTableShowsPathAndViewOpensIt() throws Exception {
        // Month 1 is February, so both visits fall on 2024-02-10.
        visit("Ann", "100", "40", 2024, 1, 10, 9, 30, null);
        visit("Bob", "50.5", "10", 2024, 1, 10, 14, 5, null);
        // Each case gives the scope, the expected export file and rows the HTML must contain; the
        // income totals are 100 + 50.5 = 150.50 fees and 40 + 10 = 50.00 paid.
        Object[][] cases = {
            {ReportScope.income, "income_report.html", new String[] {
                "<td>Ann</td>", "<td>100</td><td>40</td>", "<td>Bob</td>", "<td>50.5</td><td>10</td>",
                "<td>150.50</td><td>50.00</td>"}},
            {ReportScope.apptDetail, "appointment_detail_report.html", new String[] {
                "<td>Ann</td><td>555-Ann</td><td>2024-02-10</td><td>09:30</td><td>note Ann</td>",
                "<td>Bob</td><td>555-Bob</td><td>2024-02-10</td><td>14:05</td><td>note Bob</td>"}},
            {ReportScope.apptSummary, "appointment_summary_report.html", new String[] {
                "<td>2024-02-10</td><td>2</td>"}},
        };
        for (Object[] c : cases) {
            ApptReport a = report((Integer) c[0]);
            File f = new File(exportDir(a), (String) c[1]);
            String html = new String(Files.readAllBytes(f.toPath()), "UTF-8");
            for (String row : (String[]) c[2]) {
                assertTrue(c[1] + " lacks " + row, html.contains(row));
            }
            // The screen shows the absolute path of the written file.
            assertTrue(text(a, Ids.reportPath).contains(f.getAbsolutePath()));
            // Confirming the dialog opens WebViewHTML on the exported file's uri.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(WebViewHTML.class.getName(), next.getComponent().getClassName());
            assertEquals(Uri.fromFile(f), next.getData());
        }
    }

    @Test
    public void webViewLoadsFileAndButtonGoesToPatients() {
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "r.html"));
        WebViewHTML w = start(WebViewHTML.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewHTML.class).setData(uri));
        // The web view loads the uri given as the intent's data.
        assertEquals(uri.toString(), shadowOf((WebView) w.findViewById(Ids.htmlWebView)).getLastLoadedUrl());
        w.findViewById(Ids.webViewDoneButton).performClick();
        Intent next = shadowOf(w).getNextStartedActivity();
        assertEquals(ApptMain.class.getName(), next.getComponent().getClassName());
        // Done returns to ApptMain with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void formPickersSetRangeAndRunOpensResults() {
        MoreCollectionReportForm f = start(MoreCollectionReportForm.class, null);
        // Month 0 is January and month 11 is December, shown as 2024-01-05 and 2024-12-31.
        pickDate(f, Ids.fromDateButton, 2024, 0, 5);
        pickDate(f, Ids.toDateButton, 2024, 11, 31);
        assertEquals("2024-01-05", text(f, Ids.fromDateText));
        assertEquals("2024-12-31", text(f, Ids.toDateText));
        f.findViewById(Ids.runReportButton).performClick();
        Intent next = shadowOf(f).getNextStartedActivity();
        assertEquals(MoreCollectionReportResults.class.getName(), next.getComponent().getClassName());
        // The range reaches the results screen as the "from" and "to" string extras.
        assertEquals("2024-01-05", next.getStringExtra("from"));
        assertEquals("2024-12-31", next.getStringExtra("to"));
    }

    private static MoreCollectionReportResults results(String from, String to) {
        return start(MoreCollectionReportResults.class, new Intent(RuntimeEnvironment.getApplication(),
                MoreCollectionReportResults.class).putExtra("from", from).putExtra("to", to));
    }

    @Test
    public void resultsListOnlyVisitsInRangeWithTotal() {
        // The cdates sit just outside and just inside both ends: 23:59:59 the day before and
        // midnight the day after are left out, while midnight of the first day and 23:30 of the
        // last day are kept, so whole days are included.
        visit("Before", "0", "1", 0, 0, 0, 0, 0, "2024-01-04 23:59:59");
        visit("First", "0", "20", 0, 0, 0, 0, 0, "2024-01-05 00:00:00");
        visit("Last", "0", "5.25", 0, 0, 0, 0, 0, "2024-01-10 23:30:00");
        visit("After", "0", "7", 0, 0, 0, 0, 0, "2024-01-11 00:00:00");
        MoreCollectionReportResults r = results("2024-01-05", "2024-01-10");
        String[] lines = text(r, Ids.resultsText).split("\n");
        assertEquals(2, lines.length);
        // Each line ends with the visit's payment; the total is 20 + 5.25 = 25.25.
        assertTrue(lines[0].contains("First") && lines[0].endsWith("20"));
        assertTrue(lines[1].contains("Last") && lines[1].endsWith("5.25"));
        assertEquals("Total: 25.25", text(r, Ids.resultsTotal));
    }

    @Test
    public void advSearchDateFindsItsAppointmentOnly() {
        // Month 2 is March, so the first visit is 2024-03-15 at 10:05 and the second falls on the
        // next day.
        visit("Ann", "0", "0", 2024, 2, 15, 10, 5, null);
        visit("Bob", "0", "0", 2024, 2, 16, 8, 0, null);
        AdvSearch s = start(AdvSearch.class, null);
        pickDate(s, Ids.advSearchDateButton, 2024, 2, 15);
        assertEquals("2024-03-15", text(s, Ids.advSearchDateText));
        // A match is shown as name, phone and time separated by two spaces, and the next day's
        // visit is left out.
        assertEquals("Ann  555-Ann  10:05", text(s, Ids.advSearchResults));
        // rule: a day without appointments says so
        pickDate(s, Ids.advSearchDateButton, 2024, 2, 17);
        assertEquals(s.getString(com.galvotro.apps.res.Strings.advSearchNoAppointments),
                text(s, Ids.advSearchResults));
    }

    @Test
    public void emptyRangeListsNoPayments() {
        // The only payment is in January, outside the February range.
        visit("Ann", "10", "10", 0, 0, 0, 0, 0, "2024-01-05 10:00:00");
        MoreCollectionReportResults r = results("2024-02-01", "2024-02-29");
        assertEquals(r.getString(com.galvotro.apps.res.Strings.collectionNoPayments), text(r, Ids.resultsText));
        // With nothing in range the total still shows two decimals, 0.00.
        assertEquals("Total: 0.00", text(r, Ids.resultsTotal));
    }
}
