/*
 * A lazily created singleton keeps the output file between calls. launchPicker starts a content
 * picker for any image type, the caller decodes the returned bitmap, and fixOrientation writes it
 * to the cache file that getOutputFile then returns. getOutputFile returns null until
 * fixOrientation has run.
 */
package com.welrator.ppob.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks a profile photo from the device and keeps it in the app's cache as the file to upload.
 */
public class ImagePicker {

    private static ImagePicker instance;
    private File outputFile;

    public static ImagePicker getInstance() {
        if (instance == null) instance = new ImagePicker();
        return instance;
    }

    public void launchPicker(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** The file fixOrientation last wrote, the one the profile screen uploads. */
    public File getOutputFile() {
        return outputFile;
    }

    /**
     * The decoded bitmap carries no EXIF data, so it is kept as it is; it is written as JPEG to the
     * output file. Returns null when the file cannot be written.
     */
    public Bitmap fixOrientation(Context context, Bitmap bitmap) {
        // The name is fixed, so each call overwrites the last photo; outputFile is set even if the
        // write then fails.
        outputFile = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }
}
