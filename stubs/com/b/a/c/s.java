package com.b.a.c;

import com.koushikdutta.async.http.NameValuePair;

/** Stand-in for the async HTTP library's NameValuePair (shrunk name): a() is the name. */
public interface s extends NameValuePair {
    default String a() {
        return getName();
    }
}
