/*
 * Click handler that calls onSearchRequested on ApptMain to open its search.
 */
package com.galvotro.apps.appt;

import android.view.View;

final class SearchClickListener implements android.view.View.OnClickListener {
    final ApptMain main;

    SearchClickListener(ApptMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        main.onSearchRequested();
    }
}
