/*
 * First click action that AdBannerListener puts on the house-ad button. Each tap records a "TAPPED
 * APP HOUSE AD" event and opens the store URI built from the market prefix and upgrade package
 * strings. The adBanner reference is kept, but onClick does not read it.
 */
package com.galvotro.apps.appt;

final class HouseAdClickListener implements android.view.View.OnClickListener {
    final AdBannerListener adBanner;
    final com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
    final String trackingName;
    final String label;
    final android.app.Activity activity;

    HouseAdClickListener(AdBannerListener adBanner,
                         com.google.android.apps.analytics.GoogleAnalyticsTracker analytics,
                         String trackingName,
                         String label,
                         android.app.Activity activity) {
        this.adBanner = adBanner;
        this.analytics = analytics;
        this.trackingName = trackingName;
        this.label = label;
        this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v) {
        // The event goes out before the intent starts, so a tap is counted even if no activity can
        // handle the store URI.
        analytics.trackEvent(trackingName, "TAPPED APP HOUSE AD", label, 0);
        android.content.Intent browserIntent = new android.content.Intent(
                "android.intent.action.VIEW",
                android.net.Uri.parse(activity.getString(com.galvotro.apps.res.Strings.marketUrlPrefix) + activity.getString(com.galvotro.apps.res.Strings.upgradePackage)));
        activity.startActivity(browserIntent);
    }
}
