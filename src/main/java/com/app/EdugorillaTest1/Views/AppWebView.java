package com.app.EdugorillaTest1.Views;

import android.os.Bundle;
import android.webkit.WebView;

/** Shows the page at extra "url", titled with extra "title". */
public class AppWebView extends EduGorillaBaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle(getIntent().getStringExtra("title"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
