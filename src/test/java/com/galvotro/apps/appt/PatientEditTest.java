/*
 * Drives the patient edit screen under Robolectric against a real Database on the test
 * application. Helper methods seed patients and visits, and open() starts the screen with "_pid"
 * and "_vid" extras. Tests click views and drain the main looper, then check database rows,
 * started intents and the latest dialog. The fields type, ctl and a are shared: open() builds ctl
 * and a from type, so a test that swaps type to Probe must do it before calling open(). Tests
 * cover visit load and save, the live balance sum, name checks on the navigation buttons, the
 * paid-only photo feature, image import and patient deletion from the options menu.
 */
package com.galvotro.apps.appt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.provider.*;
import android.view.*;
import android.widget.*;
import com.galvotro.apps.res.*;
import java.io.*;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PatientEditTest {
    /**
     * JUnit makes a new test instance for each method, so this Database is opened over the
     * application of the test that is running.
     */
    private final Database db = new Database(RuntimeEnvironment.getApplication());
    /**
     * open() builds this class; a test sets it to Probe to see the search request a delete makes.
     */
    private Class<? extends PatientEdit> type = PatientEdit.class;
    private ActivityController<? extends PatientEdit> ctl;
    private PatientEdit a;

    /** Notes the search requested after a delete. */
    public static class Probe extends PatientEdit {
        /**
         * Set by onSearchRequested instead of starting a real search.
         */
        boolean searched;

        @Override
        public boolean onSearchRequested() {
            // Assigns and returns true in one step, so the request reads as handled.
            return searched = true;
        }
    }

    private long patient(String name) {
        // Only the name and phone are given; the other eight fields are empty strings.
        return db.createPatient(name, "555", "", "", "", "", "", "", "", "");
    }

    private long visit(long pid, String details, String cbal) {
        // The cbal string goes in the seventh position; amounts are "0", the five date and time
        // numbers are 0 and the note is empty.
        return db.createVisit(pid, details, "", "0", "0", "0", cbal, 0, 0, 0, 0, 0, "");
    }

    private void open(long pid, long vid) {
        // setup() runs the activity through create, start and resume, so fields are loaded before
        // the test reads them; a vid of 0 opens the patient with no visit selected.
        ctl = Robolectric.buildActivity(type, new Intent().putExtra("_pid", pid).putExtra("_vid", vid)).setup();
        a = ctl.get();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        // Clicks can post work such as dialogs or saves to the main looper; idling runs it before
        // the test checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        // Takes the next started intent off the shadow's queue, or null when nothing was started,
        // which tests use to assert no navigation happened.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String col(Cursor c, String name) {
        // Moves to the first row so the value always comes from it; getColumnIndexOrThrow fails
        // the test if the column is absent.
        c.moveToFirst();
        return c.getString(c.getColumnIndexOrThrow(name));
    }

    private static String text(TextView v) {
        return v.getText().toString();
    }

    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private String title() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is dismissed so it is not left open over the next click; its title is still
        // read from the shadow afterwards.
        d.dismiss();
        return shadowOf(d).getTitle().toString();
    }

    @Test
    public void patientOnly_loadsAndAddsVisitWhenEntered() {
        long pid = patient("Ann");
        visit(pid, "x", "10.00");
        visit(pid, "y", "15.00");
        open(pid, 0);
        assertEquals("Ann", text(a.nameEdit));
        // balanceView shows the cbal of the newer visit, 15.00, not the older 10.00.
        assertEquals("15.00", text(a.balanceView));
        assertEquals("Patient ID: " + pid, text(a.findViewById(Ids.header_text)));
        // A pause with no details typed must not add a visit, so the count stays at two.
        ctl.pause().resume();
        assertEquals(2, db.fetchVisits(pid).getCount());
        a.detailsEdit.setText("cough");
        // Once details are entered, the pause saves a third visit whose lbal carries the shown
        // balance, 15.00.
        ctl.pause();
        Cursor v = db.fetchVisits(pid);
        assertEquals(3, v.getCount());
        assertEquals("cough", col(v, "details"));
        assertEquals("15.00", col(v, "lbal"));
    }

    @Test
    public void balanceWatcher_lastPlusFeesMinusPayment() {
        open(patient("Al"), 0);
        a.balanceView.setText("10");
        a.feesEdit.setText("20");
        a.paymentEdit.setText("5.5");
        // 10 + 20 − 5.5 = 24.5, shown with two decimal places as 24.50.
        assertEquals("24.50", text(a.currentBalanceView));
        // An unparsable payment counts as zero: 10 + 20 = 30.00.
        a.paymentEdit.setText("x");
        assertEquals("30.00", text(a.currentBalanceView));
    }

    @Test
    public void visit_loadsAndSaveUpdatesWithOneEventForNewAppt() {
        long pid = patient("Bob");
        // Appointment values stored here are replaced through the two pickers below.
        long vid = db.createVisit(pid, "flu", "", "0", "20", "5", "15.00", 2, 10, 2030, 9, 30, "");
        open(pid, vid);
        assertEquals("flu", text(a.detailsEdit));
        click(Ids.date_button);
        DatePickerDialog dd = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is 0-based, so (2031, 0, 5) is 5 January 2031.
        dd.updateDate(2031, 0, 5);
        ok(dd);
        click(Ids.time_button);
        TimePickerDialog td = (TimePickerDialog) ShadowDialog.getLatestDialog();
        td.updateTime(14, 45);
        ok(td);
        a.detailsEdit.setText("cold");
        click(Ids.save_patient_button);
        Intent cal = next();
        // The calendar intent's begin time equals the local-time millis of the picked date and
        // time.
        assertEquals(new GregorianCalendar(2031, 0, 5, 14, 45).getTimeInMillis(), cal.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // Pausing after the save must start no second calendar event and must update the visit
        // rather than add one, so one row remains.
        ctl.pause();
        assertNull(next());
        Cursor v = db.fetchVisits(pid);
        assertEquals(1, v.getCount());
        assertEquals("cold", col(v, "details"));
        assertEquals("2031 45", col(v, "year_appt") + " " + col(v, "min_appt"));
    }

    @Test
    public void buttons_checkNameThenSaveAndOpen() {
        long pid = patient("Cy");
        open(pid, 0);
        // A name of only spaces counts as missing.
        a.nameEdit.setText(" ");
        // Each of the three buttons shows the name-required dialog and starts nothing while the
        // name is blank.
        for (int id : new int[] {Ids.save_patient_button, Ids.open_record_button, Ids.open_patient_button}) {
            click(id);
            assertEquals(a.getString(Strings.name_required_title), title());
            assertNull(next());
        }
        // The failed checks leave the screen open.
        assertFalse(a.isFinishing());
        a.nameEdit.setText("Cyd");
        // With a valid name, the record button saves a visit first and then opens the attacher
        // with that visit's id.
        click(Ids.open_record_button);
        Intent i = next();
        assertEquals(FileAttacher.class, shadowOf(i).getIntentClass());
        assertEquals(col(db.fetchVisits(pid), "_id"), "" + i.getLongExtra("_vid", 0));
        click(Ids.open_patient_button);
        assertEquals(pid, next().getLongExtra("_pid", 0));
        click(Ids.summary_button);
        // The summary button asks for the appointment summary scope through the "INC_APPT" extra.
        assertEquals(ReportScope.apptSummary, next().getIntExtra("INC_APPT", -1));
        // Saving with a valid name finishes the screen and stores the edited name.
        click(Ids.save_patient_button);
        assertTrue(a.isFinishing());
        assertEquals("Cyd", col(db.fetchPatient(pid), "name"));
    }

    @Test
    public void photo_paidOnly() {
        open(patient("Di"), 0);
        // Without the upgrade package installed, both buttons show the paid-feature dialog and no
        // capture is started.
        for (int id : new int[] {Ids.take_photo_button, Ids.paid_feature_button}) {
            click(id);
            assertEquals(a.getString(Strings.paid_feature_title), title());
        }
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        PackageInfo paid = new PackageInfo();
        paid.packageName = a.getString(Strings.upgradePackage);
        // Installing a package named by upgradePackage makes the paid check pass; mounted storage
        // lets the photo file be created.
        shadowOf(a.getPackageManager()).installPackage(paid);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new screen is opened so it sees the installed package.
        open(patient("Ed"), 0);
        click(Ids.take_photo_button);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Action and request code 0 are compared as one concatenated string.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + 0, r.intent.getAction() + r.requestCode);
        Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output file is created before the camera is started.
        assertTrue(new File(out.getPath()).exists());
    }

    @Test
    public void importImage_copiesThumbnailsAndTapViews() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        long pid = patient("Flo");
        open(pid, 0);
        click(Ids.import_image_button);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The pick uses ACTION_PICK with request code 1, checked as one concatenated string.
        assertEquals(Intent.ACTION_PICK + 1, r.intent.getAction() + r.requestCode);
        File src = new File(Environment.getExternalStorageDirectory(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(src)) {
            // An 80×80 JPEG stands in for the picked image.
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the pick result the way the picker would.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        File full = new File(a.cameraFilePath);
        // The full-size copy is byte-for-byte the picked file.
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(full.toPath()));
        File small = new File(a.cameraFilePathSmall);
        assertTrue(small.length() > 0);
        // The patient's imageuri holds the file uri of the small thumbnail, not the full copy.
        assertEquals(Uri.fromFile(small).toString(), col(db.fetchPatient(pid), "imageuri"));
        click(Ids.photo_image);
        // Tapping the photo views the full-size file.
        assertEquals(Uri.fromFile(full), next().getData());
        // A picked file that is no image is refused with a message, and the photo stays.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        click(Ids.import_image_button);
        r = shadowOf(a).getNextStartedActivityForResult();
        // The picked uri is the folder, which holds no image data to decode.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src.getParentFile())));
        assertEquals(a.getString(Strings.image_error_title), title());
        // After the refused pick, the stored thumbnail uri is unchanged.
        assertEquals(Uri.fromFile(small).toString(), col(db.fetchPatient(pid), "imageuri"));
    }

    @Test
    public void opensWithoutExtras() {
        // With no extras at all the screen still opens, with an empty name.
        a = Robolectric.buildActivity(PatientEdit.class).setup().get();
        assertEquals("", text(a.nameEdit));
    }

    @Test
    public void menu_deleteWithVisitsThenSearch_othersToOptions() {
        long pid = patient("Gus");
        long vid = visit(pid, "x", "0");
        db.createAttachment(pid, vid, "/f.txt");
        long other = patient("Hal");
        visit(other, "y", "0");
        type = Probe.class;
        open(pid, vid);
        // PopupMenu only supplies an empty Menu for the options menu to fill.
        Menu m = new PopupMenu(a, a.nameEdit).getMenu();
        a.onCreateOptionsMenu(m);
        a.onOptionsItemSelected(m.findItem(Ids.menuDeletePatient));
        // Choosing delete only asks for confirmation; the patient row is still there.
        assertEquals(1, db.fetchPatient(pid).getCount());
        ok(ShadowAlertDialog.getLatestAlertDialog());
        // Idling runs the work posted by the confirm button.
        shadowOf(Looper.getMainLooper()).idle();
        // The sum of the three counts is zero only if the patient, its visits and its attachments
        // are all gone.
        assertEquals(0, db.fetchPatient(pid).getCount() + db.fetchVisits(pid).getCount()
                + db.fetchAttachments(pid, vid).getCount());
        // The other patient's visit is left alone.
        assertEquals(1, db.fetchVisits(other).getCount());
        // Deleting ends by requesting a search, seen through Probe.
        assertTrue(((Probe) a).searched);
        a.onOptionsItemSelected(m.findItem(Ids.menuAdvSearch));
        // Other menu items start screens, here AdvSearch.
        assertEquals(AdvSearch.class, shadowOf(next()).getIntentClass());
    }
}
