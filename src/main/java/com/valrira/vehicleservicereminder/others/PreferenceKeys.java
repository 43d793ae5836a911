package com.valrira.vehicleservicereminder.others;

/**
 * Session values shared by every activity while the app runs.
 */
public class PreferenceKeys {

    public static boolean IS_LOGIN = false;
    private static String MOBILE = "";
    private static String PROPIC = "";

    public static void setMOBILE(String mobile) {
        MOBILE = mobile;
    }

    public static void setPROPIC(String propic) {
        PROPIC = propic;
    }
}
