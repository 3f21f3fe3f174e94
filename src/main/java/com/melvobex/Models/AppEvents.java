/*
 * Carries an event id, optionally with job details text, and uses the static numbers below as the
 * ids.
 */
package com.melvobex.Models;

public class AppEvents {

    /**
     * These ids are static but not final, so other code can reassign them.
     */
    public static int EVENT_GOTO_MY_JOBS=1;
    public static int EVENT_REJECTED_JOB =2;
    public static int EVENT_LOCATION_ENABLED =3;
    public static int EVENT_STARTED_SELECTION =4;
    public static int EVENT_STOPPED_SELECTION =5;
    public static int EVENT_NEW_NEAREST_JOB =6;
    public static int EVENT_REFRESH_LIST =7;
    public static int EVENT_BACKPRESS =8;
    public static int EVENT_GOTO_REMINDER_LIST =9;

    public int id;

    public String jobDetails;

    public AppEvents(int id,String jobDetails) {
        this.id = id;
        this.jobDetails=jobDetails;
    }

    /**
     * jobDetails stays null when this constructor is used.
     */
    public AppEvents(int id) {
        this.id = id;
    }
}
