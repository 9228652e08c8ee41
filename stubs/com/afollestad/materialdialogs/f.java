package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;

/**
 * Stand-in for material-dialogs' dialog (shrunk name; MaterialDialog is the readable one): a
 * platform AlertDialog with title, content, an optional progress bar or custom view, and
 * positive/negative buttons that run their callback and then dismiss.
 */
public class f extends AlertDialog {

    private View custom;
    private ProgressBar progress;

    protected f(final a b) {
        super(b.context);
        setTitle(b.title);
        setMessage(b.content);
        setCancelable(b.cancelable);
        setCanceledOnTouchOutside(b.cancelOutside);
        if (b.layout != 0) {
            custom = LayoutInflater.from(b.context).inflate(b.layout, null);
            View v = custom;
            if (b.scroll) {
                v = new ScrollView(b.context);
                ((ScrollView) v).addView(custom);
            }
            setView(v);
        } else if (b.max >= 0) {
            progress = new ProgressBar(b.context, null, android.R.attr.progressBarStyleHorizontal);
            progress.setIndeterminate(b.indeterminate);
            progress.setMax(b.max);
            setView(progress);
        }
        if (b.positive != null) {
            setButton(BUTTON_POSITIVE, b.positive, (d, w) -> { if (b.onPositive != null) b.onPositive.a(this, com.afollestad.materialdialogs.b.POSITIVE); });
        }
        if (b.negative != null) {
            setButton(BUTTON_NEGATIVE, b.negative, (d, w) -> { if (b.onNegative != null) b.onNegative.a(this, com.afollestad.materialdialogs.b.NEGATIVE); });
        }
    }

    /** May be called from any thread (Dialog.dismiss already is). */
    @Override
    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) super.show();
        else new Handler(Looper.getMainLooper()).post(super::show);
    }

    /** The custom view, inflated when the dialog was built. */
    public View h() {
        return custom;
    }

    /** The input view: these dialogs have none. */
    public View g() {
        return null;
    }

    public View f() {
        return getWindow().getDecorView();
    }

    public void a(int value) {
        progress.setProgress(value);
    }

    public interface j {
        void a(f dialog, b which);
    }

    public static class a {
        final Context context;
        String title, content, positive, negative;
        boolean cancelable = true, cancelOutside = true, indeterminate, scroll;
        int max = -1, layout;
        j onPositive, onNegative;

        public a(Context context) {
            this.context = context;
        }

        public Context a() {
            return context;
        }

        public a a(String title) {
            this.title = title;
            return this;
        }

        public a b(String content) {
            this.content = content;
            return this;
        }

        public a c(String text) {
            positive = text;
            return this;
        }

        public a d(String text) {
            negative = text;
            return this;
        }

        public a a(int negativeRes) {
            return d(context.getString(negativeRes));
        }

        public a a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public a b(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public a a(boolean indeterminate, int max) {
            this.indeterminate = indeterminate;
            this.max = max;
            return this;
        }

        public a a(int layoutRes, boolean wrapInScroll) {
            layout = layoutRes;
            scroll = wrapInScroll;
            return this;
        }

        public a a(j callback) {
            onPositive = callback;
            return this;
        }

        public a b(j callback) {
            onNegative = callback;
            return this;
        }

        public f b() {
            return new f(this);
        }

        public f c() {
            f dialog = b();
            dialog.show();
            return dialog;
        }
    }
}
