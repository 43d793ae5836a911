/*
 * Reports whether the device has a connected active network, so that screens can skip a request
 * when offline.
 */
package com.valrira.vehicleservicereminder.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConnection {

    private final Context context;

    public CheckInternetConnection(Context context) {
        this.context = context;
    }

    /**
     * True when the active network is connected.
     */
    public boolean internetConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the manager returns null, which counts as offline.
        return info != null && info.isConnected();
    }
}
