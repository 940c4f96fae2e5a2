/*
 * Tests the patient history list and the file attacher screen under Robolectric. Each test
 * instance creates one patient, pid, in a Database on the test application, and seeds visits with
 * visit(details, year). Screens are opened through start(), which calls AppUtils from a host
 * activity and replays the intent it started, so extras come from the app's own helpers. Rows and
 * grid cells are built straight from the adapter with cell(), and text() joins several TextViews
 * with "|" so a whole row is checked in one assertion. pick() stands in for the content picker by
 * delivering a result intent.
 */
package com.galvotro.apps.appt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvotro.apps.R;
import com.galvotro.apps.res.Ids;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PatientHistoryTest {

    private final Database db = new Database(RuntimeEnvironment.getApplication());
    /**
     * Files from write() and png() are placed in the cache folder.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    /**
     * The field initializer runs for each test instance, so every test starts with a fresh
     * patient.
     */
    private final long pid = db.createPatient("Ann Lee", "555-1", null, "40", "F", "ann@x.org",
            "1 Main St", "", "", "");

    @Test
    public void historyRowsShowVisitsAndButtonsDoTheirJobs() {
        long v1 = visit("cough", 0);
        long v2 = visit("fever", 2024);
        db.createAttachment(pid, v2, "/x/a.txt");
        PatientHistory h = start(PatientHistory.class, -1).get();
        ShadowActivity sh = shadowOf(h);
        AdapterView<?> list = h.findViewById(Ids.historyList);
        // Two visits give two rows.
        assertEquals(2, list.getAdapter().getCount());
        View r = cell(list, 0); // newest first
        // The eight fields joined: name, phone, address, details, "syrup", "rest", an empty doctor
        // text (two bars in a row) and the attachment count "(1)".
        assertEquals("Ann Lee|555-1|1 Main St|fever|syrup|rest||(1)", text(r, R.id.titleText,
                R.id.subtitleText, R.id.locationText, R.id.complaintText, R.id.diagnosisText,
                R.id.notesText, R.id.doctorText, R.id.countText));
        // The date text starts with a yyyy-MM-dd date in the 2000s.
        assertTrue(text(r, R.id.dateText).matches("20\\d\\d-\\d\\d-\\d\\d .*"));
        // The time text carries the appointment year of this visit, 2024.
        assertTrue(text(r, R.id.timeText).contains("2024"));
        View old = cell(list, 1);
        // The visit stored with year 0 shows an empty time text and no attachments.
        assertEquals("cough||(0)", text(old, R.id.complaintText, R.id.timeText, R.id.countText));

        // Attach opens FileAttacher for this row's visit, with the patient id.
        r.findViewById(R.id.attachButton).performClick();
        assertOpens(sh.getNextStartedActivity(), FileAttacher.class, v2);
        r.findViewById(R.id.emailButton).performClick();
        // Email goes through a chooser that wraps an ACTION_SEND intent.
        Intent chooser = sh.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent is addressed to the patient's stored email, and its body names the visit
        // details.
        assertArrayEquals(new String[] {"ann@x.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Details: fever"));
        // Edit opens PatientEdit on the older row's visit.
        old.findViewById(R.id.editButton).performClick();
        assertOpens(sh.getNextStartedActivity(), PatientEdit.class, v1);
        old.findViewById(R.id.detailButton).performClick();
        // Detail shows a dialog holding that visit's details and fees, 20.
        String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(msg, msg.contains("Details: cough") && msg.contains("Fees: 20"));
    }

    @Test
    public void historyReloadsOnResume() {
        visit("cough", 0);
        ActivityController<PatientHistory> h = start(PatientHistory.class, -1);
        // A visit and attachment added after the screen opened appear only after the pause and
        // resume.
        db.createAttachment(pid, visit("fever", 0), "/x/a.txt");
        h.pause().resume();
        AdapterView<?> list = h.get().findViewById(Ids.historyList);
        assertEquals(2, list.getAdapter().getCount());
        // The new visit is listed first, with its one attachment counted.
        assertEquals("fever|(1)", text(cell(list, 0), R.id.complaintText, R.id.countText));
    }

    @Test
    public void attacherShowsImageFileAndMissingCells() throws Exception {
        long v = visit("cough", 0);
        File img = png(), txt = write("notes.txt");
        db.createAttachment(pid, v, img.getPath());
        db.createAttachment(pid, v, txt.getPath());
        // This path points to a file never written, so its cell reports it as missing.
        db.createAttachment(pid, v, new File(dir, "gone.pdf").getPath());
        // An attachment on another visit must not appear, which keeps the grid at three cells.
        db.createAttachment(pid, visit("other", 0), txt.getPath());
        AdapterView<?> grid = start(FileAttacher.class, v).get().findViewById(Ids.attachmentGrid);
        assertEquals(3, grid.getAdapter().getCount());
        // The image file gets an ImageView cell with a drawable loaded.
        assertNotNull(((ImageView) cell(grid, 0)).getDrawable());
        TextView file = (TextView) cell(grid, 1);
        // A file name is shown after one leading space, with the file icon as the bottom compound
        // drawable, index 3.
        assertEquals(" notes.txt", file.getText().toString());
        assertEquals(R.drawable.fileIcon,
                shadowOf(file.getCompoundDrawables()[3]).getCreatedFromResId());
        // The text colour comes from R.color.textColor.
        assertEquals(grid.getContext().getColor(R.color.textColor), file.getCurrentTextColor());
        assertTrue(((TextView) cell(grid, 2)).getText().toString().contains("DOES NOT EXIST"));
        // A scrolled grid hands back cells of another kind: each is rebuilt for its own file.
        assertTrue(grid.getAdapter().getView(0, file, grid) instanceof ImageView);
        // A text cell of another file passed as the recycled view still comes back showing the
        // missing-file label.
        View reused = grid.getAdapter().getView(2, file, grid);
        assertTrue(((TextView) reused).getText().toString().contains("DOES NOT EXIST"));
        // An ImageView passed as the recycled view for a file cell still comes back as text with
        // the file name.
        assertEquals(" notes.txt", ((TextView) grid.getAdapter().getView(1, cell(grid, 0), grid)).getText().toString());
    }

    @Test
    public void attacherAddsPickedFileAndTapViewsIt() throws Exception {
        long v = visit("cough", 0);
        FileAttacher f = start(FileAttacher.class, v).get();
        AdapterView<?> grid = f.findViewById(Ids.attachmentGrid);
        File html = write("report.html"), pdf = write("lab.pdf");
        // Each pick adds one attachment to the visit, so two picks give two.
        pick(f, Uri.fromFile(html));
        pick(f, Uri.fromFile(pdf));
        assertEquals(2, db.countAttachments(v));
        // Cells follow the order the files were picked.
        assertEquals(" report.html", ((TextView) cell(grid, 0)).getText().toString());
        // An HTML file opens inside the app in WebViewHTML.
        grid.performItemClick(cell(grid, 0), 0, 0);
        Intent view = shadowOf(f).getNextStartedActivity();
        assertEquals(WebViewHTML.class.getName(), view.getComponent().getClassName());
        assertEquals(Uri.fromFile(html), view.getData());
        // Other files go to ACTION_VIEW with a MIME type taken from the extension: .pdf gives
        // application/pdf.
        grid.performItemClick(cell(grid, 1), 1, 1);
        view = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(pdf), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void pickRulesAndMediaIcon() throws Exception {
        long v = visit("cough", 0);
        FileAttacher f = start(FileAttacher.class, v).get();
        pick(f, Uri.parse("http://h/a.txt")); // no file path: refused with a message
        assertEquals(0, db.countAttachments(v));
        // The refusal message carries the "Attach file" title.
        assertEquals("Attach file", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The upper-case MP4 extension still gets the video icon.
        pick(f, Uri.fromFile(write("clip.MP4")));
        TextView clip = (TextView) cell(f.findViewById(Ids.attachmentGrid), 0);
        assertEquals(R.drawable.videoIcon,
                shadowOf(clip.getCompoundDrawables()[3]).getCreatedFromResId());
    }

    /**
     * Clicks the add button, checks the request is ACTION_GET_CONTENT, then delivers RESULT_OK
     * with the given uri.
     */
    private void pick(FileAttacher f, Uri uri) {
        f.findViewById(Ids.addAttachmentButton).performClick();
        Intent pick = shadowOf(f).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(f).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Writes a real 400×400 PNG, so the attacher can decode it as an image.
     */
    private File png() throws Exception {
        File img = new File(dir, "scan.png");
        try (FileOutputStream out = new FileOutputStream(img)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return img;
    }

    private long visit(String details, int year) {
        // Every visit shares fees "20", payment "5", cbal "15", the "syrup" and "rest" texts and
        // time 14:30; a year of 0 gives the empty time text seen in the history test.
        return db.createVisit(pid, details, "syrup", "0", "20", "5", "15", 4, 9, year, 14, 30, "rest");
    }

    /**
     * Writes one byte, 'x', so the file exists and is not empty.
     */
    private File write(String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write('x');
        }
        return file;
    }

    /** Opens the screen the way the app does (AppUtils), for the visit when vid >= 0. */
    private <T extends Activity> ActivityController<T> start(Class<T> screen, long vid) {
        // A plain host activity lets AppUtils start the screen as the app would.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (vid < 0) {
            AppUtils.openPatientHistory(host, pid);
        } else {
            AppUtils.openFileAttacher(host, pid, vid);
        }
        // The host's started intent is replayed to build the real screen with the same extras.
        return Robolectric.buildActivity(screen, shadowOf(host).getNextStartedActivity()).setup();
    }

    private static View cell(AdapterView<?> list, int i) {
        // A null convertView makes the adapter inflate a fresh view on each call.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // The bar goes only between fields, so an empty field shows as two bars in a row.
            s.append(s.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
        }
        return s.toString();
    }

    private void assertOpens(Intent intent, Class<?> screen, long vid) {
        // getLongExtra returns 0 for a missing extra, so a missing id fails unless the expected id
        // is 0.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(pid, intent.getLongExtra("_pid", 0));
        assertEquals(vid, intent.getLongExtra("_vid", 0));
    }
}
