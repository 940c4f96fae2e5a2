/*
 * Maps each layout the screens inflate to a constant copied from R.layout, so callers refer to
 * Layouts instead of R. The private constructor keeps the class from being instantiated.
 */
package com.galvotro.apps.res;

import com.galvotro.apps.R;

/** Layout resource ids under the names the code uses. */
public final class Layouts {
    private Layouts() {
    }

    public static final int advSearch = R.layout.adv_search;
    public static final int apptMain = R.layout.appt_main;
    public static final int apptReport = R.layout.appt_report;
    public static final int exportImport = R.layout.export_import;
    public static final int fileAttacher = R.layout.file_attacher;
    public static final int moreCollectionReportForm = R.layout.more_collection_report_form;
    public static final int moreCollectionReportResults = R.layout.more_collection_report_results;
    /**
     * Snake-case name kept as is; callers use Layouts.patient_edit.
     */
    public static final int patient_edit = R.layout.patient_edit;
    public static final int patientAdd = R.layout.patient_add;
    public static final int patientHistory = R.layout.patient_history;
    public static final int webViewHtml = R.layout.web_view_html;
}
