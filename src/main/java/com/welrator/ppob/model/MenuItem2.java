/*
 * Plain holder filled by callers; title and subtitle are display text and icon an already loaded
 * drawable.
 */
package com.welrator.ppob.model;

import android.graphics.drawable.Drawable;

/**
 * A product menu entry (or banner): iconRes is the icon's drawable id, tag the product code.
 */
public class MenuItem2 {
    public int iconRes;
    public String title, subtitle, tag;
    public Drawable icon;
}
