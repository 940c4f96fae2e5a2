/*
 * Dialog button handler that does nothing when clicked.
 */
package com.galvotro.apps.appt;

import android.content.DialogInterface;

final class NoOpDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // intentionally empty
    }
}
