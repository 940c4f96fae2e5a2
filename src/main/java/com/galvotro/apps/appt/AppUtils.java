/*
 * Static helpers used by the activities. Where launching another app fails, they log an analytics
 * event through the passed tracker and then show a dialog. The screens share a startup sequence of
 * getAidLabel, applyColorTheme and applyTypefaces, with releaseResources called in onDestroy. Paid
 * status is worked out on every call from whether the upgrade package is installed, and the
 * free-limit check combines it with db.countPatients(). The backup migration keeps its one piece
 * of state as a "migrationDone" flag in MigrationPrefs, and finds its files in the sdcardroot
 * folder on external storage.
 */
package com.galvotro.apps.appt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.galvotro.apps.R;
import com.galvotro.apps.res.Ids;
import com.galvotro.apps.res.Strings;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Locale;

/**
 * Static helpers shared by the screens: dialogs, navigation, files, ads, the upgrade prompt and
 * the one-time migration of the legacy backup.
 */
public final class AppUtils {

    /** Patients the free version may hold before the upgrade prompt blocks further work. */
    private static final int FREE_PATIENT_LIMIT = 50;

    /**
     * File names inside the sdcardroot folder: the Base64 legacy backup that the migration looks
     * for, and the encrypted backup it is converted into.
     */
    private static final String LEGACY_BACKUP_NAME = "backup.b64";
    private static final String ENCRYPTED_BACKUP_NAME = "backup.enc";

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private AppUtils() {
    }

    /**
     * Joins model, manufacturer and SDK level with colons; it forms the tail of the error event
     * actions logged in this class.
     */
    public static String deviceInfo() {
        return Build.MODEL + ":" + Build.MANUFACTURER + ":" + Build.VERSION.SDK_INT;
    }

