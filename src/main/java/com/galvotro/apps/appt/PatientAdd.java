/*
 * Drives a screen for creating or editing one patient record together with one visit record,
 * backed by the Database from DbFactory. populateFields loads the rows in onCreate and again on
 * every onResume. saveFields writes them back on onPause, on onSaveInstanceState and after a photo
 * or contact import; it creates the patient first and then hands off to saveVisit, so a visit is
 * only stored once a patient id exists. Photos from the camera or gallery land in a full-size file
 * plus a same-named thumbnail, whose paths are kept in the MainPhotoSharedPref preferences so
 * onActivityResult can recover them after the activity is recreated. The appt fields hold the
 * chosen appointment, while the picker fields seed the date and time dialogs and also mark the
 * appointment last loaded or already sent to the calendar.
 */
package com.galvotro.apps.appt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings.Secure;
import android.telephony.PhoneNumberUtils;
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

public class PatientAdd extends Activity {

	/**
	 * Appointment date parts, with the month zero-based as in Calendar; apptYear 0 means no
	 * appointment, which both populateFields and saveVisit test for.
	 */
	int apptYear;
	int apptMonth;
	int apptDay;

	/**
	 * Row id of the patient, null until saveFields creates one or an id arrives from saved state
	 * or the intent; the branches of saveFields and saveVisit switch on whether it is null.
	 */
	private Long patientId;
	/**
	 * Row id of the visit; saveVisit creates a visit only while this is null and updates that
	 * visit afterwards.
	 */
	protected Long visitId;

	private EditText nameField;
	private EditText phoneField;
	private EditText clinicalNotesField;
	private EditText medicationField;
	/**
	 * The money fields are package-visible and share one PatientAddMoneyWatcher registered in
	 * onCreate.
	 */
	TextView balanceField;
	EditText feesField;
	EditText paymentField;
	TextView currentBalanceField;
	private TextView createdDateView;
	private ImageView photoView;
	private EditText dobAgeField;
	private RadioGroup sexGroup;
	private EditText emailField;
	private EditText addressField;
	private EditText homePhoneField;
	private EditText workPhoneField;
	private EditText patientNotesField;
	private EditText visitNotesField;

	private TextView appointmentView;

	private Button dateButton;
	private Button timeButton;

	/**
	 * Seed values for the date and time dialogs; populateFields and saveVisit also set them equal
	 * to the appt fields, so a later difference marks an appointment not yet sent to the calendar.
	 */
	private int pickerYear;
	private int pickerMonth;
	private int pickerDay;

	private int pickerHour;
	private int pickerMinute;
	int apptHour;
	int apptMinute;

	private AdView adView;
	/**
	 * Both listeners are built with this activity when the instance is constructed and are handed
	 * to the dialogs in onCreateDialog.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new PatientAddDateListener(this);
	private TimePickerDialog.OnTimeSetListener timeListener = new PatientAddTimeListener(
			this);

	private Database patientDb;
	/**
	 * String form of the photo URI stored with the patient; empty means no photo, and after a
	 * capture it holds the file URI of the thumbnail rather than of the full-size photo.
	 */
	private String imageUri = "";

	protected String androidId = "";
	/**
	 * Absolute paths of the current full-size photo and its thumbnail, mirrored in
	 * MainPhotoSharedPref under MainCameraFilePath and MainCameraFilePathSmall.
	 */
	protected String mainPhotoPath = "";
	protected String smallPhotoPath = "";
	GoogleAnalyticsTracker analyticsTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The device id is resolved first because DbFactory.create, the theme call, the template
		// listeners and the analytics events below all take it.
		androidId = Secure.getString(getBaseContext().getContentResolver(),
				Secure.ANDROID_ID);
		androidId = AppUtils.getAidLabel(this, androidId);
		analyticsTracker = GoogleAnalyticsTracker.getInstance();
		analyticsTracker.startNewSession(getString(Strings.analyticsAccountId), this);
		// The database must exist before applyColorTheme and the template listeners, which receive
		// it.
		patientDb = DbFactory.create(this, "/addPatientScreen", analyticsTracker, androidId);
		AppUtils.applyColorTheme(this, "/addPatientScreen", patientDb, analyticsTracker, androidId);
		// setContentView has to come before every findViewById below; until it runs those lookups
		// find no views.
		setContentView(Layouts.patientAdd);
		setTitle(Strings.addPatientTitle);
		ViewGroup layout = (ViewGroup) findViewById(Ids.rootLayout);
		AppUtils.applyTypefaces(layout);

		Button photoButton = (Button) findViewById(Ids.photoButton);
		photoButton.setOnClickListener(new PatientAddPhotoClickListener(this));
		// Without a camera app only the photo button is hidden; the camera and gallery buttons
		// stay visible.
		if (!AppUtils.hasCameraApp(this)) {
			photoButton.setVisibility(View.GONE);
		}
		Button cameraButton = (Button) findViewById(Ids.cameraButton);
		cameraButton.setOnClickListener(new PatientAddCameraClickListener(this));
		Button galleryButton = (Button) findViewById(Ids.galleryButton);
		galleryButton
				.setOnClickListener(new PatientAddGalleryClickListener(this));
		photoView = (ImageView) findViewById(Ids.photoView);
		photoView.setOnClickListener(new PatientAddPreviewClickListener(this));

		nameField = (EditText) findViewById(Ids.patientName);
		phoneField = (EditText) findViewById(Ids.patientPhone);
		clinicalNotesField = (EditText) findViewById(Ids.clinicalNotes);
		medicationField = (EditText) findViewById(Ids.medication);
		balanceField = (TextView) findViewById(Ids.lastBalance);
		feesField = (EditText) findViewById(Ids.fees);
		paymentField = (EditText) findViewById(Ids.payment);
		currentBalanceField = (TextView) findViewById(Ids.currentBalance);
		createdDateView = (TextView) findViewById(Ids.createdDate);
		dobAgeField = (EditText) findViewById(Ids.dobAge);
		sexGroup = (RadioGroup) findViewById(Ids.sexGroup);
		emailField = (EditText) findViewById(Ids.email);
		addressField = (EditText) findViewById(Ids.address);
		homePhoneField = (EditText) findViewById(Ids.homePhone);
		workPhoneField = (EditText) findViewById(Ids.workPhone);
		patientNotesField = (EditText) findViewById(Ids.patientNotes);
		visitNotesField = (EditText) findViewById(Ids.visitNotes);
		// These defaults are written before the money watcher is attached, so the two setText
		// calls do not reach it.
		balanceField.setText("000.00");
		currentBalanceField.setText("000.00");
		PatientAddMoneyWatcher moneyTextWatcher = new PatientAddMoneyWatcher(this);
		balanceField.addTextChangedListener(moneyTextWatcher);
		feesField.addTextChangedListener(moneyTextWatcher);
		paymentField.addTextChangedListener(moneyTextWatcher);
		
