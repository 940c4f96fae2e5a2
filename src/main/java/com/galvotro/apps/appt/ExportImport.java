/*
 * Exports patient and visit records from the database to a CSV file on external storage, and
 * imports them back from a CSV file in a sibling directory. On creation the screen wires the
 * export, import and help buttons, takes a patient id from saved state or the launching intent,
 * and writes a sample import file. Import requires exactly 13 header columns in a fixed order,
 * then creates one patient per distinct first-column id and one visit per row, writes a results
 * file and deletes the source file. Export writes a 14-column header and then one row per cursor
 * record. Both paths first pass an upgrade-limit check and report their outcomes through the
 * analytics tracker and message dialogs.
 */
package com.galvotro.apps.appt;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.csvreader.CsvReader;
import com.csvreader.CsvWriter;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.galvotro.apps.res.Ids;
import com.galvotro.apps.res.Layouts;
import com.galvotro.apps.res.Menus;
import com.galvotro.apps.res.Strings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashMap;

public class ExportImport extends Activity {

	private AdView adView;
	/**
	 * Starts empty and is replaced in onCreate. Every tracker event and AppUtils call in this
	 * class receives it as the label.
	 */
	protected String deviceId = "";

	/**
	 * Filled in onCreate from the saved state or the intent extra "_pid". importCsv declares its
	 * own local pid, which hides this field inside that method.
	 */
	private Long pid;
	/**
	 * Database helper created in onCreate. It serves the limit checks, patient and visit inserts,
	 * and the export cursor, and it is handed to AppUtils.releaseResources in onDestroy.
	 */
	private Database mPh;
	private GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The raw ANDROID_ID is passed through AppUtils.getAidLabel, and the result is what every
		// later call receives.
		deviceId =Secure.getString(this.getBaseContext().getContentResolver(), Secure.ANDROID_ID);
		deviceId = AppUtils.getAidLabel(this, deviceId);
		setTitle(Strings.exportImport);
		tracker = GoogleAnalyticsTracker.getInstance();
		// The session is started before the tracker is handed to DbFactory.create, applyColorTheme
		// and the page-view call below.
		tracker.startNewSession(getString(Strings.GoogleAnalyticsAccountID), this);
		mPh = DbFactory.create(this, "/exportimportScreen", tracker, deviceId);	   
		// Runs before setContentView, so whatever it applies is already in place when the layout
		// inflates.
		AppUtils.applyColorTheme(this, "/exportimportScreen", mPh, tracker, deviceId);
		setContentView(Layouts.exportImport);
		tracker.trackPageView("/exportimportScreen");
		View v = findViewById(Ids.rootLayout);
        // Must follow setContentView, because it walks the inflated root view group.
        AppUtils.applyTypefaces((ViewGroup)v);

		// Saved state is checked first. The intent is consulted only when no id was saved.
		pid = (savedInstanceState == null) ? null : (Long) savedInstanceState.getSerializable("_pid");
		if (pid == null) {
			Bundle extras = getIntent().getExtras(); 
			// Bundle.getLong returns 0 for an absent key, so extras that lack "_pid" give a pid of
			// 0, not null. pid is null only when there are no extras at all.
			pid = extras != null ? extras.getLong("_pid") : null;
		}
		
