/*
 * Exercises the rating prompt, the store availability check, the house ad, the free-patient limit
 * and the upgrade and error dialogs, each through its static helper on a freshly built activity.
 * One analytics tracker instance t is passed to every helper together with the label "l". Outcomes
 * are read from shared preferences, the Database settings table, the dialogs Robolectric records
 * and the intents the activity started. Idling the main looper after each click lets posted work
 * and follow-up dialogs appear before the checks.
 */
package com.galvotro.apps.appt;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import com.galvotro.apps.R;
import com.galvotro.apps.res.Ids;
import com.galvotro.apps.res.Strings;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rating prompt, the store check, ads, the free limit and the upgrade prompt. */
@RunWith(RobolectricTestRunner.class)
public class MonetisationTest {
    /**
     * Database setting name under which each store-check outcome is stored; tests plant "none"
     * there, a value distinct from the three outcomes below, to tell that no result has arrived.
     */
    private static final String KEY = "APP_AVAILABLITY_SALE";
    private final GoogleAnalyticsTracker t = GoogleAnalyticsTracker.getInstance();

    @Test
    public void ratingPromptAndItsButtons() {
        AdvSearch a = screen();
        SharedPreferences p = a.getSharedPreferences("apprater", 0);
        // Even with launch_count at 20, a call with no first-launch date stored records the launch
        // as now, leaving a day to wait, so no dialog appears.
        p.edit().putLong("launch_count", 20).commit();
        // AppRater.dialog is static, so it is cleared before a call to see whether that call
        // created a dialog.
        AppRater.dialog = null;
        AppRater.showRateDialog(a, t, "l"); // first launch now: a day to wait
        assertNull(AppRater.dialog);

        // Button 0 opens the store at the package prefix, sets dontshowagain and dismisses the
        // dialog.
        rateButton(a, p, 0).performClick();
        assertEquals(AppUtils.getPackagePrefix(a), next(a).getDataString());
        assertTrue(p.getBoolean("dontshowagain", false));
        assertFalse(AppRater.dialog.isShowing());

        // Button 1 resets both launch_count and date_firstlaunch to 0.
        rateButton(a, p, 1).performClick();
        assertEquals(0, p.getLong("launch_count", -1));
        assertEquals(0, p.getLong("date_firstlaunch", -1));
        assertFalse(AppRater.dialog.isShowing());

        rateButton(a, p, 2).performClick();
        assertTrue(p.getBoolean("dontshowagain", false));
        AppRater.showRateDialog(a, t, "l");
        // rateButton left launch_count at 10; with dontshowagain set the next call no longer
        // counts, so it stays 10.
        assertEquals(10, p.getLong("launch_count", 0)); // no longer counted
    }

    @Test
    public void eachStoreCheckOutcomeIsStored() {
        Database db = new Database(screen());
        AvailabilityCallback callback = new AvailabilityCallback(db, t, "l");
        // Success, failure with a reason and failure with a null reason map to three different
        // stored values.
        callback.onSuccess();
        assertEquals("APP_AVAILABLE", db.fetchSetting(KEY));
        callback.onFailure("no");
        assertEquals("APP_NOT_AVAILABLE", db.fetchSetting(KEY));
        callback.onFailure(null);
        assertEquals("CHECK_AGAIN", db.fetchSetting(KEY));
    }

    @Test
    public void storeCheckSpacedBy30Seconds() throws Exception {
        AdvSearch a = screen();
        Database db = new Database(a);
        db.saveSetting(KEY, "none", "MARKET");
        SharedPreferences p = a.getSharedPreferences("PaikaCheck", 0);
        // A check 10 seconds ago is inside the 30-second spacing, so checkAvailability neither
        // updates datePaika nor starts a check, and the setting stays "none" through 25 polling
        // rounds.
        long recent = System.currentTimeMillis() - 10000;
        p.edit().putLong("datePaika", recent).commit();
        AppAvailabilityChecker.checkAvailability(a, db, t, "l");
        assertEquals(recent, p.getLong("datePaika", 0));
        assertEquals("none", await(db, 25));

        // At 31 seconds the spacing has passed: the timestamp moves forward and a result replaces
        // "none" within 500 rounds.
        long old = System.currentTimeMillis() - 31000;
        p.edit().putLong("datePaika", old).commit();
        AppAvailabilityChecker.checkAvailability(a, db, t, "l");
        assertTrue(p.getLong("datePaika", 0) > old);
        assertNotEquals("none", await(db, 500));
    }

