/*
 * Maps each load stage onto the wrapped ImageView: placeholder drawables while loading or after
 * clearing, the error drawable on failure, and the resource on success, either through the
 * animation or through the subclass's setResource. As a GlideAnimation.ViewAdapter it also exposes
 * the view's current drawable and a setter, so an animation can read what is shown and replace it.
 */
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;

/**
 * Base for targets bound to an ImageView; subclasses only decide how a finished resource is put on
 * the view.
 */
public abstract class ImageViewTarget<Z> extends ViewTarget<ImageView, Z> implements GlideAnimation.ViewAdapter {

    public ImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> transition) {
        // The transition may set the resource itself; it is set directly only when there is no
        // transition or it returns false.
        if (transition == null || !transition.animate(resource, this)) {
            setResource(resource);
        }
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // A null placeholder clears the image, since setImageDrawable(null) removes any drawable.
        view.setImageDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(Exception cause, Drawable errorDrawable) {
        view.setImageDrawable(errorDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }

    /**
     * Sets the given resource on the view this target wraps.
     *
     * @param resource The resource to set on the view.
     */
    protected abstract void setResource(Z resource);

    @Override
    public Drawable getCurrentDrawable() {
        return view.getDrawable();
    }

    @Override
    public void setDrawable(Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
