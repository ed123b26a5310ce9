package com.quanetix.android;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A web page: the url extra, titled with the EXTRA_TITLE extra when there is one. */
public class WebActivity extends UBActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        if (title != null)
            setTitle(title);
        webView.loadUrl(getIntent().getStringExtra(IntentExtraField.url.name()));
    }
}
