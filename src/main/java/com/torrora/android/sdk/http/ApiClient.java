/*
 * Sends each account action to the server as a JSON POST and parses the reply into a JSONObject.
 * The action methods only choose the path segment, which post appends to the base address read on
 * every request. enqueue moves such a blocking call onto its own thread and hands the reply back
 * on the main looper. messageOf then turns a failed or refused reply into text for the screen. A
 * caller builds the body with RequestBuilder, wraps the chosen action in a Callable, and reads
 * result and data or error in the reply callback.
 */
package com.torrora.android.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torrora.android.sdk.utils.log.QGLog;
import com.torrora.android.sdk.utils.res.SdkStrings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * One call per account server action. Each posts a RequestBuilder body and returns the server's
 * JSON reply: {"result":true,"data":{..}} or {"result":false,"error":{"id":n,"message":".."}}.
 * The server's address is the system property qg.server.url.
 */
public class ApiClient {

    /**
     * Read anew by every post, so changing the property redirects all later requests.
     */
    public static final String SERVER_URL_PROPERTY = "qg.server.url";
    /**
     * post adds "/" and the action to this base, e.g. login goes to this address plus "/login".
     */
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8090";

    /**
     * Like every action method below, passes the body unchanged and names the path. All of them
     * throw IOException on a network failure or error status, and JSONException when the reply
     * isn't one JSON object.
     */
    public static JSONObject login(String body) throws IOException, JSONException {
        return post("login", body);
    }

    public static JSONObject register(String body) throws IOException, JSONException {
        return post("register", body);
    }

    public static JSONObject guestLogin(String body) throws IOException, JSONException {
        return post("guestLogin", body);
    }

    public static JSONObject thirdPartyLogin(String body) throws IOException, JSONException {
        return post("thirdPartyLogin", body);
    }

    public static JSONObject getAccountInfo(String body) throws IOException, JSONException {
        return post("getAccountInfo", body);
    }

    public static JSONObject bindThirdParty(String body) throws IOException, JSONException {
        return post("bindThirdParty", body);
    }

    public static JSONObject unbindThirdParty(String body) throws IOException, JSONException {
        return post("unbindThirdParty", body);
    }

    public static JSONObject modifyPassword(String body) throws IOException, JSONException {
        return post("modifyPassword", body);
    }

    public static JSONObject createOrder(String body) throws IOException, JSONException {
        return post("createOrder", body);
    }

    public static JSONObject updateRoleInfo(String body) throws IOException, JSONException {
        return post("updateRoleInfo", body);
    }

    /**
     * Runs call off the main thread and hands its reply to onReply on the main thread; a call that
     * fails hands on null.
     */
    public static void enqueue(final Callable<JSONObject> call, final Consumer<JSONObject> onReply) {
        // A new thread for each call, so calls run side by side and their replies can arrive in
        // any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                // Any exception, including IOException and JSONException from post, is logged and
                // becomes a null reply instead of reaching the caller.
                try {
                    reply = call.call();
                } catch (Exception e) {
                    QGLog.e("ApiClient", "request failed: " + e);
                }
                // Copied into a final local because the inner Runnable can only capture
                // effectively final variables.
                final JSONObject result = reply;
                // Posting to the main looper lets onReply touch views; onReply runs after a
                // failure too, so it must accept null.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onReply.accept(result);
                    }
                });
            }
        }, "qg-request").start();
    }

    /** The server's message in a refusal; the default error text when there is none. */
    public static String messageOf(Context context, JSONObject reply) {
        // A null reply from a failed call, or one without an error object, falls through to an
        // empty message.
        JSONObject error = reply == null ? null : reply.optJSONObject("error");
        String message = error == null ? "" : error.optString("message");
        // e.g. {"result":false,"error":{"id":3}} has no message, so optString gives "" and the
        // default text is returned.
        return message.isEmpty() ? context.getString(SdkStrings.defaultError) : message;
    }

    private static JSONObject post(String action, String body) throws IOException, JSONException {
        // The base is looked up on each request, then "/" and the action are appended.
        URL url = new URL(System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL) + "/" + action);
        QGLog.d("ApiClient", "POST " + url);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Ten seconds for connecting and ten for each read; a stalled server ends in an
            // IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            // Must be set before getOutputStream so that the connection sends a request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the stream completes the body before the response is read below.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // getInputStream throws IOException for an error status, so only a successful
            // response's body is parsed.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                // Copies chunks of up to 4096 bytes until read reports no more data.
                while ((n = in.read(buffer)) > 0) {
                    reply.write(buffer, 0, n);
                }
            }
            // Decodes the bytes as UTF-8; a body that is not a JSON object throws JSONException.
            return new JSONObject(reply.toString(StandardCharsets.UTF_8.name()));
        } finally {
            // Runs after success and after every exception, so the connection is always released.
            connection.disconnect();
        }
    }
}
