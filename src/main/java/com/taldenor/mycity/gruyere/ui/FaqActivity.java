/*
 * Shows the FAQ in a WebView with JavaScript enabled, choosing the asset page from the app's
 * locale string resource. If the layout lacks the WebView, the activity finishes instead.
 */
package com.taldenor.mycity.gruyere.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.taldenor.mycity.core.ui.AbstractMyCityAnalyticsActivity;
import com.taldenor.mycity.gruyere.R;

/**
 * FAQ activity, shown in a {@link WebView} from the localized asset page.
 */
public class FaqActivity extends AbstractMyCityAnalyticsActivity {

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

        // Only the exact values fr and de pick their pages; any other value, including regional
        // forms, falls back to English.
        switch (getString(R.string.locale)) {
            case "fr":
                wv.loadUrl("file:///android_asset/faq_fr.html");
                break;
            case "de":
                wv.loadUrl("file:///android_asset/faq_de.html");
                break;
            default:
                wv.loadUrl("file:///android_asset/faq_en.html");
                break;
        }
    }

    @NonNull
    @Override
    public String getTrackingScreenName() {
        // Fixed screen name reported to analytics.
        return "FAQ";
    }
}
