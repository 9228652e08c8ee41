package com.afollestad.materialdialogs;

/** Stand-in for material-dialogs' DialogAction: the button pressed (same order as b). */
public enum DialogAction {
    POSITIVE, NEGATIVE
}
