package com.koushikdutta.async.http;

/** Stand-in for the async HTTP library's NameValuePair: a form field. */
public interface NameValuePair {
    String getName();

    String getValue();
}
