package com.bumptech.glide.request.animation;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for Glide's GlideAnimation: animate(current, adapter) may put the resource on the view
 * itself and returns true when it did.
 */
public interface GlideAnimation<R> {

    boolean animate(R current, ViewAdapter adapter);

    /** The view side an animation works on: the drawable it shows now, and setting a new one. */
    interface ViewAdapter {
        Drawable getCurrentDrawable();

        void setDrawable(Drawable drawable);
    }
}
