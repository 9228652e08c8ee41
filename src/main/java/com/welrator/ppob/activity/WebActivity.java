/*
 * Shows a web page whose heading and URL come from the launching intent's title and url extras, as
 * RegisterActivity sets them for its privacy link.
 */
package com.welrator.ppob.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.welrator.ppob.R;

public class WebActivity extends AppCompatActivity {
    WebActivity activity;
    private String title;
    private String url;

    private void loadPage() {
        // Both extras are read on every create, and the WebView loads url exactly as given.
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        activity = this;
        loadPage();
    }

}
