/*
 * Data holder for one contact shown in a grid: name, thumbnail, ID, phone numbers, type, email,
 * initials, starred flag, colour code and an optional bitmap. Values are stored exactly as given,
 * with no checks or conversion. Fields never set stay null, and contactID stays 0.
 */
package com.belrofen.callloganalyser.Pojo;

import android.graphics.Bitmap;

public class ContactDetail_Grid {
    /**
     * thumbnail is written by both setThumbnailUrl and setThumbnail; the two setters have the same
     * effect.
     */
    private String contactName, thumbnail;

    private int contactID;
    private String phoneNumber, contactType, phoneNumber_Hidden;
    /**
     * starredContact is kept as a String, not a boolean, so callers must agree on the text that
     * marks a starred contact.
     */
    private String emailAddress, firstLastCharacter, starredContact;

    private String colorCode;

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    /**
     * bitmap has package access, so classes in this package can read or write it without the
     * accessors.
     */
    Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Leaves every String and the bitmap null and contactID at 0; callers fill the fields through
     * the setters.
     */
    public ContactDetail_Grid() {
    }

    /**
     * Sets six fields; emailAddress, firstLastCharacter, starredContact, colorCode and bitmap stay
     * null until set separately.
     */
    public ContactDetail_Grid(String name, String thumbnailUrl, int contactID, String phoneNumber, String contactType, String phoneNumber_Hidden) {
        this.contactName = name;
        this.thumbnail = thumbnailUrl;
        this.contactID = contactID;
        this.phoneNumber = phoneNumber;
        // These setters only assign, so using them here gives the same result as the direct
        // assignments above.
        setPhoneNumber_Hidden(phoneNumber_Hidden);
        setContactType(contactType);
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnailUrl(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getcontactID() {
        return this.contactID;
    }

    public void setcontactID(int contactID) {
        this.contactID = contactID;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getEmailAddress() {
        return this.emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getFirstLastCharacter() {
        return this.firstLastCharacter;
    }

    public void setFirstLastCharacter(String firstLastCharacter) {
        this.firstLastCharacter = firstLastCharacter;
    }

    public String getStarredContact() {
        return this.starredContact;
    }

    public void setStarredContact(String starredContact) {
        this.starredContact = starredContact;
    }

    public String getContactType() {
        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }

    public String getPhoneNumber_Hidden() {
        return phoneNumber_Hidden;
    }

    public void setPhoneNumber_Hidden(String phoneNumber_Hidden) {
        this.phoneNumber_Hidden = phoneNumber_Hidden;
    }


}
