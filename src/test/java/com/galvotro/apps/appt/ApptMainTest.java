/*
 * Robolectric tests that start ApptMain and check its patient list, search handling, manifest
 * entries, report and upgrade buttons, and options menu. Helpers insert patients straight through
 * Database before the activity starts, so its first load already sees them. rows rebuilds each row
 * from the adapter to read the two text lines. next pops the activity's next started intent, so
 * each click is checked against exactly the intent it produced.
 */
package com.galvotro.apps.appt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galvotro.apps.R;
import com.galvotro.apps.res.Ids;
import com.galvotro.apps.res.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs each test on the JVM against Robolectric's Android framework; the empty-list test expects
 * no patients left over from other tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ApptMainTest {

    /** Records the search request the search button makes (Robolectric shows no search dialog). */
    public static class SearchSpy extends ApptMain {
        /**
         * Set by the override below; super is still called, so the real search request also runs.
         */
        boolean searched;

        @Override
        public boolean onSearchRequested() {
            searched = true;
            return super.onSearchRequested();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens its own Database, inserts with the remaining eight fields empty, closes it, and
     * returns the new row id.
     */
    private long addPatient(String name, String phone) {
        Database db = new Database(app);
        long id = db.createPatient(name, phone, "", "", "", "", "", "", "", "");
        db.close();
        return id;
    }

    /**
     * Builds a search intent of the kind the platform delivers: ACTION_SEARCH with the query under
     * SearchManager.QUERY.
     */
    private static Intent search(String query) {
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    /**
     * setup() drives the activity through create, start and resume until it is visible, so the
     * list has loaded before any assertion.
     */
    private static ApptMain start(Intent intent) {
        return Robolectric.buildActivity(ApptMain.class, intent).setup().get();
    }

    /** The list's rows as "name/phone", as its adapter binds them. */
    private static List<String> rows(Activity main) {
        // Passing null as the convert view makes the adapter inflate and bind a fresh row for each
        // position.
        ListView list = main.findViewById(Ids.patientList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + "/"
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static Intent next(Activity a) {
        // Removes and returns the oldest intent the activity started, or null if none is queued.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void listsPatientsByNameAndTapOpensPatientEdit() {
        // Inserted Zoe before Ann, so the expected order shows the list sorts by name, not by
        // insertion.
        addPatient("Zoe Park", "555-2");
        long ann = addPatient("Ann Lee", "555-1");
        ApptMain main = start(null);
        assertEquals(Arrays.asList("Ann Lee/555-1", "Zoe Park/555-2"), rows(main));
        assertEquals(View.GONE, visibility(main, Ids.emptyText));

        ListView list = main.findViewById(Ids.patientList);
        // Clicks position 0 with that row's id; the started PatientEdit must carry Ann's row id as
        // "_pid".
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        Intent edit = next(main);
        assertEquals(PatientEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(ann, edit.getLongExtra("_pid", -1));
    }

    @Test
    public void searchIntentShowsOnlyMatchesRefreshKeepsItAndButtonRequestsSearch() {
        addPatient("Ann Lee", "1");
        addPatient("Bob Stone", "2");
        addPatient("Joanna Hill", "3");
        // "ann" matches "Ann Lee" and the inner "anna" of "Joanna Hill", so matching is a
        // case-insensitive substring match, not a prefix match.
        SearchSpy main = Robolectric.buildActivity(SearchSpy.class, search("ann")).setup().get();
        assertEquals(Arrays.asList("Ann Lee/1", "Joanna Hill/3"), rows(main));

        addPatient("Annie Fox", "4");
        addPatient("Carl Moe", "5");
        // Refresh reruns the same query: Annie Fox joins in name order, and Carl Moe stays out.
        main.findViewById(Ids.refreshButton).performClick();
        assertEquals(Arrays.asList("Ann Lee/1", "Annie Fox/4", "Joanna Hill/3"), rows(main));

        main.findViewById(Ids.searchButton).performClick();
        assertTrue(main.searched);
    }

    @Test
    public void manifestMakesApptMainTheSearchableAndDefaultSearchActivity() throws Exception {
        PackageManager pm = app.getPackageManager();
        assertEquals(R.xml.searchable, pm.getActivityInfo(new ComponentName(app, ApptMain.class),
                PackageManager.GET_META_DATA).metaData.getInt("android.app.searchable"));
        assertEquals(ApptMain.class.getName(), pm.getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable"));
        Intent search = search("x").setPackage(app.getPackageName());
        assertEquals(ApptMain.class.getName(), pm.resolveActivity(search, 0).activityInfo.name);
    }

    @Test
    public void emptyListShowsTheEmptyText() {
        ApptMain empty = start(null);
        assertTrue(rows(empty).isEmpty());
        assertEquals(View.VISIBLE, visibility(empty, Ids.emptyText));
    }

    @Test
    public void reportButtonsOpenApptReportWithTheirScope() {
        ApptMain main = start(null);
        // Each pair is a button id and the "INC_APPT" value its intent must carry.
        int[][] cases = {{Ids.incomeButton, ReportScope.income},
                {Ids.apptDetailButton, ReportScope.apptDetail},
                {Ids.apptSummaryButton, ReportScope.apptSummary}};
        for (int[] c : cases) {
            main.findViewById(c[0]).performClick();
            // One intent is popped per click, so each button is checked against its own intent.
            Intent report = next(main);
            assertEquals(ApptReport.class.getName(), report.getComponent().getClassName());
            assertEquals(c[1], report.getIntExtra("INC_APPT", -1));
        }
    }

    @Test
    public void upgradeButtonOpensStorePageAndIsGoneWhenPaid() {
        ApptMain main = start(null);
        assertEquals(View.VISIBLE, visibility(main, Ids.upgradeButton));
        main.findViewById(Ids.upgradeButton).performClick();
        Intent store = next(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Expected store Uri is the market prefix string followed by the upgrade package string.
        assertEquals(Uri.parse(main.getString(Strings.marketUrlPrefix)
                + main.getString(Strings.upgradePackage)), store.getData());

        PackageInfo paid = new PackageInfo();
        paid.packageName = main.getString(Strings.upgradePackage);
        // After a package with the upgrade name is installed, a newly started ApptMain must hide
        // the button; the check happens when the activity starts.
        shadowOf(app.getPackageManager()).installPackage(paid);
        assertEquals(View.GONE, visibility(start(null), Ids.upgradeButton));
    }

    @Test
    public void optionsMenuItemsOpenTheirScreens() {
        ApptMain main = start(null);
        // PopupMenu serves only as a source of a real Menu for onCreateOptionsMenu to inflate
        // into.
        Menu menu = new PopupMenu(main, main.findViewById(Ids.rootLayout)).getMenu();
        main.onCreateOptionsMenu(menu);
        Object[][] cases = {{Ids.menuAddPatient, PatientAdd.class}, {Ids.menuPatients, ApptMain.class},
                {Ids.menuAdvSearch, AdvSearch.class},
                {Ids.menuCollectionReport, MoreCollectionReportForm.class},
                {Ids.menuExportImport, ExportImport.class}};
        for (Object[] c : cases) {
            // Each handled item must return true and start its screen.
            assertTrue(main.onOptionsItemSelected(menu.findItem((Integer) c[0])));
            Intent screen = next(main);
            assertEquals(((Class<?>) c[1]).getName(), screen.getComponent().getClassName());
            // Patients goes through openPatientManagement: back to ApptMain, clearing the screens above.
            assertEquals(c[1] == ApptMain.class,
                    (screen.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }

        assertTrue(main.onOptionsItemSelected(menu.findItem(Ids.menuRateApp)));
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper by the dialog click before checking the store intent
        // and that the dialog has closed.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = next(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The rate action opens the Uri from AppUtils.getPackagePrefix.
        assertEquals(Uri.parse(AppUtils.getPackagePrefix(main)), store.getData());
        assertFalse(rate.isShowing());
    }
}
