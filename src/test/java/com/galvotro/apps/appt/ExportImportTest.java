/*
 * Drives the export and import screen under Robolectric and checks the CSV files it writes and
 * reads on emulated external storage. Each test calls open() first, which mounts storage, launches
 * the activity and opens a Database through which the test seeds or inspects records. Buttons are
 * pressed through click(), which runs queued main-thread work and returns the message of the
 * newest alert dialog, so every pressed button must end in such a dialog. Files live in subfolders
 * of a root folder named by the sdcardroot resource on external storage.
 */
package com.galvotro.apps.appt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.galvotro.apps.res.Ids;
import com.galvotro.apps.res.Strings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

    private ExportImport screen;
    private Database db;

    /**
     * Storage is marked mounted before the activity is built, because opening the screen already
     * writes the import demo file, as the first test checks.
     */
    private void open() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen = Robolectric.buildActivity(ExportImport.class).setup().get();
        db = new Database(screen);
    }

    /**
     * Resolves external storage / sdcardroot / the subfolder named by dirRes; both parts are
     * string resources read through the screen, so open() must have run first.
     */
    private File folder(int dirRes) {
        return new File(Environment.getExternalStorageDirectory(),
                screen.getString(Strings.sdcardroot) + "/" + screen.getString(dirRes));
    }

    private String click(int buttonId) {
        screen.findViewById(buttonId).performClick();
        // Idling the main looper lets the click's posted work finish and its dialog show; if no
        // alert dialog was shown, the next line fails with a null pointer.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Overwrites clientimport.csv in the import folder, which relies on that folder existing after
     * open(), then presses Import and returns its dialog message.
     */
    private String importCsv(String content) throws Exception {
        Files.write(new File(folder(Strings.importdirectory), "clientimport.csv").toPath(),
                content.getBytes(StandardCharsets.UTF_8));
        return click(Ids.btnImport);
    }

    private String demo() {
        return screen.getString(Strings.importDemoContent);
    }

    @Test
    public void openingWritesImportDemoFile() throws Exception {
        open();
        File demo = new File(folder(Strings.importdirectory), "importdemo.csv");
        assertEquals(demo(), new String(Files.readAllBytes(demo.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void exportWritesEachPatientWithLatestVisit() throws Exception {
        // Installing a package named by the upgradePackage resource marks the user as paid;
        // without it export stops at the upgrade message, as the unpaid test shows.
        PackageInfo paid = new PackageInfo();
        Context app = RuntimeEnvironment.getApplication();
        paid.packageName = app.getString(Strings.upgradePackage);
        shadowOf(app.getPackageManager()).installPackage(paid);
        open();
        long ann = db.createPatient("Ann", "111", "", "30", "f", "a@x", "Road 1", "2", "3", "nA");
        db.createVisit(ann, "old", "m0", "", "", "", "", 0, 0, 0, 0, 0, "n0");
        // Ann gets two visits, and only the later one, annLast, is expected in the file.
        long annLast = db.createVisit(ann, "new", "m1", "", "", "", "", 0, 0, 0, 0, 0, "n1");
        long bob = db.createPatient("Bob", "222", "", "40", "m", "b@x", "Road 2", "4", "5", "nB");
        long bobLast = db.createVisit(bob, "cough", "syrup", "", "", "", "", 0, 0, 0, 0, 0, "rest");

        String message = click(Ids.btnExport);

        List<String> lines = Files.readAllLines(
                new File(folder(Strings.exportdirectory), "clientexport.csv").toPath());
        // One header line plus one row per patient gives three lines for two patients.
        assertEquals(3, lines.size());
        assertEquals("_pid,name,phone,dobage,sex,email,address,hphone,wphone,pnotes,_vid,details,"
                + "meds,vnotes", lines.get(0));
        // The third createPatient argument and the blank and zero visit arguments have no column,
        // so Ann's row holds her details followed by annLast's id, details, meds and notes.
        assertEquals(ann + ",Ann,111,30,f,a@x,Road 1,2,3,nA," + annLast + ",new,m1,n1", lines.get(1));
        assertEquals(bob + ",Bob,222,40,m,b@x,Road 2,4,5,nB," + bobLast + ",cough,syrup,rest",
                lines.get(2));
        // The message is passed as the failure text, so a mismatch shows the full path that was
        // reported.
        assertTrue(message, message.endsWith(screen.getString(Strings.sdcardroot) + "/"
                + screen.getString(Strings.exportdirectory) + "/clientexport.csv"));
    }

    @Test
    public void unpaidExportShowsUpgradeAndWritesNothing() {
        open();
        db.createPatient("Ann", "111", "", "", "", "", "", "", "", "");
        assertEquals(screen.getString(Strings.upgradeMessage), click(Ids.btnExport));
        assertFalse(new File(folder(Strings.exportdirectory), "clientexport.csv").exists());
    }

    @Test
    public void importAddsPatientsAndVisitsAndListsBadRows() throws Exception {
        open();
        // The demo content is followed by a second full row with the same first-column id 1 and a
        // short row of only three fields.
        String message = importCsv(demo() + "\n1,Jane Doe,,,,,,,,,Second visit,Meds2,Notes2"
                + "\n2,Bad Row,only three");

        // The format arguments 2 and 1 match the two visits stored below and the one rejected row.
        assertEquals(screen.getString(Strings.importedPartialDateEHR, 2, 1), message);
        assertEquals(1, db.countPatients());
        Cursor patient = db.fetchPatients(null);
        patient.moveToFirst();
        // Rows sharing the id 1 collapse into one patient, whose new database id is read from the
        // fetched row rather than assumed.
        long pid = patient.getLong(0);
        Cursor row = db.fetchPatient(pid);
        assertEquals("Jane Doe", row.getString(row.getColumnIndexOrThrow("name")));
        // Imported patient notes begin with the rowPrefix string and the source id, then a newline
        // and the notes taken from the CSV.
        assertEquals(screen.getString(Strings.rowPrefix) + "1\nAllergic to penicillin",
                row.getString(row.getColumnIndexOrThrow("notes")));
        Cursor visits = db.fetchVisits(pid);
        assertEquals(2, visits.getCount());
        // fetchVisits lists the appended row's visit before the demo row's visit.
        visits.moveToFirst();
        assertEquals("Second visit", visits.getString(visits.getColumnIndexOrThrow("details")));
        assertEquals("Notes2", visits.getString(visits.getColumnIndexOrThrow("notes")));
        visits.moveToNext();
        assertEquals("Annual checkup", visits.getString(visits.getColumnIndexOrThrow("details")));

        File folder = folder(Strings.importdirectory);
        String results = new String(Files.readAllBytes(new File(folder, "importresults.txt")
                .toPath()), StandardCharsets.UTF_8);
        // The short row is written verbatim to importresults.txt, and the input file is gone once
        // the import ends.
        assertTrue(results, results.contains("2,Bad Row,only three"));
        assertFalse(new File(folder, "clientimport.csv").exists());
    }

    @Test
    public void importHelpShowsTipWithSetting() {
        open();
        // Stores healthing_db_build in the named preferences file; the help dialog message is
        // formatted with that value.
        screen.getSharedPreferences("com.example.apps.appt_preferences", Context.MODE_PRIVATE)
                .edit().putString("healthing_db_build", "sourceDb7").commit();
        assertEquals(screen.getString(Strings.importHelpHealthing, "sourceDb7"),
                click(Ids.btnImportHelp));
    }

    @Test
    public void importRejectsBadHeadersAndMissingFile() throws Exception {
        open();
        String demo = demo();
        // Renaming the email header to mail is reported with the name found and the name expected.
        assertEquals(screen.getString(Strings.invalidheader, "mail", "email"),
                importCsv(demo.replace(",email,", ",mail,")));
        // Dropping vnotes from the header and its value from the data row leaves 12 columns where
        // 13 are required.
        assertEquals(screen.getString(Strings.invalidheadercount, 12, 13),
                importCsv(demo.replace(",vnotes", "").replace(",Follow up in one year", "")));
        // Neither rejected file imports any patient.
        assertEquals(0, db.countPatients());

        // With no input file at all, Import reports importFailed.
        new File(folder(Strings.importdirectory), "clientimport.csv").delete();
        assertEquals(screen.getString(Strings.importFailed), click(Ids.btnImport));
    }
}
