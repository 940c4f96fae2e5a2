/*
 * Positive-button handler for an upgrade dialog. It records a "Bought:" event for the item name
 * under the "Upgrade" category and opens a VIEW intent. The intent's URI joins the market URL
 * prefix string with the upgrade package string. It then dismisses the dialog and finishes the
 * activity.
 */
package com.galvotro.apps.appt;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BoughtUpgradeListener implements DialogInterface.OnClickListener {
    final com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
    final String itemName;
    final String label;
    final android.app.Activity activity;

    
    BoughtUpgradeListener(com.google.android.apps.analytics.GoogleAnalyticsTracker analytics,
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
        analytics.trackEvent("Upgrade", "Bought:" + itemName, label, 0);
        Intent browserIntent = new Intent(
                "android.intent.action.VIEW",
                Uri.parse(activity.getString(com.galvotro.apps.res.Strings.marketUrlPrefix) + activity.getString(com.galvotro.apps.res.Strings.upgradePackage)));
        activity.startActivity(browserIntent);
        dialog.dismiss();
        // Finishing after startActivity sends the user to the store page and closes the current
        // screen rather than returning to it.
        activity.finish();
    }
}
