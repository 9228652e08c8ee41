package com.koushikdutta.async.http;

/** Stand-in for the async HTTP library's AsyncHttpResponse (the callers only receive it); shrunk name e_2. */
public class AsyncHttpResponse extends com.b.a.c.e_2 {
}
