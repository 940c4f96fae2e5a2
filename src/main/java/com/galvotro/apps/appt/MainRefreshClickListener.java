/*
 * Click handler that calls ApptMain.refresh on the screen it was created for.
 */
package com.galvotro.apps.appt;

import android.view.View;

final class MainRefreshClickListener implements android.view.View.OnClickListener {
    final ApptMain main;

    MainRefreshClickListener(ApptMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        main.refresh();
    }
}
