/*
 * Static helpers for dialog styling that read colours, drawables, dimensions, booleans, strings
 * and gravity from the current theme. Each theme read goes through a one-entry TypedArray that is
 * recycled in a finally block. Disabled and divider colours are derived by scaling alpha.
 * getDisabledColor and getActionTextStateList build on resolveColor, isColorDark and adjustAlpha,
 * and resolveActionTextColorStateList hands plain colour ints on to getActionTextStateList. The
 * keyboard helpers cast the DialogInterface to MaterialDialog and act only when the dialog has an
 * input field. No state is kept between calls.
 */
package com.afollestad.materialdialogs.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public class DialogUtils {

  /**
   * Scales only the alpha channel and keeps RGB. For example, alpha 200 with factor 0.3 becomes
   * 60.
   */
  public static int adjustAlpha(int color, float factor) {
    // Math.round rounds rather than truncates: alpha 255 with factor 0.5 is 127.5 and gives 128,
    // not 127.
    int alpha = Math.round(Color.alpha(color) * factor);
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    return Color.argb(alpha, red, green, blue);
  }

  /**
   * Divider colour is black when the primary text colour is dark and white otherwise, at 30% alpha
   * (255 becomes 77).
   */
  public static int getDisabledColor(Context context) {
    // If textColorPrimary is unset, this gets 0, isColorDark(0) is true, and the result is black
    // at alpha 77.
    final int primaryColor = resolveColor(context, android.R.attr.textColorPrimary);
    final int dividerBaseColor = isColorDark(primaryColor) ? Color.BLACK : Color.WHITE;
    return adjustAlpha(dividerBaseColor, 0.3f);
  }

  public static int resolveColor(Context context, int attr) {
    // With fallback 0, callers cannot tell an unset attribute from a theme colour of 0.
    return resolveColor(context, attr, 0);
  }

  /**
   * The TypedArray is recycled in finally, so it is released even if getColor throws. Returns
   * fallback when attr is unset.
   */
  public static int resolveColor(Context context, int attr, int fallback) {
    // The attribute array has one element, so index 0 in getColor always refers to attr.
    TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
    try {
      return a.getColor(0, fallback);
    } finally {
      a.recycle();
    }
  }

  /**
   * Must stay the inverse of the switch in resolveGravityEnum: START and anything else map to 0,
   * CENTER to 1, END to 2.
   */
  private static int gravityEnumToAttrInt(GravityEnum gravity) {
    switch (gravity) {
      case CENTER:
        return 1;
      case END:
        return 2;
      default:
        return 0;
    }
  }

  /**
   * Shared by the public resolveDrawable(context, attr), which passes a null fallback.
   */
  private static Drawable resolveDrawable(Context context, int attr, Drawable fallback) {
    TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});

    try {
      Drawable d = a.getDrawable(0);
      // Returns fallback only when the theme gives no drawable; with a null fallback the result
      // can be null.
      return d == null && fallback != null ? fallback : d;
    } finally {
      a.recycle();
    }
  }

  /**
   * A missing attribute returns fallback unchanged, and so does a state list that cannot be read.
   */
  public static ColorStateList resolveActionTextColorStateList(Context context, int attr, ColorStateList fallback) {
    TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
    try {
      // peekValue reads the raw type first. A plain colour int gets a disabled state added via getActionTextStateList;
      // anything else is read as a state list.
      final TypedValue value = a.peekValue(0);
      if (value == null) {
        return fallback;
      } else if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
          value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
        // For colour types value.data is the ARGB int; a value of 0 here is replaced by the
        // primary text colour inside getActionTextStateList.
        return getActionTextStateList(context, value.data);
      } else {
        final ColorStateList stateList = a.getColorStateList(0);
        return stateList != null ? stateList : fallback;
      }
    } finally {
      a.recycle();
    }
  }

  public static Drawable resolveDrawable(Context context, int attr) {
    return resolveDrawable(context, attr, null);
  }

  /**
   * The fallback is first turned into its int by gravityEnumToAttrInt, so an unset attribute
   * returns the fallback itself: CENTER becomes 1, which maps back to CENTER.
   */
  public static GravityEnum resolveGravityEnum(Context context, int attr, GravityEnum fallback) {
    TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});

    try {
      // An unknown stored value gives START, not the passed fallback.
      switch (a.getInt(0, gravityEnumToAttrInt(fallback))) {
        case 0:
        default:
          return GravityEnum.START;
        case 1:
          return GravityEnum.CENTER;
        case 2:
          return GravityEnum.END;
      }
    } finally {
      a.recycle();
    }
  }

  public static int resolveDimension(Context context, int attr) {
    // Returns -1 when the attribute has no dimension.
    return resolveDimension(context, attr, -1);
  }

  public static boolean resolveBoolean(Context context, int attr) {
    return resolveBoolean(context, attr, false);
  }

  private static int resolveDimension(Context context, int attr, int fallback) {
    TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
    try {
      // The dimension is converted to whole pixels: 16dp at density 2.0 gives 32.
      return a.getDimensionPixelSize(0, fallback);
    } finally {
      a.recycle();
    }
  }

  /**
   * May return null when the attribute does not resolve to text.
   */
  public static String resolveString(Context context, int attr) {
    TypedValue value = new TypedValue();
    Resources.Theme theme = context.getTheme();
    // Passing true follows references, so an attribute that points at a string resource yields
    // that resource's text.
    theme.resolveAttribute(attr, value, true);
    return (String) value.string;
  }

  public static boolean resolveBoolean(Context context, int attr, boolean fallback) {
    TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
    try {
      // Unlike resolveColor, the two-argument overload passes false as the default.
      return a.getBoolean(0, fallback);
    } finally {
      a.recycle();
    }
  }

  /**
   * A null or empty list gives false. Elements must be non-null, since equals is called on each of
   * them.
   */
  public static <T> boolean isIn(T item, T[] list) {
    if (list == null) {
      return false;
    }
    final int len = list.length;
    if (len == 0) {
      return false;
    }

    for (T t: list) {
      if (t.equals(item)) {
        return true;
      }
    }

    return false;
  }

  public static int getColor(Context context, int color) {
    // color is a colour resource id, not an ARGB value.
    return ContextCompat.getColor(context, color);
  }

  /**
   * A colour of 0 means the theme's primary text colour is used. The disabled state gets 40%
   * alpha, so 255 becomes 102.
   */
  public static ColorStateList getActionTextStateList(Context context, int color) {
    // The primary text colour is looked up even when color is non-zero, but it is only kept when
    // color is 0.
    int baseColor = resolveColor(context, android.R.attr.textColorPrimary);
    if (color != 0) {
      baseColor = color;
    }
    final int disabled = adjustAlpha(baseColor, 0.4f);

    // Two entries: [not enabled] gives the disabled colour and [] gives the base. With base
    // 0xFF000000, the disabled colour is 0x66000000.
    final int[][] states = new int[2][];
    final int[] colors = new int[2];
    int i = 0;

    // ColorStateList uses the first matching entry, so the disabled entry must come before the
    // empty catch-all.
    states[i] = new int[]{-android.R.attr.state_enabled};
    colors[i] = disabled; // disabled
    i++;

    states[i] = new int[]{};
    colors[i] = baseColor; // active
    return new ColorStateList(states, colors);
  }

  /**
   * True for dark colours, using luminance weights 0.299/0.587/0.114. Pure red gives 1 - 0.299 =
   * 0.701, so it counts as dark.
   */
  public static boolean isColorDark(int mColor) {
    double a = 1 - (0.299 * Color.red(mColor) + 0.587 * Color.green(mColor) + 0.114 * Color.blue(mColor)) / 255;
    // The threshold sits between greys 127 and 128: grey 128 gives 1 - 128/255 ≈ 0.498 (light),
    // and grey 127 gives ≈ 0.502 (dark).
    return a >= 0.5;
  }

  /**
   * Does nothing without an input view. It uses the focused view's window token and falls back to getView()'s
   * token. If there is no token, the keyboard stays.
   */
  public static void hideKeyboard(final DialogInterface dialogInterface, MaterialDialog.Builder builder) {
    // Precondition: dialogInterface must be a MaterialDialog, or the cast throws
    // ClassCastException.
    final MaterialDialog dialog = (MaterialDialog) dialogInterface;
    if (dialog.getInputEditText() == null) {
      return;
    }
    // The input service is taken from the builder's context, not the dialog's.
    final InputMethodManager imm = (InputMethodManager) builder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm == null) {
      return;
    }
    View v = dialog.getCurrentFocus();
    IBinder iBinder = null;
    if (v != null) {
      iBinder = v.getWindowToken();
    } else if (dialog.getView() != null) {
      iBinder = dialog.getView().getWindowToken();
    }
    if (iBinder != null) {
      imm.hideSoftInputFromWindow(iBinder, 0);
    }
  }

  /**
   * Shows the keyboard for an input dialog
   *
   * @param builder  Builder with the context
   * @param dialogInterface  Dialog to show the keyboard for
   */
  public static void showKeyboard(final DialogInterface dialogInterface, MaterialDialog.Builder builder) {
    // Same precondition as hideKeyboard: the cast requires a MaterialDialog.
    final MaterialDialog dialog = (MaterialDialog) dialogInterface;
    if (dialog.getInputEditText() == null) {
      return;
    }
    // Posted so that focus and the keyboard request run on a later pass of the view's queue, not
    // during dialog setup.
    dialog.getInputEditText().post(new Runnable() {
      @Override
      public void run() {
        // Focus is requested before the keyboard; SHOW_IMPLICIT asks for the keyboard without
        // forcing it.
        dialog.getInputEditText().requestFocus();
        InputMethodManager imm = (InputMethodManager) builder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
          imm.showSoftInput(dialog.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
        }
      }
    });
  }

  /**
   * Backwards compatible setting of a view's background drawable
   */
  public static void setBackgroundCompat(View view, Drawable drawable) {
    // setBackground exists only from API 16; older versions need setBackgroundDrawable.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      view.setBackgroundDrawable(drawable);
    } else {
      view.setBackground(drawable);
    }
  }

}
