/*
 * "Rate" button in the AppRater dialog. It commits "dontshowagain" so the prompt never returns,
 * records "Rating Done", opens the URI from AppUtils.getPackagePrefix and then dismisses
 * AppRater's static dialog.
 */
package com.galvotro.apps.appt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

final class RateNowListener implements android.view.View.OnClickListener {
    final SharedPreferences.Editor editor;
    final com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
    final String trackingName;
    final Context context;

    RateNowListener(SharedPreferences.Editor editor,
                    com.google.android.apps.analytics.GoogleAnalyticsTracker analytics,
                    String trackingName,
                    Context context) {
        this.editor = editor;
        this.analytics = analytics;
        this.trackingName = trackingName;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The editor comes from AppRater, so this commit writes to the same "apprater" preferences
        // that showRateDialog reads first on its next call.
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
        analytics.trackEvent(
                "APP Rater",
                "Rating Done",
                trackingName, 0);
        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AppUtils.getPackagePrefix(context))));
        AppRater.dialog.dismiss();
    }
}
