/*
 * Shows and adds the files attached to one visit. The ids come from the _pid and _vid extras, and
 * loadAttachments reads that visit's rows into the paths array and the grid adapter; a tap opens
 * the file at the same position. The add button starts a system content picker, and
 * onActivityResult turns the picked uri into a path, stores it as a new row and reloads the grid.
 * The database must be open before the theme is applied, and it is released in onDestroy.
 */
package com.galvotro.apps.appt;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.galvotro.apps.res.Ids;
import com.galvotro.apps.res.Layouts;
import com.galvotro.apps.res.Strings;

import java.io.File;

/**
 * The files attached to one visit, in a grid; a file picked with the add button is attached.
 */
public class FileAttacher extends Activity {

    private static final String screenPath = "/fileAttacherScreen";
    /** Request code of the file picker. */
    private static final int PICK_FILE = 1;

    protected String androidId = "";
    private Database db;
    private GoogleAnalyticsTracker tracker;

    private long patientId;
    private long visitId;
    private String[] paths;
    private GridView attachmentGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The raw ANDROID_ID is turned into a label by getAidLabel, and that label goes with every
        // tracker event on this screen.
        androidId = Settings.Secure.getString(getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        androidId = AppUtils.getAidLabel(this, androidId);
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession(getString(Strings.analyticsAccountId), this);
        // DbFactory throws if the database cannot open, so later lines can assume db is usable;
        // applyColorTheme needs it and must come after.
        db = DbFactory.create(this, screenPath, tracker, androidId);

        AppUtils.applyColorTheme(this, screenPath, db, tracker, androidId);

        setContentView(Layouts.fileAttacher);
        setTitle(Strings.fileAttacherTitle);
        AppUtils.applyTypefaces((ViewGroup) findViewById(Ids.rootLayout));

        // A missing extra gives 0, and no AUTOINCREMENT row has id 0, so the grid stays empty and
        // new files are stored under id 0.
        patientId = getIntent().getLongExtra("_pid", 0);
        visitId = getIntent().getLongExtra("_vid", 0);

        attachmentGrid = (GridView) findViewById(Ids.attachmentGrid);
        attachmentGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // paths is replaced on every reload together with the adapter's array, so the
                // tapped position always indexes the list that is shown.
                AppUtils.viewFile(new File(paths[position]), FileAttacher.this, screenPath, tracker, androidId);
            }
        });

        Button addButton = (Button) findViewById(Ids.addAttachmentButton);
        addButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
                picker.setType("*/*");
                try {
                    startActivityForResult(picker, PICK_FILE);
                } catch (ActivityNotFoundException anfe) {
                    tracker.trackEvent(screenPath, "ERR:ANFE:" + anfe.getMessage(), androidId, 0);
                    AppUtils.showMessageDialogRes(FileAttacher.this, Strings.appNotFoundTitle, Strings.appNotFoundMessage);
                }
            }
        });

        loadAttachments();
        tracker.trackPageView(screenPath);
    }

    private void loadAttachments() {
        Cursor attachments = db.fetchAttachments(patientId, visitId);
        paths = new String[attachments.getCount()];
        Long[] rowIds = new Long[attachments.getCount()];
        // moveToPosition returns false once i reaches the row count, which ends the loop; with no
        // rows both arrays stay empty.
        for (int i = 0; attachments.moveToPosition(i); i++) {
            rowIds[i] = attachments.getLong(attachments.getColumnIndexOrThrow("_id"));
            paths[i] = attachments.getString(attachments.getColumnIndexOrThrow("path"));
        }
        // Closed here because the ids and paths are already copied into the arrays.
        attachments.close();
        attachmentGrid.setAdapter(new AttachmentAdapter(this, this, paths, rowIds, tracker, screenPath, androidId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press gives RESULT_CANCELED and may carry null data. Either case, or another
        // request code, is ignored.
        if (requestCode != PICK_FILE || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Null when the uri cannot be mapped to a file path; nothing is stored then.
        String path = AppUtils.getPathFromUri(this, data.getData());
        if (path == null) {
            tracker.trackEvent(screenPath, "ERR:AttachNoPath", androidId, 0);
            AppUtils.showMessageDialogRes(this, Strings.attachErrorTitle, Strings.attachErrorMessage);
            return;
        }
        db.createAttachment(patientId, visitId, path);
        tracker.trackEvent(screenPath, "AttachFile", androidId, 0);
        loadAttachments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.releaseResources(db, tracker, null);
    }
}
