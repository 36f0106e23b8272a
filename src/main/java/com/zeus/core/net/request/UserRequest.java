/*
 * Sends the gift-bag HTTP calls to a server whose base address comes from a system property. The
 * property is read when each request is sent, so it can change between requests. Both public
 * methods go through send, which does blocking I/O on a fresh thread and hands the status and body
 * to the main looper.
 */
package com.zeus.core.net.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zeus.core.callback.RequestCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * <p>描述：用户相关的网络请求</p>
 * Each request runs on its own thread and answers on the main thread: 200 gives onSuccess(body),
 * another status onFailed(status, body), an I/O error onFailed(-1, message).
 */
public class UserRequest {

    /** The system property that holds the server's base address, e.g. http://127.0.0.1:8080. */
    public static final String SERVER_PROPERTY = "zeus.server";

    public static void requestGiftBagList(RequestCallback callback) {
        send("GET", "/gift/list", null, callback);
    }

    public static void exchangeMagicNum(String magicNum, RequestCallback callback) {
        // The number is sent form-encoded, so characters such as & or = inside it cannot split the
        // field.
        send("POST", "/gift/exchange", "magicNum=" + URLEncoder.encode(magicNum, StandardCharsets.UTF_8), callback);
    }

    private static void send(String method, String path, String form, RequestCallback callback) {
        // The Handler is bound to the main looper, not to the caller's looper, so callbacks run on
        // the main thread whichever thread called send.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            int code;
            String body;
            try {
                // Read on every request, so a test can point later requests at a new server by
                // resetting the property.
                String server = System.getProperty(SERVER_PROPERTY);
                if (TextUtils.isEmpty(server)) {
                    // A missing address is treated like a network error: it ends in onFailed(-1,
                    // the exception text).
                    throw new IOException("server address not set: " + SERVER_PROPERTY);
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
                connection.setRequestMethod(method);
                if (form != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                }
                code = connection.getResponseCode();
                // For statuses of 400 and above the body is on the error stream; getInputStream
                // would throw there.
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                // getErrorStream can be null when there is no body, and the body is then the empty
                // string.
                body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                connection.disconnect();
            } catch (IOException e) {
                code = -1;
                body = e.toString();
            }
            // Copied into effectively final locals because the lambda cannot capture code and
            // body, which are assigned in both branches.
            int status = code;
            String response = body;
            main.post(() -> {
                // Only exactly 200 counts as success; for example a 204 reaches onFailed with
                // status 204.
                if (status == 200) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailed(status, response);
                }
            });
        }).start();
    }
}
