package com.b.a.b;

/** Stand-in for the async HTTP library's FutureCallback: the result or the exception. */
public interface f<T> {
    void a(Exception e, T result);
}
