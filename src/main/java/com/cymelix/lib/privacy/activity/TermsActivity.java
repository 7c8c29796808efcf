/*
 * Screen that shows a bundled HTML page in a WebView, with a back button that finishes the
 * activity. The page address comes from getPageUrl, which a subclass can override.
 */
package com.cymelix.lib.privacy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cymelix.lib.privacy.R;

public class TermsActivity extends Activity {


    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_simple);


        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webview = findViewById(R.id.ppwebview);
        webview.loadUrl(getPageUrl());
    }

    /**
     * Defaults to terms.html in the app's assets folder.
     */
    protected String getPageUrl() {
        return "file:///android_asset/terms.html";
    }
}
