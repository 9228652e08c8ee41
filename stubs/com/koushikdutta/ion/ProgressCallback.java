package com.koushikdutta.ion;

/** Stand-in for Ion's upload progress callback: bytes sent so far of the total. */
public interface ProgressCallback {
    void onProgress(long sent, long total);
}
