package com.galvotro.apps.appt;

/**
 * Report kinds passed to ApptReport under the "INC_APPT" extra, and the passphrase of the
 * legacy-backup encryption.
 */
public final class ReportScope {
    public static final int    income       = 1;
    public static final int    apptDetail   = 2;
    public static final int    apptSummary  = 3;
    public static final String migrationKey = "appt-backup-migration";
}
