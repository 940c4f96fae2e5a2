/*
 * Runs the one-time migration that ApptMain starts on launch, which turns the Base64 backup
 * backup.b64 into an AES-encrypted backup.enc in the same folder. Each test sets the storage
 * state, optionally writes the legacy file, starts ApptMain and then steers the resulting dialogs
 * by title and button. The boolean migrationDone in the MigrationPrefs preferences records that
 * the migration no longer needs to run. Those preferences persist between starts within a test, so
 * clearDone() is needed before a later start will check again. Dialogs are read from Robolectric's
 * record of the latest alert dialog, so each step idles the main looper before looking.
 */
package com.galvotro.apps.appt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.galvotro.apps.res.Strings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The one-time migration of the legacy Base64 backup, as ApptMain starts it. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    /**
     * Plaintext of the legacy backup: writeLegacy stores it Base64-encoded, and a successful
     * migration must decrypt back to exactly these bytes.
     */
    private static final byte[] PLAIN = "pid,name\n1,Ann Lee\n".getBytes(StandardCharsets.UTF_8);

    @Test
    public void migrateEncryptsLegacyBackupAndPromptDoesNotComeBack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File legacy = writeLegacy();
        ApptMain main = start();
        AlertDialog prompt = latest(main, Strings.migratePromptTitle);

        click(prompt, AlertDialog.BUTTON_POSITIVE);

        // The encrypted copy is expected beside the legacy file.
        File enc = new File(legacy.getParentFile(), "backup.enc");
        byte[] cipherText = Files.readAllBytes(enc.toPath());
        assertFalse(Arrays.equals(PLAIN, cipherText));
        // Rebuilds the key the test expects: the SHA-256 digest of migrationKey's string form, cut
        // to its first 16 bytes, used for AES-CBC with PKCS5 padding and a 16-byte zero IV.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest((ReportScope.migrationKey + "").getBytes(StandardCharsets.UTF_8)), 16);
        Cipher dec = Cipher.getInstance("AES/CBC/PKCS5Padding");
        dec.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        assertArrayEquals(PLAIN, dec.doFinal(cipherText));
        // Success deletes the legacy file and shows the success dialog.
        assertFalse(legacy.exists());
        latest(main, Strings.migrateSuccessTitle);
        assertTrue(done(main));

        // Once done, even a legacy file found again brings no prompt on the next start.
        writeLegacy();
        // Resets the latest-dialog record so the null check below sees only what the next start
        // shows.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noLegacyFileMarksDoneSilentlyAndSkipMarksDone() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ApptMain main = start();
        // With no legacy file there is nothing to ask, yet the flag is still set.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(done(main));

        clearDone(main);
        File legacy = writeLegacy();
        main = start();
        // The negative button skips: the flag is set, the legacy file stays and no encrypted file
        // is made.
        click(latest(main, Strings.migratePromptTitle), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(done(main));
        assertTrue(legacy.exists());
        assertFalse(new File(legacy.getParentFile(), "backup.enc").exists());
    }

    @Test
    public void failedCopyOrCloseReportsOnlyTheErrorAndKeepsTheLegacyFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File legacy = writeLegacy();
        // Overwrites the Base64 content with text the migration cannot copy, so it ends in the
        // error dialog.
        Files.write(legacy.toPath(), "=AAA".getBytes(StandardCharsets.UTF_8));
        ApptMain main = start();

        click(latest(main, Strings.migratePromptTitle), AlertDialog.BUTTON_POSITIVE);

        latest(main, Strings.migrateErrorTitle);
        assertTrue(legacy.exists());
        // An error still sets the flag, so the prompt does not come back by itself.
        assertTrue(done(main));

        // Less than one block: only closing writes, and the full device refuses the final block.
        clearDone(main);
        Files.write(legacy.toPath(), "QUFB".getBytes(StandardCharsets.UTF_8));
        File enc = new File(legacy.getParentFile(), "backup.enc");
        enc.delete();
        // Linking backup.enc to /dev/full makes every write to it fail for lack of space; the
        // earlier delete clears any file already at that path.
        Files.createSymbolicLink(enc.toPath(), Paths.get("/dev/full"));
        main = start();

        click(latest(main, Strings.migratePromptTitle), AlertDialog.BUTTON_POSITIVE);

        latest(main, Strings.migrateErrorTitle);
        assertTrue(legacy.exists());
    }

    @Test
    public void unmountedStorageAsksToRetryAndRetryRunsTheCheckAgain() throws Exception {
        // Unmounted storage shows the storage dialog instead of the prompt and leaves the flag
        // unset.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ApptMain main = start();
        AlertDialog retry = latest(main, Strings.migrateStorageTitle);
        assertFalse(done(main));

        // Still unmounted: "Try again" asks again.
        click(retry, AlertDialog.BUTTON_POSITIVE);
        AlertDialog again = latest(main, Strings.migrateStorageTitle);
        // Try again shows a new dialog instance rather than keeping the old one.
        assertNotSame(retry, again);
        assertFalse(done(main));

        // Now mounted with a legacy file: "Try again" goes on to the migrate prompt.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        writeLegacy();
        click(again, AlertDialog.BUTTON_POSITIVE);
        latest(main, Strings.migratePromptTitle);
        // Reaching the prompt does not set the flag; only a choice in a dialog does.
        assertFalse(done(main));

        // Skip on the retry dialog marks the migration done.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        main = start();
        click(latest(main, Strings.migrateStorageTitle), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(done(main));
    }

    private static ApptMain start() {
        // setup() takes the activity through create, start and resume; idling then runs any dialog
        // posted during startup.
        ApptMain main = Robolectric.buildActivity(ApptMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Creates the sdcardroot folder if needed, writes PLAIN Base64-encoded as backup.b64 there,
     * and returns that file.
     */
    private static File writeLegacy() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        File folder = new File(Environment.getExternalStorageDirectory(),
                context.getString(Strings.sdcardroot));
        folder.mkdirs();
        File legacy = new File(folder, "backup.b64");
        Files.write(legacy.toPath(), Base64.encode(PLAIN, Base64.DEFAULT));
        return legacy;
    }

    /** The latest AlertDialog, checked to be showing with the given title. */
    private static AlertDialog latest(Activity activity, int titleRes) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no dialog recorded, this line fails with a null pointer rather than an assertion
        // message.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(titleRes), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /**
     * Presses one button and idles, so the work it posts, such as the next dialog, has run before
     * the caller looks.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the flag with false as default, so a cleared or never-written file counts as not done.
     */
    private static boolean done(Context context) {
        return context.getSharedPreferences("MigrationPrefs", Context.MODE_PRIVATE)
                .getBoolean("migrationDone", false);
    }

    private static void clearDone(Context context) {
        // Clears the whole preferences file and commits synchronously, so the next start sees no
        // flag.
        context.getSharedPreferences("MigrationPrefs", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
