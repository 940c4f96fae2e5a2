package com.galvotro.apps.appt;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ReportLauncherThree implements View.OnClickListener {
    final ApptMain main;

    ReportLauncherThree(ApptMain apptMain) {
        main = apptMain;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = main;
        Intent intent = new Intent(activity, ApptReport.class);
        // Only this value differs from the other launchers; the INC_APPT key must match theirs.
        intent.putExtra("INC_APPT", ReportScope.apptSummary);
        activity.startActivity(intent);
    }
}
