package com.b.a.c;

import com.koushikdutta.async.http.AsyncHttpPost;

/** Stand-in for the async HTTP library's AsyncHttpPost (shrunk name): a(body) sets the body, a(int) the timeout in ms. */
public class c_2 extends AsyncHttpPost {
    public c_2(String url) {
        super(url);
    }

    public void a(com.b.a.c.a.i body) {
        setBody(body);
    }

    public void a(int timeoutMs) {
        timeout = timeoutMs;
    }
}
