package com.a.a.h.a;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the image loader's transition: a(current, adapter) may put the resource on the
 * view itself and returns true when it did.
 */
public interface c<R> {

    boolean a(R current, a adapter);

    /** The view side a transition works on: the drawable it shows now, and setting a new one. */
    interface a {
        Drawable b();

        void b(Drawable drawable);
    }
}
