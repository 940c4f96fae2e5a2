/*
 * Defines the version-1 schema and every SQL statement the screens use, and wraps inserts,
 * updates, deletes and queries behind typed methods. Visits point to patients through pid, and
 * attachments point to both through pid and vid. None of these links is a foreign key, so
 * deletePatient removes the child rows itself. Money columns are TEXT and the queries cast them
 * where they compare amounts. Appointment parts are integers with a 0-based month, and the
 * appointment queries keep only rows whose year_appt is above 0.
 */
package com.galvotro.apps.appt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite store: patients, their visits (with the appointment), attachments and settings.
 * Cursors handed out stay open; the calling activity manages and closes them.
 */
public class Database extends SQLiteOpenHelper {

    /**
     * The file name and version go to SQLiteOpenHelper. Raising the version makes the helper call
     * onUpgrade, which here changes nothing.
     */
    static final String DATABASE_NAME = "appt.db";
    static final int DATABASE_VERSION = 1;

    static final String CREATE_PATIENTS = "CREATE TABLE patients ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone TEXT, imageuri TEXT, "
            + "dobage TEXT, sex TEXT, email TEXT, address TEXT, hphone TEXT, wphone TEXT, notes TEXT)";

    /**
     * The cdate default is 'YYYY-MM-DD HH:MM:SS' text in local time. Sorting it as text is
     * therefore chronological, and date(cdate) gives the yyyy-MM-dd form that the payments query
     * compares.
     */
    static final String CREATE_VISITS = "CREATE TABLE visits ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, details TEXT, meds TEXT, "
            + "lbal TEXT, fees TEXT, payment TEXT, cbal TEXT, notes TEXT, "
            + "cdate TEXT DEFAULT (datetime('now','localtime')), "
            + "year_appt INTEGER, month_appt INTEGER, day_appt INTEGER, hours_appt INTEGER, "
            + "min_appt INTEGER)";

    /**
     * The UNIQUE name is what lets saveSetting's CONFLICT_REPLACE replace an existing row instead
     * of adding a second row with the same name.
     */
    static final String CREATE_SETTINGS = "CREATE TABLE settings ("
            + "name TEXT UNIQUE, value TEXT, category TEXT)";

    static final String CREATE_ATTACHMENTS = "CREATE TABLE attachments ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, vid INTEGER, path TEXT)";

    /** The patient's columns plus cbal of the patient's latest visit (null when it has none). */
    static final String SELECT_PATIENT = "SELECT p._id AS _id, p.name AS name, p.phone AS phone, "
            + "p.imageuri AS imageuri, p.dobage AS dobage, p.sex AS sex, p.email AS email, "
            + "p.address AS address, p.hphone AS hphone, p.wphone AS wphone, p.notes AS notes, "
            + "(SELECT v.cbal FROM visits v WHERE v.pid = p._id ORDER BY v._id DESC LIMIT 1) AS cbal "
            + "FROM patients p WHERE p._id = ?";

    /**
     * Gives one row per patient, because the LEFT JOIN matches only the visit with the patient's
     * highest _id. A patient with no visits still appears, with null visit columns; a patient with
     * three visits appears once, with the newest. The two notes columns are renamed pnotes and
     * vnotes to keep them apart.
     */
    static final String SELECT_PATIENTS_FOR_EXPORT = "SELECT p._id AS _pid, p.name AS name, "
            + "p.phone AS phone, p.dobage AS dobage, p.sex AS sex, p.email AS email, "
            + "p.address AS address, p.hphone AS hphone, p.wphone AS wphone, p.notes AS pnotes, "
            + "v._id AS _vid, v.details AS details, v.meds AS meds, v.notes AS vnotes "
            + "FROM patients p LEFT JOIN visits v "
            + "ON v._id = (SELECT MAX(_id) FROM visits WHERE pid = p._id) ORDER BY p._id";

