/*
 * Process-wide helpers and shared state: static JSON arrays, the last printer address, one lazily
 * created AsyncHttpClient and the application context used for cache files. saveBitmapToFile needs
 * appContext, which init or viewToBitmap sets. buildPin, fed from the "ppob" preferences, gives
 * every member request its signature. The dialog helpers switch to the UI thread themselves. Each
 * date helper creates a new SimpleDateFormat, except getCurrentDate, which reuses isoDateFormat.
 */
package com.welrator.ppob.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.koushikdutta.async.http.AsyncHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared state and helpers of the app: preferences, HTTP client, request signing, dialogs, dates,
 * number formatting and bitmaps.
 */
public class AppUtils {

    /** "item", "denom", "bank" and "produksub" of the last getdata reply. */
    public static JSONObject itemObject;
    public static JSONArray itemsArray, bankArray, pricesArray;
    /** Address of the last printer chosen (BluetoothPrinter). */
    public static String printerAddress = "";

    /**
     * Locale.US keeps ASCII digits whatever the device locale; the other formats here use it too.
     */
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private static Context appContext;
    private static AsyncHttpClient httpClient;

    public static void init(Context context) {
        // The application context is stored rather than the passed one, so this static field holds
        // no activity.
        appContext = context.getApplicationContext();
        getHttpClient();
    }

    public static AsyncHttpClient getHttpClient() {
        // Created on the first call and reused for every later request.
        if (httpClient == null) httpClient = new AsyncHttpClient();
        return httpClient;
    }

    public static String getPref(Context context, String key) {
        // A missing key returns "", never null.
        return context.getSharedPreferences("ppob", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void savePref(Context context, String key, String value) {
        context.getSharedPreferences("ppob", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** Lowercase hex SHA-256 of trxid|mitraid|token, the sign of every member call. */
    public static String buildPin(String trxid, String mitraid, String token) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((trxid + "|" + mitraid + "|" + token).getBytes(StandardCharsets.UTF_8));
            // %064x pads to 64 hex digits because BigInteger drops leading zeros: a hash whose
            // first byte is 0x00 would otherwise print only 62 digits.
            return String.format("%064x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is an algorithm every Java platform must provide, so this branch is not
            // expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static void showMessageDialog(Activity activity, String message) {
        showDialogWithListener(activity, message, null);
    }

    /**
     * Dialogs are built on the UI thread, as callers call these from HTTP threads. A dialog with a
     * listener can only be closed by its OK, so the listener always runs.
     */
    public static void showDialogWithListener(final Activity activity, final String message,
                                              final DialogInterface.OnClickListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setMessage(message)
                        .setCancelable(listener == null)
                        .setPositiveButton("OK", listener).show();
            }
        });
    }

    public static void showYesNoDialog(final Activity activity, final String message,
                                       final DialogInterface.OnClickListener yes,
                                       final DialogInterface.OnClickListener no) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setMessage(message)
                        .setPositiveButton("Ya", yes).setNegativeButton("Tidak", no).show();
            }
        });
    }

    public static String getCurrentCompactTime() {
        // Second precision, used as the trxid in signed requests; generateTrxId adds milliseconds.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    public static String generateTrxId() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    public static String getCurrentDate() {
        return isoDateFormat.format(new Date());
    }

    public static String getCurrentDateTime() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
    }

    public static String formatDayMonthYear(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
    }

    /** Groups digits by thousands with dots: "1500000" gives "1.500.000". */
    public static String formatNumberText(String number) {
        // A dot goes after a digit when the digits that follow it form whole groups of three up to
        // a non-digit: "1234" gives "1.234" and "1234567" gives "1.234.567".
        return number.replaceAll("(\\d)(?=(\\d{3})+(?!\\d))", "$1.");
    }

    public static String formatNumber(int number) {
        // The sign is kept: -1500 gives "-1.500".
        return formatNumberText(String.valueOf(number));
    }

    public static Bitmap viewToBitmap(TextView view, Activity activity) {
        appContext = activity.getApplicationContext();
        // The bitmap matches the laid-out size of the view; createBitmap throws on a width or
        // height of 0, so the view must already be measured.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill comes first, so transparent areas of the view come out white in the
        // image.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /** Writes the bitmap as PNG into the app's cache folder. */
    public static File saveBitmapToFile(Bitmap bitmap) throws IOException {
        // The file name is fixed, so each call overwrites the previous receipt image.
        File file = new File(appContext.getCacheDir(), "resi.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Draws the drawable cut to a circle and puts it on the view. */
    public static void loadRoundedImage(Context context, ImageView view, int drawableRes) {
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        // Crops to the shorter side: a 200x100 image gives a 100x100 circle of radius 50, filled
        // from the top-left of the source by the clamped shader.
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // With a null animation, onResourceReady sets the bitmap directly through setImageBitmap.
        new BitmapImageViewTarget(view).onResourceReady(round, null);
    }

    public static int getScreenWidth() {
        // System resources give the full display width without needing a context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, int dp) {
        // Example: 8 dp at density 2.75 gives 22 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        // Activity.getColor(int) needs API 23 and Window.setStatusBarColor needs API 21, so this
        // requires API 23 or later.
        activity.getWindow().setStatusBarColor(activity.getColor(colorRes));
    }
}
