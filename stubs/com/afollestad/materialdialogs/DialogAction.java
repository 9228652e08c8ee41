/*
 * Lacks NEUTRAL, which material-dialogs' DialogAction also has.
 */
package com.afollestad.materialdialogs;

/** Stand-in for material-dialogs' DialogAction: the button pressed. */
public enum DialogAction {
    POSITIVE, NEGATIVE
}
