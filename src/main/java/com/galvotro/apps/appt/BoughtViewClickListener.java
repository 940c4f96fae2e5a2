/*
 * View click handler that records the same "Bought:" upgrade event as BoughtUpgradeListener and
 * opens the same store URI, built from the market prefix and upgrade package strings.
 */
package com.galvotro.apps.appt;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class BoughtViewClickListener implements android.view.View.OnClickListener {
    final com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
    final String itemName;
    final String label;
    final android.app.Activity activity;

    BoughtViewClickListener(com.google.android.apps.analytics.GoogleAnalyticsTracker analytics,
                            String itemName,
                            String label,
                            android.app.Activity activity) {
        this.analytics = analytics;
        this.itemName = itemName;
        this.label = label;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        analytics.trackEvent("Upgrade", "Bought:" + itemName, label, 0);
        Intent browserIntent = new Intent(
                "android.intent.action.VIEW",
                Uri.parse(activity.getString(com.galvotro.apps.res.Strings.marketUrlPrefix) + activity.getString(com.galvotro.apps.res.Strings.upgradePackage)));
        // Unlike the dialog version, it dismisses nothing and leaves the activity running, so the
        // user comes back to the same screen.
        activity.startActivity(browserIntent);
    }
}
