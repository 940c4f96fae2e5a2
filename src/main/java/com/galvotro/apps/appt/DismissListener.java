/*
 * Dialog button handler whose only action is to dismiss the dialog that fired it.
 */
package com.galvotro.apps.appt;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
