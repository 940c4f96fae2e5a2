package com.galvotro.apps.appt;

/**
 * One visit as shown by a row of the patient history list.
 */
public final class HistoryRecord {
    public long   patientId;
    public long   visitId;
    public String title;
    public String subtitle;
    public String date;
    public String time;
    public String location;
    public String doctor;
    public String complaint;
    public String notes;
    public String diagnosis;
    public int    count;
}
