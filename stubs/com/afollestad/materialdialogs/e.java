package com.afollestad.materialdialogs;

/** Stand-in for material-dialogs' gravity enum (used by com.afollestad.materialdialogs.a.a). */
public enum e {
    START, CENTER, END
}
