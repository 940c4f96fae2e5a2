/*
 * Dialog button handler that lets the user send an error report. It builds a plain-text SEND
 * intent to one support address, with errorDetail in both the subject and the body. It shows it
 * through a chooser and then records an "EmailErrorCode" event.
 */
package com.galvotro.apps.appt;

import android.content.DialogInterface;
import android.content.Intent;

final class EmailErrorListener implements DialogInterface.OnClickListener {
    final android.app.Activity activity;
    final String trackingName;
    final com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
    final String errorDetail;
    final String label;

    EmailErrorListener(android.app.Activity activity,
                       String trackingName,
                       com.google.android.apps.analytics.GoogleAnalyticsTracker analytics,
                       String errorDetail,
                       String label) {
        this.activity = activity;
        this.trackingName = trackingName;
        this.analytics = analytics;
        this.errorDetail = errorDetail;
        this.label = label;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The body is the localized email text with the error detail appended directly, with no
        // separator.
        String body = activity.getString(com.galvotro.apps.res.Strings.errorEmailBody) + errorDetail;
        Intent emailIntent = new Intent("android.intent.action.SEND");
        emailIntent.setType("text/plain");
        emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{"support@mail.example"});
        // In the subject, the localized subject and the detail are joined by " : ", so the same
        // detail appears in both fields.
        emailIntent.putExtra("android.intent.extra.SUBJECT",
                activity.getString(com.galvotro.apps.res.Strings.errorEmailSubject) + " : " + errorDetail);
        emailIntent.putExtra("android.intent.extra.TEXT", body);
        // Wrapping the intent in a chooser makes the user pick an app even when a default handler
        // exists.
        activity.startActivity(Intent.createChooser(emailIntent,
                activity.getString(com.galvotro.apps.res.Strings.sendEmailChooserTitle)));
        analytics.trackEvent(
                trackingName,
                "EmailErrorCode",
                label,
                0);
    }
}