    @Test
    public void houseAdOnNetworkError() {
        ExportImport a = Robolectric.buildActivity(ExportImport.class).setup().get();
        idle();
        Button house = a.findViewById(Ids.houseAdButton);
        // The house ad button is visible after startup; its dialog's negative button only
        // dismisses, and its positive button opens the store page and finishes the activity.
        assertEquals(View.VISIBLE, house.getVisibility());
        house.performClick();
        click(BUTTON_NEGATIVE);
        assertFalse(alert().isShowing());
        assertNull(next(a));
        house.performClick();
        click(BUTTON_POSITIVE);
        assertEquals(store(a), next(a).getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void limitBlocksUnpaidUserOnly() {
        AdvSearch a = screen();
        Database db = new Database(a);
        // paidOnly true blocks an unpaid user whatever the patient count, here zero.
        assertTrue(limit(a, db, true));
        // Unpaid users pass with 0 through 49 patients; after the 50th createPatient the next
        // check blocks.
        for (int i = 0; i < 50; i++) {
            assertFalse(limit(a, db, false));
            db.createPatient("P" + i, "", "", "", "", "", "", "", "", "");
        }
        assertTrue(limit(a, db, false));
        // Once the upgrade package is installed, neither mode blocks.
        PackageInfo paid = new PackageInfo();
        paid.packageName = a.getString(Strings.upgradePackage);
        shadowOf(a.getPackageManager()).installPackage(paid);
        assertFalse(limit(a, db, false));
        assertFalse(limit(a, db, true));
    }

    @Test
    public void upgradeDialogButtons() {
        AdvSearch a = upgradeDialog();
        click(BUTTON_POSITIVE);
        assertEquals(store(a), next(a).getDataString());
        assertTrue(a.isFinishing());

        a = upgradeDialog();
        click(BUTTON_NEGATIVE);
        // The upgrade dialog's negative button opens a contact-us dialog; cancelling it starts
        // nothing, but the activity still finishes.
        click(BUTTON_NEGATIVE); // contact us: cancel
        assertNull(next(a));
        assertTrue(a.isFinishing());

        a = upgradeDialog();
        click(BUTTON_NEGATIVE);
        click(BUTTON_POSITIVE); // contact us: email
        // The contact-us email button starts a chooser wrapping a send intent whose subject is
        // contactUsSubject.
        assertEquals(a.getString(Strings.contactUsSubject), mail(a).getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(a.isFinishing());
    }

    @Test
    public void errorDialogEmailsTheError() {
        AdvSearch a = screen();
        // "E42 broken" is the error detail; the positive button mails it, and it ends both the
        // subject and the body.
        AppUtils.showConfirmDialog(a, R.string.errorDialogTitle, R.string.errorDialogMessage, "c", t,
                "E42 broken", "l");
        click(BUTTON_POSITIVE);
        Intent m = mail(a);
        assertTrue(m.getStringExtra(Intent.EXTRA_TEXT).endsWith("E42 broken"));
        assertTrue(m.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("E42 broken"));
    }

    /**
     * Resets the rating prefs to launch_count 8 and a first launch 86,401,000 ms ago, one second
     * past a day, so the first call counts launch nine without a dialog and the second reaches ten
     * and shows it. Button i is child i + 1 of the layout inside the dialog content, after its
     * first child.
     */
    private Button rateButton(Activity a, SharedPreferences p, int i) {
        p.edit().clear().putLong("launch_count", 8)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 86_401_000L)
                .commit();
        AppRater.dialog = null;
        AppRater.showRateDialog(a, t, "l");
        assertNull(AppRater.dialog); // ninth launch
        AppRater.showRateDialog(a, t, "l");
        ViewGroup content = AppRater.dialog.findViewById(android.R.id.content);
        return (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(i + 1);
    }

    /**
     * Polls up to rounds times, 20 ms apart, idling the main looper so result callbacks posted
     * there run, and stops early once the setting leaves "none"; returns the final value.
     */
    private static String await(Database db, int rounds) throws InterruptedException {
        for (int n = 0; n < rounds && "none".equals(db.fetchSetting(KEY)); n++) {
            Thread.sleep(20);
            idle();
        }
        return db.fetchSetting(KEY);
    }

    /**
     * Counting shown dialogs before and after asserts that a dialog appears exactly when the
     * helper reports the limit hit.
     */
    private boolean limit(Activity a, Database db, boolean paidOnly) {
        int n = ShadowDialog.getShownDialogs().size();
        boolean r = AppUtils.showUpgradeDialogIfLimitHit(a, "/s", db, t, "l", paidOnly);
        assertEquals(r ? n + 1 : n, ShadowDialog.getShownDialogs().size());
        return r;
    }

    /**
     * Triggers the upgrade dialog through the paid-only path, which shows it for an unpaid user
     * with any count.
     */
    private AdvSearch upgradeDialog() {
        AdvSearch a = screen();
        assertTrue(limit(a, new Database(a), true));
        return a;
    }

    private static AdvSearch screen() {
        return Robolectric.buildActivity(AdvSearch.class).setup().get();
    }

    private static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int which) {
        alert().getButton(which).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The started intent is a chooser whose EXTRA_INTENT holds the ACTION_SEND mail intent; this
     * unwraps it and checks its action.
     */
    private static Intent mail(Activity a) {
        Intent m = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, m.getAction());
        return m;
    }

    /**
     * The store link is marketUrlPrefix followed by the upgrade package name.
     */
    private static String store(Activity a) {
        return a.getString(Strings.marketUrlPrefix) + a.getString(Strings.upgradePackage);
    }
}
