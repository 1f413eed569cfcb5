/*
 * Shows the bundled credits page in a WebView with JavaScript enabled. If the layout has no such
 * WebView, the activity closes right away.
 */
package com.taldenor.mycity.gruyere.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.taldenor.mycity.core.ui.AbstractMyCityAnalyticsActivity;
import com.taldenor.mycity.gruyere.R;

public class CreditsActivity extends AbstractMyCityAnalyticsActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview);

        WebView wv = (WebView) findViewById(R.id.mycity_webview);
        if (wv == null) {
            finish();
            return;
        }

        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl("file:///android_asset/credits.html");
    }

    @NonNull
    @Override
    public String getTrackingScreenName() {
        // Fixed screen name reported to analytics.
        return "Credits";
    }
}
