/*
 * Dialog button handler that opens the URI returned by AppUtils.getPackagePrefix for the activity
 * with a VIEW intent, then dismisses the dialog. It does not touch the AppRater preferences.
 */
package com.galvotro.apps.appt;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class RateAppListener implements DialogInterface.OnClickListener {
    final android.app.Activity activity;

    RateAppListener(android.app.Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String storeUrl = AppUtils.getPackagePrefix(activity);
        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(storeUrl)));
        dialog.dismiss();
    }
}
