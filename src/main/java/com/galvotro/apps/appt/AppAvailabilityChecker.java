/*
 * Uses a timestamp kept in the private "PaikaCheck" preferences to decide whether to run an
 * availability request. When it runs, it sends a get request through HttpClient, and the outcome
 * goes to AvailabilityCallback, which writes the result into the Database. Each decision to check
 * is also reported as a tracker event under "MktAvail".
 */
package com.galvotro.apps.appt;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.galvotro.apps.R;

public final class AppAvailabilityChecker {

    public static void checkAvailability(Activity activity, Database db, GoogleAnalyticsTracker tracker, String label) {


        SharedPreferences paikaCheck = activity.getSharedPreferences("PaikaCheck", Context.MODE_PRIVATE);
        SharedPreferences.Editor paikaCheckEdit = paikaCheck.edit();


        // time of the last market availability check
        Long datePaika = paikaCheck.getLong("datePaika", 0);
        boolean doCheck = false;
        // A stored 0 means no check has run yet, so the current time is saved and a check is
        // forced. Because datePaika now equals the current time, the 30-second test below cannot
        // fire on this same call, so a first launch logs only the "First Launch" event.
        if (datePaika == 0) {
            datePaika = System.currentTimeMillis();
            paikaCheckEdit.putLong("datePaika", datePaika);
            tracker.trackEvent("MktAvail", "First Launch", label, 0);

            doCheck = true;

        }

        // check again once 30 seconds have passed
        if (System.currentTimeMillis() >= (datePaika + 30000L)) {
            datePaika = System.currentTimeMillis();

            paikaCheckEdit.putLong("datePaika", datePaika);
            tracker.trackEvent("MktAvail", "doCheck", label, 0);
            doCheck = true;

        }

        // Committed on every call, even when nothing was put into the editor.
        paikaCheckEdit.commit();

        if (doCheck) {

            com.b.a.a.HttpClient client = new com.b.a.a.HttpClient();
            client.prepare();
            // The request address is the two string resources joined in order, and the handler
            // gets the same db, tracker and label.
            client.get(activity.getString(R.string.marketTitlePrefix) + activity.getString(R.string.marketTitleSuffix), new AvailabilityCallback(db, tracker, label));

        }

    }

}
