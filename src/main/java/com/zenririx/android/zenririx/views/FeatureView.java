/*
 * Shows a remote feature banner in a WebView that is created on first use, with a progress wheel
 * until the page is ready; the frame starts hidden. setupFeatureWebIfNeeded creates the WebView
 * once, then showFeatureBanner runs a full configure-and-load only when the stored feature's URL
 * or height, or the user's login or subscription state, differs from what was last loaded;
 * otherwise it asks the page to refresh its content. The web client sends link taps out through
 * UrlOpener, reloads after host or connection errors, and fades the banner in on DOM-ready or
 * page-finished, whichever comes first. mFeatureUrl also marks a completed setup: clearing it
 * forces the next show to reload.
 */
package com.zenririx.android.zenririx.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.Feature;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.ui.FeatureWebUtils;
import com.zenririx.android.zenririx.utils.NetworkingUtils;
import com.zenririx.android.zenririx.utils.UrlIdResolver;
import com.zenririx.android.zenririx.utils.UrlOpener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.realm.Realm;

import java.util.Objects;

public class FeatureView extends FrameLayout {
    public enum RefreshFeatureMode {
        CONTENT, THEME, FONT, SIZE
    }

    private FrameLayout mWebViewHolder;
    private ProgressWheel mLoading;
    private WebView mWebView;
    /**
     * These four fields are a snapshot of what was last loaded, compared against current app state
     * in isFeatureWebShown.
     */
    private String mFeatureUrl;
    private Integer mFeatureHeight;
    private boolean mShownForLoggedUser;
    private boolean mShownForSubscriber;

    public FeatureView(@NonNull Context context) {
        super(context);
        init();
    }

    public FeatureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeatureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Attaches the layout to this frame; the WebView itself is created later in
        // setupFeatureWebIfNeeded.
        LayoutInflater.from(getContext()).inflate(R.layout.view_feature, this, true);

        this.mWebViewHolder = findViewById(R.id.featureWebViewHolder);
        this.mLoading = findViewById(R.id.webviewLoadingProgress);

