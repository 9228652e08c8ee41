/*
 * Shows a titled dialog that loads a URL in a WebView and asks the user to agree or reject. The
 * agree and reject buttons stay hidden until the page has finished loading, and each reports its
 * choice to the AgreementListener before closing the dialog. The close button dismisses without
 * calling the listener, so a caller cannot assume a result arrives.
 */
package com.welrator.ppob.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welrator.ppob.R;

public class WebViewDialog extends Dialog {

    private Activity activity;
    private String title;
    private String url;
    /**
     * Called with true or false by the agree or reject button; must not be null, since both
     * buttons call it without a check.
     */
    private AgreementListener listener;

    public WebViewDialog(Activity activity, String title, String url, AgreementListener listener) {
        super(activity);

        this.activity = activity;
        this.title = title;
        this.url = url;
        this.listener = listener;
    }

    private void setupViews(){
        ((TextView) findViewById(R.id.txtTitle)).setText(this.title);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        findViewById(R.id.btnSetuju).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onResult(true);
                dismiss();
            }
        });
        // Both choice buttons start hidden so that nothing can be chosen before the page is shown.
        findViewById(R.id.btnSetuju).setVisibility(View.GONE);

        findViewById(R.id.btnTolak).setVisibility(View.GONE);
        findViewById(R.id.btnTolak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onResult(false);
                dismiss();
            }
        });

        WebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.btnSetuju).setVisibility(View.VISIBLE);
                findViewById(R.id.btnTolak).setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void dismiss() {
        // Hides the soft keyboard through the focused view's window token before closing; when no
        // view has focus it closes directly.
        View view = getCurrentFocus();
        if(view != null){
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since a window feature cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_web);

        setupViews();
    }

    public interface AgreementListener{
        void onResult(boolean agreed);
    }
}
