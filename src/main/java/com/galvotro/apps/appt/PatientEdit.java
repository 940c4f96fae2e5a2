/*
 * Edits one patient and one visit of that patient, loading both from the database by ids taken
 * from saved state or intent extras. onCreate finds the views and attaches listeners.
 * populateFields copies patient and visit rows into the views. savePatient writes the views back
 * and creates a patient or visit row while its id is still null; it runs on every pause, on state
 * save and after a photo is stored. takePhoto and prepareSdPhotoFiles reserve a full-size file and
 * a small file and keep both paths in SharedPreferences, so onActivityResult can recover them even
 * if the activity was recreated while the camera or picker ran, before saveThumbnail writes the
 * small image and records its URI as imageUri.
 */
package com.galvotro.apps.appt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.galvotro.apps.res.Ids;
import com.galvotro.apps.res.Layouts;
import com.galvotro.apps.res.Menus;
import com.galvotro.apps.res.Strings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

/**
 * Fields are shared by populateFields, savePatient, the photo methods and the listener objects
 * built in onCreate, which all receive this activity.
 */
public class PatientEdit extends Activity {
    protected EditText nameEdit;
    protected EditText phoneEdit;
    private TextView headerView;

    protected EditText detailsEdit;
    protected EditText medsEdit;
    protected TextView balanceView;
    protected EditText feesEdit;
    protected EditText paymentEdit;
    protected TextView currentBalanceView;
    protected TextView apptDateView;

    protected Button dateButton;
    protected Button timeButton;

    protected TextView dateView;
    /**
     * Null means no patient row exists yet; savePatient fills it in from createPatient's result
     * once a non-blank name is saved.
     */
    protected Long patientId;
    /**
     * Null means no visit row exists yet, which makes savePatient insert a visit instead of
     * updating one.
     */
    protected Long visitId;
    protected ImageView photoView;

    /**
     * Used as the analytics page path and passed to AppUtils and DbFactory, and as the event
     * category in the map, mail, SMS and call handlers.
     */
    public static String screenPath = "/editPatientScreen";
    public String trackingTitle = "Edit Patient";
    /**
     * Reported with an "_end" suffix by saveThumbnail once a photo has been turned into a
     * thumbnail.
     */
    protected String cameraScreenPath = "/editPatientScreenCamera";
    protected String resumeScreenPath = "/editPatientScreenResume";

    protected Database database;
    protected GoogleAnalyticsTracker tracker;

    /** Uniquely identifies DatePickerDialog. */
    protected static final int DATE_DIALOG_ID = 1;
    /** Uniquely identifies TimePickerDialog. */
    protected static final int TIME_DIALOG_ID = 2;


    /** Appointment date and time. */
    protected int apptYear;
    /**
     * Months are zero-based as in Calendar, since showApptDate passes apptMonth straight to
     * Calendar.set; an apptYear of 0 means no appointment is set.
     */
    protected int apptMonth;
    protected int apptDay;
    protected int apptHour;
    protected int apptMinute;

    /**
     * Both listeners receive this activity and are handed to the picker dialogs built in
     * onCreateDialog.
     */
    protected DatePickerDialog.OnDateSetListener dateSetListener = new PatientDateSetListener(this);
    protected TimePickerDialog.OnTimeSetListener timeSetListener = new PatientTimeSetListener(this);