		Button mBtnExport = (Button)findViewById(Ids.btnExport);
		mBtnExport.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				exportCsv();
			}
		});
		
		Button mBtnImport = (Button)findViewById(Ids.btnImport);
		mBtnImport.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				importCsv();
			}
		});
		
	
		// The path is external storage root, then the sdcardroot string resource, then the
		// importdirectory string resource. importCsv builds the same path.
		String filePath =   Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + this.getString(Strings.sdcardroot) + File.separator + this.getString(Strings.importdirectory);
		File mSDroot = new File(filePath);
		// The result of mkdirs is not checked. If creation fails, the write below throws and only
		// the tracker hears of it.
		if (!mSDroot.exists()) {
			mSDroot.mkdirs();
		}
		// a sample file the user can copy to build an import
		String fileName = File.separator + "importdemo.csv";
		// A child name that starts with a separator still resolves inside mSDroot, because File
		// joins and normalises the two parts.
		File importFile = new File(mSDroot, fileName);
		StringBuffer sbDemo = new StringBuffer(getString(Strings.importDemoContent));		
		try {
			// FileWriter without append truncates the file, so the sample is rewritten from the
			// string resource each time the screen is created.
			BufferedWriter out = new BufferedWriter(new FileWriter(importFile));
            out.write(sbDemo.toString());
            out.close();		
		} catch (IOException ioe) {
			tracker.trackEvent("/exportimportScreen", "ImportDemoFileERROR", deviceId, 0);
		}
		
		Button button = (Button) findViewById(Ids.btnImportHelp);
        // The null check lets a layout without a help button still load.
        if (button != null) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Reads a stored preference, falling back to a fixed default, and passes it
                    // under the key "healthing" for the tip dialog to use.
                    bundle.putString("healthing",  SETTINGS.getString(ExportImport.this, "com.example.apps.appt_preferences", "healthing_db_build" , "healthingimportdb"));
                    AppUtils.showTipDialogRes(ExportImport.this, Strings.importHelp, Strings.importHelpHealthing, bundle);
                }
            });
        }

		// Kept in a field so onDestroy can release it.
		adView = AppUtils.setupAds(this, tracker, "exportImport", mPh, deviceId);

	}
	
	/**
	 * Reads clientimport.csv from the import directory and validates the header. It then turns
	 * each valid row into a visit, creating the patient first when the row's id has not been seen
	 * yet. Rows with the wrong column count go into an error list, and the counts and errors are
	 * written to importresults.txt.
	 */
	protected final void importCsv(){
		// The import proceeds only when this returns false. Export passes true as the last
		// argument, import passes false.
		Boolean showAboutDialog = AppUtils.showUpgradeDialogIfLimitHit(this, "/importcsv", mPh, tracker, deviceId, false);
		if (!showAboutDialog){
			int recordsImported = 0;
			int recordsError = 0;
			CsvReader mCsvReader = null;
			// Together with sbImported below, this collects text for importresults.txt: the
			// imported row numbers, then the raw text of each rejected row.
			StringBuffer sbErrors = new StringBuffer("\n" + getString(Strings.errors) + "\n");
			StringBuffer sbImported = new StringBuffer("\n" + getString(Strings.importedPrefix) + "\n");
			// Maps the CSV's own id to the database patient id created for it during this run. For
			// example, rows with ids 7, 7 and 9 create two patients and three visits. The map does
			// not persist, so importing the same file again creates new patients.
			HashMap<String, Long> patientIds = new HashMap<String, Long>();
				try {
					String filePath =   Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + this.getString(Strings.sdcardroot) + File.separator + this.getString(Strings.importdirectory);
					File mSDroot = new File(filePath);
					if (!mSDroot.exists()){
						mSDroot.mkdirs();
					}
					String fileName = File.separator + "clientimport.csv";
					// If the file is missing, this throws FileNotFoundException, which is handled
					// by the first catch.
					mCsvReader = new CsvReader(filePath + fileName, ',', Charset.forName("UTF-8"));

					mCsvReader.readHeaders();
					// Any count other than 13 skips straight to the else branch, which reports the
					// count found against 13.
					int columnCount = mCsvReader.getHeaderCount();
					if (columnCount == 13) {
						// Each header is compared case-insensitively with its localized string, in
						// fixed order. The first mismatch reports that column and returns. The
						// finally block still closes the reader on that path.
						if(!getString(Strings.pid).equalsIgnoreCase(mCsvReader.getHeader(0)))
						{
							tracker.trackEvent("/importcsv", "ImportERRORHeaderColumn", deviceId, 0);
							AppUtils.showMessageDialog(this, Strings.importErrors, getString(Strings.invalidheader, mCsvReader.getHeader(0), getString(Strings.pid)));
							return;
						}
						else if(!getString(Strings.name).equalsIgnoreCase(mCsvReader.getHeader(1)))
						{
							tracker.trackEvent("/importcsv", "ImportERRORHeaderColumn", deviceId, 0);
							AppUtils.showMessageDialog(this, Strings.importErrors, getString(Strings.invalidheader, mCsvReader.getHeader(1), getString(Strings.name)));
							return;
						}
						else if(!getString(Strings.pContact).equalsIgnoreCase(mCsvReader.getHeader(2)))
						{
							tracker.trackEvent("/importcsv", "ImportERRORHeaderColumn", deviceId, 1);	
							AppUtils.showMessageDialog(this, Strings.importErrors, getString(Strings.invalidheader, mCsvReader.getHeader(2), getString(Strings.pContact)));
							return;
						}
						else if(!getString(Strings.dob).equalsIgnoreCase(mCsvReader.getHeader(3)))
						{
							tracker.trackEvent("/importcsv", "ImportERRORHeaderColumn", deviceId, 2);		
							AppUtils.showMessageDialog(this, Strings.importErrors, getString(Strings.invalidheader, mCsvReader.getHeader(3), getString(Strings.dob)));
							return;
						}
						else if(!getString(Strings.sex).equalsIgnoreCase(mCsvReader.getHeader(4)))
						{
							tracker.trackEvent("/importcsv", "ImportERRORHeaderColumn", deviceId, 3);	
							AppUtils.showMessageDialog(this, Strings.importErrors, getString(Strings.invalidheader, mCsvReader.getHeader(4), getString(Strings.sex)));
							return;
						}
						else if(!getString(Strings.email).equalsIgnoreCase(mCsvReader.getHeader(5)))
						{
							tracker.trackEvent("/importcsv", "ImportERRORHeaderColumn", deviceId, 4);	
							AppUtils.showMessageDialog(this, Strings.importErrors, getString(Strings.invalidheader, mCsvReader.getHeader(5), getString(Strings.email)));
							return;
						}
						else if(!getString(Strings.pAddress).equalsIgnoreCase(mCsvReader.getHeader(6)))
						{
							tracker.trackEvent("/importcsv", "ImportERRORHeaderColumn", deviceId, 5);		
							AppUtils.showMessageDialog(this, Strings.importErrors, getString(Strings.invalidheader, mCsvReader.getHeader(6), getString(Strings.pAddress)));
							return;
						}		
						else if(!getString(Strings.pPhone).equalsIgnoreCase(mCsvReader.getHeader(7)))
						{
							tracker.trackEvent("/importcsv", "ImportERRORHeaderColumn", deviceId, 6);		
							AppUtils.showMessageDialog(this, Strings.importErrors, getString(Strings.invalidheader, mCsvReader.getHeader(7), getString(Strings.pPhone)));
							return;
						}	
						else if(!getString(Strings.pMobile).equalsIgnoreCase(mCsvReader.getHeader(8)))
						{
							tracker.trackEvent("/importcsv", "ImportERRORHeaderColumn", deviceId, 7);		
							AppUtils.showMessageDialog(this, Strings.importErrors, getString(Strings.invalidheader, mCsvReader.getHeader(8), getString(Strings.pMobile)));
							return;
						}
						else if(!getString(Strings.pNotes).equalsIgnoreCase(mCsvReader.getHeader(9)))
						{
							tracker.trackEvent("/importcsv", "ImportERRORHeaderColumn", deviceId, 8);		
							AppUtils.showMessageDialog(this, Strings.importErrors, getString(Strings.invalidheader, mCsvReader.getHeader(9), getString(Strings.pNotes)));
							return;
						}	
						else if(!getString(Strings.vDetails).equalsIgnoreCase(mCsvReader.getHeader(10)))
						{
							tracker.trackEvent("/importcsv", "ImportERRORHeaderColumn", deviceId, 0);		
							AppUtils.showMessageDialog(this, Strings.importErrors, getString(Strings.invalidheader, mCsvReader.getHeader(10), getString(Strings.vDetails)));	
							return;
						}
						else if(!getString(Strings.vMeds).equalsIgnoreCase(mCsvReader.getHeader(11)))
						{
							tracker.trackEvent("/importcsv", "ImportERRORHeaderColumn", deviceId, 0);		
							AppUtils.showMessageDialog(this, Strings.importErrors, getString(Strings.invalidheader, mCsvReader.getHeader(11), getString(Strings.vMeds)));	
							return;
						}	
						else if(!getString(Strings.vNotes).equalsIgnoreCase(mCsvReader.getHeader(12)))
						{
							tracker.trackEvent("/importcsv", "ImportERRORHeaderColumn", deviceId, 0);		
							AppUtils.showMessageDialog(this, Strings.importErrors, getString(Strings.invalidheader, mCsvReader.getHeader(12), getString(Strings.vNotes)));	
							return;
						}
						else {
							// Declared outside the loop and overwritten for every record.
							String name = null,phone= null,dobage= null,sex= null,email= null,address= null,hphone= null,wphone= null,pnotes= null,details= null,meds= null,vnotes= null;
							Long pid;
							String dateStr;
							while (mCsvReader.readRecord()) {
								// Fields are fetched by header name, so the lookups depend on the
								// header text validated above.
								String ehrPid = mCsvReader.get(getString(Strings.pid));
								// the patient notes are prefixed with the id from the imported row
								StringBuffer sbNotes = new StringBuffer(getString(Strings.rowPrefix)).append(ehrPid).append("\n");
								 name = mCsvReader.get(getString(Strings.name));
								 phone = mCsvReader.get(getString(Strings.pContact));
								 dobage = mCsvReader.get(getString(Strings.dob));
								 sex = mCsvReader.get(getString(Strings.sex));
								 email = mCsvReader.get(getString(Strings.email));
								 address = mCsvReader.get(getString(Strings.pAddress));
								 hphone = mCsvReader.get(getString(Strings.pPhone));
								 wphone = mCsvReader.get(getString(Strings.pMobile));
								 // sbNotes is new for each row. The patient note becomes rowPrefix
								 // + id + newline + the CSV notes: for id "A12" and notes
								 // "allergy", that is rowPrefix followed by "A12\nallergy".
								 pnotes = sbNotes.append(mCsvReader.get(getString(Strings.pNotes))).toString();
								 details = mCsvReader.get(getString(Strings.vDetails));
								 meds = mCsvReader.get(getString(Strings.vMeds));
								 vnotes = mCsvReader.get(getString(Strings.vNotes));
								 // Each record is checked again. The header check does not stop a
								 // row with extra or missing cells from being read.
								 columnCount = mCsvReader.getColumnCount();
								 if(columnCount == 13){
									pid = patientIds.get(ehrPid);
				                        // The id was already seen in this run, so only a visit is
				                        // added to the patient created earlier.
				                        if (pid != null) {
				                	         Calendar c = Calendar.getInstance(); 
				        				     dateStr = c.getTime().toLocaleString(); 
				        					 // The visit takes details, meds and notes from the
				        					 // row. The other text fields are left empty and the
				        					 // numeric fields are set to 0.
				        					 mPh.createVisit(pid, details, meds, "", "", "", "", 0, 0, 0, 0, 0, vnotes);
				        					 recordsImported++;
				        				     // Appends the running count, so three good rows give
				        				     // "1 2 3 ".
				        				     sbImported.append(recordsImported + " ");
				        					 
				                        }
				                        else {

											// Only the first row for each id supplies patient
											// fields. Later rows with the same id contribute just
											// their visit columns.
											pid = mPh.createPatient(name, phone, "", dobage, sex, email, address, hphone, wphone, pnotes);
											patientIds.put(ehrPid, pid);
	                	        	        	Calendar c = Calendar.getInstance(); 
	                				     dateStr = c.getTime().toLocaleString(); 
											 mPh.createVisit(pid, details, meds, "", "", "", "", 0, 0, 0, 0, 0, vnotes);
										    recordsImported++;
										    sbImported.append(recordsImported + " ");
				                        }
								 }
								 else
								 {
									// The event value is this row's cell count. The raw line is
									// kept so the user can see and correct it in the results file.
									tracker.trackEvent("/importcsv", "ImportERRORColumnCount", deviceId,  columnCount);		
									recordsError++;
			    					sbErrors.append(mCsvReader.getRawRecord() + "\n");
								 }
							}
							// Closing here releases the file before it is deleted below. The
							// finally block calls close again.
							mCsvReader.close();

							// With no rejected rows the success message shows the imported count.
							// Otherwise both counts are shown.
							if(recordsError == 0)
							{
								tracker.trackEvent("/importcsv", "ImportSuceess", deviceId,  recordsImported);	
								AppUtils.showMessageDialog(this, Strings.importErrors, getString(Strings.importedDateEHR, recordsImported));
							}
							else{
								tracker.trackEvent("/importcsv", "PartialSuceess", deviceId,  recordsImported);	
								tracker.trackEvent("/importcsv", "PartialERROR", deviceId,  recordsError);	
								AppUtils.showMessageDialog(this, Strings.importErrors, getString(Strings.importedPartialDateEHR, recordsImported, recordsError));
					        }

							fileName = File.separator + "importresults.txt";
							File importDataFile = new File(mSDroot, fileName);
							
							try {
								BufferedWriter out = new BufferedWriter(new FileWriter(importDataFile));
							    // The file holds the imported-row line, a blank line, then the
							    // error header and rejected raw rows.
							    out.write(sbImported.append("\n").append(sbErrors).toString());
							    out.close();
								tracker.trackEvent("/importcsv", "ImportResultsFile", deviceId, recordsImported+recordsError);	
								
							} catch (IOException ioe) {
								   String error = "ERR:importIOE:" + ioe.getMessage();
								   tracker.trackEvent("/importcsv", error, deviceId, recordsImported+recordsError);	
								   tracker.trackEvent("/importcsv", "ERR:importIOE:" + AppUtils.deviceInfo(), deviceId, recordsImported+recordsError);
								   AppUtils.showMessageDialogRes(this, Strings.importErrors, Strings.sdcarddeletionwarning);
							}
							
							// The source file is deleted once the header has validated, even when
							// some rows were rejected. Another import needs a fresh
							// clientimport.csv. The result of delete is not checked.
							fileName = File.separator + "clientimport.csv";
					        File importFile = new File(mSDroot, fileName);
							importFile.delete();
							tracker.trackEvent("/importcsv", "DELETEImportFile", deviceId, recordsImported+recordsError);
							
						}
					}
					else {
						// Reached when the header count is not 13, for example 14 for a file
						// written by exportCsv.
						tracker.trackEvent("/importcsv", "ImportERRORHeaderCount", deviceId, columnCount);
						AppUtils.showMessageDialog(this, Strings.importErrors, getString(Strings.invalidheadercount, columnCount, 13));
						return;
					}
				}catch (FileNotFoundException fnfe) {
					   String error = "ERR:importFNFE:" + fnfe.getMessage();
					   tracker.trackEvent("/importcsv", error, deviceId, 0);	
					   tracker.trackEvent("/importcsv", "ERR:importFNFE:" + AppUtils.deviceInfo(), deviceId, 0);
					   AppUtils.showMessageDialogRes(this, Strings.importErrors, Strings.importFailed);
				} catch (java.io.IOException ioe) {
					   String error = "ERR:ImportIOED:" + ioe.getMessage();
					   tracker.trackEvent("/importcsv", error, deviceId, 0);	
					   tracker.trackEvent("/importcsv", "ERR:ImportIOED:" + AppUtils.deviceInfo(), deviceId, 0);
					   AppUtils.showMessageDialogRes(this, Strings.importErrors, Strings.importFailed);
				} finally {
					// The reader can still be null if its constructor threw, hence the check
					// before closing.
					if (mCsvReader != null) {
						mCsvReader.close();
					}
				}
		}
	}

	/**
	 * Writes every row from fetchPatientsForExport to clientexport.csv in the export directory, as
	 * a header line followed by one line per row. On success it shows the file's path relative to
	 * external storage.
	 */
	protected final void exportCsv(){
		Boolean showAboutDialog = AppUtils.showUpgradeDialogIfLimitHit(this, "/exportcsv", mPh, tracker, deviceId, true);
		if (!showAboutDialog){
			String exportRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + this.getString(Strings.sdcardroot) + File.separator +this.getString(Strings.exportdirectory);
			File file = new File(exportRoot);
			// Creates the export directory if needed. If that fails, the FileWriter below throws
			// and the catch reports it.
			file.mkdirs();
			String fileName = File.separator + "clientexport.csv";
			File clientExportFile = new File(file, fileName);
			int rowCount = 0;
			try {
						//"_pid","name","phone","dobage","sex","email","address","hphone","wphone","pnotes","_vid","details","meds","vnotes"

					CsvWriter mCsvWriter = new CsvWriter(new FileWriter(clientExportFile, false), ',');
	
					// Writes 14 header cells, including a last-visit id column, while importCsv
					// requires exactly 13.
					mCsvWriter.write(getString(Strings.exportPid));
					mCsvWriter.write(getString(Strings.name));
					mCsvWriter.write(getString(Strings.pContact));
					mCsvWriter.write(getString(Strings.dob));
					mCsvWriter.write(getString(Strings.sex));
					mCsvWriter.write(getString(Strings.email));
					mCsvWriter.write(getString(Strings.pAddress));
					mCsvWriter.write(getString(Strings.pPhone));
					mCsvWriter.write(getString(Strings.pMobile));
					mCsvWriter.write(getString(Strings.pNotes));
					mCsvWriter.write(getString(Strings.lastVid));
					mCsvWriter.write(getString(Strings.lastVdetails));
					mCsvWriter.write(getString(Strings.vMeds));
					mCsvWriter.write(getString(Strings.vNotes));
					mCsvWriter.endRecord();
					Cursor mPatientCursor = mPh.fetchPatientsForExport();
					// Hands the cursor to the activity, so it is managed with the activity's
					// lifecycle and is not closed here.
					startManagingCursor(mPatientCursor);
					
					if (mPatientCursor != null) {
						// For an empty result, moveToFirst is false and rowCount stays 0, so the
						// file holds only the header.
						if (mPatientCursor.moveToFirst()) {
							rowCount = mPatientCursor.getCount();
							for (int x=0; x < rowCount; x++) {
								// getColumnIndexOrThrow throws IllegalArgumentException when a
								// column is absent. The IOException catch below does not handle
								// that.
								String pid = mPatientCursor.getString(mPatientCursor.getColumnIndexOrThrow("_pid"));
								String name = mPatientCursor.getString(mPatientCursor.getColumnIndexOrThrow("name"));
								String phone = mPatientCursor.getString(mPatientCursor.getColumnIndexOrThrow("phone"));
								String dobage = mPatientCursor.getString(mPatientCursor.getColumnIndexOrThrow("dobage"));
								String sex = mPatientCursor.getString(mPatientCursor.getColumnIndexOrThrow("sex"));
								String email = mPatientCursor.getString(mPatientCursor.getColumnIndexOrThrow("email"));
								String address = mPatientCursor.getString(mPatientCursor.getColumnIndexOrThrow("address"));
								String hphone = mPatientCursor.getString(mPatientCursor.getColumnIndexOrThrow("hphone"));
								String wphone = mPatientCursor.getString(mPatientCursor.getColumnIndexOrThrow("wphone"));
								String pnotes = mPatientCursor.getString(mPatientCursor.getColumnIndexOrThrow("pnotes"));
								String vid = mPatientCursor.getString(mPatientCursor.getColumnIndexOrThrow("_vid"));
								String vdetails = mPatientCursor.getString(mPatientCursor.getColumnIndexOrThrow("details"));
								String vmeds = mPatientCursor.getString(mPatientCursor.getColumnIndexOrThrow("meds"));
								String vnotes = mPatientCursor.getString(mPatientCursor.getColumnIndexOrThrow("vnotes"));

									// The cell order here must match the header order written
									// above.
									mCsvWriter.write(pid);
									mCsvWriter.write(name);
				    				mCsvWriter.write(phone);
				    				mCsvWriter.write(dobage);
				    				mCsvWriter.write(sex);
				    				mCsvWriter.write(email);
				    				mCsvWriter.write(address);
				    				mCsvWriter.write(hphone);
				    				mCsvWriter.write(wphone);
				    				mCsvWriter.write(pnotes);
				    				mCsvWriter.write(vid);
									mCsvWriter.write(vdetails);
									mCsvWriter.write(vmeds);
									mCsvWriter.write(vnotes);
				    				mCsvWriter.endRecord();	
								// The loop is bounded by getCount, and this break also stops it
								// early if the cursor cannot advance.
								if (!mPatientCursor.moveToNext()) break;
							}
						}
					}
					// Closing flushes the writer. Until this call, buffered rows may not be on
					// disk.
					mCsvWriter.close();

					// The event value is the row count taken from the cursor.
					tracker.trackEvent("/exportcsv", "ExportSuceess20", deviceId,  rowCount);	
					AppUtils.showMessageDialog(this, Strings.exportsuccess, getString(Strings.exportmessage, File.separator + getString(Strings.sdcardroot) + File.separator + getString(Strings.exportdirectory) + fileName));
				
			} catch (java.io.IOException ioe) {
				   String error = "ERR:xport:20" + ioe.getMessage();
				   tracker.trackEvent("/exportcsv", error, deviceId, rowCount);	
				   tracker.trackEvent("/exportcsv", "ERR:xport:20" + AppUtils.deviceInfo(), deviceId, 0);
				   // IOExceptions from opening, writing or closing the file all end here, with
				   // rowCount as far as it was set.
				   AppUtils.showMessageDialogRes(this, Strings.exportsuccess, Strings.sdcarddeletionwarning);
			}
		}
	}
    @Override
    protected void onDestroy() {
            super.onDestroy();
            AppUtils.releaseResources(mPh, tracker, adView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(Menus.optionsMenu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // AppUtils handles the shared menu items. Anything it does not handle falls through to the
        // platform default.
        if (AppUtils.handleOptionsItem(this, item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
