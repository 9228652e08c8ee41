package com.afollestad.materialdialogs;

/** Stand-in for material-dialogs' GravityEnum (used by DialogUtils). */
public enum GravityEnum {
    START, CENTER, END
}
