/*
 * Holds one call's four backup fields as strings with no parsing, so the number, date-time,
 * duration and type pass between the XML and the call log as text.
 */
package com.belrofen.callloganalyser.Pojo;

/**
 * One call as the XML backup writes and reads it.
 */
public class CallLog_Detail_backupRestore {
    /**
     * Field names are capitalised, so each setter can assign to its field without a this.
     * qualifier.
     */
    private String PhoneNumber, DateTime, CallDuration, LogType;

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public String getCallDuration() {
        return CallDuration;
    }

    public void setCallDuration(String callDuration) {
        CallDuration = callDuration;
    }

    public String getLogType() {
        return LogType;
    }

    public void setLogType(String logType) {
        LogType = logType;
    }
}
