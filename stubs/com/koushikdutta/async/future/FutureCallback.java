package com.koushikdutta.async.future;

/** Stand-in for the async HTTP library's FutureCallback: the result or the exception. */
public interface FutureCallback<T> {
    void onCompleted(Exception e, T result);
}
