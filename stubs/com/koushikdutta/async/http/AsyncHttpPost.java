package com.koushikdutta.async.http;

import com.koushikdutta.async.http.body.UrlEncodedFormBody;

/** Stand-in for the async HTTP library's AsyncHttpPost: a URL, a form body and a timeout. */
public class AsyncHttpPost {
    final String url;
    UrlEncodedFormBody body;
    int timeout = 30000;

    public AsyncHttpPost(String url) {
        this.url = url;
    }

    public void setBody(UrlEncodedFormBody body) {
        this.body = body;
    }

    public void setTimeout(int timeoutMs) {
        timeout = timeoutMs;
    }
}
