package com.a.a.h.b;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Base for targets bound to an ImageView; subclasses only decide how a finished resource is put on
 * the view.
 */
public abstract class c<Z> extends h<ImageView, Z> implements com.a.a.h.a.c.a {

    public c(ImageView view) {
        super(view);
    }

    @Override
    public void a(Z resource, com.a.a.h.a.c<? super Z> transition) {
        // The transition may set the resource itself; it is set directly only when there is no
        // transition or it returns false.
        if (transition == null || !transition.a(resource, this)) {
            a(resource);
        }
    }

    @Override
    public void a(Drawable placeholder) {
        ((ImageView) c).setImageDrawable(placeholder);
    }

    @Override
    public void a(Exception cause, Drawable errorDrawable) {
        ((ImageView) c).setImageDrawable(errorDrawable);
    }

    @Override
    public void c(Drawable placeholder) {
        ((ImageView) c).setImageDrawable(placeholder);
    }

    /**
     * Sets the given resource on the view this target wraps.
     *
     * @param resource The resource to set on the view.
     */
    protected abstract void a(Z resource);

    @Override
    public Drawable b() {
        return ((ImageView) c).getDrawable();
    }

    @Override
    public void b(Drawable drawable) {
        ((ImageView) c).setImageDrawable(drawable);
    }
}
