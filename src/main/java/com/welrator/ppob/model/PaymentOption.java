/*
 * Plain list row. The constructor sets four values; callers set label, route, hint, menuId and
 * icon afterwards, as DepositActivity does.
 */
package com.welrator.ppob.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the list screens; enabled marks a header row.
 */
public class PaymentOption {
    public String title, subtitle, summary, label, route, hint;
    public int menuId;
    public Drawable icon;
    public boolean enabled;

    public PaymentOption(String title, String subtitle, String summary, boolean enabled) {
        this.title = title;
        this.subtitle = subtitle;
        this.summary = summary;
        this.enabled = enabled;
    }
}
