package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.animation.GlideAnimation;

/** Stand-in for Glide's ViewTarget: a target bound to the view. */
public abstract class ViewTarget<T extends View, Z> {

    protected final T view;

    public ViewTarget(T view) {
        this.view = view;
    }

    /** The resource is ready. */
    public abstract void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation);

    /** Loading started: show the placeholder. */
    public abstract void onLoadStarted(Drawable placeholder);

    /** Loading failed: show the error drawable. */
    public abstract void onLoadFailed(Exception e, Drawable errorDrawable);

    /** The load was cleared: show the placeholder. */
    public abstract void onLoadCleared(Drawable placeholder);
}
