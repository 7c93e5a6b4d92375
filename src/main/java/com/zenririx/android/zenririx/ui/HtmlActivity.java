package com.zenririx.android.zenririx.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;
import com.zenririx.android.zenririx.utils.HeaderAnimation;
import com.zenririx.android.zenririx.utils.UrlOpener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.URL;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HtmlActivity extends BaseActivity {

    /**
     * Extra key written by launchOldHtmlActivity and read back in onCreateActivity.
     */
    private static final String PARAM_URL = "PARAM_URL";

    @BindView(R.id.toolbar_holder)          View mToolbarHolder;
    @BindView(R.id.toolbar_icons_holder)    View mToolbarIconsHolder;
    @BindView(R.id.swipe_refresh)           SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.toolbar)                 Toolbar mToolbar;
    @BindView(R.id.holder)                  View mHolder;
    @BindView(R.id.html_share)              ImageView mArticleShare;
    @BindView(R.id.article_detail_web_view) WebView mWebView;

    private HeaderAnimation mHeaderAnimation;
    /**
     * URL the activity was opened with; it is both the page loaded at start and the link shared,
     * so sharing never reflects later navigation.
     */
    private String mUrl;

    /**
     * URL of the first page that finished loading. WebClient.onPageFinished sets it once and never
     * overwrites it, so closeWebIfNeededAfterOpeningOtherUrl can tell whether an external link
     * came from the start page.
     */
    private String mFirstLoadedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        // Must run before anything below, because every @BindView field is null until binding has
        // happened.
        ButterKnife.bind(this);

        mUrl = getIntent().getStringExtra(PARAM_URL);

        // The pull gesture is disabled, so the layout serves only as a spinner that
        // onProgressChanged drives.
        mSwipeRefresh.setEnabled(false);
        mHeaderAnimation = new HeaderAnimation(mToolbarHolder);
        mHeaderAnimation.showToolbarWhenOnTop(true);
        mToolbarHolder.setVisibility(View.VISIBLE);
        // Shows the spinner from the start, before the first progress callback arrives; it is
        // posted so it runs after the view is attached.
        mSwipeRefresh.post(() -> mSwipeRefresh.setRefreshing(true));

        hideToolbarElevation(mToolbar);
        mToolbarHolder.setElevation(getResources().getDimensionPixelSize(R.dimen.toolbar_elevation));

        setupToolbarWithBack(mToolbar, null);

        WebSettings settings = mWebView.getSettings();
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);

        // Force dark applies only when both the app's dark-mode preference is on and the WebView
        // reports the feature; otherwise pages keep their own colours.
        if (BaseApplication.getInstance().getSharedPrefsData().isDarkModeActive() && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(mWebView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
        }
        settings.setJavaScriptEnabled(true);

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setSupportZoom(true);

        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (getSupportActionBar() != null) {
                    setTitle(title);
                }

                String url = null;
                if (view != null) {
                    url = view.getUrl();
                }
                if (url != null) {
                    try {
                        URL urlObject = new URL(url);

                        String host = urlObject.getAuthority();

                        if (TextUtils.isEmpty(host)) {
                            return;
                        }
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setSubtitle(host);
                        }
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The spinner hides once progress passes 70 out of 100, so 71 hides it while 70
                // does not. It shows again whenever a later callback reports 70 or less, for
                // example when a new page starts.
                if (newProgress > 70) {
                    mSwipeRefresh.setRefreshing(false);
                } else {
                    mSwipeRefresh.setRefreshing(true);
                }
            }
        });

        // The client is set before the page load, which runs 250 ms later on the main looper, so
        // its URL handling applies from the first navigation.
        mWebView.setWebViewClient(new WebClient());

        //load article
        new Handler().postDelayed(
                () -> mWebView.loadUrl(mUrl),
                250
        );

        // Applies theme colours now; changeNightModeColors calls this again when the mode
        // switches.
        showColors();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources when the activity ends; the null check covers a field
        // that was never bound.
        if(mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        showColors();
    }

    @Override
    public boolean performOnBackPressedAction(boolean performedInSuperClass) {
        if(performedInSuperClass) {
            return true;
        }
        if(mWebView.canGoBack()) {
            mWebView.goBack();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_html;
    }

    @Override
    public boolean shouldShowSmallAudioPlayerInActivity() {
        return true;
    }

    /**
     * Being sticky, the subscription also receives the last playback callback posted before this
     * activity registered. Removing it after handling stops the same event from being delivered
     * again to later sticky subscribers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAudioCallback(AudioPlayerService.AudioPlaybackCallback callback) {
        handleAudioCallback(callback);
        EventBus.getDefault().removeStickyEvent(callback);
    }

    @OnClick(R.id.html_share)
    void onShareClick() {
        // Shares mUrl, the start URL, not whatever page the WebView shows now.
        showShare(mUrl);
    }

    private void showColors() {
        ColoringUtils.tintToolbar(this, mToolbar);
        ColoringUtils.tintScreenBackground(mHolder);
        ColoringUtils.tintScreenBackground(mToolbarHolder);
        ColoringUtils.tintBlackIcon(mArticleShare);
        ColoringUtils.ripple(mArticleShare);
        ColoringUtils.tintSwipeRefresh(mSwipeRefresh);
    }

    /**
     * Decides which navigations leave the WebView and records the first finished page. Returning
     * false lets the WebView load the URL itself.
     */
    public class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A spotify link is opened in whichever app handles it. If no app does, returning
            // false lets the WebView try the URL.
            if (url.startsWith("spotify://")) {
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                    closeWebIfNeededAfterOpeningOtherUrl(url);

                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
            if (url.startsWith("intent://")) {
                if (UrlOpener.openIntentUrl(HtmlActivity.this, mWebView, url)) {
                    closeWebIfNeededAfterOpeningOtherUrl(url);

                    return true;
                }
            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Only the first finish is kept; redirects and later pages leave the value untouched.
            if (mFirstLoadedUrl == null) {
                mFirstLoadedUrl = url;
            }
        }
    }

    private void closeWebIfNeededAfterOpeningOtherUrl(String url) {
        if (TextUtils.isEmpty(mFirstLoadedUrl) || mFirstLoadedUrl.equals(mWebView.getUrl())) {
            onBackPressed();
        }
    }

    /**
     * For notification callers, whose context may not be an activity, so the launch gets
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startActivityFromNotif(Context context, String url) {
        startActivityForUrl(context, url, true);
    }

    /**
     * Entry point for an activity context; no task flag is added.
     */
    public static void startActivityForUrl(Context context, String url) {
        startActivityForUrl(context, url, false);
    }

    @SuppressWarnings("deprecation")
    private static void startActivityForUrl(Context context, String url, boolean isFromNotif) {

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        // Navigation bar, toolbar and secondary toolbar all use the current screen background
        // colour, so the tab matches the app's light or dark theme.
        CustomTabColorSchemeParams defaultColors = new CustomTabColorSchemeParams.Builder()
                .setNavigationBarColor(BaseApplication.getInstance().getColoringUtils().getScreenBackgroundColor())
                .setToolbarColor(BaseApplication.getInstance().getColoringUtils().getScreenBackgroundColor())
                .setSecondaryToolbarColor(BaseApplication.getInstance().getColoringUtils().getScreenBackgroundColor())
                .build();
        builder.setDefaultColorSchemeParams(defaultColors);

        // Keeps the URL bar visible instead of letting it scroll away.
        builder.setUrlBarHidingEnabled(false);

        // The builder takes a Bitmap, so the drawable is converted first.
        Bitmap backArrow = HtmlActivity.bitmapFromDrawable(context, R.drawable.ic_arrow_back_black);

        builder.setStartAnimations(context, R.anim.from_right_in, R.anim.from_left_out);
        builder.setExitAnimations(context, R.anim.from_left_in, R.anim.from_right_out);

        builder.setCloseButtonIcon(backArrow);

        final CustomTabsIntent customTabsIntent = builder.build();

        // Pins the tab to the first activity that resolves a browsable http view intent, rather
        // than leaving the choice to the system. With an empty list the intent stays unpinned.
        List<ResolveInfo> customTabsPackages = getCustomTabsPackages(context);
        if (!customTabsPackages.isEmpty()) {
            customTabsIntent.intent.setPackage(customTabsPackages.get(0).activityInfo.packageName);
        }

        try {
            if (isFromNotif) {
                // setFlags replaces the intent's flag set with NEW_TASK alone.
                customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (Exception e) {
            // The failure is recorded to Crashlytics, and the page then opens in-app or externally
            // through launchOldHtmlActivity.
            FirebaseCrashlytics.getInstance().recordException(e);
            launchOldHtmlActivity(context, url, isFromNotif);
        }
    }

    private static List<ResolveInfo> getCustomTabsPackages(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        activityIntent.addCategory(Intent.CATEGORY_BROWSABLE);

        // Get all apps that can handle VIEW intents.
        return pm.queryIntentActivities(activityIntent, 0);
    }

    /**
     * A VectorDrawable is drawn at its intrinsic size onto a new ARGB_8888 bitmap. Any other
     * drawable must be a BitmapDrawable, or the cast throws ClassCastException.
     */
    private static Bitmap bitmapFromDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable instanceof VectorDrawable) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            return ((BitmapDrawable) drawable).getBitmap();
        }
    }

    /**
     * Runs the same browsable http query as getCustomTabsPackages, but takes a PackageManager
     * directly.
     */
    public static List<ResolveInfo> getBrowserApps(final PackageManager pm) {
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        return pm.queryIntentActivities(browserIntent, 0);
    }

    private static void launchOldHtmlActivity(Context context, String url, boolean isFromNotif) {
        // Instagram URLs bypass the in-app WebView and go to the external browser.
        if (url.startsWith("https://www.instagram.com")) {
            UrlOpener.openInExternalBrowser(context, url);
            return;
        }

        Intent i = new Intent(context, HtmlActivity.class);
        i.putExtra(PARAM_URL, url);
        if (isFromNotif) {
            // As in the Custom Tab path, NEW_TASK lets a notification context start the activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

}
