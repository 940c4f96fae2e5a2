package com.galvotro.apps.appt;

import android.content.Context;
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
        // The package prefix string is parsed directly as the URI, so it must be a complete
        // viewable URL.
        String testUrl = AppUtils.getPackagePrefix((Context) activity);
        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(testUrl)));
        // The dialog is dismissed after the view intent is started.
        dialog.dismiss();
    }
}
