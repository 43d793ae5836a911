package com.valrira.vehicleservicereminder.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the app. Its base URL is the setting base_url; SmsReportActivity builds its
 * report URL from the same BASE_URL.
 */
public class RetrofitClientInstance {

    public static final String BASE_URL = System.getProperty("base_url", "https://www.report-portal.example/vechile/");
    private static Retrofit retrofit;

    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            // Callbacks are posted to the main Looper, as on a device, wherever Retrofit runs.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }
}
