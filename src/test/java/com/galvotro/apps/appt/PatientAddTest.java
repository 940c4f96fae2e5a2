/*
 * Drives the patient entry screen PatientAdd: saving the form on pause, handing appointments to
 * the calendar, photo, contact and template actions, and the call, message, mail and map buttons.
 * open() keeps the activity controller so tests can pause and resume, plus a Database on the
 * activity's context to inspect what was saved. Records from the first save get id 1, which
 * reopen() passes back as _pid and _vid to load the form again. Activity results are simulated:
 * pick() captures the intent a button started for a result, and answer() feeds RESULT_OK with
 * chosen data back to the activity.
 */
package com.galvotro.apps.appt;

import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.*;
import android.view.*;
import android.widget.*;
import com.galvotro.apps.res.Ids;
import java.io.*;
import java.util.*;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PatientAddTest {
    private ActivityController<PatientAdd> c;
    private PatientAdd a;
    private Database db;

    @Test
    public void pauseSavesOnceAndReopenFillsForm() {
        open(null);
        set(Ids.patientName, "Ann");
        set(Ids.lastBalance, "5");
        set(Ids.fees, "10.5");
        set(Ids.payment, "abc");
        click(Ids.female);
        // The first pause saves and the second updates the same record, so one patient and one
        // visit exist afterwards.
        c.pause().resume();
        set(Ids.patientNotes, "n2");
        c.pause();
        assertEquals(1, db.countPatients());
        assertEquals(1, db.fetchVisits(1).getCount());
        reopen();
        // Current balance is last balance plus fees minus payment, with the unparsable payment
        // read as zero: 5 + 10.5 - 0 = 15.50.
        assertEquals("Ann n2 15.50", text(Ids.patientName) + " " + text(Ids.patientNotes) + " " + text(Ids.currentBalance));
        assertTrue(((RadioButton) a.findViewById(Ids.female)).isChecked());
        set(Ids.payment, "20");
        set(Ids.fees, " ");
        // Blank fees count as zero: 5 + 0 - 20 = -15.00.
        assertEquals("-15.00", text(Ids.currentBalance));
    }

    @Test
    public void appointmentIsSentToCalendarOnce() {
        open(null);
        click(Ids.dateButton);
        ((DatePickerDialog) dialog()).updateDate(2030, 2, 15);
        press(BUTTON_POSITIVE);
        click(Ids.timeButton);
        ((TimePickerDialog) dialog()).updateTime(9, 30);
        press(BUTTON_POSITIVE);
        set(Ids.patientName, "Bo");
        c.pause().resume();
        // Pausing with an appointment set starts a calendar intent whose begin time is the chosen
        // date and time.
        assertEquals(new GregorianCalendar(2030, 2, 15, 9, 30).getTimeInMillis(),
                next().getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        reopen();
        assertTrue(text(Ids.appointmentText).contains("Mar 15, 2030 09:30"));
        c.pause();
        // The reopened visit's appointment was already sent, so pausing again starts nothing.
        assertNull(next());
    }

    @Test
    public void cameraOrGalleryPhotoIsStored() throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE so the photo button finds a camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ShadowResolveInfo.newResolveInfo("c", "cam", "C"));
        open(null);
        set(Ids.patientName, "Di");
        Intent cam = pick(Ids.photoButton);
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a real JPEG at the output URI, then returns RESULT_OK with no data intent.
        jpeg(new File(out.getPath()));
        shadowOf(a).receiveResult(cam, RESULT_OK, null);
        click(Ids.photoView);
        // Tapping the photo opens a viewer on the captured file.
        assertEquals(out, next().getData());
        File src = new File(out.getPath() + ".jpg");
        jpeg(src);
        answer(Ids.galleryButton, new Intent().setData(Uri.fromFile(src)));
        // The stored image URI points at a thumbnail; its photos counterpart is a copy of the
        // gallery file, equal in length.
        assertEquals(src.length(), new File(Uri.parse(imageUri()).getPath().replace("thumbnails", "photos")).length());
    }

    @Test
    public void noCameraOrBadPickerResult() {
        open(null);
        set(Ids.patientName, "Fa");
        // No camera is registered in this test, so the camera button shows the No Camera dialog.
        click(Ids.cameraButton);
        assertEquals("No Camera", title());
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no image decodes to null
        Uri notImage = Uri.fromFile(Environment.getExternalStorageDirectory());
        // Four bad results: no intent, an intent without data, a web URI, and a directory that
        // decodes to no image; each must show Image Error.
        for (Intent data : new Intent[] {null, new Intent(), new Intent().setData(Uri.parse("http://x/y")), new Intent().setData(notImage)}) {
            answer(Ids.galleryButton, data);
            assertEquals("Image Error", title());
        }
        c.pause();
        // After only failed picks the saved patient has an empty image URI.
        assertEquals("", imageUri());
        answer(Ids.contactsButton, null);
        assertEquals("Contacts Error", title());
    }

    @Test
    public void contactFillsFormAndIsSaved() {
        open(null);
        RoboCursor rc = new RoboCursor();
        // The fake Data cursor gives the contact's name with one email row and one phone row, told
        // apart by mimetype.
        rc.setColumnNames(Arrays.asList("display_name", "data1", "mimetype"));
        rc.setResults(new Object[][] {{"Gil", "g@x.org", "vnd.android.cursor.item/email_v2"},
                {"Gil", "123", "vnd.android.cursor.item/phone_v2"}});
        shadowOf(a.getContentResolver()).setCursor(ContactsContract.Data.CONTENT_URI, rc);
        answer(Ids.contactsButton, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        var p = db.fetchPatient(1);
        // Columns 1, 6 and 2 of the patient row hold name, email and phone.
        assertEquals("Gil g@x.org 123", p.getString(1) + " " + p.getString(6) + " " + p.getString(2));
    }

    @Test
    public void templateSavesThenInserts() {
        open(null);
        set(Ids.visitNotes, "bp");
        click(Ids.visitNotesTemplate);
        // The neutral button stores the current notes as the visit-notes template; the positive
        // button later inserts it into the empty field.
        press(BUTTON_NEUTRAL);
        assertEquals("bp", db.fetchSetting("TEMPLATE_VISIT_NOTES"));
        set(Ids.visitNotes, "");
        click(Ids.visitNotesTemplate);
        press(BUTTON_POSITIVE);
        assertEquals("bp", text(Ids.visitNotes));
    }

    @Test
    public void recordNeedsNameThenOpensAttachments() {
        open(null);
        click(Ids.audioButton);
        assertEquals("Name Required", title());
        press(BUTTON_POSITIVE);
        // Without a name, pausing saves nothing and no attachment screen has been started.
        c.pause().resume();
        assertNull(next());
        assertEquals(0, db.countPatients());
        set(Ids.patientName, "Hal");
        click(Ids.audioButton);
        Intent i = next();
        assertEquals(FileAttacher.class.getName(), i.getComponent().getClassName());
        // The product is 1 only when both ids are 1, the records saved before FileAttacher opens.
        assertEquals(1L, i.getLongExtra("_pid", 0) * i.getLongExtra("_vid", 0));
    }

    @Test
    public void callMailMapButtonsOrNoApp() {
        open(null);
        set(Ids.patientPhone, "1");
        set(Ids.homePhone, "2");
        set(Ids.address, "1 Main");
        List<View> b = a.findViewById(Ids.rootLayout).getTouchables();
        // Keeps only touchable views with no id, leaving the unnamed action buttons in layout
        // order.
        b.removeIf(v -> v.getId() != View.NO_ID);
        String got = "";
        for (View v : b) {
            v.performClick();
            Intent i = next();
            // substring(22) drops the 22-character prefix "android.intent.action." from each
            // action.
            got += i.getAction().substring(22) + " " + i.getData() + ";";
        }
        // Order: call and message the mobile, mail through a chooser, map the address, call home,
        // then call the empty work number.
        assertEquals("CALL tel:1;SENDTO smsto:1;CHOOSER null;VIEW geo:0,0?q=1%20Main;CALL tel:2;CALL tel:;", got);
        // checkActivities(true) makes startActivity fail when no activity matches, so the message
        // button shows the No Messaging App dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        b.get(1).performClick();
        assertEquals("No Messaging App", title());
    }

    private void open(Intent i) {
        // Storage is mounted before setup; a null intent opens the screen for a new record.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        c = Robolectric.buildActivity(PatientAdd.class, i).setup();
        a = c.get();
        db = new Database(a);
    }

    private void reopen() { open(new Intent().putExtra("_pid", 1L).putExtra("_vid", 1L)); }
    private void set(int id, String s) { ((TextView) a.findViewById(id)).setText(s); }
    private String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    private Intent next() { return shadowOf(a).getNextStartedActivity(); }
    private AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }
    private String title() { return shadowOf(dialog()).getTitle().toString(); }
    /**
     * Column 3 of patient 1 holds the image URI.
     */
    private String imageUri() { return db.fetchPatient(1).getString(3); }

    private void click(int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent pick(int button) {
        click(button);
        // Clicks the button and returns the intent it started for a result, failing if none was
        // started.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private void answer(int button, Intent data) { shadowOf(a).receiveResult(pick(button), RESULT_OK, data); }

    /**
     * Writes an 8 by 8 TYPE_INT_RGB image as a JPEG so it decodes as a real picture.
     */
    private static void jpeg(File f) throws Exception { ImageIO.write(new java.awt.image.BufferedImage(8, 8, 1), "jpg", f); }
}