        setVisibility(View.GONE);
    }

    public void setupFeatureWebIfNeeded(AppCompatActivity context, boolean shouldFeatureBeShown, FeatureUrlParameters featureUrlParameters) {
        if (shouldFeatureBeShown) {
            // The WebView is created once and reused; after clear() sets it to null, the next call
            // builds a new one.
            if (mWebView == null) {
                mWebView = new WebViewForFeature(getContext());
                mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                // Removes any earlier WebView, such as one dropped by clear(), so the holder only
                // ever contains the current one.
                mWebViewHolder.removeAllViews();
                mWebViewHolder.addView(mWebView);
            }

            showFeatureBanner(context, featureUrlParameters);
        } else {
            mFeatureUrl = null;
            setVisibility(View.GONE);
        }
    }

    private void showFeatureBanner(AppCompatActivity context, FeatureUrlParameters featureUrlParameters) {
        setVisibility(View.VISIBLE);
        showColors(context);

        Feature feature = BaseApplication.getInstance().getSharedPrefsData().getFeature();

        // A full load happens only when the snapshot no longer matches; a match just refreshes the
        // page's content.
        if (!isFeatureWebShown()) {
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setTextZoom(100);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setAllowContentAccess(true);
            try {
                mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            } catch (Exception e) {
                // WebSettings.setRenderPriority() may throw
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            ViewGroup.LayoutParams params = getLayoutParams();
            // getLayoutParams returns this view's params from its parent; the height comes from
            // feature.getHeightInDensity.
            params.height = feature.getHeightInDensity(getContext());
            setLayoutParams(params);

            // The snapshot is taken before loading starts, so a repeated call with unchanged state
            // takes the refresh branch even while the page is still loading.
            mFeatureUrl = feature.getUrl();
            mFeatureHeight = feature.getHeight();
            mShownForLoggedUser = BaseApplication.getInstance().isUserLoggedIn();
            mShownForSubscriber = BaseApplication.getInstance().getSubscriptionsData().hasSomeActiveSubscription();

            mWebView.setWebChromeClient(new WebChromeClient());
            mWebView.setWebViewClient(new WebViewClient() {
                // Each full load installs a new client, so this starts as null per load; within
                // one client it only holds the most recent error.
                Integer lastErrorCode = null;

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    showWeb(context, url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // mWebView is null after clear(), so callbacks still arriving from the dropped
                    // WebView do nothing.
                    if (mWebView == null) {
                        return;
                    }
                    FeatureWebUtils.registerDomLoadedListener(mWebView);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    lastErrorCode = errorCode;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (mWebView != null) {
                        // After a host or connection error the banner is neither shown nor kept:
                        // clearing mFeatureUrl makes isFeatureWebShown false, so showFeatureBanner
                        // does a full reload. Offline, nothing reloads now and the spinner stays
                        // until the next setup call.
                        if (lastErrorCode != null && (lastErrorCode.equals(-2) || lastErrorCode.equals(-6))) {
                            // Host lookup or connection error: reload the banner once connected
                            mFeatureUrl = null;
                            if (NetworkingUtils.isConnected(context)) {
                                showFeatureBanner(context, featureUrlParameters);
                            }
                        } else {
                            showLoadedWebView();
                        }
                    }
                }

                @Override
                public void onPageCommitVisible(WebView view, String url) {
                    super.onPageCommitVisible(view, url);
                    if (mWebView == null) {
                        return;
                    }
                    // Runs once the page's first frame has been committed, applying the page
                    // settings through FeatureWebUtils.
                    FeatureWebUtils.callAllNeededMethods(context, mWebView, true);
                }
            });

            // Query parameters are appended only to URLs that addParametersToUrl accepts; others
            // load as stored.
            String featureUrl = featureUrlParameters.addParametersToUrl(mFeatureUrl);

            FeatureWebUtils.loadFeatureUrl(mWebView, featureUrl, new FeatureWebUtils.FeatureHandler() {
                @Override
                public void onDOMContentLoaded() {
                    // The callback switches to the UI thread before any view is touched.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Show the web only if internet is on
                            if (NetworkingUtils.isConnected(context)) {
                                showLoadedWebView();
                            }
                        }
                    });
                }
            });

            // The holder is INVISIBLE rather than GONE, so it keeps its place while loading, and
            // showLoadedWebView's visibility check still sees it as not yet shown.
            mLoading.setVisibility(View.VISIBLE);
            mWebViewHolder.setVisibility(View.INVISIBLE);

        } else {
            refreshFeatureWeb(context, RefreshFeatureMode.CONTENT);
        }
    }

    private void showLoadedWebView() {
        // Show loaded webview just once
        if (mWebViewHolder.getVisibility() != View.VISIBLE) {
            mLoading.setVisibility(View.GONE);
            mWebViewHolder.setAlpha(0);
            mWebViewHolder.setVisibility(View.VISIBLE);

            ObjectAnimator anim = ObjectAnimator.ofFloat(mWebViewHolder, "alpha", 0f, 1f);
            anim.setDuration(200);
            anim.start();
        }
    }

    private boolean isFeatureWebShown() {
        Feature feature = BaseApplication.getInstance().getSharedPrefsData().getFeature();
        boolean foundLoggedUser = BaseApplication.getInstance().isUserLoggedIn();
        boolean foundSubscriber = BaseApplication.getInstance().getSubscriptionsData().hasSomeActiveSubscription();

        // Objects.equals treats two nulls as equal, and the boolean snapshots are boxed for the
        // comparison; a null mFeatureUrl never equals a non-null stored URL, forcing a reload.
        return Objects.equals(mFeatureUrl, feature.getUrl())
                && Objects.equals(mFeatureHeight, feature.getHeight())
                && Objects.equals(mShownForLoggedUser, foundLoggedUser)
                && Objects.equals(mShownForSubscriber, foundSubscriber);
    }

    public void clear() {
        // Drops the WebView reference without calling destroy on it, and clears the URL so the
        // next setup does a full load in a new WebView.
        mWebView = null;
        mFeatureUrl = null;
    }

    public void destroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    public boolean isFeatureShown() {
        // True from the start of a full load until the feature is hidden, cleared or a load error
        // resets the URL.
        return !TextUtils.isEmpty(mFeatureUrl);
    }

    public void refreshFeatureWeb(Context context, RefreshFeatureMode mode) {
        // Does nothing before the first full load or after the URL is cleared; SIZE casts context
        // to AppCompatActivity, which throws ClassCastException for any other context.
        if (mWebView != null && mFeatureUrl != null) {
            if (mode == RefreshFeatureMode.CONTENT) {
                FeatureWebUtils.refresh(mWebView);
            } else if (mode == RefreshFeatureMode.THEME) {
                FeatureWebUtils.setTheme(mWebView);
            } else if (mode == RefreshFeatureMode.FONT) {
                FeatureWebUtils.setFontSize(mWebView);
            } else if (mode == RefreshFeatureMode.SIZE) {
                FeatureWebUtils.setWebViewWidth((AppCompatActivity) context, mWebView, false);
            }
        }
    }

    private void showWeb(AppCompatActivity context, String url) {
        // UrlOpener may return null, in which case nothing is started.
        Intent intent = UrlOpener.openUrl(context, url, null, true);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    private void showColors(AppCompatActivity activity) {
        mLoading.setBarColor(activity.getResources().getColor(R.color.red));
        ColoringUtils.tintScreenBackground(this);
    }

    /**
     * Values appended as query parameters to the feature URL; any field left null is omitted.
     */
    public static class FeatureUrlParameters {
        private String featureSource;
        private String canonicalUrl;
        private String postId;
        private String dnt;

        public static FeatureUrlParameters createForHome() {
            FeatureUrlParameters element = new FeatureUrlParameters();
            element.featureSource = Feature.SHOW_TYPE_INDEX;
            element.canonicalUrl = BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().getHomeListingUrl();

            return element;
        }

        public static FeatureUrlParameters createForPost(String postId) {
            FeatureUrlParameters element = new FeatureUrlParameters();
            element.featureSource = Feature.SHOW_TYPE_ARTICLES;
            // The post's URL is read before the Realm instance is closed.
            Realm realm = Realm.getDefaultInstance();
            element.canonicalUrl = Post.find(realm, postId).getUrl();
            realm.close();
            element.postId = postId;

            return element;
        }

        public String addParametersToUrl(String url) {
            // Only URLs accepted by isDnUrl and starting with "http" are changed. For example,
            // home parameters with a logged-in user of id 42 add feature_source, canonical_url and
            // user_id=42, each value encoded by Uri.Builder; any other URL is returned unchanged.
            if (UrlIdResolver.isDnUrl(url) && (url.startsWith("http") || url.startsWith("https"))) {
                Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                if (featureSource != null) {
                    uriBuilder.appendQueryParameter("feature_source", featureSource);
                }
                if (canonicalUrl != null) {
                    uriBuilder.appendQueryParameter("canonical_url", canonicalUrl);
                }
                if (postId != null) {
                    uriBuilder.appendQueryParameter("post_id", postId);
                }
                if (dnt != null) {
                    uriBuilder.appendQueryParameter("dnt", dnt);
                }
                if (BaseApplication.getInstance().isUserLoggedIn()) {
                    uriBuilder.appendQueryParameter("user_id", BaseApplication.getInstance().getLoggedUser().id + "");
                }
                url = uriBuilder.build().toString();
            }

            return url;
        }
    }
}
