package com.koushikdutta.async.http;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the async HTTP library's AsyncHttpClient: posts the form with HttpURLConnection on a new
 * thread and calls the callback on that thread.
 */
public class AsyncHttpClient {

    public interface StringCallback {
        void onCompleted(Exception e, AsyncHttpResponse response, String result);
    }

    public interface JSONObjectCallback {
        void onCompleted(Exception e, AsyncHttpResponse response, JSONObject result);
    }

    /** A connection to the (rewritten) URL with connect and read timeouts. */
    public static HttpURLConnection open(String url, int timeoutMs) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(ServerSetting.rewrite(url)).openConnection();
        c.setConnectTimeout(timeoutMs);
        c.setReadTimeout(timeoutMs);
        return c;
    }

    /** The reply body; a status other than 2xx fails as "HTTP <code>". */
    public static byte[] read(HttpURLConnection c) throws IOException {
        int code = c.getResponseCode();
        if (code / 100 != 2) throw new IOException("HTTP " + code);
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    public void executeString(final AsyncHttpPost post, final StringCallback callback) {
        new Thread(() -> {
            String result = null;
            Exception error = null;
            try {
                HttpURLConnection c = open(post.url, post.timeout);
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                byte[] data = post.body == null ? new byte[0] : post.body.data;
                c.setFixedLengthStreamingMode(data.length);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(data);
                }
                result = new String(read(c), StandardCharsets.UTF_8);
            } catch (Exception e) {
                error = e;
            }
            callback.onCompleted(error, new AsyncHttpResponse(), result);
        }).start();
    }

    public void executeJSONObject(AsyncHttpPost post, final JSONObjectCallback callback) {
        executeString(post, (e, response, result) -> {
            JSONObject json = null;
            if (e == null) {
                try {
                    json = new JSONObject(result);
                } catch (JSONException ex) {
                    e = ex;
                }
            }
            callback.onCompleted(e, response, json);
        });
    }
}
