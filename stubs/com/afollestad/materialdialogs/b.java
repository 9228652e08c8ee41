package com.afollestad.materialdialogs;

/** Stand-in for material-dialogs' button id (shrunk name of DialogAction): the button pressed. */
public enum b {
    POSITIVE, NEGATIVE
}
