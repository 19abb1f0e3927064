/*
 * One call or message log entry holding type, contact ID, time, number, duration, message body,
 * log ID and a Date. compareTo orders entries by that Date, newest first. Neither constructor sets
 * the date, so setDate must be called before the entries are sorted.
 */
package com.belrofen.callloganalyser.Pojo;

import java.util.Date;

public class ViewContact_Log implements Comparable<ViewContact_Log> {
    private int logType, contactID;
    private String time, phoneNumber, callDuration, messageBody, logID;
    private Date date;

    /**
     * Comparing the other entry's date to this one reverses natural order: if this entry is
     * earlier, the result is positive and the entry sorts after the later one. A null date on
     * either entry throws NullPointerException.
     */
    @Override
    public int compareTo(ViewContact_Log entry) {
        return entry.getDate().compareTo(this.getDate());
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Leaves every String and the date null, and logType and contactID at 0.
     */
    public ViewContact_Log() {

    }

    /**
     * Sets every field except date; getDate() returns null until setDate is called.
     */
    public ViewContact_Log(int logType, String phoneNumber, int contactID, String time, String callDuration, String messageBody, String logID) {
        setLogType(logType);
        setPhoneNumber(phoneNumber);
        this.contactID = contactID;
        this.time = time;
        this.callDuration = callDuration;
        this.messageBody = messageBody;
        setLogID(logID);
    }

    public int getContactID() {
        return contactID;
    }

    public void setContactID(int contactID) {
        this.contactID = contactID;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getLogType() {
        return logType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getLogID() {
        return logID;
    }

    public void setLogID(String logID) {
        this.logID = logID;
    }
}
