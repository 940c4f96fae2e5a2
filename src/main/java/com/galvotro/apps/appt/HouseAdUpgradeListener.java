/*
 * Click action that AdBannerListener puts on the house-ad button after a network ad error. It
 * shows an upgrade dialog on the banner's activity, wired to HouseAdCancelListener and
 * HouseAdBuyListener.
 */
package com.galvotro.apps.appt;

import android.app.AlertDialog;
import android.view.View;

final class HouseAdUpgradeListener implements android.view.View.OnClickListener {
    final AdBannerListener adBanner;

    HouseAdUpgradeListener(AdBannerListener adBanner) {
        this.adBanner = adBanner;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder alert = new AlertDialog.Builder(adBanner.activity);
        alert.setTitle(com.galvotro.apps.res.Strings.upgradeTitle);

        // Both button listeners get this object and reach the banner's activity and tracking
        // values through it.
        alert.setNegativeButton(com.galvotro.apps.res.Strings.cancel, new HouseAdCancelListener(this));
        alert.setPositiveButton(com.galvotro.apps.res.Strings.upgradeNow, new HouseAdBuyListener(this));
        alert.setMessage(com.galvotro.apps.res.Strings.upgradeMessage);

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
}