    /**
     * Prints the whole trace, causes included, into an in-memory writer and returns it as one
     * string.
     */
    public static String stackTraceToString(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Only null is replaced, with "unknown"; any other id, empty included, is returned as is.
     */
    public static String getAidLabel(Activity activity, String id) {
        return id == null ? "unknown" : id;
    }

    /** The amount in the text; null, blank or unparsable text counts as 0. */
    public static double parseAmount(String text) {
        try {
            // trim lets " 12.50 " parse as 12.5; parseDouble throws NumberFormatException on empty
            // or non-numeric text, which is caught below.
            return text == null ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isKindleDevice() {
        // Compares Build.MANUFACTURER with the literal while ignoring case, so any capitalisation
        // of it reports true.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isLargeScreen(Context context) {
        // The mask keeps only the size bits of screenLayout; the size constants rise with screen
        // size, so >= LARGE counts XLARGE too.
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The MIME type for the file's extension, or null when there is none or it is unknown. */
    public static String getMimeType(File file) {
        String name = file.getName();
        // lastIndexOf picks the final extension: "notes.tar.gz" looks up "gz", and "photo.JPG" is
        // lowercased to "jpg" before the lookup.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static boolean isImageFile(File file) {
        String mimeType = getMimeType(file);
        // Judged by the extension alone; the file's bytes are never read.
        return mimeType != null && mimeType.startsWith("image/");
    }

    /** Decodes the image halved as often as it stays at least width by height. */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this first decode fills only outWidth and outHeight and
        // returns no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while one more halving still covers the target in both
        // directions. Example: a 4000x3000 image for 800x600 goes 1 to 2 (2000x1500) to 4
        // (1000x750), then stops because 3000/8 = 375 < 600, so it decodes at about 1000x750.
        while (options.outHeight / (sampleSize * 2) >= height
                && options.outWidth / (sampleSize * 2) >= width) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        // The second decode reads the pixels at the chosen power-of-two reduction.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static String getPathFromUri(Activity activity, Uri uri) {
        // file: URIs already hold the path, content: URIs are looked up in the provider's DATA
        // column, and any other scheme yields null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
        // query returns null when the provider cannot answer; that is treated the same as having
        // no path.
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // A provider without the DATA column, or with no row for the URI, also gives null.
            if (column < 0 || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(column);
        } finally {
            // The cursor is closed on every return path, including the early null returns inside
            // the try.
            cursor.close();
        }
    }

    /** Starts the image picker; its result arrives with request code 1. */
    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 1);
    }

    public static boolean hasCameraApp(Context context) {
        // resolveActivity is non-null only when some installed activity handles the capture
        // intent; checking first avoids the ActivityNotFoundException that startActivity would
        // throw.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void clearMainPhotoPrefs(Context context) {
        // clear removes every key in the MainPhotoSharedPref file, and commit writes the change
        // synchronously before the caller moves on.
        context.getSharedPreferences("MainPhotoSharedPref", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Opens the calendar's new-event screen for a one-hour appointment; month is 0-based. */
    public static void addCalendarEvent(Activity activity, String category,
            GoogleAnalyticsTracker tracker, String label, int month, int day, int year, int hour,
            int minute, String name, String phone, String notes) {
        Calendar begin = Calendar.getInstance();
        // clear zeroes the seconds and milliseconds, which set leaves untouched, so the begin time
        // falls exactly on the minute.
        begin.clear();
        begin.set(year, month, day, hour, minute);
        long beginMillis = begin.getTimeInMillis();
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginMillis);
        // The end is the begin plus 3,600,000 ms, so an appointment at 14:30 ends at 15:30.
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, beginMillis + 60L * 60L * 1000L);
        intent.putExtra(CalendarContract.Events.TITLE, name);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, phone + "\n" + notes);
        // When no app handles ACTION_INSERT, the failure is logged with the device info and the
        // user gets the app-not-found dialog.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            tracker.trackEvent(category, "ERR:Calendar:" + deviceInfo(), label, 0);
            showMessageDialogRes(activity, Strings.appNotFoundTitle, Strings.appNotFoundMessage);
        }
    }

    public static void applyTypefaces(ViewGroup group) {
        if (group == null) {
            return;
        }
        // Walks the tree depth first. Buttons and EditTexts subclass TextView, so they get the
        // typeface too, and nested groups are recursed into.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(Typeface.SANS_SERIF);
            } else if (child instanceof ViewGroup) {
                applyTypefaces((ViewGroup) child);
            }
        }
    }

    public static void applyColorTheme(Activity activity, String screen, Database db,
            GoogleAnalyticsTracker tracker, String label) {
        // The screens call this before setContentView, since setTheme does not restyle views that
        // already exist.
        activity.setTheme(R.style.AppTheme);
    }

    public static void showMessageDialog(Activity activity, int titleRes, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleRes);
        builder.setMessage(message);
        builder.setPositiveButton(Strings.ok, new DismissListener());
        builder.create().show();
    }

    public static void showMessageDialogRes(Activity activity, int titleRes, int messageRes) {
        // Resolves the message resource to a string and hands it to showMessageDialog.
        showMessageDialog(activity, titleRes, activity.getString(messageRes));
    }

    /** The message resource is formatted with the bundle's "healthing" value. */
    public static void showTipDialogRes(Activity activity, int titleRes, int messageRes,
            Bundle bundle) {
        showMessageDialog(activity, titleRes,
                activity.getString(messageRes, bundle.getString("healthing")));
    }

    /** An error dialog that offers to email errorDetail to support. */
    public static void showConfirmDialog(Activity activity, int titleRes, int messageRes,
            String category, GoogleAnalyticsTracker tracker, String errorDetail, String label) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleRes);
        builder.setMessage(messageRes);
        builder.setPositiveButton(Strings.errorEmailButton,
                new EmailErrorListener(activity, category, tracker, errorDetail, label));
        builder.setNegativeButton(Strings.cancel, new NoOpCancelListener());
        builder.create().show();
    }

    public static void openPatientManagement(Activity activity) {
        Intent intent = new Intent(activity, ApptMain.class);
        // CLEAR_TOP finishes any screens stacked above an existing ApptMain in the task, so
        // pressing back from the list does not return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void openPatientHistory(Activity activity, Long pid) {
        Intent intent = new Intent(activity, PatientHistory.class);
        // A null pid leaves out the "_pid" extra rather than storing a value; openFileAttacher
        // treats "_pid" and "_vid" the same way.
        if (pid != null) {
            intent.putExtra("_pid", pid.longValue());
        }
        activity.startActivity(intent);
    }

    public static void openFileAttacher(Activity activity, Long pid, Long vid) {
        Intent intent = new Intent(activity, FileAttacher.class);
        if (pid != null) {
            intent.putExtra("_pid", pid.longValue());
        }
        if (vid != null) {
            intent.putExtra("_vid", vid.longValue());
        }
        activity.startActivity(intent);
    }

    /** HTML files open in WebViewHTML, other files in whatever app views their MIME type. */
    public static void viewFile(File file, Activity activity, String category,
            GoogleAnalyticsTracker tracker, String label) {
        Intent intent;
        // Only names ending in ".html", in any case, go to the in-app WebViewHTML viewer; ".htm"
        // and all other names take the MIME path.
        if (file.getName().toLowerCase(Locale.US).endsWith(".html")) {
            intent = new Intent(activity, WebViewHTML.class);
            intent.setData(Uri.fromFile(file));
        } else {
            String mimeType = getMimeType(file);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), mimeType == null ? "*/*" : mimeType);
        }
        try {
            // A launch failure for either kind of file is logged and reported through the same
            // dialog.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            tracker.trackEvent(category, "ERR:ViewFile:" + deviceInfo(), label, 0);
            showMessageDialogRes(activity, Strings.appNotFoundTitle, Strings.appNotFoundMessage);
        }
    }

    /** The store page of this app. */
    public static String getPackagePrefix(Context context) {
        return context.getString(Strings.marketUrlPrefix) + context.getPackageName();
    }

    /** Paid means the upgrade package is installed; nothing else makes the app paid. */
    public static boolean hasPaidFlag(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the upgrade package is absent;
            // flags 0 asks for no extra detail.
            context.getPackageManager().getPackageInfo(context.getString(Strings.upgradePackage), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * For an unpaid app, when the feature is paid only or the free patient limit is reached,
     * shows the upgrade dialog and returns true; otherwise returns false.
     */
    public static boolean showUpgradeDialogIfLimitHit(Activity activity, String screen,
            Database db, GoogleAnalyticsTracker tracker, String label, boolean paidOnly) {
        // Users with the upgrade installed are never prompted.
        if (hasPaidFlag(activity)) {
            return false;
        }
        // A free feature stays allowed while the count is under the limit: 49 patients returns
        // false, while at 50 the dialog shows. A paid-only feature skips the count and always
        // prompts an unpaid user.
        if (!paidOnly && db.countPatients() < FREE_PATIENT_LIMIT) {
            return false;
        }
        // The prompt is logged with the screen in the action before the dialog appears.
        tracker.trackEvent("Upgrade", "Prompt:" + screen, label, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(Strings.upgradeTitle);
        builder.setMessage(Strings.upgradeMessage);
        builder.setPositiveButton(Strings.upgradeNow,
                new BoughtUpgradeListener(tracker, screen, label, activity));
        builder.setNegativeButton(Strings.cancel,
                new CancelUpgradeListener(tracker, screen, label, activity));
        // Not cancelable, so neither back nor a tap outside dismisses it; one of the two buttons
        // has to be chosen.
        builder.setCancelable(false);
        builder.create().show();
        // True means the dialog is showing, and the caller's action should not go ahead.
        return true;
    }

    /** Puts a banner into the screen's adContainer and loads it; null when there is none. */
    public static AdView setupAds(Activity activity, GoogleAnalyticsTracker tracker,
            String category, Database db, String label) {
        // A screen whose layout has no adContainer gets no ad and a null return.
        ViewGroup container = (ViewGroup) activity.findViewById(Ids.adContainer);
        if (container == null) {
            return null;
        }
        AdView adView = new AdView(activity);
        // The returned view should later be passed to releaseResources, so that it is destroyed
        // along with the screen.
        container.addView(adView);
        adView.setAdListener(new AdBannerListener(activity, tracker, category, label, adView));
        adView.loadAd();
        return adView;
    }

    public static void releaseResources(Database db, GoogleAnalyticsTracker tracker,
            AdView adView) {
        // Any argument may be null; the ad is destroyed first, then the database is closed, then
        // the analytics session is stopped.
        if (adView != null) {
            adView.destroy();
        }
        if (db != null) {
            db.close();
        }
        if (tracker != null) {
            tracker.stopSession();
        }
    }

    /** The options menu shared by the screens; true when the item was handled. */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        int id = item.getItemId();
        // Adding a patient clears the shared main-photo preferences before PatientAdd opens, just
        // as the patient list does before opening PatientEdit.
        if (id == Ids.menuAddPatient) {
            clearMainPhotoPrefs(activity);
            activity.startActivity(new Intent(activity, PatientAdd.class));
        } else if (id == Ids.menuPatients) {
            openPatientManagement(activity);
        } else if (id == Ids.menuAdvSearch) {
            activity.startActivity(new Intent(activity, AdvSearch.class));
        } else if (id == Ids.menuCollectionReport) {
            activity.startActivity(new Intent(activity, MoreCollectionReportForm.class));
        } else if (id == Ids.menuExportImport) {
            activity.startActivity(new Intent(activity, ExportImport.class));
        } else if (id == Ids.menuRateApp) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The title is the rate label and the app title joined by a single space.
            builder.setTitle(activity.getString(Strings.rate) + " "
                    + activity.getString(Strings.appTitle));
            builder.setMessage(Strings.rateMessage);
            builder.setPositiveButton(Strings.rate, new RateAppListener(activity));
            builder.setNegativeButton(Strings.cancel, new NoOpCancelListener());
            builder.create().show();
        } else {
            // Unknown ids return false, so the activity can hand them to its superclass.
            return false;
        }
        return true;
    }

    /** The patient edit menu: delete patient after a confirmation, else the options menu. */
    public static boolean handleMenuItemSelected(Activity activity, MenuItem item, String screen,
            Long pid, Database db, GoogleAnalyticsTracker tracker, String label) {
        // Every item other than delete patient goes to the shared options menu.
        if (item.getItemId() != Ids.menuDeletePatient) {
            return handleOptionsItem(activity, item);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(Strings.deletePatientTitle);
        builder.setMessage(Strings.deletePatientMessage);
        builder.setPositiveButton(Strings.deletePatientButton,
                new DeletePatientListener(db, pid, tracker, screen, label, activity));
        builder.setNegativeButton(Strings.cancel, new NoOpCancelListener());
        builder.create().show();
        // Returns true as soon as the confirmation shows; the deletion itself waits for the
        // positive button's listener.
        return true;
    }

    public static void markMigrationDone(Context context) {
        // commit writes synchronously, so a check made right after this sees the flag.
        context.getSharedPreferences("MigrationPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("migrationDone", true).commit();
    }

    /**
     * Until the migration is marked done: asks to convert a legacy Base64 backup found in the
     * app's storage folder into the encrypted backup beside it, or to retry when storage is not
     * mounted.
     */
    public static void migrateLegacyBackup(Activity activity, String label, Database db,
            GoogleAnalyticsTracker tracker, String category) {
        // Once the flag is set, every later call returns here without touching storage.
        if (activity.getSharedPreferences("MigrationPrefs", Context.MODE_PRIVATE)
                .getBoolean("migrationDone", false)) {
            return;
        }
        // Without mounted storage the flag stays unset, so a later call checks again; the user can
        // retry or skip.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tracker.trackEvent(category, "Migr-NoStorage", label, 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(Strings.migrateStorageTitle);
            builder.setMessage(Strings.migrateStorageMessage);
            builder.setPositiveButton(Strings.migrateTryAgain,
                    new MigrationRetryListener(activity, db, tracker, category));
            builder.setNegativeButton(Strings.migrateSkip, new ActivityRefreshListener(activity));
            builder.create().show();
            return;
        }
        File folder = new File(Environment.getExternalStorageDirectory(),
                activity.getString(Strings.sdcardroot));
        File legacyFile = new File(folder, LEGACY_BACKUP_NAME);
        // With no legacy file there is nothing to convert, so the migration is marked done and
        // later calls stop at the first check.
        if (!legacyFile.exists()) {
            markMigrationDone(activity);
            return;
        }
        tracker.trackEvent(category, "Migr-Prompt", label, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(Strings.migratePromptTitle);
        builder.setMessage(Strings.migratePromptMessage);
        // The converter receives both the legacy file and the encrypted target, which lives in the
        // same folder.
        builder.setPositiveButton(Strings.migrateNow, new MigrateDataListener(legacyFile,
                new File(folder, ENCRYPTED_BACKUP_NAME), activity, category, tracker, label, db));
        builder.setNegativeButton(Strings.migrateSkip, new ActivityResetListener(activity));
        builder.create().show();
    }

    /** Deletes the legacy backup once it has been migrated. */
    public static void deleteMatchingFiles(Activity activity, String category,
            GoogleAnalyticsTracker tracker, String label) {
        // Builds the same folder and legacy file name that migrateLegacyBackup looks for.
        File folder = new File(Environment.getExternalStorageDirectory(),
                activity.getString(Strings.sdcardroot));
        File legacyFile = new File(folder, LEGACY_BACKUP_NAME);
        // delete returns false when the file is absent or cannot be removed; the resulting 1 or 0
        // is sent as the event value.
        int deleted = legacyFile.delete() ? 1 : 0;
        tracker.trackEvent(category, "Migr-Deleted", label, deleted);
    }
}
