package com.valrira.vehicleservicereminder.models;

/**
 * The data object of a reply: the session of a login, the profile of an OTP check or a stored
 * SMS template. Field names are the reply's keys.
 */
public class DataModel {

    private String username;
    private String user_id;
    private String token;
    private int type;
    private String role;
    private String vehicle_active_credit;
    private String mob_no;
    private String profile_pick;
    private String message_type;
    private String message;

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return user_id;
    }

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
    }

    public String getRole() {
        return role;
    }

    public String getVechileActiveCredit() {
        return vehicle_active_credit;
    }

    public String getMob_no() {
        return mob_no;
    }

    public String getProfile_pick() {
        return profile_pick;
    }

    public String getMessage_type() {
        return message_type;
    }

    public String getMessage() {
        return message;
    }
}