    /**
     * Initial values for the picker dialogs, and also the appointment last synced to the calendar:
     * savePatient compares them with the appt fields to decide whether a new calendar event is
     * needed.
     */
    protected int pickerYear;
    protected int pickerMonth;
    protected int pickerDay;
    protected int pickerHour;
    protected int pickerMinute;
    /**
     * Full-size target for the camera or a copied picked image; it is mirrored under
     * "MainCameraFilePath" in the "MainPhotoSharedPref" preferences because the field is lost if
     * the activity is recreated.
     */
    protected String cameraFilePath = "";
    /**
     * Thumbnail target, kept in the same folder tree as cameraFilePath under the small-images
     * folder with the same file name.
     */
    protected String cameraFilePathSmall = "";
    /**
     * String form of the thumbnail URI stored in the patient row; an empty string means no photo.
     */
    protected String imageUri = "";
    protected EditText dobEdit;
    protected RadioGroup sexGroup;
    protected EditText emailEdit;
    protected EditText addressEdit;
    protected EditText homePhoneEdit;
    protected EditText workPhoneEdit;
    protected EditText patientNotesEdit;
    protected EditText visitNotesEdit;
    /** For google analytics in this activity. */
    protected String androidId = "";
    /**
     * Returned by AppUtils.setupAds and released with the database and tracker in onDestroy.
     */
    private AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: androidId, the tracker session and the database are set up before the
        // theme, layout and listeners, since the later calls take them as arguments.
        super.onCreate(savedInstanceState);
        // The raw device id is passed through AppUtils.getAidLabel and then used as the label of
        // every analytics event on this screen.
        androidId = Settings.Secure.getString(getBaseContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        androidId = AppUtils.getAidLabel(this, androidId);
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession(getString(Strings.analytics_account), this);
        database = DbFactory.create(this, screenPath, tracker, androidId);

        AppUtils.applyColorTheme(this, screenPath, database, tracker, androidId);

        // The content view must be set before any findViewById call below, or every lookup returns
        // null.
        setContentView(Layouts.patient_edit);
        setTitle(Strings.edit_patient_title);
        AppUtils.applyTypefaces((ViewGroup) this.findViewById(Ids.root_layout));

        Button paidFeatureButton = (Button) findViewById(Ids.paid_feature_button);
        paidFeatureButton.setOnClickListener(new PaidFeatureClickListener(this));
        // The listener is attached either way; without the paid flag the button is simply hidden.
        if (!AppUtils.hasPaidFlag(this)) {
            paidFeatureButton.setVisibility(View.GONE);
        }

        Button takePhoto = (Button) findViewById(Ids.take_photo_button);
        takePhoto.setOnClickListener(new TakePhotoClickListener(this));

        Button importImage = (Button) findViewById(Ids.import_image_button);
        importImage.setOnClickListener(new ImportImageClickListener(this));

        photoView = (ImageView) findViewById(Ids.photo_image);
        photoView.setOnClickListener(new PhotoClickListener(this));

        nameEdit = (EditText) findViewById(Ids.name_edit);
        phoneEdit = (EditText) findViewById(Ids.phone_edit);
        detailsEdit = (EditText) findViewById(Ids.details_edit);
        medsEdit = (EditText) findViewById(Ids.meds_edit);
        balanceView = (TextView) findViewById(Ids.last_balance_view);
        feesEdit = (EditText) findViewById(Ids.fees_edit);
        paymentEdit = (EditText) findViewById(Ids.payment_edit);
        currentBalanceView = (TextView) findViewById(Ids.current_balance_view);
        dateView = (TextView) findViewById(Ids.date_view);
        dobEdit = (EditText) findViewById(Ids.dob_edit);
        sexGroup = (RadioGroup) findViewById(Ids.sex_group);
        emailEdit = (EditText) findViewById(Ids.email_edit);
        addressEdit = (EditText) findViewById(Ids.address_edit);
        homePhoneEdit = (EditText) findViewById(Ids.home_phone_edit);
        workPhoneEdit = (EditText) findViewById(Ids.work_phone_edit);
        patientNotesEdit = (EditText) findViewById(Ids.patient_notes_edit);
        visitNotesEdit = (EditText) findViewById(Ids.visit_notes_edit);
        headerView = (TextView) findViewById(Ids.header_text);

        // A single watcher instance is registered on the last balance, fees and payment fields, so
        // an edit to any of the three reaches the same object.
        final BalanceWatcher balanceWatcher = new BalanceWatcher(this);
        balanceView.addTextChangedListener(balanceWatcher);
        feesEdit.addTextChangedListener(balanceWatcher);
        paymentEdit.addTextChangedListener(balanceWatcher);

        Button openRecord = (Button) findViewById(Ids.open_record_button);
        Button openPatient = (Button) findViewById(Ids.open_patient_button);


        final Bundle b = this.getIntent().getExtras();
        // Saved state wins over the intent so a recreated activity keeps the id it may have
        // obtained from createPatient.
        patientId = savedInstanceState == null ? null : (Long) savedInstanceState.getSerializable("_pid");
        if (patientId == null) {
            // Bundle.getLong returns 0 for a missing key, so extras without "_pid" give 0L rather
            // than null here.
            patientId = (b != null) ? b.getLong("_pid") : null;
        }
        visitId = savedInstanceState == null ? null : (Long) savedInstanceState.getSerializable("_vid");
        if (visitId == null) {
            visitId = (b != null) ? b.getLong("_vid") : null;
            // A 0 visit id from getLong is mapped to null, so savePatient creates a new visit
            // instead of updating row 0.
            if (visitId != null && visitId == 0L) {
                visitId = null;
            }
        }
        // Shows the id as it stands, which is "null" when no patient id was supplied.
        headerView.setText(getString(Strings.patient_id_header, patientId));

        apptDateView = (TextView) findViewById(Ids.appt_date_view);
        dateButton = (Button) findViewById(Ids.date_button);

        // The pickers default to one week ahead; Calendar.add rolls over months, so the 28th of a
        // 30-day month gives the 5th of the next month.
        final Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 7);
        pickerYear = c.get(Calendar.YEAR);
        pickerMonth = c.get(Calendar.MONTH);
        pickerDay = c.get(Calendar.DAY_OF_MONTH);

        // Add listener to button.
        dateButton.setOnClickListener(new ShowDatePickerClickListener(this));

        // The time picker starts at the current hour and minute; only the date was moved forward.
        pickerHour = c.get(Calendar.HOUR_OF_DAY);
        pickerMinute = c.get(Calendar.MINUTE);

        timeButton = (Button) findViewById(Ids.time_button);
        timeButton.setOnClickListener(new ShowTimePickerClickListener(this));

        openRecord.setOnClickListener(new OpenRecordClickListener(this));
        openPatient.setOnClickListener(new OpenPatientClickListener(this));

        Button patientNotesTemplateButton = (Button) findViewById(Ids.patient_notes_template_button);
        Button clinicalNotesTemplateButton = (Button) findViewById(Ids.clinical_notes_template_button);
        Button medicationsTemplateButton = (Button) findViewById(Ids.medication_template_button);
        Button visitNotesTemplateButton = (Button) findViewById(Ids.visit_notes_template_button);

        /** Listeners for click on note templates.  */
        patientNotesTemplateButton.setOnClickListener(new TemplateNoteClickListener("TEMPLATE_PATIENT_NOTES", this.trackingTitle, this.screenPath, this, patientNotesEdit, androidId, database, tracker, androidId));
        // Each template button differs only in its template key and the EditText it fills.
        clinicalNotesTemplateButton.setOnClickListener(new TemplateNoteClickListener("TEMPLATE_CLINICAL_NOTES", this.trackingTitle, this.screenPath, this, detailsEdit, androidId, database, tracker, androidId));
        medicationsTemplateButton.setOnClickListener(new TemplateNoteClickListener("TEMPLATE_MEDICATION", this.trackingTitle, this.screenPath, this, medsEdit, androidId, database, tracker, androidId));
        visitNotesTemplateButton.setOnClickListener(new TemplateNoteClickListener("TEMPLATE_VISIT_NOTES", this.trackingTitle, this.screenPath, this, visitNotesEdit, androidId, database, tracker, androidId));

        Button savePatientButton = (Button) findViewById(Ids.save_patient_button);
        // findViewById returns null when the layout lacks this id, so the listener is attached
        // only when the button exists.
        if (savePatientButton != null) {
            savePatientButton.setOnClickListener(new SavePatientClickListener(this));
        }

        Button summaryButton = (Button) findViewById(Ids.summary_button);
        if (summaryButton != null) {
            summaryButton.setOnClickListener(new SummaryClickListener(this));
        }

        // Runs after every view is found; onResume follows onCreate and calls populateFields
        // again, so the rows are read twice on first launch.
        populateFields();
        AppUtils.showUpgradeDialogIfLimitHit(this, screenPath, database, tracker, androidId, false);

