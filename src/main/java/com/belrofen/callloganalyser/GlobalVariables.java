/*
 * Holds process-wide state as an Application subclass: a multimap of strings plus counters and
 * flags, each exposed through a plain getter and setter with no synchronisation or validation. The
 * Boolean flags are boxed and start as null, so a caller that unboxes one before its setter has
 * run gets a NullPointerException.
 */
package com.belrofen.callloganalyser;

import android.app.Application;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

public class GlobalVariables extends Application {
    /**
     * An ArrayListMultimap keeps duplicate values and their insertion order under each key. The
     * getter returns this same instance, so callers that change it change the shared state, and
     * the setter replaces it outright.
     */
    Multimap<String, String> numberDetailsMultiMap_Global = ArrayListMultimap.create();

    /**
     * Both counters start at zero.
     */
    private int counter = 0;
    private Boolean chatScreenActive;
    private int chatScreenActiveCounter = 0;
    private Boolean accesseddMessages;
    private Boolean contactUpdated;
    private Boolean phoneStateChanges;

    public Multimap<String, String> getNumberDetailsMultiMap_Global() {
        return numberDetailsMultiMap_Global;
    }

    public void setNumberDetailsMultiMap_Global(Multimap<String, String> numberDetailsMultiMap_Global) {
        this.numberDetailsMultiMap_Global = numberDetailsMultiMap_Global;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public Boolean getChatScreenActive() {
        return chatScreenActive;
    }

    public void setChatScreenActive(Boolean chatScreenActive) {
        this.chatScreenActive = chatScreenActive;
    }

    public int getChatScreenActiveCounter() {
        return chatScreenActiveCounter;
    }

    public void setChatScreenActiveCounter(int chatScreenActiveCounter) {
        this.chatScreenActiveCounter = chatScreenActiveCounter;
    }

    public Boolean getAccesseddMessages() {
        return accesseddMessages;
    }

    public void setAccesseddMessages(Boolean accesseddMessages) {
        this.accesseddMessages = accesseddMessages;
    }

    public Boolean getPhoneStateChanges() {
        return phoneStateChanges;
    }

    public void setPhoneStateChanges(Boolean phoneStateChanges) {
        this.phoneStateChanges = phoneStateChanges;
    }

    public Boolean getContactUpdated() {
        return contactUpdated;
    }

    public void setContactUpdated(Boolean contactUpdated) {
        this.contactUpdated = contactUpdated;
    }


}
