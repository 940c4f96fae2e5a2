package com.galvotro.apps.appt;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class ReportLauncherTwo implements View.OnClickListener {
    final ApptMain main;

    ReportLauncherTwo(ApptMain apptMain) {
        main = apptMain;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = main;
        Intent intent = new Intent(activity, ApptReport.class);
        // Same as ReportLauncherOne except the INC_APPT value, here secondIncludeOption.
        intent.putExtra("INC_APPT", ReportScope.apptDetail);
        activity.startActivity(intent);
    }
}
