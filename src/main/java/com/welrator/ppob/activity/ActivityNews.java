/*
 * Shows a single news item whose title, date, HTML body and image URL all arrive as intent extras,
 * and makes the toolbar's up arrow act as back.
 */
package com.welrator.ppob.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrator.ppob.R;
import com.koushikdutta.ion.Ion;

import org.sufficientlysecure.htmltextview.HtmlTextView;
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;

public class ActivityNews extends AppCompatActivity {

    ActivityNews activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        activity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();

        // This check is needed because getSupportActionBar can return null.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        // The screen title and the headline are separate extras: title goes to the action bar and
        // newstitle goes to the text view.
        String title = getIntent().getStringExtra("title");
        this.setTitle(title);

        String newstitle = getIntent().getStringExtra("newstitle");
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(newstitle);

        String tanggal = getIntent().getStringExtra("tanggal");
        TextView txtTanggal = (TextView) findViewById(R.id.txtTanggal);
        txtTanggal.setText(tanggal);

        String content = getIntent().getStringExtra("content");
        HtmlTextView webViewNews = (HtmlTextView) findViewById(R.id.activity_webview);
        // The image getter downloads images referenced in the HTML into the text view; with an
        // empty base URL, image sources are used as written.
        webViewNews.setHtml(content, new HtmlHttpImageGetter(webViewNews, "", true));

        String imageurl = getIntent().getStringExtra("imageurl");

        ImageView imgView = (ImageView)findViewById(R.id.image);
        // An empty URL hides the image view entirely, while any other URL is loaded asynchronously
        // by Ion, showing the same placeholder while loading and on error.
        if (imageurl.isEmpty()) {
            imgView.setVisibility(View.GONE);
        } else {
            Ion.with(imgView).placeholder( R.drawable.empty_photo).error( R.drawable.empty_photo).load(imageurl);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Treats the up arrow as back, so it returns to the previous screen; the event is still
        // passed to super afterwards.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
