package com.koushikdutta.async.http;

/** Stand-in for the async HTTP library's AsyncHttpResponse (the callers only receive it). */
public class AsyncHttpResponse {
}
