package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpClient;

import java.net.URL;

/**
 * Stand-in for html-textview's HtmlHttpImageGetter: gives an empty drawable at once, loads the image off
 * the main thread (relative sources against baseUrl), then puts it in and redraws the text.
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {

    private final TextView view;
    private final String baseUrl;
    private final boolean matchParentWidth;

    public HtmlHttpImageGetter(TextView view, String baseUrl, boolean matchParentWidth) {
        this.view = view;
        this.baseUrl = baseUrl;
        this.matchParentWidth = matchParentWidth;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final DrawableWrapper holder = new DrawableWrapper(new ColorDrawable(Color.TRANSPARENT)) {};
        holder.setBounds(0, 0, 0, 0);
        new Thread(() -> {
            try {
                String url = baseUrl == null || baseUrl.isEmpty() ? source : new URL(new URL(baseUrl), source).toString();
                byte[] data = AsyncHttpClient.read(AsyncHttpClient.open(url, 30000));
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bmp == null) return;
                new Handler(Looper.getMainLooper()).post(() -> {
                    int w = bmp.getWidth(), h = bmp.getHeight();
                    int max = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
                    if (matchParentWidth && max > 0) {
                        h = h * max / w;
                        w = max;
                    }
                    holder.setDrawable(new BitmapDrawable(view.getResources(), bmp));
                    holder.setBounds(0, 0, w, h);
                    view.setText(view.getText());
                });
            } catch (Exception e) {
                // the empty placeholder stays
            }
        }).start();
        return holder;
    }
}
