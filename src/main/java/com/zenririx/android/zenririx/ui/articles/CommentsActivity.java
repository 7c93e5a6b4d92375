/*
 * Shows the discussion for one post in a web view and logs that it was opened. On create it reads
 * the post, comment and session ids and titles the screen from the stored post. It then loads a
 * fixed host page, and each finished load calls startCoral with the token, post data, dark-mode
 * flag and optional comment id. Login and purchase links open native screens. A successful login
 * or a sticky subscription event reloads the page. About 660 ms after the script call, the page is
 * revealed and an opened event is logged once. That event is tied to a usage-counted session that
 * is decremented when the activity finishes.
 */
package com.zenririx.android.zenririx.ui.articles;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.beam.BeamEventJson;
import com.zenririx.android.zenririx.data.realm.BeamArticleSession;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.auth.SubscriptionsService;
import com.zenririx.android.zenririx.ui.FeatureWebUtils;
import com.zenririx.android.zenririx.ui.login.RegisterLauncherActivity;
import com.zenririx.android.zenririx.ui.login.SubscriptionLauncherActivity;
import com.zenririx.android.zenririx.utils.NetworkingUtils;
import com.zenririx.android.zenririx.utils.UrlOpener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentsActivity extends BaseActivity {

    /**
     * The BUNDLE keys save the logged flag and the session id across recreation. The PARAM keys
     * carry the intent extras.
     */
    private static final String BUNDLE_BEAM_SESSION_ID = "BUNDLE_BEAM_SESSION_ID";
    private static final String BUNDLE_BEAM_EVENT_LOGGED = "BUNDLE_BEAM_EVENT_LOGGED";
    private static final String PARAM_BEAM_SESSION_ID = "PARAM_BEAM_SESSION_ID";
    private static final String PARAM_COMMENT_ID = "PARAM_COMMENT_ID";
    private static final String PARAM_POST_ID = "PARAM_POST_ID";

    /**
     * Request codes for the screens this activity starts. onActivityResult acts only on the
     * register result.
     */
    private final static int ACTIVITY_MANUAL_REGISTER_LAUNCHER = 1;
    private final static int ACTIVITY_SUBSCRIPTIONS = 2;

    /**
     * Any link whose URL contains one of these fragments is handled natively instead of being
     * opened.
     */
    private static final String URL_LOGIN = "_#login";
    private static final String URL_SUBSCRIPTION = "_#buy";

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.commentsWebview) WebView mWebView;
    @BindView(R.id.commentsProgress) ProgressWheel mProgress;
    @BindView(R.id.colorHolder) View mColorHolder;

    private String mPostId;
    private String mCommentIdToOpen;
    /**
     * Set once a load of the host page has been issued. It is not saved, so a recreated activity
     * loads the page again.
     */
    private boolean mWebLoadIsStarted;
    private String mBeamSessionId;
    /**
     * Saved in state, so a rotation after logging does not log the opened event a second time.
     */
    private boolean mBeamEventLogged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, as the splash screen API requires.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_comments;
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        ButterKnife.bind(this);

        setupToolbarWithBack(mToolbar, null);
        mPostId = getIntent().getStringExtra(PARAM_POST_ID);
        mCommentIdToOpen = getIntent().getStringExtra(PARAM_COMMENT_ID);
        mBeamSessionId = getIntent().getStringExtra(PARAM_BEAM_SESSION_ID);

        // Saved state takes precedence over the intent for the session id, because createBeamEvent
        // may have created a new session after launch.
        if (savedInstanceState != null) {
            mBeamEventLogged = savedInstanceState.getBoolean(BUNDLE_BEAM_EVENT_LOGGED);
            mBeamSessionId = savedInstanceState.getString(BUNDLE_BEAM_SESSION_ID);
        }

        Realm mRealm = Realm.getDefaultInstance();
        // The post for mPostId is expected to be stored locally already. The Realm is closed as
        // soon as the title has been read.
        setTitle(getString(R.string.comments_title, Post.find(mRealm, mPostId).getTitle()));
        mRealm.close();

        showColors();
        initWebView();
        // The web view client must be set before the first load, because its onPageFinished
        // callback is what starts the comments.
        loadWebUrlIfNeeded();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_BEAM_EVENT_LOGGED, mBeamEventLogged);
        outState.putString(BUNDLE_BEAM_SESSION_ID, mBeamSessionId);
    }

    @Override
    public NavigationMode getNavigationMode() {
        return NavigationMode.X;
    }

    @Override
    public void onNetworkConnected(boolean connected) {
        super.onNetworkConnected(connected);
        // Retries the first load when the network comes back. Once a load has started, this call
        // does nothing.
        if (connected) {
            loadWebUrlIfNeeded();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mWebView != null) {
            mWebView.onResume();
        }

        // Because the subscription handler is sticky, registering here delivers any pending reload
        // event at once. Unregistering in onPause keeps events away from the screen while it is
        // hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }

        // Called on every pause, but it only acts when the activity is finishing.
        finishBeamArticleSession();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean shouldShowSmallAudioPlayerInActivity() {
        return true;
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        refreshColors();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a logged-in result reloads the page. The reload runs onPageFinished again, and
        // showCoralComments then reads the new token. A cancelled login, or any result for
        // ACTIVITY_SUBSCRIPTIONS, leaves the page unchanged.
        if (requestCode == ACTIVITY_MANUAL_REGISTER_LAUNCHER) {
            if (resultCode == RegisterLauncherActivity.RESULT_LOGGED_IN) {
                forceLoadWebUrl();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs 50 ms later rather than at once. The null check covers the field having been
        // cleared by then.
        mWebView.postDelayed(() -> {
            if (mWebView != null) {
                setWebViewWidth();
            }
        }, 50);
    }

    /**
     * Sticky, so an event posted while this screen was paused is still received when it resumes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSubscriptionChange(SubscriptionsService.PostNeedsToBeReloaded e) {
        forceLoadWebUrl();
    }

    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        try {
            // Any exception from this call is reported to Crashlytics, and setup continues without
            // it.
            mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Login and purchase links return true, which stops the web view from loading
                // them, and open native screens with their request codes instead.
                if (url.contains(URL_LOGIN)) {
                    RegisterLauncherActivity.startActivity(CommentsActivity.this, ACTIVITY_MANUAL_REGISTER_LAUNCHER, true);
                    return true;
                } else if (url.contains(URL_SUBSCRIPTION)) {
                    SubscriptionLauncherActivity.startActivity(CommentsActivity.this, false, ACTIVITY_SUBSCRIPTIONS);
                    return true;
                }

                // Every other link also returns true, so nothing navigates inside the web view. If
                // UrlOpener returns null, nothing is opened at all.
                Intent intent = UrlOpener.openUrl(CommentsActivity.this, url, null);
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The width is set again at the start, the visible commit and the finish of each
                // load.
                setWebViewWidth();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setWebViewWidth();
                // Each finished load of the host page starts the comments on that page.
                showCoralComments();
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                setWebViewWidth();
            }
        });

    }

    private void loadWebUrlIfNeeded() {
        // The progress wheel shows even while offline. This guard means only the first successful
        // connection triggers a load from here.
        if (!mWebLoadIsStarted) {
            showProgress(true);
            if (NetworkingUtils.isConnected(CommentsActivity.this)) {
                forceLoadWebUrl();
            }
        }
    }

    private void forceLoadWebUrl() {
        // The started flag is set whatever its value was, so a login result or a subscription
        // event can reload the page after the first load.
        showProgress(true);
        mWebLoadIsStarted = true;
        mWebView.loadUrl(NetworkingUtils.getCommentsPageUrl());
    }

    private void showProgress(boolean show) {
        // INVISIBLE keeps the web view's space in the layout while the wheel is showing.
        mWebView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showCoralComments() {
        showProgress(true);
        Realm mRealm = Realm.getDefaultInstance();
        Post mArticle = Post.find(mRealm, mPostId);

        // Logged-out users are passed an empty token string.
        String token = BaseApplication.getInstance().isUserLoggedIn() ? BaseApplication.getInstance().getLoggedUser().token : "";
        // For a comment id of abc this gives ,"abc", which becomes an extra quoted argument. With
        // no comment id, nothing is appended.
        String commentIdToOpenText = !TextUtils.isEmpty(mCommentIdToOpen) ? ",\"" + mCommentIdToOpen + "\"" : "";

        // Example: token t, post id 5, url u, dark mode off and no comment id give
        // javascript:startCoral("t",5,"u",false); and the post id is the only value left unquoted.
        String load = "javascript:startCoral(\"" + token + "\"," + mArticle.getId() + ",\"" + mArticle.getUrl() + "\"," + BaseApplication.getInstance().isDarkModeActive() + commentIdToOpenText + ");";

        mWebView.loadUrl(load);
        mRealm.close();
        // After 600 + 60 = 660 ms the page is shown and the event is logged, but only if the
        // screen is still resumed and not finishing. Otherwise the wheel stays up and nothing is
        // logged for this load.
        new Handler().postDelayed(() -> {
            if (isActivityResumed() && !isFinishing()) {
                showProgress(false);
                createBeamEvent();
            }
        }, 600 + 60);
    }

    private void setWebViewWidth() {
        FeatureWebUtils.setWebViewWidth(this, mWebView, true);
    }

    private void showColors() {
        ColoringUtils.tintToolbar(CommentsActivity.this, mToolbar);
        ColoringUtils.tintScreenBackground(mColorHolder);
    }

    private void refreshColors() {
        showColors();
    }

    private void createBeamEvent() {
        // Logs at most once per activity, recreations included. Without an incoming session id it
        // creates a session and keeps its id. With one, it raises that session's usage count if
        // the session is found.
        if (!mBeamEventLogged) {
            Realm mRealm = Realm.getDefaultInstance();
            if (TextUtils.isEmpty(mBeamSessionId)) {
                BeamArticleSession mSession = BeamArticleSession.createSession(mRealm, mPostId, null, false, false, null, false, false);
                mBeamSessionId = mSession.getId();
            } else {
                BeamArticleSession mSession = BeamArticleSession.find(mRealm, mBeamSessionId);
                if (mSession != null) {
                    mSession.increaseNumberOfUsages();
                }
            }
            BeamEventJson.createDiscussionOpenedEvent(mBeamSessionId);
            mRealm.close();
            mBeamEventLogged = true;
        }
    }

    private void finishBeamArticleSession() {
        if (isFinishing()) {
            // Decrements only when an event was logged, matching the create or increment done in
            // createBeamEvent. The change is made inside a write transaction.
            if (mBeamEventLogged && !TextUtils.isEmpty(mBeamSessionId)) {
                Realm mRealm = Realm.getDefaultInstance();
                mRealm.beginTransaction();
                BeamArticleSession mSession = BeamArticleSession.find(mRealm, mBeamSessionId);
                if (mSession != null) {
                    mSession.decreaseNumberOfUsages();
                }
                mRealm.commitTransaction();
                mRealm.close();
            }
        }
    }

    /**
     * commentId and beamSessionId may be null. With no comment id, no particular comment is
     * requested. With no session id, createBeamEvent creates a new session.
     */
    public static Intent getIntent(AppCompatActivity activity, String postId, String commentId, String beamSessionId) {
        Intent intent = new Intent(activity, CommentsActivity.class);
        intent.putExtra(PARAM_POST_ID, postId);
        intent.putExtra(PARAM_COMMENT_ID, commentId);
        intent.putExtra(PARAM_BEAM_SESSION_ID, beamSessionId);
        return intent;
    }

    public static void start(AppCompatActivity activity, String postId, String commentId, String beamSessionId) {
        activity.startActivity(getIntent(activity, postId, commentId, beamSessionId));
    }

}