        adView = AppUtils.setupAds(this, tracker, trackingTitle, database, androidId);
    }


    /**
     * Opens the full-size photo for the current thumbnail by swapping the small-images folder name
     * in the thumbnail path for the images folder name, e.g. a path ending in small-folder/abc.jpg
     * becomes images-folder/abc.jpg; an empty imageUri does nothing.
     */
    protected final void viewFullImage() {
        boolean useAlt = false;
        if (imageUri == null || imageUri.equalsIgnoreCase("")) {
            useAlt = true; //imageUri is empty, nothing to show
        }

        if (!useAlt) {
            final String imagePath = AppUtils.getPathFromUri(this, Uri.parse(imageUri));

            // A URI that resolves to no file path is only logged; the user sees no message.
            if (null == imagePath || "".equalsIgnoreCase(imagePath)) {
                tracker.trackEvent(trackingTitle, "ERR:ImageClik:" + AppUtils.deviceInfo(), androidId, 0);
                return;
            }
            final String fullImagePath = imagePath.replace(getString(Strings.small_images_folder), getString(Strings.images_folder));
            // If the swapped path still lacks the images folder name, the thumbnail was not under
            // the expected tree and an error dialog is shown instead.
            if (fullImagePath.contains(getString(Strings.images_folder))) {
                File fullImageFile = new File(fullImagePath);
                AppUtils.viewFile(fullImageFile, this, trackingTitle, tracker, androidId);
            } else {
                AppUtils.showMessageDialogRes(this, Strings.image_view_error_title, Strings.image_view_error_message);
            }
        }
    }


    /**
     * Prepares paired full-size and small files under the imported folder, records their paths,
     * then starts the image picker. Without mounted storage it shows a message instead.
     */
    protected final void prepareSdPhotoFiles() {
        final String state = Environment.getExternalStorageState();
        // Any state other than MEDIA_MOUNTED, including read-only media, takes the message branch.
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            File mediaStorageDir = Environment.getExternalStorageDirectory();
            String mediaStorageLoc = mediaStorageDir.getAbsolutePath() + File.separator + getString(Strings.app_folder)
            + File.separator + getString(Strings.data_folder) + File.separator + getString(Strings.imported_folder);
            // Both bases are the same imported folder; they differ only in the subfolder appended
            // next.
            String mediaStorageLocSmall = mediaStorageDir.getAbsolutePath() + File.separator + 
            getString(Strings.app_folder) + File.separator + getString(Strings.data_folder) + File.separator 
            + getString(Strings.imported_folder);
            mediaStorageLoc += File.separator + getString(Strings.images_folder);
            mediaStorageLocSmall += File.separator + getString(Strings.small_images_folder);

            File mediaStorageDirFile = new File(mediaStorageLoc);
            File mediaStorageDirFileSmall = new File(mediaStorageLocSmall);
            mediaStorageDirFile.mkdirs();
            mediaStorageDirFileSmall.mkdirs();

            // The same UUID file name is used in the full-size and small folders. viewFullImage
            // relies on this to reach the full image by swapping only the folder name.
            String fileName = UUID.randomUUID() + ".jpg";
            File imageFile = new File(mediaStorageDirFile, fileName);
            File imageFileSmall = new File(mediaStorageDirFileSmall, fileName);
            cameraFilePath = imageFile.getAbsolutePath();
            cameraFilePathSmall = imageFileSmall.getAbsolutePath();
            // Stored before the picker starts so onActivityResult and saveThumbnail can read the
            // paths even from a new activity instance.
            SharedPreferences sharedPref = getSharedPreferences("MainPhotoSharedPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("MainCameraFilePath", cameraFilePath);
            editor.putString("MainCameraFilePathSmall", cameraFilePathSmall);
            editor.commit();
            // Empty placeholder files are created up front; if this fails the error is shown and
            // logged, but the picker is still launched.
            try {
                if (! imageFile.exists()) {
                    imageFile.getParentFile().mkdirs();
                    imageFile.createNewFile();
                }

                if (! imageFileSmall.exists()) {
                    imageFileSmall.getParentFile().mkdirs();
                    imageFileSmall.createNewFile();
                }
            } catch (IOException e) {
                AppUtils.showConfirmDialog(this, Strings.sd_error_title, Strings.sd_error_message, trackingTitle, tracker, "3033 - SD ImageFile Exception", androidId);
                tracker.trackEvent(trackingTitle, "ERR:SDImage:" + e.getMessage(), androidId, 0);
                tracker.trackEvent(trackingTitle, "ERR:SDImage:" + AppUtils.deviceInfo(), androidId, 0);
            }
            // onActivityResult treats request code 1 as a picked image and copies it over the
            // reserved cameraFilePath.
            AppUtils.pickImage(this);
        } else {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setMessage("External Storeage (SD Card) is required.\n\nCurrent state: " + state);
            adb.setCancelable(true);
            adb.create().show();
        }
    }


    protected final void openRecord() {
        AppUtils.openFileAttacher(this, patientId, visitId);
    }


    /**
     * Shows appointment date in #apptDateView.
     */
    protected final void showApptDate() {
        // Calendar.set with five fields leaves seconds at the current time, so the "ss" part shows
        // the seconds of now, and "hh ... a" is 12-hour: hour 14 and minute 5 print as 02:05 and
        // PM.
        Calendar apptDate = Calendar.getInstance();
        apptDate.set(apptYear, apptMonth, apptDay, apptHour, apptMinute);

        SimpleDateFormat fmt = new SimpleDateFormat("EEE, MMM d, yyyy hh:mm:ss a");

        apptDateView.setText(fmt.format(apptDate.getTime()));
        tracker.trackEvent(trackingTitle, "Appt Date", androidId, 0);
    }


    /**
     * Shows appointment date and time in #apptDateView.
     */
    protected final void showApptTime() {
        // Produces the same text as showApptDate; only the analytics label differs.
        Calendar apptDate = Calendar.getInstance();
        apptDate.set(apptYear, apptMonth, apptDay, apptHour, apptMinute);

        SimpleDateFormat fmt = new SimpleDateFormat("EEE, MMM d, yyyy hh:mm:ss a");

        apptDateView.setText(fmt.format(apptDate.getTime()));
        tracker.trackEvent(trackingTitle, "Appt Time", androidId, 0);
    }


    @Override
    protected Dialog onCreateDialog(final int id) {

        switch (id) {
            case DATE_DIALOG_ID:
                AlertDialog dpd = new DatePickerDialog(this, dateSetListener, pickerYear, pickerMonth, pickerDay);
                if (AppUtils.isKindleDevice()) {
                    dpd.setInverseBackgroundForced(true);
                }
                return dpd;

            case TIME_DIALOG_ID:
                // The false argument selects the 12-hour time picker.
                AlertDialog tpd = new TimePickerDialog(this, timeSetListener, pickerHour, pickerMinute, false);
                if (AppUtils.isKindleDevice()) {
                    tpd.setInverseBackgroundForced(true);
                }
                return tpd;
        }

        // Any id other than the two dialog ids yields no dialog.
        return null;
    }


    /**
     * Requires the paid flag; otherwise a message is shown and no file or intent is created.
     */
    protected final void takePhoto() {
        boolean hasFlag = AppUtils.hasPaidFlag(this);
        if (!hasFlag) {
            AppUtils.showMessageDialogRes(this, Strings.paid_feature_title, Strings.paid_feature_message);
            return;
        }

        final String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED)) {
            File mediaStorageDir = Environment.getExternalStorageDirectory();
            // Same layout as prepareSdPhotoFiles, but under the camera folder instead of the
            // imported folder.
            String mediaStorageLoc = mediaStorageDir.getAbsolutePath() + File.separator + 
            getString(Strings.app_folder) + File.separator + getString(Strings.data_folder) + File.separator 
            + getString(Strings.camera_folder);
            String mediaStorageLocSmall = mediaStorageDir.getAbsolutePath() + File.separator + 
            getString(Strings.app_folder) + File.separator + getString(Strings.data_folder) + File.separator 
            + getString(Strings.camera_folder);
            mediaStorageLoc += File.separator + getString(Strings.images_folder);
            mediaStorageLocSmall += File.separator + getString(Strings.small_images_folder);

            File mediaStorageDirFile = new File(mediaStorageLoc);
            File mediaStorageDirFileSmall = new File(mediaStorageLocSmall);
            mediaStorageDirFile.mkdirs();
            mediaStorageDirFileSmall.mkdirs();

            // The shared UUID name lets viewFullImage reach the full image from the thumbnail path
            // by changing only the folder.
            String fileName = UUID.randomUUID() + ".jpg";
            File imageFile = new File(mediaStorageDirFile, fileName);
            File imageFileSmall = new File(mediaStorageDirFileSmall, fileName);
            cameraFilePath = imageFile.getAbsolutePath();
            cameraFilePathSmall = imageFileSmall.getAbsolutePath();
            SharedPreferences sharedPref = getSharedPreferences("MainPhotoSharedPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("MainCameraFilePath", cameraFilePath);
            editor.putString("MainCameraFilePathSmall", cameraFilePathSmall);
            editor.commit();
            try {
                if (! imageFile.exists()) {
                    imageFile.getParentFile().mkdirs();
                    imageFile.createNewFile();
                }

                if (! imageFileSmall.exists()) {
                    imageFileSmall.getParentFile().mkdirs();
                    imageFileSmall.createNewFile();
                }
            } catch (IOException e) {
                AppUtils.showConfirmDialog(this, Strings.sd_error_title, Strings.sd_error_message, trackingTitle, tracker, "3033 - SD Camera Exception", androidId);
                tracker.trackEvent(trackingTitle, "ERR:SDCam:" + e.getMessage(), androidId, 0);
                tracker.trackEvent(trackingTitle, "ERR:SDCam:" + AppUtils.deviceInfo(), androidId, 0);
            }
            // EXTRA_OUTPUT makes the camera app write the full image directly to cameraFilePath;
            // request code 0 is the camera case in onActivityResult.
            Uri imgUri = Uri.fromFile(imageFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            startActivityForResult(intent, 0);
        } else {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setMessage("External Storeage (SD Card) is required.\n\nCurrent state: " + state);
            adb.setCancelable(true);
            adb.create().show();
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent imageReturnedIntent) {
        // The path is reread from preferences first because the activity may have been recreated
        // while the camera or picker was in front, leaving the field at its default "".
        SharedPreferences sharedPref = getSharedPreferences("MainPhotoSharedPref", MODE_PRIVATE);
        cameraFilePath = sharedPref.getString("MainCameraFilePath", cameraFilePath);

        switch (requestCode) {
            case 0:
                // Cancelled or failed captures are ignored; the empty placeholder files stay on
                // storage.
                if (resultCode == RESULT_OK) { // success
                    if (cameraFilePath == null || "".equalsIgnoreCase(cameraFilePath)) {
                        tracker.trackEvent(trackingTitle, "ERR:PAddNullEmptyPhotoPath:" + cameraFilePath, androidId, 0);
                        tracker.trackEvent(trackingTitle, "ERR:PAddNullEmptyPhotoPath:" + AppUtils.deviceInfo(), androidId, 0);
                    } else {
                        saveThumbnail();
                    }
                }
                break;

            // Each failure point of the picked-image path (no intent, no URI, no file path) shows
            // the same dialog and logs a distinct code.
            case 1:
                if (resultCode == RESULT_OK) {
                    if (imageReturnedIntent == null) {
                        // picker returned no data
                        AppUtils.showConfirmDialog(PatientEdit.this, Strings.image_error_title, Strings.image_error_message, trackingTitle, tracker, "PA3044 - Image Error", androidId);
                        tracker.trackEvent(trackingTitle, "ERR:ImageAdd:" + AppUtils.deviceInfo(), androidId, 0);
                    } else {
                        Uri selectedImage = imageReturnedIntent.getData();
                        if (selectedImage == null) {
                            // picker returned no image uri
                            AppUtils.showConfirmDialog(PatientEdit.this, Strings.image_error_title, Strings.image_error_message, trackingTitle, tracker, "PA3045 - Image Error", androidId);
                            tracker.trackEvent(trackingTitle, "ERR:ImageAdd:" + AppUtils.deviceInfo(), androidId, 0);
                        } else {
                            final String imagePath = AppUtils.getPathFromUri(this, selectedImage);
                            if (null == imagePath || "".equalsIgnoreCase(imagePath)) {
                                AppUtils.showConfirmDialog(PatientEdit.this, Strings.image_error_title, Strings.image_error_message, trackingTitle, tracker, "PA3046 - Image Error", androidId);
                                tracker.trackEvent(trackingTitle, "ERR:ImageAdd:" + AppUtils.deviceInfo(), androidId, 0);
                            } else {
                                // The picked file is copied over the reserved full-size file so
                                // the thumbnail and full image share one UUID name.
                                File src = new File(imagePath);
                                File dst = new File(cameraFilePath);
                                try {
                                    if (src.exists()) {
                                        try (FileChannel iChannel = new FileInputStream(src).getChannel();
                                             FileChannel oChannel = new FileOutputStream(dst).getChannel()) {
                                            // transferFrom copies from position 0 for the full
                                            // input size; try-with-resources closes both channels.
                                            oChannel.transferFrom(iChannel, 0, iChannel.size());
                                        }
                                    } else {
                                        tracker.trackEvent(trackingTitle, "1001 -Backup- DB does not exist", androidId, 0);
                                    }
                                } catch (Throwable t) {
                                    tracker.trackEvent(trackingTitle, "ERR-PatientEdit:" + AppUtils.deviceInfo(), androidId, 0);
                                }
                                // saveThumbnail runs even if the copy failed or the source was
                                // missing; its null-bitmap check then shows the error dialog.
                                saveThumbnail();
                            }
                        }
                    }
                }
                break;
            default:
                // Other request codes are only logged.
                tracker.trackEvent(trackingTitle, "CAM-OTH-CODE=" + requestCode + ":" + AppUtils.deviceInfo(), androidId, 0);
        }
    }

    /**
     * Turns the full image at cameraFilePath into a small JPEG at cameraFilePathSmall, then shows
     * it and saves the patient so imageUri reaches the database.
     */
    private void saveThumbnail() {
        SharedPreferences sharedPref = getSharedPreferences("MainPhotoSharedPref", MODE_PRIVATE);
        // Reread from preferences for the same reason as cameraFilePath in onActivityResult.
        cameraFilePathSmall = sharedPref.getString("MainCameraFilePathSmall", cameraFilePathSmall);
        // Decoded by AppUtils with a requested size of 40 by 40; a null bitmap stops the method
        // before anything is written or saved.
        Bitmap bitmap = AppUtils.decodeSampledBitmap(cameraFilePath, 40, 40);
        if (bitmap == null) {
            AppUtils.showMessageDialogRes(this, Strings.image_error_title, Strings.image_error_message);
            return;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 70 JPEG is built in memory first and then written in one call.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);

        File imageFileSmall = new File(cameraFilePathSmall);
        try (FileOutputStream f = new FileOutputStream(imageFileSmall)) {
            imageFileSmall.createNewFile();
            f.write(bos.toByteArray());
            f.flush();
        } catch (IOException e) {
            AppUtils.showConfirmDialog(this, Strings.sd_error_title, Strings.sd_error_message, trackingTitle, tracker, "3033 - SD Camera Exception", androidId);
            tracker.trackEvent(trackingTitle, "ERR:SDCam:" + e.getMessage(), androidId, 0);
            tracker.trackEvent(trackingTitle, "ERR:SDCam:" + AppUtils.deviceInfo(), androidId, 0);
        }
        // Sets imageUri to the thumbnail's file URI; this must come before savePatient, which
        // stores imageUri in the patient row.
        loadThumbnailFromPrefs();
        savePatient(false);
        tracker.trackEvent(trackingTitle, cameraScreenPath + "_end", androidId, 0);
    }

    /**
     * Uses the stored imageUri when present; otherwise falls back to the thumbnail path kept in
     * preferences.
     */
    private void showPhotoFromUri() {
        if (imageUri == null || "".equalsIgnoreCase(imageUri)) {
            loadThumbnailFromPrefs();
        } else {
            Uri selected = Uri.parse(imageUri); 
            if (selected != null) {
                photoView.setImageURI(selected);
            }
        }
    }

    private void loadThumbnailFromPrefs() {
        if (cameraFilePathSmall == null || "".equalsIgnoreCase(cameraFilePathSmall)) {
            SharedPreferences sharedPref = getSharedPreferences("MainPhotoSharedPref", MODE_PRIVATE);
            cameraFilePathSmall = sharedPref.getString("MainCameraFilePathSmall", cameraFilePathSmall);
        }
        if (cameraFilePathSmall != null && !"".equalsIgnoreCase(cameraFilePathSmall)) {
            Uri selected =Uri.fromFile(new File(cameraFilePathSmall));
            imageUri = selected.toString();
            if (selected != null) {
                photoView.setImageURI(selected);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(Menus.patient_edit_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        boolean processed = AppUtils.handleMenuItemSelected(PatientEdit.this, item, screenPath, patientId, database, tracker, androidId);
        // AppUtils handles the menu first; super is consulted only when it reports the item
        // unhandled.
        return processed ? processed : super.onOptionsItemSelected(item);
    }


    protected final void openPatient() {
        AppUtils.openPatientHistory(PatientEdit.this, patientId);
    }


    /**
     * Shows simple short message.
     * @param title Integer resource id to view for the AlertDialog title.
     * @param message String message to display on AlertDialog.
     */
    final void showMessage(final int title, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PatientEdit.this);
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setPositiveButton(Strings.ok_button, new DismissListener());
        builder.setMessage(message);
        AlertDialog theDialog = builder.create();
        theDialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first, then the database, tracker and ad view are released
        // together.
        AppUtils.releaseResources(database, tracker, adView);
    }


    /**
     * Fills the patient views first, then the visit views; without a visit row the date and
     * appointment fields keep their defaults.
     */
    private void populateFields() {
        // dateView defaults to now and is saved as the visit cdate; an existing visit row later
        // replaces it with its stored cdate.
        final String nowStr = Calendar.getInstance().getTime().toLocaleString();
        if (patientId != null) {

            final Cursor p = database.fetchPatient(patientId);
            // A managed cursor is deactivated, requeried and closed along with the activity's
            // lifecycle.
            this.startManagingCursor(p);

            // A null cursor shows an error, opens patient management and stops before the visit is
            // loaded.
            if (null == p) {
                this.showMessage(Strings.error_title, "Patient Not Found");
                tracker.trackEvent(trackingTitle, "NULL CURSOR", "ERROR", 0);
                AppUtils.openPatientManagement(PatientEdit.this);
                return;
            }
            // Columns are read at the cursor's current position without moving it, so fetchPatient
            // must return the cursor already on the row; an empty result is only logged.
            if (p.getCount() <= 0) {
                tracker.trackEvent(trackingTitle, "PopulaZero:" + patientId + ":" + AppUtils.deviceInfo(), androidId, 0);
            } else {
                nameEdit.setText(p.getString(p.getColumnIndexOrThrow("name")));
                phoneEdit.setText(p.getString(p.getColumnIndexOrThrow("phone")));
                balanceView.setText(p.getString(p.getColumnIndexOrThrow("cbal")));
                dateView.setText(nowStr);
                imageUri = p.getString(p.getColumnIndexOrThrow("imageuri"));
                dobEdit.setText(p.getString(p.getColumnIndexOrThrow("dobage")));
                // Only "male" and "female", ignoring case, select a radio button; any other value
                // clears the group.
                String sex = p.getString(p.getColumnIndexOrThrow("sex"));
                if ("male".equalsIgnoreCase(sex)) {
                    sexGroup.check(Ids.male_radio);
                } else if ("female".equalsIgnoreCase(sex)) {
                    sexGroup.check(Ids.female_radio);
                } else {
                    sexGroup.clearCheck();
                }
                emailEdit.setText(p.getString(p.getColumnIndexOrThrow("email")));
                addressEdit.setText(p.getString(p.getColumnIndexOrThrow("address")));
                homePhoneEdit.setText(p.getString(p.getColumnIndexOrThrow("hphone")));
                workPhoneEdit.setText(p.getString(p.getColumnIndexOrThrow("wphone")));
                patientNotesEdit.setText(p.getString(p.getColumnIndexOrThrow("notes")));
            }
            // placeholder values stored for "no image" are cleared instead of shown
            if (null == imageUri || "null".equalsIgnoreCase(imageUri) || "".equalsIgnoreCase(imageUri) || "0".equalsIgnoreCase(imageUri) || "0l".equalsIgnoreCase(imageUri)) {
                imageUri = "";
            } else {
                // Only a real stored URI is shown here; placeholders leave the photo view
                // untouched.
                showPhotoFromUri();
            }
        } else {
            dateView.setText(nowStr);
            showPhotoFromUri();
            tracker.trackEvent(trackingTitle, "ERR NULL PID IN POPULATE:" + patientId + ":" + AppUtils.deviceInfo(), androidId, 0);
        }
        if (visitId != null) {
            final Cursor v = database.fetchVisit(visitId);
            this.startManagingCursor(v);

            // Unlike the patient case there is no return, so the page view is still tracked after
            // opening patient management.
            if (null == v) {
                this.showMessage(Strings.error_title, "Patient Not Found");
                tracker.trackEvent(trackingTitle, "NULL CURSOR", "ERROR", 0);
                AppUtils.openPatientManagement(PatientEdit.this);
            } else {
                if (v.getCount() <= 0) {
                    tracker.trackEvent(trackingTitle, "PopulaZeroRes:" + patientId + ":" + visitId + ":" + AppUtils.deviceInfo(), androidId, 0);
                } else {
                    detailsEdit.setText(v.getString(v.getColumnIndexOrThrow("details")));
                    medsEdit.setText(v.getString(v.getColumnIndexOrThrow("meds")));
                    balanceView.setText(v.getString(v.getColumnIndexOrThrow("lbal")));
                    feesEdit.setText(v.getString(v.getColumnIndexOrThrow("fees")));
                    paymentEdit.setText(v.getString(v.getColumnIndexOrThrow("payment")));
                    currentBalanceView.setText(v.getString(v.getColumnIndexOrThrow("cbal")));
                    visitNotesEdit.setText(v.getString(v.getColumnIndexOrThrow("notes")));
                    dateView.setText(v.getString(v.getColumnIndexOrThrow("cdate")));
                    // A stored apptYear of 0 means no appointment; the pickers then default to one
                    // week ahead as in onCreate.
                    apptYear = v.getInt(v.getColumnIndexOrThrow("year_appt"));
                    apptMonth = v.getInt(v.getColumnIndexOrThrow("month_appt"));
                    apptDay = v.getInt(v.getColumnIndexOrThrow("day_appt"));
                    apptHour = v.getInt(v.getColumnIndexOrThrow("hours_appt"));
                    apptMinute = v.getInt(v.getColumnIndexOrThrow("min_appt"));
                    final Calendar c = Calendar.getInstance();
                    if (apptYear == 0) {
                        c.add(Calendar.DATE, 7);
                        pickerYear = c.get(Calendar.YEAR);
                        pickerMonth = c.get(Calendar.MONTH);
                        pickerDay = c.get(Calendar.DAY_OF_MONTH);
                        pickerHour = c.get(Calendar.HOUR_OF_DAY);
                        pickerMinute = c.get(Calendar.MINUTE);
                    } else {
                        // Copying the stored appointment into the picker fields makes savePatient
                        // see no change, so no calendar event is added until the user picks a
                        // different date or time.
                        pickerYear = apptYear;
                        pickerMonth = apptMonth;
                        pickerDay = apptDay;
                        pickerHour = apptHour;
                        pickerMinute = apptMinute;
                        showApptDate();
                        showApptTime();
                    }

                    tracker.trackEvent(trackingTitle, "EditVisitPopulated:" + patientId + ":" + visitId, androidId, 0);
                }
                tracker.trackPageView(screenPath);
            }
        } else {
            // Without a visit the date is reset to now, overwriting any date set from the patient
            // branch.
            dateView.setText(Calendar.getInstance().getTime().toLocaleString());
            tracker.trackEvent(trackingTitle, "Empty VID ERROR", androidId, 0);
            tracker.trackPageView(screenPath);
        }
        tracker.trackPageView(screenPath);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current views are written to the database before the ids are saved, so a recreated
        // activity reloads up-to-date rows.
        savePatient(false);
        // Stored as Serializable because onCreate reads the ids back with getSerializable and a
        // null id must survive as null.
        outState.putSerializable("_pid", patientId);
        outState.putSerializable("_vid", visitId);
        outState.putSerializable("imageuri", imageUri);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Autosaves on every pause, including when the camera or picker is opened.
        savePatient(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads both rows; because onPause saved first, edits made before pausing come back from
        // the database.
        populateFields();
    }



    /**
     * Writes the patient row, then the visit row; goToNextPage only forces a visit insert when no
     * visit data was entered.
     */
    protected final void savePatient(boolean goToNextPage) {
        String name = nameEdit.getText().toString();
        String phno  = phoneEdit.getText().toString();
        String sex = "";
        // With neither radio checked, sex is stored as "".
        final int sexId = sexGroup.getCheckedRadioButtonId();
        if (Ids.male_radio == sexId) {
            sex = "male";
        } else if (Ids.female_radio == sexId) {
            sex = "female";
        }
        String dob = dobEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String address = addressEdit.getText().toString();
        String hphno = homePhoneEdit.getText().toString();
        String wphno = workPhoneEdit.getText().toString();
        String patientNotes = patientNotesEdit.getText().toString();

        //create patient
        if (patientId == null && name != null && name.trim().length() > 0) {
            long pid = database.createPatient(name, phno, imageUri, dob, sex, email, address, hphno, wphno, patientNotes);
            if (pid > 0) {
                 patientId = pid;
            }
            tracker.trackEvent(trackingTitle, "ERR:Create Patient-NEVER HERE", androidId, 0);
        } else if (patientId != null) {
            //update patient
            database.updatePatient(patientId, name, phno, imageUri, dob, sex, email, address, hphno, wphno, patientNotes);
            tracker.trackEvent(trackingTitle, "Update Patient DB", androidId, 0);
        }

        String dets = detailsEdit.getText().toString();
        String meds = medsEdit.getText().toString();
        String lbal = balanceView.getText().toString();
        String fees = feesEdit.getText().toString();
        String pmny = paymentEdit.getText().toString();
        String cbal = currentBalanceView.getText().toString();
        String cdate = dateView.getText().toString();
        String notes = visitNotesEdit.getText().toString();

        int m = apptMonth;
        int d = apptDay;
        int y = apptYear;
        int h = apptHour;
        int min = apptMinute;
        Float curBal = new Float(0);
        // Blank money fields become "0.0", e.g. fees "" is saved as "0.0"; a field holding "  "
        // also counts as blank.
        lbal = "".equals(lbal.trim()) ? "0.0" : lbal;
        fees = "".equals(fees.trim()) ? "0.0" : fees;
        pmny = "".equals(pmny.trim()) ? "0.0" : pmny;
        cbal = "".equals(cbal.trim()) ? "0.0" : cbal;
        // The parsed balance is used only as the analytics value, truncated by intValue: "12.75"
        // reports 12, and an unparsable value reports 0.
        try {
            curBal = new Float(cbal);
        } catch (NumberFormatException nfe) {
            tracker.trackEvent(trackingTitle, "cur bal NFE", androidId, 0);
        }
        tracker.trackEvent(trackingTitle, "current bal", androidId, curBal.intValue());

        // create a new visit if none exists yet, otherwise update the current one
        if (patientId != null && visitId == null) {
            // A new visit with an appointment year adds a calendar event and syncs the picker
            // fields, so the next save of the same appointment won't add it again.
            if (y > 0) {
                AppUtils.addCalendarEvent(this, trackingTitle, tracker, androidId, m, d, y, h, min, nameEdit.getText().toString(), this.phoneEdit.getText().toString(), patientNotesEdit.getText().toString());
                pickerYear = apptYear;
                pickerMonth = apptMonth;
                pickerDay = apptDay;
                pickerHour = apptHour;
                pickerMinute = apptMinute;
            }
            // With no details, medications, notes or appointment date, the insert is skipped only
            // when payment and fees are exactly "0.0" and goToNextPage is false; a fee typed as
            // "0" is not "0.0", so it still inserts.
            if ("".equalsIgnoreCase(dets.trim()) && "".equalsIgnoreCase(meds.trim()) 
                    && "".equalsIgnoreCase(notes.trim()) && d == 0 && m == 0 && y == 0) {
                if ("0.0".equalsIgnoreCase(pmny) && "0.0".equalsIgnoreCase(fees) && !goToNextPage) {
                    // no visit data entered, nothing to insert
                    tracker.trackEvent(trackingTitle, "ERR:Skipped insert as data not entered:Add Visit DB", androidId, 0);
                } else {
                    visitId = database.createVisit(patientId, dets, meds, lbal, fees, pmny, cbal, m, d, y, h, min, notes);
                }
            } else {
                visitId = database.createVisit(patientId, dets, meds, lbal, fees, pmny, cbal, m, d, y, h, min, notes);
            }
            tracker.trackEvent(trackingTitle, "Add Visit DB", androidId, 0);
        } else if (patientId != null && visitId != null) {
            // For an existing visit a calendar event is added only when the appointment differs
            // from the picker fields, i.e. it changed since the last sync.
            if (y > 0) {
                if (apptMonth != pickerMonth || apptDay != pickerDay 
                        || apptYear != pickerYear || apptHour != pickerHour || apptMinute != pickerMinute) {
                    AppUtils.addCalendarEvent(this, trackingTitle, tracker, androidId, m, d, y, h, min, nameEdit.getText().toString(), this.phoneEdit.getText().toString(), patientNotesEdit.getText().toString());
                    pickerYear = apptYear;
                    pickerMonth = apptMonth;
                    pickerDay = apptDay;
                    pickerHour = apptHour;
                    pickerMinute = apptMinute;
                }
            }
            // The visit row is updated on every save, whether or not anything changed.
            database.updateVisit(patientId, visitId, dets, meds, lbal, fees, pmny, cbal, m, d, y, h, min, notes);
            tracker.trackEvent(trackingTitle, "New Patient Visit DB:Update Mode", androidId, 0);
        }
    }


    /**
     * The View parameter fits an android:onClick handler and is otherwise unused; the address is
     * URI-encoded into a geo query.
     */
    public void showMap(final View v) {
        final String address = addressEdit.getText().toString();
        final Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(address));
        if (uri != null) {
            final Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(myIntent);
            } catch (ActivityNotFoundException e) {
                // no application to handle map? open in browser
                this.showMapBrowser(v);
            }
        }
    }


    public void showMapBrowser(final View v) {
        final String address = addressEdit.getText().toString();

        // Same encoded address as showMap, sent as a web URL; if no app handles it either, a
        // dialog is shown.
        final Uri uri = Uri.parse("http://maps.google.com/?q=" + Uri.encode(address));
        if (uri != null) {
            final Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(myIntent);
            } catch (ActivityNotFoundException e) {
                tracker.trackEvent(screenPath, "ERR:ANFE:" + AppUtils.deviceInfo(), androidId, 0);
                tracker.trackEvent(screenPath, "ERR:ANFE:" + e.getMessage(), androidId, 0);
                AppUtils.showMessageDialogRes(this, Strings.no_app_title, Strings.no_app_message);
                return;
            }
        }
    }


    public void sendEmail(final View v) {
        final String email = emailEdit.getText().toString();

        // EXTRA_EMAIL takes an array, here with the single address typed in the email field.
        final Intent myIntent = new Intent(Intent.ACTION_SEND);
        myIntent.setType("text/plain");
        myIntent.putExtra(Intent.EXTRA_EMAIL, new String [] {email});

        tracker.trackEvent(screenPath, "send EMAIL", androidId, 0); 
        try {
            // The chooser lets the user pick among apps that accept text/plain sends.
            startActivity(Intent.createChooser(myIntent, getString(Strings.email_chooser_title)));
        } catch (ActivityNotFoundException e) {
            tracker.trackEvent(screenPath, "ERR:ANFE:" + AppUtils.deviceInfo(), androidId, 0);
            tracker.trackEvent(screenPath, "ERR:ANFE:" + e.getMessage(), androidId, 0);
            AppUtils.showMessageDialogRes(this, Strings.no_app_title, Strings.no_app_message);
            return;
        }
    }


    public void sendSMS(final View v) {
        final String phone = phoneEdit.getText().toString();

        // The smsto URI with ACTION_SENDTO opens a messaging app addressed to the phone field.
        final Uri uri = Uri.parse("smsto:" + phone);
        final Intent myIntent = new Intent(Intent.ACTION_SENDTO, uri);

        tracker.trackEvent(screenPath, "send SMS", androidId, 0);
        try {
            startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            tracker.trackEvent(screenPath, "ERR:ANFE:" + AppUtils.deviceInfo(), androidId, 0);
            tracker.trackEvent(screenPath, "ERR:ANFE:" + e.getMessage(), androidId, 0);
            AppUtils.showMessageDialogRes(this, Strings.no_sms_app_title, Strings.no_sms_app_message);
            return;
        }
    }


    public void callCell(final View v) {
        final String phone = phoneEdit.getText().toString();
        final Uri uri = Uri.parse("tel:" + phone);
        // ACTION_CALL places the call directly rather than opening the dialer, which on Android
        // needs the CALL_PHONE permission.
        final Intent myIntent = new Intent(Intent.ACTION_CALL, uri);

        tracker.trackEvent(screenPath, "CALL bal", androidId, 0);
        try {
            startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            tracker.trackEvent(screenPath, "ERR:ANFE:" + AppUtils.deviceInfo(), androidId, 0);
            tracker.trackEvent(screenPath, "ERR:ANFE:" + e.getMessage(), androidId, 0);
            AppUtils.showMessageDialogRes(this, Strings.no_app_title, Strings.no_app_message);
            return;
        }
    }


    public void callHome(final View v) {
        // Same as callCell but uses the home phone field.
        final String phone = homePhoneEdit.getText().toString();
        final Uri uri = Uri.parse("tel:" + phone);
        final Intent myIntent = new Intent(Intent.ACTION_CALL, uri);

        tracker.trackEvent(screenPath, "CALL bal", androidId, 0);
        try {
            startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            tracker.trackEvent(screenPath, "ERR:ANFE:" + AppUtils.deviceInfo(), androidId, 0);
            tracker.trackEvent(screenPath, "ERR:ANFE:" + e.getMessage(), androidId, 0);
            AppUtils.showMessageDialogRes(this, Strings.no_app_title, Strings.no_app_message);
            return;
        }
    }


    public void callWork(final View v) {
        // Same as callCell but uses the work phone field.
        final String phone = workPhoneEdit.getText().toString();
        final Uri uri = Uri.parse("tel:" + phone);
        final Intent myIntent = new Intent(Intent.ACTION_CALL, uri);

        tracker.trackEvent(screenPath, "CALL bal", androidId, 0);
        try {
            startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            tracker.trackEvent(screenPath, "ERR:ANFE:" + AppUtils.deviceInfo(), androidId, 0);
            tracker.trackEvent(screenPath, "ERR:ANFE:" + e.getMessage(), androidId, 0);
            AppUtils.showMessageDialogRes(this, Strings.no_app_title, Strings.no_app_message);
            return;
        }
    }


    /**
     * Checks if name was entered.
     * @return true if validation fails, false otherwise
     */
    public final boolean validateName() {
        final String name = nameEdit.getText().toString();

        // Blank or whitespace-only names fail; the dialog is not cancelable, so it must be
        // dismissed with its OK button.
        if((name == null) || (name != null && "".equals(name.trim()))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PatientEdit.this);
            builder.setTitle(getString(Strings.name_required_title));
            builder.setCancelable(false);
            builder.setPositiveButton(Strings.ok_button, new DismissListener());
            builder.setMessage(getString(Strings.name_required_message));
            AlertDialog theDialog = builder.create();
            theDialog.show();
            // Scrolls to the top so the focused name field is visible behind the dialog.
            ScrollView mainScroll = (ScrollView) findViewById(Ids.main_scroll);
            if (mainScroll != null) {
                mainScroll.scrollTo(0, 0);
            }
            nameEdit.requestFocus();
            return true;
        }
        return false;
    }
}
