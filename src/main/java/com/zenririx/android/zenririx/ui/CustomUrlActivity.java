/*
 * Serves as the deep-link entry point. It themes and shows the splash screen in onCreate, then in
 * onPostResume parses the launch URI and starts the matching screen. The link is classified by
 * which "<scheme>://<action>" prefix it contains: debug toggles developer mode, open goes to an
 * article, its comments, an author or a tag, play starts article audio, and url hands its path to
 * UrlOpener. Any other link opens in full through UrlOpener. Every branch then closes this
 * activity and its task, so it never stays on the back stack.
 */
package com.zenririx.android.zenririx.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.MainActivity;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;
import com.zenririx.android.zenririx.ui.articles.ArticlesActivity;
import com.zenririx.android.zenririx.utils.StringUtils;
import com.zenririx.android.zenririx.utils.UrlOpener;

import io.realm.Realm;

public class CustomUrlActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night mode has to be resolved before the theme is chosen, because setTheme and the
        // bar colors read the current mode.
        BaseApplication.getInstance().getSharedPrefsData().changeNightModeIfAutomatic(this);

        // The splash screen library requires installSplashScreen before super.onCreate; installing
        // it later leaves the splash theme in place.
        SplashScreen.installSplashScreen(this);

        BaseApplication.getInstance().getColoringUtils().setTheme(this);
        BaseApplication.getInstance().getColoringUtils().setupStatusBarAndNavigationBarColors(this);

        // The theme must be applied before super.onCreate so the window and any inflated views
        // pick it up.
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.bckg_dark : R.color.bckg);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Routing runs in onPostResume rather than onCreate, so the launched screen starts after
        // this activity is fully resumed.
        Uri data = getIntent().getData();
        // Without a URI, or before the intro is finished, any link is ignored and the main screen
        // opens instead.
        if (data == null || !BaseApplication.getInstance().getSharedPrefsData().introWasFinished()) {
            start(new Intent(this, MainActivity.class));
            finishAffinity();
            finishAndRemoveTask();
            return;
        }

        String stringUrl = data.toString();
        String referer = getReferer(stringUrl);
        // The "ref" query parameter only feeds analytics; a missing or empty value is logged as
        // "none".
        String source = data.getQueryParameter("ref");
        if (TextUtils.isEmpty(source)) {
            source = "none";
        }
        BaseApplication.getInstance().getAnalyticsTrackers().logDeeplink(source);

        // Each action is accepted under both the primary and the secondary custom scheme.
        final String urlOpenString = getString(R.string.custom_url) + "://open";
        final String urlOpenStringAlt = getString(R.string.custom_url_secondary) + "://open";

        final String urlDebugString = getString(R.string.custom_url) + "://debug";
        final String urlDebugStringAlt = getString(R.string.custom_url_secondary) + "://debug";

        final String urlPlayString = getString(R.string.custom_url) + "://play";
        final String urlPlayStringAlt = getString(R.string.custom_url_secondary) + "://play";

        final String urlLinkString = getString(R.string.custom_url) + "://url";
        final String urlLinkStringAlt = getString(R.string.custom_url_secondary) + "://url";

        // The path is trimmed of one leading and one trailing slash before splitting. For example
        // "/article/123/comment/456/" becomes "article/123/comment/456", which splits into
        // ["article","123","comment","456"].
        String path = data.getPath();
        if (path.startsWith("/")) {
            path = path.replaceFirst("/", "");
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        String[] split = TextUtils.split(path, "/");

        // Debug links are checked first, and the match uses contains, so the prefix may appear
        // anywhere in the URL string.
        if (stringUrl.contains(urlDebugString) || stringUrl.contains(urlDebugStringAlt)) {
            if (!path.isEmpty()) {
                // Any remaining slashes are removed, so the number may be split across segments. A
                // result of "1" enables developer mode, and any other number disables it.
                path = path.replace("/", "");
            }

            boolean isNum = StringUtils.isNumeric(path);
            if (isNum) {
                int num = Integer.parseInt(path);
                BaseApplication.getInstance().getSharedPrefsData().setIsDeveloperMode(num == 1);
                start(new Intent(this, MainActivity.class));
            }
            finishAffinity();
            finishAndRemoveTask();
            return;
        }

        if (stringUrl.contains(urlOpenString) || stringUrl.contains(urlOpenStringAlt)) {
            String articleId = null;
            String commentsArticleId = null;
            String commentId = null;
            String authorSlug = null;
            String tagSlug = null;

            if (path.startsWith("article/") && path.endsWith("/audio")) {
                boolean isNum = StringUtils.isNumeric(split[1]);
                if (isNum) {
                    articleId = null;
                }
            } else if (path.startsWith("article/") && (path.contains("/comment/") || path.endsWith("/comments"))) {
                // For "article/<id>/comments" and "article/<id>/comment/<commentId>", split[1]
                // holds the article id. A non-numeric id clears it, so no comments screen opens.
                commentsArticleId = split[1];
                boolean isNum = StringUtils.isNumeric(commentsArticleId);
                if (isNum) {
                    // split[3] is the comment id in "article/<id>/comment/<commentId>".
                    if (path.contains("/comment/") && split.length > 3) {
                        commentId = split[3];
                    }
                } else {
                    commentsArticleId = null;
                }
            } else if (path.startsWith("article/")) {
                // Plain "article/<id>" links open only when the id is all digits; otherwise the
                // code falls through to the main screen.
                articleId = split[1];
                boolean isNum = StringUtils.isNumeric(articleId);
                if (!isNum) {
                    articleId = null;
                }
            } else if (path.startsWith("author/")) {
                authorSlug = split[1];
            } else if (path.startsWith("tag/")) {
                tagSlug = split[1];
            }

            // The first non-empty target wins, in this order: article, comments, author, tag. When
            // none is set, the main screen opens.
            if (!TextUtils.isEmpty(articleId)) {
                Intent intent = ArticleDetailActivity.getIntent(this, articleId, new ArticleDetailActivity.OpenData(ArticleDetailActivity.OpenMode.NORMAL), false, referer, null);
                if (intent != null) {
                    intent.putExtra("PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK", true);
                    start(intent);
                }
            } else if (!TextUtils.isEmpty(commentsArticleId)) {
                Intent intent;
                ArticleDetailActivity.OpenData data1 = new ArticleDetailActivity.OpenData(ArticleDetailActivity.OpenMode.COMMENTS);
                if (!TextUtils.isEmpty(commentId)) {
                    data1.commentId = commentId;
                }
                intent = ArticleDetailActivity.getIntent(this, commentsArticleId, data1, false, referer, null);
                if (intent != null) {
                    intent.putExtra("PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK", true);
                    start(intent);
                }
            } else if (!TextUtils.isEmpty(authorSlug)) {
                // The slug is looked up in the local Realm data first. A stored author opens by
                // its name, id and type; otherwise the articles screen resolves the slug itself.
                // The Realm is closed right after these values are read.
                Realm realm = Realm.getDefaultInstance();
                Intent intent;
                AuthorTagCategory foundCategory = AuthorTagCategory.findForSlug(realm, authorSlug, "author");
                if (foundCategory == null) {
                    intent = ArticlesActivity.getIntentForSlugOrId(this, authorSlug, "author", referer);
                } else {
                    intent = ArticlesActivity.getIntent(this, foundCategory.getName(), foundCategory.getObjectId(), foundCategory.getType(), null, null, referer);
                }
                realm.close();
                intent.putExtra("PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK", true);
                start(intent);
            } else if (!TextUtils.isEmpty(tagSlug)) {
                Realm realm = Realm.getDefaultInstance();
                Intent intent;
                AuthorTagCategory foundCategory = AuthorTagCategory.findForSlug(realm, tagSlug, "tag");
                if (foundCategory == null) {
                    intent = ArticlesActivity.getIntentForSlugOrId(this, tagSlug, "tag", referer);
                } else {
                    intent = ArticlesActivity.getIntent(this, foundCategory.getName(), foundCategory.getObjectId(), foundCategory.getType(), null, null, referer);
                }
                realm.close();
                intent.putExtra("PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK", true);
                start(intent);
            } else {
                start(new Intent(this, MainActivity.class));
            }
        } else if (stringUrl.contains(urlPlayString) || stringUrl.contains(urlPlayStringAlt)) {
            String articleId = null;

            // Only "article/<numeric id>/audio" launches audio. Any other play path starts
            // nothing, and the activity just finishes.
            if (path.startsWith("article/") && path.endsWith("/audio")) {
                boolean isNum = StringUtils.isNumeric(split[1]);
                if (isNum) {
                    articleId = split[1];
                }
            }

            if (!TextUtils.isEmpty(articleId)) {
                Intent intentToOpenAudio = MainActivity.getIntentToLaunchAudio(this, articleId, true);
                start(intentToOpenAudio);
            }
        } else if (stringUrl.contains(urlLinkString) || stringUrl.contains(urlLinkStringAlt)) {
            // Here the path, not the whole URI, is treated as the URL to open. This branch ends
            // with finish() alone, while an empty path falls through to closing the task.
            if (!path.isEmpty()) {
                Intent intent = UrlOpener.openUrl(this, path, referer);
                if (intent != null) {
                    intent.putExtra("PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK", true);
                    start(intent);
                }

                finish();
                return;
            }
        } else {
            // A link matching no known action is passed whole to UrlOpener. When UrlOpener returns
            // null, nothing is started.
            Intent intent = UrlOpener.openUrl(this, stringUrl, referer);
            if (intent != null) {
                intent.putExtra("PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK", true);
                start(intent);
            }
        }

        finishAffinity();
        finishAndRemoveTask();
    }

    /**
     * The referer is the caller's EXTRA_REFERRER URI, or else EXTRA_REFERRER_NAME, or else the
     * link itself. Missing extras throw inside the try and are swallowed, so a link with no extras
     * returns its own URL.
     */
    private String getReferer(String url) {
        String referer = null;
        try {
            Uri referrer = (Uri) getIntent().getExtras().get(Intent.EXTRA_REFERRER);
            if (referrer != null) {
                referer = referrer.toString();
            }
            if (TextUtils.isEmpty(referer)) {
                referer = getIntent().getExtras().getString(Intent.EXTRA_REFERRER_NAME);
            }
        } catch (Exception ignored) {
        }
        if (!TextUtils.isEmpty(referer)) {
            return referer;
        }
        return url;
    }

    private void start(Intent intent) {
        startActivity(intent);
    }

}
