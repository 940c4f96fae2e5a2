/*
 * Builds a read-only payment report screen. onCreate first reads the device id label and starts a
 * tracker session, then opens the database and applies the theme using that id and tracker. It
 * reads the two date extras and walks the payments cursor, summing amounts into a running total
 * while it builds the text. It ends by setting up the export button and logging the page view.
 * onDestroy releases the database and tracker it opened.
 */
package com.galvotro.apps.appt;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.galvotro.apps.res.Ids;
import com.galvotro.apps.res.Layouts;
import com.galvotro.apps.res.Strings;

import java.util.Locale;

/**
 * Lists the payments of the visits created between the extras "from" and "to" ('yyyy-MM-dd',
 * inclusive), one line each, and their total.
 */
public class MoreCollectionReportResults extends Activity {
    /**
     * Path under which this screen logs its page view; also handed to the database factory and
     * theme helper.
     */
    private static final String screenPath = "/moreCollectionReportResultsScreen";

    private Database database;
    private GoogleAnalyticsTracker tracker;
    /**
     * Replaced in onCreate by the labelled form from getAidLabel, not the raw platform id.
     */
    private String androidId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidId = Settings.Secure.getString(getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        androidId = AppUtils.getAidLabel(this, androidId);
        tracker = GoogleAnalyticsTracker.getInstance();
        // The session starts before the tracker is passed on to DbFactory.create and
        // applyColorTheme.
        tracker.startNewSession(getString(Strings.analyticsAccountId), this);
        database = DbFactory.create(this, screenPath, tracker, androidId);

        AppUtils.applyColorTheme(this, screenPath, database, tracker, androidId);

        // Both values go unchanged into the title and into fetchPaymentsBetween.
        String from = getIntent().getStringExtra("from");
        String to = getIntent().getStringExtra("to");

        setContentView(Layouts.moreCollectionReportResults);
        setTitle(getString(Strings.collectionResultsTitle, from, to));
        AppUtils.applyTypefaces((ViewGroup) findViewById(Ids.rootLayout));

        StringBuilder lines = new StringBuilder();
        double total = 0;
        // try-with-resources closes the cursor even if a column lookup throws.
        try (Cursor c = database.fetchPaymentsBetween(from, to)) {
            while (c.moveToNext()) {
                String payment = c.getString(c.getColumnIndexOrThrow("payment"));
                total += AppUtils.parseAmount(payment);
                // A separator goes only between entries, so two payments give "row1\nrow2" with no
                // trailing newline.
                if (lines.length() > 0) {
                    lines.append('\n');
                }
                // Each row reads "cdate  name  payment", with two spaces between fields; a null
                // payment prints as nothing.
                lines.append(c.getString(c.getColumnIndexOrThrow("cdate"))).append("  ")
                        .append(c.getString(c.getColumnIndexOrThrow("name"))).append("  ")
                        .append(payment == null ? "" : payment);
            }
        }
        // With no rows the text becomes the no-payments message, and the total below still shows
        // as "0.00".
        if (lines.length() == 0) {
            lines.append(getString(Strings.collectionNoPayments));
        }
        ((TextView) findViewById(Ids.resultsText)).setText(lines.toString());
        ((TextView) findViewById(Ids.resultsTotal)).setText(
                getString(Strings.collectionTotal, String.format(Locale.US, "%.2f", total)));

        Button exportResultsButton = (Button) findViewById(Ids.exportResultsButton);
        exportResultsButton.setOnClickListener(new ExportResultsClickListener(this));

        tracker.trackPageView(screenPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and frees the database and tracker from onCreate.
        AppUtils.releaseResources(database, tracker, null);
    }
}