    /**
     * CAST to REAL compares the text amounts as numbers, so '0.00' and '0' both count as zero, and
     * text that does not start with a number casts to 0. A null amount makes its own comparison
     * null, so that amount alone never selects the row.
     */
    static final String SELECT_INCOME = "SELECT p.name AS name, p.phone AS phone, v._id AS _id, "
            + "v.cdate AS cdate, v.fees AS fees, v.payment AS payment "
            + "FROM visits v JOIN patients p ON p._id = v.pid "
            + "WHERE CAST(v.fees AS REAL) <> 0 OR CAST(v.payment AS REAL) <> 0 "
            + "ORDER BY v.cdate, v._id";

    /**
     * The five parts are integers, so ordering by them in this sequence is chronological.
     */
    static final String SELECT_APPOINTMENTS = "SELECT p.name AS name, p.phone AS phone, "
            + "v.notes AS notes, v.year_appt AS year_appt, v.month_appt AS month_appt, "
            + "v.day_appt AS day_appt, v.hours_appt AS hours_appt, v.min_appt AS min_appt "
            + "FROM visits v JOIN patients p ON p._id = v.pid WHERE v.year_appt > 0 "
            + "ORDER BY v.year_appt, v.month_appt, v.day_appt, v.hours_appt, v.min_appt";

    /**
     * Gives one row per appointment day with the number of visits booked on it, in date order.
     */
    static final String SELECT_APPOINTMENT_SUMMARY = "SELECT year_appt, month_appt, day_appt, "
            + "COUNT(*) AS count FROM visits WHERE year_appt > 0 "
            + "GROUP BY year_appt, month_appt, day_appt ORDER BY year_appt, month_appt, day_appt";

    /**
     * date() drops the time of day from cdate, so both bounds match whole days and a visit late on
     * the 'to' day is still included.
     */
    static final String SELECT_PAYMENTS_BETWEEN = "SELECT p.name AS name, v.cdate AS cdate, "
            + "v.payment AS payment FROM visits v JOIN patients p ON p._id = v.pid "
            + "WHERE date(v.cdate) BETWEEN ? AND ? ORDER BY v.cdate, v._id";

    /**
     * The bound values arrive as text, but SQLite applies numeric affinity when comparing them
     * with the INTEGER columns, so '3' matches 3.
     */
    static final String SELECT_APPOINTMENTS_ON = "SELECT p.name AS name, p.phone AS phone, "
            + "v.hours_appt AS hours_appt, v.min_appt AS min_appt, v._id AS _id, v.pid AS pid "
            + "FROM visits v JOIN patients p ON p._id = v.pid "
            + "WHERE v.year_appt = ? AND v.month_appt = ? AND v.day_appt = ? "
            + "ORDER BY v.hours_appt, v.min_appt";

