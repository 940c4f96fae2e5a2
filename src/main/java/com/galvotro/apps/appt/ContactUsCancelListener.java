package com.galvotro.apps.appt;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel button of the contact-us dialog. It closes the dialog and the activity.
 */
final class ContactUsCancelListener implements DialogInterface.OnClickListener {
    final Activity activity;

    ContactUsCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
