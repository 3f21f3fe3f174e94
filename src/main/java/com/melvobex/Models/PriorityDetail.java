/*
 * Holds a priority entry: the id and name are fixed when it is constructed, while the schedule
 * detail can be replaced later through its setter.
 */
package com.melvobex.Models;

public class PriorityDetail {
    private String prId;
    private String prName;
    private String prScheduleDetail;

    /**
     * Stores the three strings as given, without checks.
     */
    public PriorityDetail(String prId, String prName, String prScheduleDetail) {
        this.prId = prId;
        this.prName = prName;
        this.prScheduleDetail = prScheduleDetail;
    }

    public String getPrId() {
        return prId;
    }

    public String getPrName() {
        return prName;
    }

    public String getPrScheduleDetail() {
        return prScheduleDetail;
    }

    public void setPrScheduleDetail(String prScheduleDetail) {
        this.prScheduleDetail = prScheduleDetail;
    }
}
