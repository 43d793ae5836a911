package com.valrira.vehicleservicereminder.models;

/**
 * One server reply. sendToAll and setSMS carry their result in response, the other calls in
 * status.
 */
public class loginModel {

    private String status;
    private String response;
    private String message;
    private DataModel data;

    public String getStatus() {
        return status;
    }

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public DataModel getDataModel() {
        return data;
    }
}
