/*
 * Dialog action that converts a legacy backup file into the new encrypted format. It decodes
 * sourceFile as Base64, encrypts the bytes with a cipher built from ReportScope.migrationKey and
 * writes them to targetFile. On success it shows a message, records "MigrateSuccess", calls
 * markMigrationDone and then deleteMatchingFiles. If copying or closing throws, it still calls
 * markMigrationDone and shows an error dialog. It also sends two error events, one with the
 * exception message and one with device info, and returns without the success steps.
 */
package com.galvotro.apps.appt;

import android.content.DialogInterface;
import android.util.Base64;
import android.util.Base64InputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

final class MigrateDataListener implements DialogInterface.OnClickListener {
    final File sourceFile;
    final File targetFile;
    final android.app.Activity activity;
    final String trackingName;
    final com.google.android.apps.analytics.GoogleAnalyticsTracker analytics;
    final String label;
    final Database database;

    MigrateDataListener(File sourceFile,
                        File targetFile,
                        android.app.Activity activity,
                        String trackingName,
                        com.google.android.apps.analytics.GoogleAnalyticsTracker analytics,
                        String label,
                        Database database) {
        this.sourceFile = sourceFile;
        this.targetFile = targetFile;
        this.activity = activity;
        this.trackingName = trackingName;
        this.analytics = analytics;
        this.label = label;
        this.database = database;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Base64InputStream inputStream = null;
        CipherOutputStream outputStream = null;
        try {
            // Decoding happens while reading, so buf below holds raw decoded bytes, not Base64
            // text.
            inputStream = new Base64InputStream(new FileInputStream(sourceFile), Base64.DEFAULT);
            // This encrypt cipher belongs to the output stream. Only what is written through
            // outputStream is encrypted.
            Cipher cipher = new CipherFactory(ReportScope.migrationKey, "", "").encryptCipher();
            outputStream = new CipherOutputStream(new FileOutputStream(targetFile), cipher);

            byte[] buf = new byte[1024];
            int numRead;
            // A read can return fewer than 1024 bytes, so only the first numRead bytes of buf are
            // written each time. The loop stops when read returns -1 at end of input.
            while ((numRead = inputStream.read(buf)) >= 0) {
                outputStream.write(buf, 0, numRead);
            }
        } catch (Throwable t) {
            // Any Throwable, including an Error, lands here. The migration is still marked done,
            // so the outcome is recorded even though the copy failed.
            AppUtils.markMigrationDone(activity);
            AppUtils.showConfirmDialog(
                    activity,
                    com.galvotro.apps.res.Strings.migrateErrorTitle,
                    com.galvotro.apps.res.Strings.migrateErrorMessage,
                    trackingName,
                    analytics,
                    "1127 -Migrate exception",
                    label);
            analytics.trackEvent(
                    trackingName,
                    "ER:DECMIGRATE27" + t.getMessage(),
                    label,
                    0);
            analytics.trackEvent(
                    trackingName,
                    "ER:DECMIGRATE27" + AppUtils.deviceInfo(),
                    label,
                    0);
            // The legacy file is kept and no success is reported for a failed copy.
            return;
        } finally {
            // Closing the cipher stream writes the final padded block. A failure here, as in the
            // copy loop, keeps the legacy file and reports no success.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Throwable t) {
                // A failed close ends up here. The target file may then lack its final block, and
                // the same failure handling as the copy error runs, with its own dialog code and
                // event prefix.
                AppUtils.markMigrationDone(activity);
                AppUtils.showConfirmDialog(
                        activity,
                        com.galvotro.apps.res.Strings.migrateErrorTitle,
                        com.galvotro.apps.res.Strings.migrateErrorMessage,
                        trackingName,
                        analytics,
                        "1227 -Migrate exception",
                        label);
                analytics.trackEvent(
                        trackingName,
                        "ER:MIGRATE27" + t.getMessage(),
                        label,
                        0);
                analytics.trackEvent(
                        trackingName,
                        "ER:MIGRATE27" + AppUtils.deviceInfo(),
                        label,
                        0);
                // Returning here skips the success dialog, the success event, the final
                // markMigrationDone call and deleteMatchingFiles below.
                return;
            }
        }

        AppUtils.showMessageDialogRes(
                activity,
                com.galvotro.apps.res.Strings.migrateSuccessTitle,
                com.galvotro.apps.res.Strings.migrateSuccessMessage);
        analytics.trackEvent(
                trackingName,
                "MigrateSuccess",
                label,
                0);

        // Reached only after both streams closed without error, so the encrypted target is
        // complete before the migration is marked done.
        AppUtils.markMigrationDone(activity);

        // Matching files are deleted only on this success path. Both failure paths return earlier
        // and keep them.
        AppUtils.deleteMatchingFiles(activity, trackingName, analytics, label);
    }
}
