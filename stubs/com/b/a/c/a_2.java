package com.b.a.c;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.json.JSONObject;

/** Stand-in for the async HTTP library's AsyncHttpClient (shrunk name): a(post, b) for JSON, a(post, d) for a string. */
public class a_2 extends AsyncHttpClient {

    public interface b extends JSONObjectCallback {
        void a(Exception e, e_2 response, JSONObject result);

        default void onCompleted(Exception e, AsyncHttpResponse response, JSONObject result) {
            a(e, response, result);
        }
    }

    public interface d extends StringCallback {
        void a(Exception e, e_2 response, String result);

        default void onCompleted(Exception e, AsyncHttpResponse response, String result) {
            a(e, response, result);
        }
    }

    public void a(c_2 post, b callback) {
        executeJSONObject(post, callback);
    }

    public void a(c_2 post, d callback) {
        executeString(post, callback);
    }
}