		appointmentView = (TextView) findViewById(Ids.appointmentText);

		dateButton = (Button) findViewById(Ids.dateButton);

		// Get the current date
		final Calendar c = Calendar.getInstance();
		// Date has been set to one week from today.
		c.add(Calendar.DAY_OF_MONTH, 7);
		// With c shifted one week ahead, launching at 14:35 on a Monday seeds the pickers with the
		// next Monday at 14:35; the hour and minute below come from the same shifted Calendar.
		pickerYear = c.get(Calendar.YEAR);
		pickerMonth = c.get(Calendar.MONTH);
		pickerDay = c.get(Calendar.DATE);

		dateButton.setOnClickListener(new PatientAddDateClickListener(this));
		// Get the current time
		pickerHour = c.get(Calendar.HOUR_OF_DAY);
		pickerMinute = c.get(Calendar.MINUTE);

		timeButton = (Button) findViewById(Ids.timeButton);
		timeButton.setOnClickListener(new PatientAddTimeClickListener(this));

		Button contactsButton = (Button) findViewById(Ids.contactsButton);

		// Saved state wins over the intent, so a recreated activity keeps the id that saveFields
		// assigned to a new patient; Bundle.getLong returns 0 when the key is absent, so an intent
		// with extras but no _pid yields 0 rather than null.
		patientId = (savedInstanceState == null) ? null : (Long) savedInstanceState
				.getSerializable("_pid");
		if (patientId == null) {
			Bundle extras = getIntent().getExtras();
			patientId = extras != null ? extras.getLong("_pid") : null;
		}

		// Same lookup order as the patient id, under the _vid key.
		visitId = (savedInstanceState == null) ? null : (Long) savedInstanceState
				.getSerializable("_vid");
		if (visitId == null) {
			Bundle extras = getIntent().getExtras();
			visitId = extras != null ? extras.getLong("_vid") : null;
		}

		contactsButton.setOnClickListener(new PatientAddContactsClickListener(this));

		// Each template button is bound to its own preference key and target field; all four share
		// the screen label, path, database and tracker.
		Button templateNotes = (Button) findViewById(Ids.patientNotesTemplate);
		templateNotes.setOnClickListener(new TemplateNoteClickListener(
				"TEMPLATE_PATIENT_NOTES", "Add Patient", "/addPatientScreen", this,
				patientNotesField, androidId, patientDb, analyticsTracker, androidId));
		Button templateClinical = (Button) findViewById(Ids.clinicalNotesTemplate);
		templateClinical.setOnClickListener(new TemplateNoteClickListener(
				"TEMPLATE_CLINICAL_NOTES", "Add Patient", "/addPatientScreen", this,
				clinicalNotesField, androidId, patientDb, analyticsTracker, androidId));
		Button templateMedication = (Button) findViewById(Ids.medicationTemplate);
		templateMedication.setOnClickListener(new TemplateNoteClickListener(
				"TEMPLATE_MEDICATION", "Add Patient", "/addPatientScreen", this,
				medicationField, androidId, patientDb, analyticsTracker, androidId));

		Button templateVisit = (Button) findViewById(Ids.visitNotesTemplate);
		templateVisit.setOnClickListener(new TemplateNoteClickListener(
				"TEMPLATE_VISIT_NOTES", "Add Patient", "/addPatientScreen", this,
				visitNotesField, androidId, patientDb, analyticsTracker, androidId));

		Button audioButton = (Button) findViewById(Ids.audioButton);
		// The layout may lack a record button, hence the null check.
		if (audioButton != null) {
			audioButton
					.setOnClickListener(new PatientAddRecordClickListener(this));
		}
		// Runs only after every view reference is assigned because it writes into them; on first
		// launch onResume calls it again right after onCreate.
		populateFields();

