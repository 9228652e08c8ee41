package com.afollestad.materialdialogs;

import android.content.Context;

/**
 * Stand-in for material-dialogs' MaterialDialog: the dialog f under its readable name, with a
 * Builder that is f.a returning the readable types.
 */
public class MaterialDialog extends f {

    MaterialDialog(Builder b) {
        super(b);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder extends f.a {

        public Builder(Context context) {
            super(context);
        }

        public Builder a(String title) {
            super.a(title);
            return this;
        }

        public Builder b(String content) {
            super.b(content);
            return this;
        }

        public Builder c(String text) {
            super.c(text);
            return this;
        }

        public Builder d(String text) {
            super.d(text);
            return this;
        }

        public Builder a(boolean cancelable) {
            super.a(cancelable);
            return this;
        }

        public Builder b(boolean cancelOutside) {
            super.b(cancelOutside);
            return this;
        }

        public Builder a(boolean indeterminate, int max) {
            super.a(indeterminate, max);
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            return a(indeterminate, max);
        }

        public Builder progress(boolean indeterminate, int max, boolean showMinMax) {
            return a(indeterminate, max);
        }

        public Builder customView(int layoutRes, boolean wrapInScroll) {
            super.a(layoutRes, wrapInScroll);
            return this;
        }

        public Builder a(final SingleButtonCallback callback) {
            super.a((dialog, which) -> callback.onClick((MaterialDialog) dialog, DialogAction.values()[which.ordinal()]));
            return this;
        }

        public MaterialDialog b() {
            return new MaterialDialog(this);
        }
    }
}
