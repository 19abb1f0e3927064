package com.belrofen.callloganalyser.Pojo;

/**
 * One key of the dialer's keypad: its digit and the letters under it.
 */
public class DialerPojo {
    private String number = "", alphabetic = "";

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAlphabetic() {
        return alphabetic;
    }

    public void setAlphabetic(String alphabetic) {
        this.alphabetic = alphabetic;
    }
}
