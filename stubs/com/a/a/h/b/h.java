package com.a.a.h.b;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Stand-in for the image loader's view target: a target bound to the view c. */
public abstract class h<T extends View, Z> {

    protected final T c;

    public h(T view) {
        c = view;
    }

    /** The resource is ready. */
    public abstract void a(Z resource, com.a.a.h.a.c<? super Z> transition);

    /** Loading started: show the placeholder. */
    public abstract void a(Drawable placeholder);

    /** Loading failed: show the error drawable. */
    public abstract void a(Exception cause, Drawable errorDrawable);

    /** The load was cleared: show the placeholder. */
    public abstract void c(Drawable placeholder);
}
