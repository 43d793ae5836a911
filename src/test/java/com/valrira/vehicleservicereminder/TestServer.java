package com.valrira.vehicleservicereminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The tests' server: one local HTTP server for the whole run, with base_url pointing the app at it.
 * Touch it before the app's first call, so that RetrofitClientInstance reads this base_url.
 */
final class TestServer {

    static final MockWebServer SERVER = new MockWebServer();

    static {
        try {
            SERVER.start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        System.setProperty("base_url", SERVER.url("/vechile/").toString());
    }

    static void reply(String json) {
        SERVER.enqueue(new MockResponse().setBody(json));
    }

    /** The next request that the app sent, to this path under base_url. */
    static RecordedRequest next(String path) throws InterruptedException {
        RecordedRequest request = SERVER.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/vechile/" + path, request == null ? null : request.getPath());
        return request;
    }

    /** The form fields of the next request, decoded. */
    static Map<String, String> nextForm(String path) throws Exception {
        RecordedRequest request = next(path);
        Map<String, String> form = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] field = pair.split("=", 2);
            form.put(URLDecoder.decode(field[0], "UTF-8"), field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "");
        }
        return form;
    }

    /** Runs the main Looper, as a device does, until the app has handled the reply. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
