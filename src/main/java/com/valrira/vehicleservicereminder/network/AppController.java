package com.valrira.vehicleservicereminder.network;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The application class. It serves the one Volley RequestQueue of the app.
 */
public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (mRequestQueue == null) {
            // Built as Volley.newRequestQueue builds it, without that method's pre-Gingerbread
            // branch, whose Apache HTTP classes this platform no longer has.
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
        mRequestQueue.add(request);
    }
}
