package com.galvotro.apps.res;

import com.galvotro.apps.R;

/** Menu resource ids under the names the code uses; several names may share one menu. */
public final class Menus {
    private Menus() {
    }

    public static final int optionsMenu = R.menu.options_menu;
    public static final int patient_edit_menu = R.menu.patient_edit_menu;
    public static final int patientAddMenu = R.menu.options_menu;
}
