/*
 * Switches an activity's banner area between the ad view and a house-ad button, depending on
 * whether the ad library delivers an ad. The constructor finds the house-ad button, which must
 * exist in the activity's layout, and first wires it to HouseAdClickListener. Ad callbacks then
 * toggle which of the two views is visible. HouseAdUpgradeListener and HouseAdBuyListener read the
 * package-private fields.
 */
package com.galvotro.apps.appt;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.google.ads.AdView;

public final class AdBannerListener implements com.google.ads.AdListener {

    String trackingName = "";
    String label = "";
    Activity activity;
    com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
    private View adView;
    Button button;

    public AdBannerListener(Activity appActivity,
            com.google.android.apps.analytics.GoogleAnalyticsTracker googleAnalytics, String gaTrackerName,
            String gaTrackerLabel, AdView ad) {

        super();

        activity = appActivity;
        trackingName = gaTrackerName;
        label = gaTrackerLabel;
        analytics = googleAnalytics;
        adView = ad;

        button = (Button) activity.findViewById(com.galvotro.apps.res.Ids.houseAdButton);
        // Until an ad request fails with a network error, tapping the house-ad button records a
        // tap event and opens the upgrade store page.
        button.setOnClickListener(new HouseAdClickListener(
                this,
                analytics,
                trackingName,
                label,
                activity));

    }

    @Override
    public final void onFailedToReceiveAd(com.google.ads.ErrorCode error) {
        adView.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);

        if (error == com.google.ads.ErrorCode.NETWORK_ERROR) {

            // A network error swaps the button's action to the upgrade dialog and sends no
            // analytics event. No code here switches it back.
            button.setOnClickListener(new HouseAdUpgradeListener(this));

        } else {
            analytics.trackEvent(
                    trackingName,
                    "ERR:OTHER " + error.toString(),
                    label, 0);
        }

    }

    @Override
    public final void onReceiveAd() {
        // A filled ad hides the house-ad button again, but the button keeps whichever click
        // listener it last had.
        button.setVisibility(View.GONE);
        adView.setVisibility(View.VISIBLE);
        analytics.trackEvent(trackingName, "AD FILLED", label, 0);

    }
}
