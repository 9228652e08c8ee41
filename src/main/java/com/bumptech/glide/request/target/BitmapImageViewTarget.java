/*
 * Shows a finished Bitmap by calling setImageBitmap on the wrapped ImageView; placeholders and
 * error drawables are handled by ImageViewTarget.
 */
package com.bumptech.glide.request.target;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Target that puts a decoded Bitmap straight onto its ImageView.
 */
public class BitmapImageViewTarget extends ImageViewTarget<Bitmap> {

    public BitmapImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Bitmap resource) {
        view.setImageBitmap(resource);
    }
}