    public Database(Context context) {
        // The null factory makes the helper use the default cursor class.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The helper runs this only when the database file does not exist yet; without foreign
        // keys, the table order does not matter.
        db.execSQL(CREATE_PATIENTS);
        db.execSQL(CREATE_VISITS);
        db.execSQL(CREATE_SETTINGS);
        db.execSQL(CREATE_ATTACHMENTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }

    public long createPatient(String name, String phone, String imageUri, String dobage, String sex,
                              String email, String address, String hphone, String wphone, String notes) {
        // Returns the new row id, or -1 when the insert fails.
        return getWritableDatabase().insert("patients", null,
                patientValues(name, phone, imageUri, dobage, sex, email, address, hphone, wphone, notes));
    }

    public boolean updatePatient(long pid, String name, String phone, String imageUri, String dobage,
                                 String sex, String email, String address, String hphone, String wphone,
                                 String notes) {
        // Returns true when at least one row had that id, and false for an unknown pid.
        return getWritableDatabase().update("patients",
                patientValues(name, phone, imageUri, dobage, sex, email, address, hphone, wphone, notes),
                "_id = ?", new String[] {String.valueOf(pid)}) > 0;
    }

    /** Inserts a visit; cdate takes the column default, the local time of the insert. */
    public long createVisit(long pid, String details, String meds, String lbal, String fees,
                            String payment, String cbal, int month, int day, int year, int hour,
                            int minute, String notes) {
        // visitValues puts no cdate, so the column default stamps the row.
        return getWritableDatabase().insert("visits", null, visitValues(pid, details, meds, lbal,
                fees, payment, cbal, month, day, year, hour, minute, notes));
    }

    /** Updates every visit column except cdate. */
    public boolean updateVisit(long pid, long vid, String details, String meds, String lbal,
                               String fees, String payment, String cbal, int month, int day, int year,
                               int hour, int minute, String notes) {
        // The row is picked by vid alone, but pid is written too, so the visit ends up under
        // whichever patient is passed.
        return getWritableDatabase().update("visits", visitValues(pid, details, meds, lbal, fees,
                payment, cbal, month, day, year, hour, minute, notes),
                "_id = ?", new String[] {String.valueOf(vid)}) > 0;
    }

    /** Returns the patient's row, already moved to its first row. */
    public Cursor fetchPatient(long pid) {
        // The scalar subquery adds the cbal of the patient's visit with the highest _id.
        Cursor cursor = getReadableDatabase().rawQuery(SELECT_PATIENT,
                new String[] {String.valueOf(pid)});
        // The result of moveToFirst is not checked; with no matching row the cursor is simply
        // empty and getCount is 0.
        cursor.moveToFirst();
        return cursor;
    }

    /** Returns the visit's row, already moved to its first row. */
    public Cursor fetchVisit(long vid) {
        Cursor cursor = getReadableDatabase().query("visits", null, "_id = ?",
                new String[] {String.valueOf(vid)}, null, null, null);
        // With an unknown vid the returned cursor has no row.
        cursor.moveToFirst();
        return cursor;
    }

    /** Deletes the patient with its visits and attachment rows; true when the patient row went. */
    public boolean deletePatient(long pid) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(pid)};
        // The three deletes commit together or not at all. endTransaction in the finally block
        // commits only after setTransactionSuccessful ran; if any delete throws, it rolls back.
        db.beginTransaction();
        try {
            // Only the attachment rows are removed here; this method touches no files.
            db.delete("attachments", "pid = ?", args);
            db.delete("visits", "pid = ?", args);
            boolean deleted = db.delete("patients", "_id = ?", args) > 0;
            db.setTransactionSuccessful();
            return deleted;
        } finally {
            db.endTransaction();
        }
    }

    /** Inserts the setting or replaces the one stored under the same name. */
    public void saveSetting(String name, String value, String category) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        values.put("category", category);
        // On a name clash, REPLACE deletes the old row and inserts this one, so value and category
        // are both overwritten.
        getWritableDatabase().insertWithOnConflict("settings", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Returns the setting's value, or null when none is stored under that name. */
    public String fetchSetting(String name) {
        Cursor cursor = getReadableDatabase().query("settings", new String[] {"value"}, "name = ?",
                new String[] {name}, null, null, null);
        try {
            // name is unique, so at most one row can match. An empty cursor yields null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closed here, unlike the returned cursors, because the value is already copied out.
            cursor.close();
        }
    }

    public Cursor fetchPatientsForExport() {
        return getReadableDatabase().rawQuery(SELECT_PATIENTS_FOR_EXPORT, null);
    }

    /** Patients (_id, name, phone) by name; a null or empty filter returns all of them. */
    public Cursor fetchPatients(String nameFilter) {
        String selection = null;
        String[] args = null;
        // A null or empty filter leaves selection and args null, which returns every patient. For
        // example, "ann" becomes "%ann%" and also matches "Joanna"; SQLite's LIKE ignores ASCII
        // case, and a % or _ typed in the filter acts as a wildcard.
        if (nameFilter != null && nameFilter.length() > 0) {
            selection = "name LIKE ?";
            args = new String[] {"%" + nameFilter + "%"};
        }
        return getReadableDatabase().query("patients", new String[] {"_id", "name", "phone"},
                selection, args, null, null, "name");
    }

    public int countPatients() {
        // queryNumEntries returns a long, which is narrowed to int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "patients");
    }

    /** The patient's visits, newest first. */
    public Cursor fetchVisits(long pid) {
        // AUTOINCREMENT ids only grow, so _id DESC puts the latest insert first.
        return getReadableDatabase().query("visits", null, "pid = ?",
                new String[] {String.valueOf(pid)}, null, null, "_id DESC");
    }

    public int countAttachments(long vid) {
        // Counts by vid alone, without checking the patient.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "attachments", "vid = ?",
                new String[] {String.valueOf(vid)});
    }

    public long createAttachment(long pid, long vid, String path) {
        ContentValues values = new ContentValues();
        values.put("pid", pid);
        values.put("vid", vid);
        values.put("path", path);
        return getWritableDatabase().insert("attachments", null, values);
    }

    public Cursor fetchAttachments(long pid, long vid) {
        // Ascending _id lists the files in the order they were attached.
        return getReadableDatabase().query("attachments", new String[] {"_id", "path"},
                "pid = ? AND vid = ?", new String[] {String.valueOf(pid), String.valueOf(vid)},
                null, null, "_id");
    }

    /** Visits with a non-zero fee or payment, with the patient's name and phone, by cdate. */
    public Cursor fetchIncome() {
        return getReadableDatabase().rawQuery(SELECT_INCOME, null);
    }

    public Cursor fetchAppointments() {
        return getReadableDatabase().rawQuery(SELECT_APPOINTMENTS, null);
    }

    public Cursor fetchAppointmentSummary() {
        return getReadableDatabase().rawQuery(SELECT_APPOINTMENT_SUMMARY, null);
    }

    /** Visits created from one 'yyyy-MM-dd' date to another, both included. */
    public Cursor fetchPaymentsBetween(String from, String to) {
        // Both bounds must be 'yyyy-MM-dd' text for the comparison with date(cdate) to hold; a
        // from later than to matches nothing.
        return getReadableDatabase().rawQuery(SELECT_PAYMENTS_BETWEEN, new String[] {from, to});
    }

    /** Visits with an appointment on that day; month is 0-based as stored. */
    public Cursor fetchAppointmentsOn(int year, int month, int day) {
        return getReadableDatabase().rawQuery(SELECT_APPOINTMENTS_ON, new String[] {
                String.valueOf(year), String.valueOf(month), String.valueOf(day)});
    }

    private static ContentValues patientValues(String name, String phone, String imageUri,
                                               String dobage, String sex, String email,
                                               String address, String hphone, String wphone,
                                               String notes) {
        // Each key must equal a column name in CREATE_PATIENTS; a null argument is stored as SQL
        // NULL.
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("phone", phone);
        values.put("imageuri", imageUri);
        values.put("dobage", dobage);
        values.put("sex", sex);
        values.put("email", email);
        values.put("address", address);
        values.put("hphone", hphone);
        values.put("wphone", wphone);
        values.put("notes", notes);
        return values;
    }

    private static ContentValues visitValues(long pid, String details, String meds, String lbal,
                                             String fees, String payment, String cbal, int month,
                                             int day, int year, int hour, int minute, String notes) {
        // Values are put by name, so the column order does not matter, but callers must pass
        // month, day, year in the signature's order. cdate is left out on purpose of the schema
        // default and so that updates keep it.
        ContentValues values = new ContentValues();
        values.put("pid", pid);
        values.put("details", details);
        values.put("meds", meds);
        values.put("lbal", lbal);
        values.put("fees", fees);
        values.put("payment", payment);
        values.put("cbal", cbal);
        values.put("notes", notes);
        values.put("year_appt", year);
        values.put("month_appt", month);
        values.put("day_appt", day);
        values.put("hours_appt", hour);
        values.put("min_appt", minute);
        return values;
    }
}
