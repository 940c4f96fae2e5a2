/*
 * Click handler that sends the user from the AdvSearch screen to patient management through
 * AppUtils.openPatientManagement.
 */
package com.galvotro.apps.appt;

import android.view.View;

final class AdvSearchClickListener implements android.view.View.OnClickListener {
    final AdvSearch searchScreen;

    AdvSearchClickListener(AdvSearch searchScreen) {
        this.searchScreen = searchScreen;
    }

    @Override
    public void onClick(View v) {
        AppUtils.openPatientManagement(searchScreen);
    }
}
