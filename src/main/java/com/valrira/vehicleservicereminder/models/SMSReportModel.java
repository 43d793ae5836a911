package com.valrira.vehicleservicereminder.models;

/**
 * One row of the SMS report: a number and the status of a message sent to it.
 */
public class SMSReportModel {

    private final String status;
    private final String mobile;

    public SMSReportModel(String status, String mobile) {
        this.status = status;
        this.mobile = mobile;
    }

    public String getStatus() {
        return status;
    }

    public String getMobile() {
        return mobile;
    }
}