		AppUtils.showUpgradeDialogIfLimitHit(this, "/addPatientScreen", patientDb, analyticsTracker, androidId, false);
		adView = AppUtils.setupAds(this, analyticsTracker, "Add Patient", patientDb,
				androidId);
		analyticsTracker.trackPageView("/addPatientScreen");
	}

	/**
	 * Opens the full-size image behind the preview. imageUri points at a thumbnail, and because
	 * prepareCameraFiles and takePhoto give photo and thumbnail the same file name in sibling
	 * folders, swapping the folder names yields the full image path. An empty imageUri does
	 * nothing, and a path AppUtils cannot resolve is only tracked.
	 */
	protected final void viewFullPhoto() {
		boolean empty = imageUri == null || imageUri.equalsIgnoreCase("");
		if (!empty) {
			String realPath = AppUtils.getPathFromUri(this, Uri.parse(imageUri));
			if (realPath == null || "".equalsIgnoreCase(realPath)) {
				analyticsTracker.trackEvent("Add Patient", "ERR:ImageClik:"
						+ AppUtils.deviceInfo(), androidId, 0);
			} else {
				// String.replace swaps every occurrence, so a file in the thumbnail folder maps to
				// the same name in the photo folder; a path that still lacks the photo folder came
				// from elsewhere and gets an error dialog.
				String sdPhotoPath = realPath.replace(
						getString(Strings.thumbnailFolder), getString(Strings.photoFolder));
				if (sdPhotoPath.contains(getString(Strings.photoFolder))) {
					AppUtils.viewFile(new File(sdPhotoPath), this,
							"Add Patient", analyticsTracker, androidId);
				} else {
					AppUtils.showMessageDialogRes(this,
							Strings.photoViewErrorTitle, Strings.photoViewErrorMessage);
				}
			}
		}
	}
	
	/**
	 * Reserves empty target files under the images folder of external storage and then opens the
	 * image picker; the request code 1 branch of onActivityResult copies a picked image into
	 * mainPhotoPath and builds the thumbnail. Without mounted storage only a message dialog is
	 * shown.
	 */
	protected final void prepareCameraFiles() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File outdir = Environment.getExternalStorageDirectory();

			String mainPath = outdir.getAbsolutePath() + File.separator
					+ getString(Strings.appFolder) + File.separator
					+ getString(Strings.dataFolder) + File.separator
					+ getString(Strings.imagesFolder) + File.separator
					+ getString(Strings.photoFolder);
			String tnPath = outdir.getAbsolutePath() + File.separator
					+ getString(Strings.appFolder) + File.separator
					+ getString(Strings.dataFolder) + File.separator
					+ getString(Strings.imagesFolder) + File.separator
					+ getString(Strings.thumbnailFolder);
			File mainDir = new File(mainPath);
			File tnDir = new File(tnPath);
			mainDir.mkdirs();
			tnDir.mkdirs();
			// The main photo and its thumbnail share one random file name in sibling folders,
			// which lets viewFullPhoto map one to the other by swapping folder names.
			String fileName = UUID.randomUUID() + ".jpg";
			File mainFile = new File(mainDir, fileName);
			File tnFile = new File(tnDir, fileName);
			mainPhotoPath = mainFile.getAbsolutePath();
			smallPhotoPath = tnFile.getAbsolutePath();
			// persist for reloading when resuming the app (onResume)
			SharedPreferences preferences = getSharedPreferences(
					"MainPhotoSharedPref", Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString("MainCameraFilePath", mainPhotoPath);
			editor.putString("MainCameraFilePathSmall", smallPhotoPath);
			editor.commit();
			// Creating the files reserves the UUID names; an IOException shows a dialog and is
			// tracked, but the picker still opens afterwards.
			try {
				if (!mainFile.exists()) {
					mainFile.getParentFile().mkdirs();
					mainFile.createNewFile();
				}
				if (!tnFile.exists()) {
					tnFile.getParentFile().mkdirs();
					tnFile.createNewFile();
				}
			} catch (IOException e) {
				AppUtils.showConfirmDialog(this,
						Strings.sdCardErrorTitle, Strings.sdCardErrorMessage,
						"Add Patient", analyticsTracker,
						"3033 - SD ImageFile Exception", androidId);
				analyticsTracker.trackEvent("Add Patient", "ERR:SDImage:"
						+ e.getMessage(), androidId, 0);
				analyticsTracker.trackEvent("Add Patient", "ERR:SDImage:"
						+ AppUtils.deviceInfo(), androidId, 0);
			}
			AppUtils.pickImage(this);
		} else {
			new AlertDialog.Builder(this).setMessage(
					"External Storeage (SD Card) is required.\n\nCurrent state: "
							+ state).setCancelable(true).create().show();
		}
	}

	protected final void launchVisitReport() {
		AppUtils.openFileAttacher(this, patientId, visitId);
	}

	/**
	 * Formats the appt fields: apptMonth 0, apptHour 14 and apptMinute 5 render as Jan and 02:05
	 * PM. Calendar.set leaves the seconds of the current clock untouched, so the seconds shown are
	 * those of the moment of the call.
	 */
	protected final void showAppointmentDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(this.apptYear, this.apptMonth, this.apptDay, this.apptHour,
				this.apptMinute);
		SimpleDateFormat fmt = new SimpleDateFormat(
				"EEE, MMM d, yyyy hh:mm:ss a");
		appointmentView.setText(fmt.format(calendar.getTime()));
		analyticsTracker.trackEvent("Add Patient", "Appt Date", androidId, 0);
	}

	/**
	 * Produces the same text as showAppointmentDate and differs only in the analytics label, so
	 * calling either one refreshes both the date and the time.
	 */
	protected final void showAppointmentTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(this.apptYear, this.apptMonth, this.apptDay, this.apptHour,
				this.apptMinute);
		SimpleDateFormat fmt = new SimpleDateFormat(
				"EEE, MMM d, yyyy hh:mm:ss a");
		appointmentView.setText(fmt.format(calendar.getTime()));
		analyticsTracker.trackEvent("Add Patient", "Appt Time", androidId, 0);
	}

	/**
	 * Dialog id 1 builds the date picker and id 2 the time picker, both seeded from the picker
	 * fields; any other id returns null. Managed dialogs are created once per id and then reused,
	 * so picker values changed later do not reach a dialog that was already built.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			android.app.DatePickerDialog dp = new android.app.DatePickerDialog(
					this, this.dateListener, this.pickerYear, this.pickerMonth,
					this.pickerDay);
			// Devices matched by the AppUtils device check get a forced inverse dialog background.
			if (AppUtils.isKindleDevice()) {
				dp.setInverseBackgroundForced(true);
			}
			return dp;
		case 2:
			// The false flag requests a 12-hour clock, matching the hh and a parts of the
			// appointment text.
			TimePickerDialog tp = new TimePickerDialog(this, this.timeListener,
					this.pickerHour, this.pickerMinute, false);
			if (AppUtils.isKindleDevice()) {
				tp.setInverseBackgroundForced(true);
			}
			return tp;
		}
		return null;
	}

	/**
	 * Launches the camera app to write straight into a new file under the camera folder, using the
	 * same shared-name and preference scheme as prepareCameraFiles; the result returns under
	 * request code 0, which onActivityResult turns into a thumbnail through saveThumbnail.
	 */
	protected final void takePhoto() {
		// Without a camera app nothing is prepared and only a message dialog appears.
		if (!AppUtils.hasCameraApp(this)) {
			AppUtils.showMessageDialogRes(this,
					Strings.noCameraTitle, Strings.noCameraMessage);
			return;
		}
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File outdir = Environment.getExternalStorageDirectory();

			String mainPath = outdir.getAbsolutePath() + File.separator
					+ getString(Strings.appFolder) + File.separator
					+ getString(Strings.dataFolder) + File.separator
					+ getString(Strings.cameraFolder) + File.separator
					+ getString(Strings.photoFolder);
			String tnPath = outdir.getAbsolutePath() + File.separator
					+ getString(Strings.appFolder) + File.separator
					+ getString(Strings.dataFolder) + File.separator
					+ getString(Strings.cameraFolder) + File.separator
					+ getString(Strings.thumbnailFolder);
			File mainDir = new File(mainPath);
			File tnDir = new File(tnPath);

			mainDir.mkdirs();
			tnDir.mkdirs();

			String fileName = UUID.randomUUID() + ".jpg";
			File mainFile = new File(mainDir, fileName);
			File tnFile = new File(tnDir, fileName);
			mainPhotoPath = mainFile.getAbsolutePath();
			smallPhotoPath = tnFile.getAbsolutePath();
			// persist for reloading when resuming the app (onResume)
			SharedPreferences preferences = getSharedPreferences(
					"MainPhotoSharedPref", Context.MODE_PRIVATE);
			Editor editor = preferences.edit();
			editor.putString("MainCameraFilePath", mainPhotoPath);
			editor.putString("MainCameraFilePathSmall", smallPhotoPath);
			editor.commit();
			try {
				if (!mainFile.exists()) {
					mainFile.getParentFile().mkdirs();
					mainFile.createNewFile();
				}
				if (!tnFile.exists()) {
					tnFile.getParentFile().mkdirs();
					tnFile.createNewFile();
				}
			} catch (IOException e) {
				AppUtils.showConfirmDialog(this,
						Strings.sdCardErrorTitle, Strings.sdCardErrorMessage,
						"Add Patient", analyticsTracker,
						"3033 - SD Camera Exception", androidId);
				analyticsTracker.trackEvent("Add Patient", "ERR:SDCam:"
						+ e.getMessage(), androidId, 0);
				analyticsTracker.trackEvent("Add Patient", "ERR:SDCam:"
						+ AppUtils.deviceInfo(), androidId, 0);
			}
			// EXTRA_OUTPUT gives the camera a file URI for the full-size target, so the picture is
			// read back from mainPhotoPath rather than from the result intent.
			Uri outputFileUri = Uri.fromFile(mainFile);
			Intent intent = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			// Request code 0 routes the result to the camera branch of onActivityResult.
			startActivityForResult(intent, 0);
		} else {
			new AlertDialog.Builder(this).setMessage(
					"External Storeage (SD Card) is required.\n\nCurrent state: "
							+ state).setCancelable(true).create().show();
		}
	}

	/**
	 * Handles three request codes: 1001 for the contact picker, 0 for the camera and 1 for a
	 * picked image. Results other than RESULT_OK are ignored for all three, and any other code is
	 * only tracked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		// mainPhotoPath is reloaded from preferences first because the activity may have been
		// recreated while the other app ran, leaving the field at its initial empty value; the
		// in-memory value is only the fallback.
		SharedPreferences preferences = getSharedPreferences(
				"MainPhotoSharedPref", Context.MODE_PRIVATE);
		mainPhotoPath = preferences.getString("MainCameraFilePath",
				mainPhotoPath);
		if (requestCode != 1001) {
			switch (requestCode) {
			case 0:
				if (resultCode == RESULT_OK) {
					// An empty path means no target was prepared, so no thumbnail is attempted.
					if (mainPhotoPath == null
							|| "".equalsIgnoreCase(mainPhotoPath)) {
						analyticsTracker.trackEvent("Add Patient",
								"ERR:PAddNullEmptyPhotoPath:"
										+ mainPhotoPath, androidId, 0);
						analyticsTracker.trackEvent("Add Patient",
								"ERR:PAddNullEmptyPhotoPath:"
										+ AppUtils.deviceInfo(), androidId, 0);
						return;
					}
					saveThumbnail();
				}
				break;
			case 1:
				if (resultCode == RESULT_OK) {
					if (imageReturnedIntent == null) {
						AppUtils.showConfirmDialog(this,
								Strings.imageAddErrorTitle, Strings.imageAddErrorMessage,
								"Add Patient", analyticsTracker,
								"PA3044 - Image Error", androidId);
						analyticsTracker.trackEvent("Add Patient", "ERR:ImageAdd:"
								+ AppUtils.deviceInfo(), androidId, 0);
						return;
					}
					Uri uri = imageReturnedIntent.getData();
					if (uri == null) {
						AppUtils.showConfirmDialog(this,
								Strings.imageAddErrorTitle, Strings.imageAddErrorMessage,
								"Add Patient", analyticsTracker,
								"PA3045 - Image Error", androidId);
						analyticsTracker.trackEvent("Add Patient", "ERR:ImageAdd:"
								+ AppUtils.deviceInfo(), androidId, 0);
						return;
					}
					// AppUtils resolves the picked content URI to a file path; a null or empty
					// result stops here with an error dialog.
					String realPath = AppUtils.getPathFromUri(this, uri);
					if (realPath == null || "".equalsIgnoreCase(realPath)) {
						AppUtils.showConfirmDialog(this,
								Strings.imageAddErrorTitle, Strings.imageAddErrorMessage,
								"Add Patient", analyticsTracker,
								"PA3046 - Image Error", androidId);
						analyticsTracker.trackEvent("Add Patient", "ERR:ImageAdd:"
								+ AppUtils.deviceInfo(), androidId, 0);
						return;
					}
					File sourceFile = new File(realPath);
					File destFile = new File(mainPhotoPath);

					// The picked file is copied over the empty target reserved by
					// prepareCameraFiles, keeping the name it shares with the thumbnail; any
					// failure is only tracked, and saveThumbnail still runs afterwards.
					try {
						if (sourceFile.exists()) {
							try (FileChannel src = new FileInputStream(sourceFile)
									.getChannel();
									FileChannel dest = new FileOutputStream(destFile)
									.getChannel()) {
								// transferFrom copies src.size() bytes starting at position 0 of
								// the destination, and try-with-resources closes both channels.
								dest.transferFrom(src, 0, src.size());
							}
						} else {
							analyticsTracker.trackEvent("Add Patient",
									"1001 -Backup- DB does not exist", androidId,
									0);
						}
					} catch (Throwable t) {
						analyticsTracker.trackEvent("Add Patient", "ERR-PatientAdd:"
								+ AppUtils.deviceInfo(), androidId, 0);
					}
					saveThumbnail();
				}
				break;
			default:
				analyticsTracker.trackEvent("Add Patient", "CAM-OTH-CODE=" + requestCode
						+ ":" + AppUtils.deviceInfo(), androidId, 0);
			}
		} else if (resultCode == RESULT_OK) {
			String name = "";
			String number = "";
			String email = "";
			if (imageReturnedIntent == null) {
				AppUtils.showConfirmDialog(this,
						Strings.contactsErrorTitle, Strings.contactsErrorMessage,
						"Add Patient", analyticsTracker,
						"PA4044 - Contacts Error", androidId);
				analyticsTracker.trackEvent("Add Patient",
						"ERR:Contacts:"
								+ AppUtils.deviceInfo(), androidId, 0);
				return;
			}
			Uri uri = imageReturnedIntent.getData();
			if (uri == null) {
				AppUtils.showConfirmDialog(this,
						Strings.contactsErrorTitle, Strings.contactsErrorMessage,
						"Add Patient", analyticsTracker,
						"PA4045 - Image Error", androidId);
				analyticsTracker.trackEvent("Add Patient",
						"ERR:Contacts URI:"
								+ AppUtils.deviceInfo(), androidId, 0);
				return;
			}
			// The last segment of the picked contact URI is used as the contact id for the Data
			// table query.
			String lastPathSegment = uri.getLastPathSegment();

			String[] projection = new String[] {
					ContactsContract.Data.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Email.DATA,
					ContactsContract.Data.MIMETYPE };

			// Every Data row of the contact is returned, one per name, phone, email or other item,
			// each tagged by its MIME type.
			Cursor cursor = getContentResolver()
					.query(ContactsContract.Data.CONTENT_URI,
							projection, "contact_id=?",
							new String[] { lastPathSegment }, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// The display name comes from the first row. Email.DATA names the same data1
					// column as Data.DATA1, which is why dataIdx is found even though only
					// Email.DATA is in the projection.
					name = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
					int mimeTypeIdx = cursor
							.getColumnIndex(ContactsContract.Data.MIMETYPE);
					int dataIdx = cursor
							.getColumnIndex(ContactsContract.Data.DATA1);
					// Later matching rows overwrite earlier ones, so with two phone rows the one
					// returned last is kept.
					do {
						String mimeType = cursor.getString(mimeTypeIdx);
						if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
								.equalsIgnoreCase(mimeType)) {
							email = cursor.getString(dataIdx);
						}
						if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
								.equalsIgnoreCase(mimeType)) {
							number = cursor.getString(dataIdx);
							number = PhoneNumberUtils
									.formatNumber(number);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			// Blank values are written too, so importing a contact without an email clears the
			// email field.
			nameField.setText(name);
			phoneField.setText(number);
			emailField.setText(email);
			// Saving right away creates the patient when the imported name is non-blank.
			saveFields();
		}
	}

	/**
	 * Builds the small preview file from the full-size photo: the photo is decoded with a 40 by 40
	 * request, compressed as JPEG at quality 70 into memory and written to smallPhotoPath.
	 * restorePhotoPreview then points imageUri at that thumbnail before saveFields stores it, so
	 * this order decides which URI the patient row receives.
	 */
	private void saveThumbnail() {
		// smallPhotoPath is reloaded from preferences for the same reason mainPhotoPath is
		// reloaded in onActivityResult.
		SharedPreferences preferences = getSharedPreferences(
				"MainPhotoSharedPref", Context.MODE_PRIVATE);
		smallPhotoPath = preferences.getString("MainCameraFilePathSmall",
				smallPhotoPath);
		Bitmap thumbnail = AppUtils.decodeSampledBitmap(mainPhotoPath, 40, 40);
		// A null bitmap ends here with a dialog, leaving the preview and the stored imageUri
		// unchanged.
		if (thumbnail == null) {
			AppUtils.showMessageDialogRes(this,
					Strings.imageAddErrorTitle, Strings.imageAddErrorMessage);
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		thumbnail.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
		File f = new File(smallPhotoPath);
		try (FileOutputStream fo = new FileOutputStream(f)) {
			f.createNewFile();
			fo.write(bytes.toByteArray());
			fo.flush();
		} catch (IOException e) {
			AppUtils.showConfirmDialog(this,
					Strings.sdCardErrorTitle, Strings.sdCardErrorMessage,
					"Add Patient", analyticsTracker,
					"3033 - SD Camera Exception", androidId);
			analyticsTracker.trackEvent("Add Patient", "ERR:SDCam:"
					+ e.getMessage(), androidId, 0);
			analyticsTracker.trackEvent("Add Patient", "ERR:SDCam:"
					+ AppUtils.deviceInfo(), androidId, 0);
		}
		restorePhotoPreview();
		saveFields();
		analyticsTracker.trackEvent("Add Patient", "/addPatientScreenCamera_end", androidId, 0);
	}

	/**
	 * Shows imageUri when it is set; otherwise falls back, through restorePhotoPreview, to the
	 * thumbnail path held in memory or in preferences.
	 */
	private void showPhotoPreview() {
		if (imageUri == null || "".equalsIgnoreCase(imageUri)) {
			restorePhotoPreview();
		} else {
			Uri uri = Uri.parse(imageUri);
			if (uri != null) {
				this.photoView.setImageURI(uri);
			}
		}
	}

	/**
	 * Sets imageUri to the file URI of the thumbnail and displays it. When smallPhotoPath is empty
	 * it is taken from MainPhotoSharedPref, so on a new patient this picks up whatever thumbnail
	 * path was stored last; if both are empty, imageUri and the preview stay as they were.
	 */
	private void restorePhotoPreview() {
		if (smallPhotoPath == null || "".equalsIgnoreCase(smallPhotoPath)) {
			SharedPreferences preferences = getSharedPreferences(
					"MainPhotoSharedPref", Context.MODE_PRIVATE);
			smallPhotoPath = preferences.getString("MainCameraFilePathSmall",
					smallPhotoPath); // resume last image in memory
		}
		if (smallPhotoPath != null && !"".equalsIgnoreCase(smallPhotoPath)) {
			File imgFile = new File(smallPhotoPath);
			Uri thumbnailUri = Uri.fromFile(imgFile);
			imageUri = thumbnailUri.toString();
			if (thumbnailUri != null) {
				this.photoView.setImageURI(thumbnailUri);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(Menus.patientAddMenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shared menu handling runs first, and unhandled items fall through to the Activity
		// default.
		boolean handled = AppUtils.handleOptionsItem(this, item);
		if (handled) {
			return handled;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database, analytics tracker and ad view after the framework teardown has
		// run.
		AppUtils.releaseResources(patientDb, analyticsTracker, adView);
	}

	/**
	 * Fills the form from storage: the patient row when patientId is set, then the visit row when
	 * both ids are set, with the created-date label defaulting to the current time. A null patient
	 * cursor shows an error, opens patient management and returns before the visit is read, while
	 * an empty cursor is only tracked and leaves the fields as they are. onPause runs saveFields
	 * before onResume calls this, so edits survive the round trip through the database.
	 */
	private void populateFields() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		String dateTimeString = c.getTime().toLocaleString();

		if (patientId != null) {
			Cursor cursor = patientDb.fetchPatient(patientId);
			// startManagingCursor ties the cursor to the activity lifecycle, which is why no close
			// call appears here.
			startManagingCursor(cursor);
			if (cursor == null) {
				AppUtils.showMessageDialog(this,
						Strings.patientLoadError,
						"Patient Add Error");
				analyticsTracker.trackEvent("Add Patient", "NULL CURSOR",
						androidId, 0);
				AppUtils.openPatientManagement(this);
				return;
			} else {
				if (cursor.getCount() <= 0) {
					analyticsTracker.trackEvent("Add Patient",
							"PopulaZero:" + patientId + ":"
									+ AppUtils.deviceInfo(), androidId, 0);
				} else {
					this.nameField.setText(cursor.getString(cursor
							.getColumnIndexOrThrow("name")));
					this.phoneField.setText(cursor.getString(cursor
							.getColumnIndexOrThrow("phone")));
					// The created date shown here is the current time; a visit row further down
					// replaces it with its stored cdate.
					createdDateView.setText(dateTimeString);
					imageUri = cursor
							.getString(cursor
									.getColumnIndexOrThrow("imageuri"));
					dobAgeField.setText(cursor.getString(cursor
							.getColumnIndexOrThrow("dobage")));
					String sex = cursor.getString(cursor
							.getColumnIndexOrThrow("sex"));
					// Only male or female, in any letter case, select a button; any other stored
					// value clears the group, mirroring the three values saveFields writes.
					if ("male".equalsIgnoreCase(sex)) {
						sexGroup.check(Ids.male);
					} else if ("female".equalsIgnoreCase(sex)) {
						sexGroup.check(Ids.female);
					} else {
						sexGroup.clearCheck();
					}
					emailField.setText(cursor.getString(cursor
							.getColumnIndexOrThrow("email")));
					addressField.setText(cursor.getString(cursor
							.getColumnIndexOrThrow("address")));
					homePhoneField.setText(cursor.getString(cursor
							.getColumnIndexOrThrow("hphone")));
					workPhoneField.setText(cursor.getString(cursor
							.getColumnIndexOrThrow("wphone")));
					patientNotesField.setText(cursor.getString(cursor
							.getColumnIndexOrThrow("notes")));
				}

				// The stored placeholders null, 0, 0l and the empty string all mean no photo and
				// are normalised to an empty string, which is the form viewFullPhoto and
				// saveFields then see.
				if (imageUri == null || "null".equalsIgnoreCase(imageUri)
						|| "".equalsIgnoreCase(imageUri)
						|| "0".equalsIgnoreCase(imageUri)
						|| "0l".equalsIgnoreCase(imageUri)) {
					imageUri = "";
				} else {
					showPhotoPreview();
				}
			}
		} else {
			createdDateView.setText(dateTimeString);
			// For a new patient the preview comes from imageUri or, when that is empty, from the
			// thumbnail path kept in preferences.
			showPhotoPreview();
			analyticsTracker.trackEvent("Add Patient",
					"AddResumePopulated:URIFromPref" + patientId, androidId, 0);
		}

		// A visit is loaded only for an existing patient with a known visit id; otherwise the
		// created date is reset to now.
		if (patientId != null && visitId != null) {
			Cursor cursor = patientDb.fetchVisit(visitId);
			startManagingCursor(cursor);
			if (cursor == null) {
				AppUtils.showMessageDialog(this,
						Strings.patientLoadError,
						"Patient Not Found");
				analyticsTracker.trackEvent("Add Patient", "NULL CURSOR", "ERROR", 0);
				AppUtils.openPatientManagement(this);
			} else {
				if (cursor.getCount() <= 0) {
					analyticsTracker.trackEvent("Add Patient", "PopulaZeroRes:"
							+ patientId + ":" + visitId + ":"
							+ AppUtils.deviceInfo(), androidId, 0);
				} else {
					clinicalNotesField.setText(cursor.getString(cursor
							.getColumnIndexOrThrow("details")));
					medicationField.setText(cursor.getString(cursor
							.getColumnIndexOrThrow("meds")));
					balanceField.setText(cursor.getString(cursor
							.getColumnIndexOrThrow("lbal")));
					feesField.setText(cursor.getString(cursor
							.getColumnIndexOrThrow("fees")));
					paymentField.setText(cursor.getString(cursor
							.getColumnIndexOrThrow("payment")));
					currentBalanceField.setText(cursor.getString(cursor
							.getColumnIndexOrThrow("cbal")));

					visitNotesField.setText(cursor.getString(cursor
							.getColumnIndexOrThrow("notes")));
					createdDateView.setText(cursor.getString(cursor
							.getColumnIndexOrThrow("cdate")));

					// 0 for error, null etc., otherwise, a real year
					apptYear = cursor.getInt(cursor
							.getColumnIndexOrThrow("year_appt"));
					apptMonth = cursor.getInt(cursor
							.getColumnIndexOrThrow("month_appt"));
					apptDay = cursor.getInt(cursor
							.getColumnIndexOrThrow("day_appt"));
					apptHour = cursor.getInt(cursor
							.getColumnIndexOrThrow("hours_appt"));
					apptMinute = cursor.getInt(cursor
							.getColumnIndexOrThrow("min_appt"));

					final Calendar weekAhead = Calendar.getInstance();
					// A year of 0 means no appointment: the pickers reset to one week ahead and
					// the appointment text is left unchanged.
					if (apptYear == 0) {
						weekAhead.add(Calendar.DAY_OF_MONTH, 7);
						pickerYear = weekAhead.get(Calendar.YEAR);
						pickerMonth = weekAhead.get(Calendar.MONTH);
						pickerDay = weekAhead.get(Calendar.DATE);
						pickerHour = weekAhead.get(Calendar.HOUR_OF_DAY);
						pickerMinute = weekAhead.get(Calendar.MINUTE);
					} else {
						// Syncing the pickers to the loaded appointment makes saveVisit treat it
						// as already sent, so reopening a visit and saving does not add another
						// calendar event.
						pickerYear = apptYear;
						pickerMonth = apptMonth;
						pickerDay = apptDay;
						pickerHour = apptHour;
						pickerMinute = apptMinute;
						showAppointmentDate();
						showAppointmentTime();
					}
					analyticsTracker.trackEvent("Add Patient", "ShowVisitPopulated:"
							+ patientId + ":" + visitId, androidId, 0);
				}
				analyticsTracker.trackPageView("/addPatientScreen");
			}
		} else {
			createdDateView.setText(java.util.Calendar.getInstance().getTime()
					.toLocaleString());
			analyticsTracker.trackEvent("Add Patient", "Empty VID: Pid=" + patientId,
					androidId, 0);
			analyticsTracker.trackPageView("/addPatientScreen");
		}
		analyticsTracker.trackEvent("Add Patient", "AddResumePopulated:" + patientId,
				androidId, 0);
	}

	/**
	 * Writes the visit part of the form. Mode CREATE_VISIT inserts a visit when a patient exists
	 * and there is no visit id yet, UPDATE_VISIT updates when both ids exist, and every other
	 * combination writes nothing. Money values go to the database as the entered strings, with
	 * blanks replaced by 0.0.
	 */
	private void saveVisit(String mode) {
		String details = clinicalNotesField.getText().toString();
		String meds = medicationField.getText().toString();
		String lbal = balanceField.getText().toString();
		String fees = feesField.getText().toString();
		String payment = paymentField.getText().toString();
		String curbal = currentBalanceField.getText().toString();
		String createdDate = createdDateView.getText().toString();
		String visitNotes = visitNotesField.getText().toString();

		Float curBalF = new Float(0.0);
		// Input validation prevents an exception
		lbal = "".equals(lbal.trim()) ? "0.0" : lbal;
		fees = "".equals(fees.trim()) ? "0.0" : fees;
		payment = "".equals(payment.trim()) ? "0.0" : payment;
		curbal = "".equals(curbal.trim()) ? "0.0" : curbal;
		// The parsed balance only feeds the analytics value: 12.75 is tracked as 12 through
		// intValue, and text that fails to parse is tracked as 0 along with a cur bal NFE event.
		try {
			curBalF = new Float(curbal);
		} catch (NumberFormatException nfe) {
			analyticsTracker.trackEvent("Add Patient", "cur bal NFE", androidId, 0);
		}
		analyticsTracker.trackEvent("Add Patient", "current bal", androidId,
				curBalF.intValue());
		int localApptMonth = apptMonth;
		int localApptDay = apptDay;
		int localApptYear = apptYear;
		int localApptHour = apptHour;
		int localApptMinute = apptMinute;

		if ("CREATE_VISIT".equalsIgnoreCase(mode) && patientId != null
				&& visitId == null) {
			// A calendar event is added only for a real year; afterwards the pickers match the
			// appointment, which the update branch uses as its already-sent marker.
			if (localApptYear > 0) {
				AppUtils.addCalendarEvent(this, "Add Patient",
						analyticsTracker, androidId, localApptMonth,
						localApptDay, localApptYear, localApptHour,
						localApptMinute, nameField.getText().toString(),
						phoneField.getText().toString(),
						patientNotesField.getText().toString());
				this.pickerYear = this.apptYear;
				this.pickerMonth = this.apptMonth;
				this.pickerDay = this.apptDay;
				this.pickerHour = this.apptHour;
				this.pickerMinute = this.apptMinute;
			}

			// The return value of createVisit becomes visitId, so the next save from onPause or
			// onSaveInstanceState takes the update branch.
			visitId = patientDb.createVisit(patientId, details, meds, lbal,
					fees, payment, curbal, localApptMonth, localApptDay,
					localApptYear, localApptHour, localApptMinute, visitNotes);
			analyticsTracker
					.trackEvent("Add Patient", "New Patient Visit DB", androidId, 0);
		} else {
			if ("UPDATE_VISIT".equalsIgnoreCase(mode) && patientId != null
					&& visitId != null) {
				// In update mode the event is added only when an appt field differs from its
				// picker copy: with pickerHour 10 from loading and apptHour now 11, one event is
				// added and the pickers become 11, so the following save adds none.
				if (localApptYear > 0
						&& (this.apptMonth != this.pickerMonth
								|| this.apptDay != this.pickerDay
								|| this.apptYear != this.pickerYear
								|| this.apptHour != this.pickerHour || this.apptMinute != this.pickerMinute)) {
					AppUtils.addCalendarEvent(this, "Add Patient",
							analyticsTracker, androidId, localApptMonth,
							localApptDay, localApptYear, localApptHour,
							localApptMinute, nameField.getText().toString(),
							phoneField.getText().toString(),
							patientNotesField.getText().toString());
					this.pickerYear = this.apptYear;
					this.pickerMonth = this.apptMonth;
					this.pickerDay = this.apptDay;
					this.pickerHour = this.apptHour;
					this.pickerMinute = this.apptMinute;
				}
				patientDb.updateVisit(patientId, visitId, details, meds, lbal,
						fees, payment, curbal, localApptMonth, localApptDay,
						localApptYear, localApptHour, localApptMinute,
						visitNotes);
				analyticsTracker.trackEvent("Add Patient",
						"New Patient Visit DB:Update Mode", androidId, 0);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// saveFields runs before the ids are written, so a patient or visit created by this save
		// is included; putSerializable also accepts the boxed ids when they are null.
		super.onSaveInstanceState(outState);
		saveFields();
		outState.putSerializable("_pid", patientId);
		outState.putSerializable("_vid", visitId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Every pause persists the form, and onResume reloads it through populateFields.
		saveFields();
	}

	@Override
	protected void onResume() {
		super.onResume();
		populateFields();
	}

	/**
	 * Persists the patient part of the form, then the visit through saveVisit. With no patientId a
	 * patient is created only when the name has non-blank text, so a blank name without an id
	 * saves nothing at all. With an id, the row is updated whatever the name holds.
	 */
	final void saveFields() {
		String name = nameField.getText().toString();
		String phone = phoneField.getText().toString();
		String sex = "";
		// The checked button id maps to male, female or an empty string, the three values
		// populateFields recognises.
		int sexSelected = sexGroup.getCheckedRadioButtonId();
		if (Ids.male == sexSelected) {
			sex = "male";
		} else if (Ids.female == sexSelected) {
			sex = "female";
		} else {
			sex = "";
		}

		String dobage = dobAgeField.getText().toString();
		String email = emailField.getText().toString();
		String address = addressField.getText().toString();
		String hphone = homePhoneField.getText().toString();
		String wphone = workPhoneField.getText().toString();
		String pnote = patientNotesField.getText().toString();

		if (patientId == null && name != null && name.trim().length() > 0) {
			long id = patientDb.createPatient(name, phone, imageUri, dobage, sex,
					email, address, hphone, wphone, pnote);
			// Only a positive id is kept; otherwise patientId stays null, and the create branch of
			// saveVisit, which needs a patient id, writes nothing.
			if (id > 0) {
				patientId = id;
			}
			saveVisit("CREATE_VISIT");
			analyticsTracker.trackEvent("Add Patient", "New Patient DB", androidId, 0);
		} else if (patientId != null) {
			patientDb.updatePatient(patientId, name, phone, imageUri, dobage, sex,
					email, address, hphone, wphone, pnote);
			saveVisit("UPDATE_VISIT");
			analyticsTracker
					.trackEvent("Add Patient", "Update Patient DB", androidId, 0);
		}
	}

	/**
	 * Request code 1001 routes the chosen contact to the contacts branch of onActivityResult; the
	 * public View signature matches a layout onClick handler.
	 */
	public void doLaunchContactPicker(View view) {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI), 1001);
	}

	/**
	 * A geo URI at 0,0 with a q parameter asks a map app to search for the encoded address; when
	 * no app handles it, showMapBrowser tries a web map search.
	 */
	public void showMap(View v) {
		Uri gmmIntentUri = Uri
				.parse("geo:0,0?q=" + Uri.encode(addressField.getText().toString()));
		if (gmmIntentUri != null) {
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			try {
				startActivity(mapIntent);
			} catch (ActivityNotFoundException anfe) {
				showMapBrowser(v);
			}
		}
	}

	/**
	 * Second route for the address, a web map search; if no app can view it either, the failure is
	 * tracked and a not-found dialog is shown.
	 */
	public void showMapBrowser(View v) {
		Uri gmmIntentUri = Uri.parse("http://maps.google.com/?q="
				+ Uri.encode(addressField.getText().toString()));
		if (gmmIntentUri != null) {
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			try {
				startActivity(mapIntent);
			} catch (ActivityNotFoundException anfe) {
				analyticsTracker.trackEvent("/addPatientScreen",
						"ERR:ANFE:" + AppUtils.deviceInfo(), androidId, 0);
				analyticsTracker.trackEvent("/addPatientScreen",
						"ERR:ANFE:" + anfe.getMessage(), androidId, 0);
				AppUtils.showMessageDialogRes(this,
						Strings.appNotFoundTitle, Strings.appNotFoundMessage);
			}
		}
	}

	/**
	 * Builds a plain-text send intent addressed to the email field text and lets the user choose
	 * the app; EXTRA_EMAIL takes an array, here holding one entry.
	 */
	public void sendEmail(View v) {
		String emailTxt = emailField.getText().toString();
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailTxt });
		analyticsTracker.trackEvent("/addPatientScreen", "send EMAIL", androidId, 0);
		try {
			startActivity(Intent.createChooser(emailIntent,
					getString(Strings.sendEmailChooser)));
		} catch (android.content.ActivityNotFoundException anfe) {
			analyticsTracker.trackEvent("/addPatientScreen",
					"ERR:ANFE:" + AppUtils.deviceInfo(), androidId, 0);
			analyticsTracker.trackEvent("/addPatientScreen",
					"ERR:ANFE:" + anfe.getMessage(), androidId, 0);
			AppUtils.showMessageDialogRes(this,
					Strings.appNotFoundTitle, Strings.appNotFoundMessage);
		}
	}

	/**
	 * The smsto scheme with ACTION_SENDTO opens a messaging app addressed to the phone field text.
	 */
	public void sendSMS(View v) {
		Uri uri = Uri.parse("smsto:" + phoneField.getText().toString());
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		analyticsTracker.trackEvent("/addPatientScreen", "send SMS", androidId, 0);
		try {
			startActivity(it);
		} catch (android.content.ActivityNotFoundException anfe) {
			analyticsTracker.trackEvent("/addPatientScreen",
					"ERR:ANFE:" + AppUtils.deviceInfo(), androidId, 0);
			analyticsTracker.trackEvent("/addPatientScreen",
					"ERR:ANFE:" + anfe.getMessage(), androidId, 0);
			AppUtils.showMessageDialogRes(this,
					Strings.smsNotFoundTitle, Strings.smsNotFoundMessage);
		}
	}

	/**
	 * ACTION_CALL places the call directly instead of opening the dialer and needs the CALL_PHONE
	 * permission; when no app handles it, the failure is tracked and reported in a dialog.
	 */
	public void callCell(View v) {
		Uri uri = Uri.parse("tel:" + phoneField.getText().toString());
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		analyticsTracker.trackEvent("/addPatientScreen", "CALL bal", androidId, 0);
		try {
			startActivity(it);
		} catch (android.content.ActivityNotFoundException anfe) {
			analyticsTracker.trackEvent("/addPatientScreen",
					"ERR:ANFE:" + AppUtils.deviceInfo(), androidId, 0);
			analyticsTracker.trackEvent("/addPatientScreen",
					"ERR:ANFE:" + anfe.getMessage(), androidId, 0);
			AppUtils.showMessageDialogRes(this,
					Strings.appNotFoundTitle, Strings.appNotFoundMessage);
		}
	}

	/**
	 * Same flow as callCell for the home phone field; all three call methods send the same
	 * analytics label.
	 */
	public void callHome(View v) {
		Uri uri = Uri.parse("tel:" + homePhoneField.getText().toString());
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		analyticsTracker.trackEvent("/addPatientScreen", "CALL bal", androidId, 0);
		try {
			startActivity(it);
		} catch (android.content.ActivityNotFoundException anfe) {
			analyticsTracker.trackEvent("/addPatientScreen",
					"ERR:ANFE:" + AppUtils.deviceInfo(), androidId, 0);
			analyticsTracker.trackEvent("/addPatientScreen",
					"ERR:ANFE:" + anfe.getMessage(), androidId, 0);
			AppUtils.showMessageDialogRes(this,
					Strings.appNotFoundTitle, Strings.appNotFoundMessage);
		}
	}

	/**
	 * Same flow as callCell for the work phone field.
	 */
	public void callWork(View v) {
		Uri uri = Uri.parse("tel:" + workPhoneField.getText().toString());
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		analyticsTracker.trackEvent("/addPatientScreen", "CALL bal", androidId, 0);
		try {
			startActivity(it);
		} catch (android.content.ActivityNotFoundException anfe) {
			analyticsTracker.trackEvent("/addPatientScreen",
					"ERR:ANFE:" + AppUtils.deviceInfo(), androidId, 0);
			analyticsTracker.trackEvent("/addPatientScreen",
					"ERR:ANFE:" + anfe.getMessage(), androidId, 0);
			AppUtils.showMessageDialogRes(this,
					Strings.appNotFoundTitle, Strings.appNotFoundMessage);
		}
	}

	/**
	 * Returns true when the name is blank, the same condition under which saveFields creates no
	 * new patient: it shows a non-cancelable alert, scrolls to the top and focuses the name field.
	 * Returns false when a name is present.
	 */
	public final boolean requireName() {
		String name = nameField.getText().toString();
		if (name == null || (name != null && "".equals(name.trim()))) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(this.getString(Strings.nameRequiredTitle));
			alert.setCancelable(false);
			alert.setPositiveButton(
					Strings.ok,
					new DismissListener());
			alert.setMessage(this.getString(Strings.nameRequiredMessage));
			alert.create().show();
			ScrollView sv = (ScrollView) findViewById(Ids.scrollView);
			if (sv != null) {
				sv.scrollTo(0, 0);
			}
			nameField.requestFocus();
			return true;
		}
		return false;
	}
}
