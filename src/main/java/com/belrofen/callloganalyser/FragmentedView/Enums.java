/*
 * Fixed integer IDs for drawer entries; LandingScreen switches on them, so each value must stay a
 * distinct compile-time constant.
 */
package com.belrofen.callloganalyser.FragmentedView;

public final class Enums {

    public interface DrawerMenu {
        int smsbackup = 0;
        int contacts = 1;
        int graph = 2;
        int callLog = 3;
        int contactDeveloper = 4;
        int rate = 5;
        int backupRestore = 6;
        int ourApps = 7;
        int backupToPDF = 8;
    }
}
