/*
 * Handles the contact choice of a dialog by building a plain-text send intent with the support
 * address and a localized subject, then opening it through a chooser so the user picks the mail
 * app. After the chooser starts, the page view is recorded and the activity that owns the dialog
 * finishes.
 */
package com.galvotro.apps.appt;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.galvotro.apps.res.Strings;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Contact button of the contact-us dialog. It opens an email to support, then closes the activity.
 */
final class ContactUsListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final GoogleAnalyticsTracker analytics;

    ContactUsListener(Activity activity, GoogleAnalyticsTracker analytics) {
        this.activity = activity;
        this.analytics = analytics;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(Strings.contactUsSubject));
        activity.startActivity(Intent.createChooser(emailIntent,
                activity.getString(Strings.sendEmailChooserTitle)));
        analytics.trackPageView("/contactUsEmail");
        // Finishing after startActivity does not cancel the chooser, which the system already has
        // on top.
        activity.finish();
    }
}
