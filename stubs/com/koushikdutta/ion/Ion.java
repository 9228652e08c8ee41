package com.koushikdutta.ion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.body.Part;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Ion, the image loading and upload library: with(ImageView) loads a picture into a view,
 * with(Context) sends a multipart/form-data upload. Network and decoding run on a new thread; the
 * view, the progress and the result are handed to the main thread.
 */
public class Ion {
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static Image with(ImageView view) {
        return new Image(view);
    }

    public static Upload with(Context context) {
        return new Upload();
    }

    public static class Image {
        final ImageView view;
        int error;

        Image(ImageView view) {
            this.view = view;
        }

        /** Placeholder, shown at once. */
        public Image placeholder(int res) {
            view.setImageResource(res);
            return this;
        }

        /** Image shown when loading fails. */
        public Image error(int res) {
            error = res;
            return this;
        }

        public void load(final String url) {
            new Thread(() -> {
                Bitmap bm = null;
                try {
                    byte[] d = AsyncHttpClient.read(AsyncHttpClient.open(url, 30000));
                    bm = BitmapFactory.decodeByteArray(d, 0, d.length);
                } catch (Exception ignored) {
                }
                final Bitmap result = bm;
                post(() -> {
                    if (result != null) view.setImageBitmap(result);
                    else view.setImageResource(error);
                });
            }).start();
        }
    }

    public static class Upload {
        String url;
        ProgressCallback progress;
        int timeout = 30000;
        final List<Part> parts = new ArrayList<>();

        public Upload load(String url) {
            this.url = url;
            return this;
        }

        public Upload uploadProgress(ProgressCallback progress) {
            this.progress = progress;
            return this;
        }

        public Upload setTimeout(int timeoutMs) {
            timeout = timeoutMs;
            return this;
        }

        public Upload addMultipartParts(Part... parts) {
            this.parts.addAll(Arrays.asList(parts));
            return this;
        }

        public Upload setMultipartFile(String name, File file) {
            parts.add(new Part(name, null, file));
            return this;
        }

        /** The reply as a string. */
        public Upload asString() {
            return this;
        }

        public void setCallback(final FutureCallback<String> callback) {
            new Thread(() -> {
                String result = null;
                Exception error = null;
                try {
                    result = send();
                } catch (Exception ex) {
                    error = ex;
                }
                final String r = result;
                final Exception x = error;
                post(() -> callback.onCompleted(x, r));
            }).start();
        }

        String send() throws Exception {
            String boundary = "----ppob" + System.nanoTime();
            List<Object> items = new ArrayList<>();
            for (Part p : parts) {
                items.add(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.name + "\""
                        + (p.file == null ? "" : "; filename=\"" + p.file.getName()
                        + "\"\r\nContent-Type: application/octet-stream") + "\r\n\r\n"));
                items.add(p.file == null ? bytes(p.value) : p.file);
                items.add(bytes("\r\n"));
            }
            items.add(bytes("--" + boundary + "--\r\n"));
            long total = 0;
            for (Object o : items) total += o instanceof File ? ((File) o).length() : ((byte[]) o).length;

            HttpURLConnection c = AsyncHttpClient.open(url, timeout);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            c.setFixedLengthStreamingMode(total);
            long sent = 0;
            byte[] buf = new byte[8192];
            try (OutputStream out = c.getOutputStream()) {
                for (Object o : items) {
                    try (InputStream in = o instanceof File ? new FileInputStream((File) o)
                            : new ByteArrayInputStream((byte[]) o)) {
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            sent += n;
                            if (progress != null) {
                                final long s = sent, t = total;
                                post(() -> progress.onProgress(s, t));
                            }
                        }
                    }
                }
            }
            return new String(AsyncHttpClient.read(c), StandardCharsets.UTF_8);
        }

        static byte[] bytes(String s) {
            return s.getBytes(StandardCharsets.UTF_8);
        }
    }
}
