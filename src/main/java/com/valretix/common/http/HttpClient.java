/*
 * Runs each Request on a shared pool. newCall wraps the request, and execute hands it to
 * Connection.open on a worker thread. The Response or the exception then goes to the Callback on
 * that same thread.
 */
package com.valretix.common.http;

import com.valretix.common.http.core.Response;
import com.valretix.common.http.core.callback.Callback;
import com.valretix.common.http.core.connection.Connection;
import com.valretix.common.http.request.Request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A small HTTP client on HttpURLConnection: each call runs on a worker thread and answers its
 * callback there.
 */
public class HttpClient {

    /**
     * A cached pool makes a thread for each concurrent call and reuses idle ones; daemon threads
     * do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "ValretixAds-http");
                    t.setDaemon(true);
                    return t;
                }
            });

    public Call newCall(Request request) {
        return new Call(request);
    }

    /** A plain GET of {@code url}. */
    public Call newCall(String url) {
        // Only a URL: a GET with no headers and no body.
        return new Call(new Request.Builder().url(url).build());
    }

    public static class Call {
        private final Request request;

        Call(Request request) {
            this.request = request;
        }

        /** Sends the request on a worker thread and answers {@code callback} there. */
        public void execute(final Callback callback) {
            // The callback owns the Response and runs off the main thread, so any UI work must be
            // posted back.
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    Response response;
                    try {
                        response = Connection.open(request);
                    } catch (Exception e) {
                        callback.onFailure(e);
                        return;
                    }
                    callback.onResponse(response);
                }
            });
        }
    }
}
