package com.b.a.c;

import com.koushikdutta.async.http.BasicNameValuePair;

/** Stand-in for the async HTTP library's BasicNameValuePair (shrunk name). */
public class j extends BasicNameValuePair implements s {
    public j(String name, String value) {
        super(name, value);
    }
}
