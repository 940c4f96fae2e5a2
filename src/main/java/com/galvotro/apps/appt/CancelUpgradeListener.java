/*
 * Negative-button handler for an upgrade dialog. It records a "Cancel:" event for the item, then
 * builds and shows a contact-us dialog whose buttons go to ContactUsCancelListener and
 * ContactUsListener. It logs a page view for that screen and closes the original upgrade dialog.
 */
package com.galvotro.apps.appt;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class CancelUpgradeListener implements DialogInterface.OnClickListener {
    final com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
    final String itemName;
    final String label;
    final android.app.Activity activity;

    CancelUpgradeListener(com.google.android.apps.analytics.GoogleAnalyticsTracker analytics,
                          String itemName,
                          String label,
                          android.app.Activity activity) {
        this.analytics = analytics;
        this.itemName = itemName;
        this.label = label;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        analytics.trackEvent("Upgrade", "Cancel:" + itemName, label, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(com.galvotro.apps.res.Strings.contactUsTitle);
        // Not cancelable, so the contact-us dialog can only be left through one of its two
        // buttons.
        builder.setCancelable(false);
        builder.setNegativeButton(com.galvotro.apps.res.Strings.cancel, new ContactUsCancelListener(activity));
        builder.setPositiveButton(com.galvotro.apps.res.Strings.contactUs, new ContactUsListener(activity, analytics));
        builder.setMessage(com.galvotro.apps.res.Strings.contactUsMessage);
        builder.create().show();
        analytics.trackPageView("/contactUsScreenONCANCEL");
        // The upgrade dialog is dismissed only after the follow-up dialog is already showing.
        dialog.dismiss();
    }
}
