package com.a.a.h.b;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Target that puts a decoded Bitmap straight onto its ImageView.
 */
public class b extends c<Bitmap> {

    public b(ImageView view) {
        super(view);
    }

    @Override
    protected void a(Bitmap resource) {
        c.setImageBitmap(resource);
    }
}
