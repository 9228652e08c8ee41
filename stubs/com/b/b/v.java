package com.b.b;

/** Stand-in for the image/upload library's progress callback: bytes sent so far of the total. */
public interface v {
    void a(long sent, long total);
}
