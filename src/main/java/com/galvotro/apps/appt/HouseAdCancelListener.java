/*
 * "Cancel" button of the house-ad upgrade dialog. It only dismisses the dialog and leaves the
 * banner state as it was.
 */
package com.galvotro.apps.appt;

import android.content.DialogInterface;

final class HouseAdCancelListener implements DialogInterface.OnClickListener {
    final HouseAdUpgradeListener upgradeDialog;

    HouseAdCancelListener(HouseAdUpgradeListener upgradeDialog) {
        this.upgradeDialog = upgradeDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
