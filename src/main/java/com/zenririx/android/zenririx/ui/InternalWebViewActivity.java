/*
 * Shows a page in a WebView under a custom title bar with a close button, loading it through
 * FeatureWebUtils only when the device is online. Two flags hold the load state: mWebLoadIsStarted
 * keeps reconnects from starting a second load, and mWebLoaded makes pull-to-refresh refresh the
 * page rather than reload it. The progress wheel hides when the DOM-loaded callback fires or 500
 * ms after onPageFinished, whichever comes first. Every navigation the page starts is handed to
 * UrlOpener instead of loading here. Dark-mode and orientation changes are found by comparing
 * against saved values and pushed to the page 50 ms later.
 */
package com.zenririx.android.zenririx.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.utils.NetworkingUtils;
import com.zenririx.android.zenririx.utils.UrlOpener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pnikosis.materialishprogress.ProgressWheel;

public class InternalWebViewActivity extends BaseActivity {

    private static final String PARAM_URL = "PARAM_URL";

    @BindView(R.id.swipe_refresh)               SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.toolbar)                     Toolbar mToolbar;
    @BindView(R.id.webview)                     WebView mWebView;
    @BindView(R.id.colorHolder)                 View mColorHolder;
    @BindView(R.id.commentsProgress)            ProgressWheel mProgress;
    @BindView(R.id.customToolbarHolder)         View mCustomToolbarHolder;
    @BindView(R.id.title)                       TextView mTitle;
    @BindView(R.id.close)                       ImageView mClose;

    /**
     * Dark mode and orientation as of the last saveConfigValues call; onConfigurationChanged
     * compares against them to see what changed.
     */
    private boolean lastDarkMode;
    private int lastOrientation;
    /**
     * Becomes true once showProgress(false) has run and never goes back; the refresh listener uses
     * it to choose between refresh and full load.
     */
    private boolean mWebLoaded = false;
    private String mUrl;
    /**
     * Set in forceLoadUrl and never cleared, so loadWebUrlIfNeeded starts at most one load.
     */
    private boolean mWebLoadIsStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        ButterKnife.bind(this);

        setupToolbarWithBack(mToolbar, null);
        // The standard toolbar stays hidden; mCustomToolbarHolder with mTitle and mClose takes its
        // place.
        mToolbar.setVisibility(View.GONE);
        // Stores starting values so the first configuration change has something to compare
        // against.
        saveConfigValues();

        mUrl = getIntent().getStringExtra(PARAM_URL);
        mTitle.setText(null);

        // Stays disabled until showProgress(false) enables it.
        mSwipeRefresh.setEnabled(false);
        // After a load, the spinner is stopped at once and the page is refreshed in place;
        // otherwise a fresh load is started.
        mSwipeRefresh.setOnRefreshListener(() -> {
            if (mWebLoaded) {
                mSwipeRefresh.setRefreshing(false);
                FeatureWebUtils.refresh(mWebView);
            } else {
                forceLoadUrl();
            }
        });

        showColors();

        initWebView();
        // initWebView must come first, so the clients are in place before any load starts.
        loadWebUrlIfNeeded();
    }

    @Override
    public BaseActivity.NavigationMode getNavigationMode() {
        return NavigationMode.X;
    }

    @Override
    public void onNetworkConnected(boolean isConnected) {
        super.onNetworkConnected(isConnected);
        // A reconnect retries the initial load; mWebLoadIsStarted turns this into a no-op once a
        // load has begun.
        if (isConnected) {
            loadWebUrlIfNeeded();
        }
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_internal_dn_webview;
    }

    @Override
    public boolean shouldShowSmallAudioPlayerInActivity() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Undoes pauseTimers from onPause. The page is refreshed only while
            // mFirstOnResumeCalled, which is not declared in this class, is false.
            mWebView.resumeTimers();
            mWebView.onResume();
            if (!mFirstOnResumeCalled) {
                FeatureWebUtils.refresh(mWebView);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            // pauseTimers pauses JavaScript timers for every WebView in the process, not only this
            // one, which is why onResume must resume them.
            mWebView.pauseTimers();
            mWebView.onPause();
        }
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        refreshColors();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Each change is applied 50 ms later, posted on the WebView; saveConfigValues then records
        // the new state so the same change is not applied twice.
        if (lastDarkMode != BaseApplication.getInstance().isDarkModeActive()) {
            mWebView.postDelayed(() -> FeatureWebUtils.setTheme(mWebView), 50);
        }
        if (lastOrientation != configuration.orientation) {
            mWebView.postDelayed(() -> FeatureWebUtils.setWebViewWidth(this, mWebView, true), 50);
        }

        saveConfigValues();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mWebView != null) {
            mWebView.destroy();
            // Nulling the field makes the delayed progress-hiding callbacks, which check mWebView,
            // skip work after destruction.
            mWebView = null;
        }
    }

    @OnClick(R.id.close)
    public void onClose() {
        onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);

        // If setting render priority throws, the exception is recorded and setup continues.
        try {
            mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
                mTitle.setText(title);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent i = UrlOpener.openUrl(InternalWebViewActivity.this, url, null);
                if (i != null) {
                    startActivity(i);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Registered again on every page start, since each new page needs its own
                // listener.
                FeatureWebUtils.registerDomLoadedListener(mWebView);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Fallback that hides the progress SHOW_HTML_DELAY ms after the page finishes, in
                // case the DOM-loaded callback never arrives.
                super.onPageFinished(view, url);

                // hide the progress after a short delay
                new Handler().postDelayed(() -> {
                    if (mWebView != null) {
                        showProgress(false);
                    }
                }, SHOW_HTML_DELAY);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // Runs the page adjustments once content first becomes visible, passing false.
                FeatureWebUtils.callAllNeededMethods(InternalWebViewActivity.this, mWebView, false);
            }
        });
    }

    private void loadWebUrlIfNeeded() {
        // Shows the progress wheel only while no load has started yet, and starts a load only when
        // the device is connected and no load has started yet.
        if (!mWebLoadIsStarted) {
            showProgress(true);
        }
        if (NetworkingUtils.isConnected(this) && !mWebLoadIsStarted) {
            forceLoadUrl();
        }
    }

    private void forceLoadUrl() {
        // Set before the load begins, so a reconnect during loading does not start another.
        mWebLoadIsStarted = true;
        FeatureWebUtils.loadFeatureUrl(mWebView, mUrl, new FeatureWebUtils.FeatureHandler() {
            @Override
            public void onDOMContentLoaded() {
                // The callback is not assumed to arrive on the main thread, so the view change is
                // posted there; the null check skips it after onDestroy.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            showProgress(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * While visible, the WebView is INVISIBLE, so it keeps its layout, and pull-to-refresh is off.
     * Hiding the wheel reverses both, stops any spinner and marks the page as loaded.
     */
    private void showProgress(boolean visible) {
        mWebView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        mSwipeRefresh.setEnabled(!visible);
        if (!visible) {
            mSwipeRefresh.setRefreshing(false);
            mWebLoaded = true;
        }
    }

    private void saveConfigValues() {
        lastDarkMode = BaseApplication.getInstance().isDarkModeActive();
        lastOrientation = getResources().getConfiguration().orientation;
    }

    private void showColors() {
        ColoringUtils.tintToolbar(this, mToolbar);
        ColoringUtils.tintScreenBackground(mColorHolder);
        ColoringUtils.tintSwipeRefresh(mSwipeRefresh);

        mCustomToolbarHolder.setBackgroundColor(BaseApplication.getInstance().getColoringUtils().getScreenBackgroundColor());
        // The title style is picked from the current dark-mode state, so this must run again after
        // a mode change.
        mTitle.setTextAppearance(this, BaseApplication.getInstance().isDarkModeActive() ? R.style.MyTheme_ActionBar_Title_Dark : R.style.MyTheme_ActionBar_Title);

        ColoringUtils.tintBlackIcon(mClose);
        ColoringUtils.ripple(mClose);
    }

    private void refreshColors() {
        // Rebuilds the options menu so its items pick up the new colours before the views are
        // re-tinted.
        invalidateOptionsMenu();
        showColors();
    }

    /**
     * Delay in milliseconds before onPageFinished hides the progress.
     */
    private static final int SHOW_HTML_DELAY = 500;

    /**
     * Static with a different signature, this overloads rather than overrides the activity's own
     * getIntent(), which onCreateActivity still uses to read the extra.
     */
    public static Intent getIntent(AppCompatActivity activity, String url) {
        Intent i = new Intent(activity, InternalWebViewActivity.class);
        i.putExtra(PARAM_URL, url);
        return i;
    }

    public static void start(AppCompatActivity activity, String url) {
        activity.startActivity(getIntent(activity, url));
    }
}
