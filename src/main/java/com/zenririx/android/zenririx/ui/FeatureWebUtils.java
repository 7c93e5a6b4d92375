/*
 * Drives a feature web page inside a WebView by injecting javascript: URLs that call page
 * functions. Each call first checks that the function exists, so on a page without it the call
 * does nothing. loadFeatureUrl registers the "AndroidFunction" bridge before loading, so the page
 * can call back into the app. registerDomLoadedListener then hooks DOMContentLoaded to that
 * bridge, which forwards the event to a FeatureHandler. Each setter returns without effect for a
 * null WebView.
 */
package com.zenririx.android.zenririx.ui;

import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.google.gson.Gson;

public class FeatureWebUtils {

    public static void loadFeatureUrl(WebView webView, String url, FeatureHandler featureHandler) {
        webView.addJavascriptInterface(new JsFeatureHandler(featureHandler), "AndroidFunction");
        webView.loadUrl(url);
    }

    /**
     * Pushes context, width, theme and font size in that order. Full width pairs "homepage_promo"
     * with base padding only, while other layouts get "native_webview" plus screen side padding.
     */
    public static void callAllNeededMethods(AppCompatActivity activity, WebView webView, boolean isFullWidth) {
        setContext(webView, isFullWidth);
        setWebViewWidth(activity, webView, !isFullWidth);
        setTheme(webView);
        setFontSize(webView);
    }

    public static void setContext(WebView webView, boolean isFullWidth) {
        if (webView == null) {
            return;
        }

        String contextValue = isFullWidth ? "homepage_promo" : "native_webview";

        // Gson serializes ContextJson into an object literal, which is inserted unquoted as the
        // second argument of setContext.
        String contextJson = new Gson().toJson(new ContextJson());
        Log.e("feature", "setContext " + contextValue + " json " + contextJson);

        webView.loadUrl("javascript:(function() {" +
                "  if (typeof setContext === \"function\") {" +
                "  setContext(\"" + contextValue + "\"," + contextJson + ");" +
                " }" +
                "  })() ");
    }

    public static void setWebViewWidth(AppCompatActivity activity, WebView webView, boolean addSidePaddings) {
        if (webView == null) {
            return;
        }

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        int defaultPadding = BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.default_padding);
        // The side padding is default_padding, plus screen_side_padding when addSidePaddings is
        // set.
        int sideDefaultPadding = addSidePaddings ? defaultPadding + BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.screen_side_padding) : defaultPadding;

        float scale = activity.getResources().getDisplayMetrics().density;

        // width in dp, minus the padding on both sides
        int finalWidth = (int) ((width / scale) - ((sideDefaultPadding / scale) * 2));

        Log.e("feature", "setWebViewWidth " + finalWidth);

        webView.loadUrl("javascript:(function() {" +
                "  if (typeof setContainerWidth === \"function\") {" +
                "  setContainerWidth(\"" + finalWidth + "\");" +
                " }" +
                "  })() ");
    }

    public static void setTheme(WebView webView) {
        if (webView == null) {
            return;
        }

        String themeValue = BaseApplication.getInstance().getSharedPrefsData().isDarkModeActive() ? "dark" : "light";

        Log.e("feature", "setTheme " + themeValue);

        webView.loadUrl("javascript:(function() {" +
                "  if (typeof setTheme === \"function\") {" +
                "     setTheme(\"" + themeValue + "\");" +
                " }" +
                "  })() ");
    }

    public static void setFontSize(WebView webView) {
        if (webView == null) {
            return;
        }

        // The title font size gets a "px" suffix, so 18 becomes "18px", and it is passed as a
        // string.
        String fontSize = BaseApplication.getInstance().getSharedPrefsData().getFontSize().getFontSizeTitle() + "px";

        Log.e("feature", "setFontSize " + fontSize);

        webView.loadUrl("javascript:(function() {" +
                "  if (typeof setFontSize === \"function\") {" +
                "     setFontSize(\"" + fontSize + "\");" +
                " }" +
                "  })() ");
    }

    public static void refresh(WebView webView) {
        if (webView == null) {
            return;
        }

        Log.e("feature", "forceRefresh ");

        webView.loadUrl("javascript:(function() {" +
                "  if (typeof forceRefresh === \"function\") {" +
                "     forceRefresh();" +
                " }" +
                "  })() ");
    }

    public static void registerDomLoadedListener(WebView webView) {
        if (webView == null) {
            return;
        }

        // The listener only fires if it is injected before the page's DOMContentLoaded event. It
        // also calls the bridge that loadFeatureUrl registered, so that must already be in place.
        webView.loadUrl("javascript:document.addEventListener('DOMContentLoaded', (event) => { AndroidFunction.onDOMContentLoaded(); })");
    }

    public static abstract class FeatureHandler {
        public abstract void onDOMContentLoaded();
    }

    public static class JsFeatureHandler {
        private final FeatureHandler featureHandler;

        JsFeatureHandler(FeatureHandler featureHandler) {
            this.featureHandler = featureHandler;
        }

        @JavascriptInterface
        public void onDOMContentLoaded() {
            Log.e("feature", "onDOMContentLoaded");
            featureHandler.onDOMContentLoaded();
        }
    }

    private static class ContextJson {
        String platform = "android";
        int build = 30021;
        String application = "dn";
    }
}
