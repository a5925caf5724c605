package com.zallarel.camera.action;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.net.JsBridge;

import com.zallarel.camera.R;

/**
 * A web page screen: the intent's "title" extra names it and its "url" extra is loaded, with
 * JsBridge open to the page's JavaScript.
 */
public class H5Activity extends AppCompatActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h5);
        setTitle(getIntent().getStringExtra("title"));

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), "android");
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
