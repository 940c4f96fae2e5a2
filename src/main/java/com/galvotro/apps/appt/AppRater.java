/*
 * Decides on each call whether to show a rate-this-app prompt, using launch counters kept in the
 * private "apprater" preferences. Each call that gets past the guards adds one to launch_count and
 * records the first-launch time once. The dialog shows when the count is at least 10 and a day has
 * passed since that first launch. Its three buttons share the same preferences editor and the
 * static dialog field. RateNowListener and DontShowAgainListener set "dontshowagain" so that later
 * calls return at once. RemindLaterListener clears both counters, so the cycle starts over.
 */
package com.galvotro.apps.appt;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AppRater {

    /**
     * The one dialog the button listeners dismiss. While it is showing, further calls do nothing,
     * so no second prompt stacks on top of it.
     */
    static Dialog dialog;

    public static void showRateDialog(
            Context mContext,
            com.google.android.apps.analytics.GoogleAnalyticsTracker analytics,
            String analyticsTrackId) {
        // Once the dialog is closed without using a button, for example with Back, the next call
        // counts 11 or more and shows the prompt again.
        if (dialog == null || dialog.isShowing() == false) {

            SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
            // An opted-out user returns before the counter is touched, so launch_count stays where
            // it was.
            if (prefs.getBoolean("dontshowagain", false)) {
                return;
            }

            SharedPreferences.Editor editor = prefs.edit();

            // Increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            // The count is only staged in the editor here. The commit at the end of the method
            // writes it, whether or not the dialog is shown.
            editor.putLong("launch_count", launch_count);

            // Get date of first launch
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // Zero means no first launch is stored, either on the first call or after Remind Later
            // cleared it. Such a call records the current time and sends a "First Launch" event.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
                analytics.trackEvent(
                        "APP Rater",
                        "First Launch",
                        analyticsTrackId, 0);
            }

            // Wait for at least 10 launches and one day since the first launch
            if (launch_count >= 10) {
                // Example: on the 10th counted call with a first launch stored 25 hours earlier,
                // now is at least first launch plus 24 hours, so the dialog is built. At 23 hours
                // it is not, and the 11th call checks again.
                if (System.currentTimeMillis() >= date_firstLaunch + (DateUtils.DAY_IN_MILLIS)) {
                    analytics.trackEvent(
                            "APP Rater",
                            "Show Dialog",
                            analyticsTrackId, 0);

                    // The new dialog replaces the static reference, which the button listeners
                    // later use to dismiss it.
                    dialog = new Dialog(mContext);
                    dialog.setTitle(mContext.getString(com.galvotro.apps.res.Strings.rate)
                            + " " + mContext.getString(com.galvotro.apps.res.Strings.appTitle));

                    LinearLayout ll = new LinearLayout(mContext);
                    ll.setOrientation(LinearLayout.VERTICAL);

                    TextView tv = new TextView(mContext);
                    tv.setText(mContext.getString(com.galvotro.apps.res.Strings.rateMessage));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    tv.setWidth(260);
                    tv.setPadding(4, 0, 4, 10);
                    ll.addView(tv);

                    Button rateButton = new Button(mContext);
                    rateButton.setText(mContext.getString(com.galvotro.apps.res.Strings.rate) + " "
                            + mContext.getString(com.galvotro.apps.res.Strings.appShortName));
                    // Each button gets the same editor as this method. Its clicks stage new values
                    // and commit them later, after this method has already committed the counters.
                    rateButton.setOnClickListener(new RateNowListener(
                            editor,
                            analytics,
                            analyticsTrackId,
                            mContext));
                    ll.addView(rateButton);

                    Button remindLaterButton = new Button(mContext);
                    remindLaterButton.setText(mContext.getString(com.galvotro.apps.res.Strings.remindLater));
                    remindLaterButton.setOnClickListener(new RemindLaterListener(
                            editor,
                            analytics,
                            analyticsTrackId));
                    ll.addView(remindLaterButton);

                    Button noThanksButton = new Button(mContext);
                    noThanksButton.setText(mContext.getString(com.galvotro.apps.res.Strings.noThanks));
                    noThanksButton.setOnClickListener(new DontShowAgainListener(
                            editor,
                            analytics,
                            analyticsTrackId));
                    ll.addView(noThanksButton);

                    dialog.setContentView(ll);

                    dialog.show();
                }
            }

            // This runs on every call that passes the guards, so the incremented count and any
            // first-launch time are saved even when no dialog appears.
            editor.commit();
        }
    }
}
