package com.galvotro.apps.appt;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ReportLauncherOne implements View.OnClickListener {
    final ApptMain main;

    ReportLauncherOne(ApptMain apptMain) {
        main = apptMain;
    }

    @Override
    public final void onClick(View view) {
        // Starting from an Activity context needs no new-task flag.
        Activity activity = main;
        Intent intent = new Intent(activity, ApptReport.class);
        // The three launchers differ only in this INC_APPT value passed to ApptReport.
        intent.putExtra("INC_APPT", ReportScope.income);
        activity.startActivity(intent);
    }
}
