/*
 * "Upgrade now" button of the dialog from HouseAdUpgradeListener. Through that listener's
 * AdBannerListener it records a "Bought:" event named after the banner's tracking name. It opens
 * the store URI built from the market prefix and upgrade package, dismisses the dialog and
 * finishes the activity.
 */
package com.galvotro.apps.appt;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class HouseAdBuyListener implements DialogInterface.OnClickListener {
    final HouseAdUpgradeListener upgradeDialog;

    HouseAdBuyListener(HouseAdUpgradeListener upgradeDialog) {
        this.upgradeDialog = upgradeDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every value comes through upgradeDialog.adBanner, so the event uses the banner's
        // tracking name and label, not an item name.
        upgradeDialog.adBanner.analytics.trackEvent("Upgrade", "Bought:" + upgradeDialog.adBanner.trackingName, upgradeDialog.adBanner.label, 0);
        Intent browserIntent = new Intent(
                "android.intent.action.VIEW",
                Uri.parse(
                        upgradeDialog.adBanner.activity.getString(com.galvotro.apps.res.Strings.marketUrlPrefix) + upgradeDialog.adBanner.activity.getString(com.galvotro.apps.res.Strings.upgradePackage)));
        upgradeDialog.adBanner.activity.startActivity(browserIntent);
        dialog.dismiss();
        upgradeDialog.adBanner.activity.finish();
    }
}
