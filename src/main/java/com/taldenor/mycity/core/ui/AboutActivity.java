/*
 * Builds the about screen: a web view loads the bundled about page with JavaScript turned on. An
 * inner bridge object hands the page's scripts the version name and two string resources. Screen
 * tracking comes from the base class, which reports the name given here on each resume.
 */
package com.taldenor.mycity.core.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.taldenor.mycity.core.R;
import com.taldenor.mycity.core.helpers.Helpers;

/**
 * Shows the about page (about.html in the assets) in a web view whose scripts read the app's
 * version, maker and name.
 */
public class AboutActivity extends AbstractMyCityAnalyticsActivity {
    /**
     * Lint's new-API check is silenced because the only KitKat call below sits behind a runtime
     * SDK check.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        WebView mWebView = (WebView) findViewById(R.id.mycity_webview);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote inspection of the web view is turned on only for debug builds on KitKat or
			// later.
			if (Helpers.isAppDebug()) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Scripts reach the bridge as the global MyCity object, and only its @JavascriptInterface
        // methods can be called from them.
        mWebView.addJavascriptInterface(new JSInterface(), "MyCity");
        mWebView.loadUrl("file:///android_asset/about.html");
    }

    @NonNull
    @Override
    public String getTrackingScreenName() {
        return "About Example Software";
    }

    private class JSInterface {
        @JavascriptInterface
        public String version() {
            return Helpers.getAppVersionName(AboutActivity.this);
        }

        @JavascriptInterface
        public String appMade() {
            return getString(R.string.mycity_app_made);
        }

        @JavascriptInterface
        public String appName() {
            return getString(R.string.mycity_app_name);
        }
    }
}
