/*
 * onCreate opens analytics and the database, wires the buttons to listener objects built with this
 * activity, and binds a SimpleCursorAdapter that shows each patient's name and phone. What the
 * list shows depends on currentFilter. readFilter sets it from the launching intent, or from a new
 * intent delivered to onNewIntent, and each time refresh follows, swapping in a fresh cursor and
 * closing the old one. Tapping a row opens PatientEdit for that row's id. Once the list is filled,
 * startup ends with the rate prompt, the availability check and the legacy backup migration.
 */
package com.galvotro.apps.appt;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.galvotro.apps.res.Ids;
import com.galvotro.apps.res.Layouts;
import com.galvotro.apps.res.Menus;
import com.galvotro.apps.res.Strings;

/**
 * Launcher and patient management: the patients by name, filtered by the search query, with the
 * report, search and upgrade buttons.
 */
public class ApptMain extends Activity {

    private static final String screenPath = "/mainScreen";

    /**
     * Device id label passed to the helpers and listeners; getAidLabel turns a null id into
     * "unknown".
     */
    protected String androidId = "";
    private Database db;
    private GoogleAnalyticsTracker tracker;

    /** Name filter of the list; null shows every patient. */
    private String currentFilter;
    private SimpleCursorAdapter patientAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidId = Settings.Secure.getString(getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        androidId = AppUtils.getAidLabel(this, androidId);
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession(getString(Strings.analyticsAccountId), this);
        db = DbFactory.create(this, screenPath, tracker, androidId);

        AppUtils.applyColorTheme(this, screenPath, db, tracker, androidId);

        setContentView(Layouts.apptMain);
        setTitle(Strings.appTitle);
        AppUtils.applyTypefaces((ViewGroup) findViewById(Ids.rootLayout));

        ((Button) findViewById(Ids.refreshButton)).setOnClickListener(new MainRefreshClickListener(this));
        ((Button) findViewById(Ids.searchButton)).setOnClickListener(new SearchClickListener(this));
        ((Button) findViewById(Ids.incomeButton)).setOnClickListener(new IncomeReportClickListener(this));
        ((Button) findViewById(Ids.apptDetailButton)).setOnClickListener(new ApptDetailClickListener(this));
        ((Button) findViewById(Ids.apptSummaryButton)).setOnClickListener(new ApptSummaryClickListener(this));

        Button upgradeButton = (Button) findViewById(Ids.upgradeButton);
        upgradeButton.setOnClickListener(new BoughtViewClickListener(tracker, screenPath, androidId, this));
        // The upgrade button stays listening but is hidden once the upgrade package is installed.
        if (AppUtils.hasPaidFlag(this)) {
            upgradeButton.setVisibility(View.GONE);
        }

        ListView patientList = (ListView) findViewById(Ids.patientList);
        // The empty view appears whenever the adapter has no rows, for example when the filter
        // matches no name.
        patientList.setEmptyView(findViewById(Ids.emptyText));
        // The adapter starts with no cursor. Flags 0 register no content observer, so the list
        // changes only through refresh. Like any CursorAdapter, it needs an "_id" column besides
        // "name" and "phone".
        patientAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[] { "name", "phone" },
                new int[] { android.R.id.text1, android.R.id.text2 }, 0);
        patientList.setAdapter(patientAdapter);
        patientList.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppUtils.clearMainPhotoPrefs(ApptMain.this);
                Intent patientEdit = new Intent(ApptMain.this, PatientEdit.class);
                // id is the clicked row's "_id" value, passed on as the "_pid" extra.
                patientEdit.putExtra("_pid", id);
                startActivity(patientEdit);
            }
        });

        // The filter has to be read before the first refresh, or the initial list would ignore a
        // search intent.
        readFilter(getIntent());
        refresh();
        tracker.trackPageView(screenPath);

        AppRater.showRateDialog(this, tracker, androidId);
        AppAvailabilityChecker.checkAvailability(this, db, tracker, androidId);
        AppUtils.migrateLegacyBackup(this, androidId, db, tracker, screenPath);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new search intent rather than the one
        // that first started the screen.
        setIntent(intent);
        readFilter(intent);
        refresh();
    }

    /** A search intent filters the list by its query; any other intent shows every patient. */
    private void readFilter(Intent intent) {
        currentFilter = Intent.ACTION_SEARCH.equals(intent.getAction())
                ? intent.getStringExtra(SearchManager.QUERY) : null;
    }

    /** Re-queries the patients for the current filter into the list. */
    public void refresh() {
        // currentFilter is passed as is, null included.
        Cursor patients = db.fetchPatients(currentFilter);
        // A managed cursor is deactivated when the screen stops and requeried when it restarts.
        startManagingCursor(patients);
        // swapCursor hands back the previous cursor without closing it, and returns null on the
        // first call.
        Cursor old = patientAdapter.swapCursor(patients);
        // A managed cursor that is closed would be requeried on restart and throw.
        if (old != null) {
            stopManagingCursor(old);
            old.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No banner is set up here, so null is passed for the ad.
        AppUtils.releaseResources(db, tracker, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Returning true is what makes the shared options menu show.
        inflater.inflate(Menus.optionsMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the shared handler does not know fall through to the superclass.
        if (AppUtils.handleOptionsItem(this, item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
