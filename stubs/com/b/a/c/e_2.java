package com.b.a.c;

/** Stand-in for the async HTTP library's AsyncHttpResponse (shrunk name); com.koushikdutta.async.http.AsyncHttpResponse extends it. */
public class e_2 {
}
