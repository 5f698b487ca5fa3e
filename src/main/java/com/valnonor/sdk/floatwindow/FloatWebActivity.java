/*
 * Fills its title and web view from the intent that started it; the back button only finishes the
 * activity. The layout and view ids are resolved by name through MResource.
 */
package com.valnonor.sdk.floatwindow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

/**
 * Shows the page at extra "url" under a title bar with extra "title" and a back button.
 */
public class FloatWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "valnonor_activity_web"));
        ((TextView) findViewById(MResource.getIdByName(this, "id", "tv_title"))).setText(getIntent().getStringExtra("title"));
        findViewById(MResource.getIdByName(this, "id", "iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(MResource.getIdByName(this, "id", "wv_web"));
        // JavaScript is turned on, so pages that build their content with scripts still show.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView instead of being handed to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
