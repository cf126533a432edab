package com.welvivia.findmylove;

import android.os.Handler;
import android.os.Looper;

import app.network.ApiClient;
import restserver.ApiServer;

/**
 * Starts the REST server stand-in and points the app's client at it, as the app's start needs.
 */
public final class AppTestSupport {

    public static ApiServer startServer() throws Exception {
        ApiServer server = ApiServer.start();
        new ApiClient("http://127.0.0.1:" + server.port() + "/");
        // on a device Retrofit calls back on the main thread; the JVM needs to be told so
        Handler main = new Handler(Looper.getMainLooper());
        ApiClient.retrofit = ApiClient.retrofit.newBuilder().callbackExecutor(main::post).build();
        return server;
    }
}
