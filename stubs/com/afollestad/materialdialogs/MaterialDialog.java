package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;

/**
 * Stand-in for material-dialogs' MaterialDialog: a platform AlertDialog with title, content, an
 * optional progress bar or custom view, and positive/negative buttons that run their callback and
 * then dismiss.
 */
public class MaterialDialog extends AlertDialog {

    private View custom;
    private ProgressBar progress;

    protected MaterialDialog(final Builder b) {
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
            setButton(BUTTON_POSITIVE, b.positive, (d, w) -> { if (b.onPositive != null) b.onPositive.onClick(this, DialogAction.POSITIVE); });
        }
        if (b.negative != null) {
            setButton(BUTTON_NEGATIVE, b.negative, (d, w) -> { if (b.onNegative != null) b.onNegative.onClick(this, DialogAction.NEGATIVE); });
        }
    }

    /** May be called from any thread (Dialog.dismiss already is). */
    @Override
    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) super.show();
        else new Handler(Looper.getMainLooper()).post(super::show);
    }

    /** The custom view, inflated when the dialog was built. */
    public View getCustomView() {
        return custom;
    }

    /** The input view: these dialogs have none. */
    public EditText getInputEditText() {
        return null;
    }

    public View getView() {
        return getWindow().getDecorView();
    }

    public void setProgress(int value) {
        progress.setProgress(value);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        final Context context;
        String title, content, positive, negative;
        boolean cancelable = true, cancelOutside = true, indeterminate, scroll;
        int max = -1, layout;
        SingleButtonCallback onPositive, onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(String text) {
            positive = text;
            return this;
        }

        public Builder negativeText(String text) {
            negative = text;
            return this;
        }

        public Builder negativeText(int negativeRes) {
            return negativeText(context.getString(negativeRes));
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            this.indeterminate = indeterminate;
            this.max = max;
            return this;
        }

        public Builder progress(boolean indeterminate, int max, boolean showMinMax) {
            return progress(indeterminate, max);
        }

        public Builder customView(int layoutRes, boolean wrapInScroll) {
            layout = layoutRes;
            scroll = wrapInScroll;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
