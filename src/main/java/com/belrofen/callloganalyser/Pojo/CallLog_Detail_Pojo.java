/*
 * Mutable holder for one call log entry, with a getter and setter per field. Nothing here
 * validates, converts or derives one field from another, so each getter returns exactly what its
 * setter was given.
 */
package com.belrofen.callloganalyser.Pojo;

/**
 * One call of the call log as the call log screens and reports show it.
 */
public class CallLog_Detail_Pojo {
    /**
     * logType is a primitive and reads 0 until set.
     */
    private int logType;
    /**
     * All of these start as null. callDuration is display text, kept beside the numeric duration
     * with nothing tying the two together.
     */
    private String name, contactImageUri, phoneNumber, logID, time, callDuration, colorCode;
    /**
     * Boxed, so it stays null until set and unboxing it before then throws.
     */
    private Long duration;

    public int getLogType() {
        return logType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContactImageUri() {
        return contactImageUri;
    }

    public void setContactImageUri(String contactImageUri) {
        this.contactImageUri = contactImageUri;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getLogID() {
        return logID;
    }

    public void setLogID(String logID) {
        this.logID = logID;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }
}
