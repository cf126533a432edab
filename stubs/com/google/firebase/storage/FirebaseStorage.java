// Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage): the bucket is the folder
// <filesDir>/storage-stand-in of the app; download URLs are http://127.0.0.1:<port>/<path>, served
// from that folder by a small JDK HTTP server started on first use.
package com.google.firebase.storage;

import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {}

    public static FirebaseStorage getInstance() { return INSTANCE; }

    public StorageReference getReference() { return new StorageReference(this, ""); }

    private HttpServer server;

    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (TextUtils.isEmpty(fullUrl)) throw new IllegalArgumentException("location must not be null or empty");
        Uri uri = Uri.parse(fullUrl);
        String path = uri.getPath();
        if (!fullUrl.startsWith(baseUrl()) || path == null || path.length() <= 1) {
            throw new IllegalArgumentException("The storage Uri could not be parsed.");
        }
        return getReference().child(path.substring(1));
    }

    /** http://127.0.0.1:<port>/ of the server that hands out the stored files. */
    synchronized String baseUrl() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", exchange -> {
                File file = new File(root(), exchange.getRequestURI().getPath().substring(1));
                byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? bytes.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    File root() {
        return new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "storage-stand-in");
    }
}
