/*
 * Routes a link to the screen that should show it: image links go to a photo viewer, mailto links
 * to an email app, links matched by UrlIdResolver.isDnUrl to article, audio, listing or deep-link
 * screens, and everything else to one of three browser modes. openUrl first unwraps the link with
 * UrlUtils, then picks a LinkOpener from markers in the url, then tries the in-app handlers in
 * order. Each handler that produces an intent clears openInBrowser. Callers get back an intent to
 * start themselves, or null when openUrl has already started an activity or a browser. The
 * remaining static helpers check for an installed package, handle intent: scheme links from a
 * WebView and launch browsers.
 */
package com.zenririx.android.zenririx.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.ImageDownload;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.posts.PostsService;
import com.zenririx.android.zenririx.ui.HtmlActivity;
import com.zenririx.android.zenririx.ui.InternalWebViewActivity;
import com.zenririx.android.zenririx.ui.PhotoActivity;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;
import com.zenririx.android.zenririx.ui.articles.ArticlesActivity;
import com.zenririx.android.zenririx.ui.audio.ui.AudioPlayerActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import java.net.URISyntaxException;

public class UrlOpener {
    /**
     * Decides where a link goes when no in-app screen handles it; the block at the end of openUrl
     * maps each value to one launch path.
     */
    public enum LinkOpener {
        EXTERNAL_BROWSER,
        USER_PREFERRED_BROWSER,
        INTERNAL_BROWSER,
    }

    /**
     * Same as the four-argument overload with defaultInternal false, so unmarked links go to
     * HtmlActivity rather than the internal web view.
     */
    public static Intent openUrl(Context context, String url, String source) {
        return UrlOpener.openUrl(context, url, source, false);
    }

    /**
     * Returns an intent for the caller to start, or null when this method has already started
     * something itself, as it does on the mailto and browser paths. source is passed through to
     * the article and listing intents. context must be an AppCompatActivity for mailto, article,
     * blog, author, tema, category and internal-browser links, because it is cast there.
     */
    public static Intent openUrl(Context context, String rawUrl, String source, boolean defaultInternal) {
        String url = UrlUtils.unwrapWirelinkIfNeeded(context, rawUrl);
        // "#web" or "#browser" in the url forces opening it in a browser
        boolean forceBrowser;
        LinkOpener linkOpener;
        // Markers are matched case-insensitively anywhere in the url, so "#WEB" also counts, and
        // "#web" wins when both appear. Either marker sets forceBrowser, which skips the isDnUrl
        // routing below but not the image or mailto branches.
        if (url.toLowerCase().contains("#web")) {
            linkOpener = LinkOpener.USER_PREFERRED_BROWSER;
            forceBrowser = true;
        } else if (url.toLowerCase().contains("#browser")) {
            linkOpener = LinkOpener.EXTERNAL_BROWSER;
            forceBrowser = true;
        } else {
            forceBrowser = false;
            if (defaultInternal) {
                linkOpener = LinkOpener.INTERNAL_BROWSER;
            } else {
                linkOpener = LinkOpener.USER_PREFERRED_BROWSER;
            }
        }
        // anything not handled in the app ends up in the browser
        boolean openInBrowser = true;
        // Any branch that leaves openInBrowser true falls through to the browser block, which
        // discards whatever intent was built.
        Intent intent = null;

        // The image check looks only at the extension (jpg, jpeg or png), and it runs first, so it
        // ignores forceBrowser.
        if(UrlUtils.isImageUrl(url)) {
            Realm realm = Realm.getDefaultInstance();
            ImageDownload imageDownload =
                ImageDownload.findForClick(realm, url);
            // A downloaded copy is shown from disk only when its file still exists; otherwise the
            // photo screen is given the url.
            if (imageDownload != null && imageDownload.fileExists()) {
                intent = PhotoActivity.getIntentForFile(context, imageDownload.getFileName());
            } else {
                intent = PhotoActivity.getIntentForUrl(context, url);
            }
            realm.close();
            openInBrowser = false;
        } else if("mailto".equals(Uri.parse(url).getScheme())) {
            // The cast happens before the try, and only ActivityNotFoundException is caught below,
            // so a non-activity context is not handled here.
            AppCompatActivity activity = (AppCompatActivity) context;

            try {
                MailTo mt = MailTo.parse(url);
                Intent email = newEmailIntent(mt.getTo(),  mt.getSubject(), mt.getBody(), mt.getCc());
                // The email intent is started directly, so null is returned on success and also
                // when no email app exists; in that case a short toast is shown.
                activity.startActivity(email);
                return null;

            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, context.getString(R.string._no_email_client), Toast.LENGTH_SHORT).show();
                return null;
            }
        } else if(UrlIdResolver.isDnUrl(url) && !forceBrowser) {
            // Every identifier is extracted up front, but only the first non-empty one in this
            // order decides the route: article, audio, blog listing, mpm detail, mpm live, mpm
            // topic, author, tema, category. If none is present, openInBrowser stays true.
            Realm realm = Realm.getDefaultInstance();
            String articleId = UrlIdResolver.getDnArticleId(url);
            String authorId = UrlIdResolver.getDnAuthorId(url);
            String temaId = UrlIdResolver.getDnTemaId(url);
            String mpmId = UrlIdResolver.getMpmDetailId(url);
            String mpmTopicSlug = UrlIdResolver.getMpmTopicSlug(url);
            String mpmLiveId = UrlIdResolver.getMpmLiveId(url);
            String categorySlug = UrlIdResolver.getDnCategorySlug(url);
            String audioUrl = UrlIdResolver.getDnAudioUrl(url);
            boolean blogList = UrlIdResolver.isDnBlogListingUrl(url);
            if (!TextUtils.isEmpty(articleId)) {
                ArticleDetailActivity.OpenData openData =
                    new ArticleDetailActivity.OpenData(ArticleDetailActivity.OpenMode.NORMAL);
                // A comment id switches the open mode to COMMENTS and stores that id on the open
                // data.
                String commentId = UrlIdResolver.getDnArticleCommentId(url);
                if (!TextUtils.isEmpty(commentId)) {
                    openData = new ArticleDetailActivity.OpenData(ArticleDetailActivity.OpenMode.COMMENTS);
                    openData.commentId = commentId;
                }
                intent = ArticleDetailActivity.getIntent((AppCompatActivity) context,
                        articleId,
                        openData,
                        false,
                        source, null);
                openInBrowser = false;
            } else if (!TextUtils.isEmpty(audioUrl)) {
                // The audio id comes from a stored Post matching the audio url; with no post or no
                // audio, the player gets a null id and only the url.
                Post post = Post.find(realm, audioUrl);
                String audioId = null;
                if (post != null) {
                    Audio audio = post.getAudio();
                    if (audio != null) {
                        audioId = audio.getId();
                    }
                }
                intent = AudioPlayerActivity.getIntent(context, audioUrl, audioId, false, true);
                openInBrowser = false;
            } else if(blogList) {
                intent = ArticlesActivity.getIntentForCustomListing((AppCompatActivity) context,
                        context.getString(R.string.articles_blogs),
                        PostsService.LoaderType.BLOGS, url);
                openInBrowser = false;
            } else if(!TextUtils.isEmpty(mpmId)) {
                // Without the app, intent stays null and openInBrowser stays true, so the page
                // opens in a browser. With it, a deep link carrying the id is returned for the
                // caller to start. The live and topic branches follow the same pattern.
                if (!isMpmInstalled(context)) {
                    // opened in the browser below
                } else {
                    String deepLink = "minuta://open?mpmItemID=" + mpmId;
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                    openInBrowser = false;
                }
            } else if(!TextUtils.isEmpty(mpmLiveId)) {
                if (!isMpmInstalled(context)) {
                    // opened in the browser below
                } else {
                    String deepLink = "minuta://open?mpmLiveID=" + mpmLiveId;
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                    openInBrowser = false;
                }
            } else if(!TextUtils.isEmpty(mpmTopicSlug)) {
                if (!isMpmInstalled(context)) {
                    // opened in the browser below
                } else {
                    String deepLink = "minuta://open?mpmTopicSlug=" + mpmTopicSlug;
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                    openInBrowser = false;
                }
            } else if(!TextUtils.isEmpty(authorId)) {
                AuthorTagCategory authorTagCategory = null;

                // Numeric ids are looked up by object id, others by slug. When nothing is stored,
                // the listing intent is built from the raw value with no display name. Example:
                // author "123", not in Realm, gives getIntent(null, "123", "author", null, null,
                // source).
                if(StringUtils.isNumeric(authorId)) {
                    authorTagCategory = AuthorTagCategory.find(realm, authorId, "author");

                    if (authorTagCategory == null) {
                        intent = ArticlesActivity.getIntent((AppCompatActivity) context,
                                null,
                                authorId,
                                "author",
                                null,
                                null,
                                source);
                    }
                } else {
                    authorTagCategory = AuthorTagCategory.findForSlug(realm, authorId, "author");

                    if (authorTagCategory == null) {
                        intent = ArticlesActivity.getIntent((AppCompatActivity) context,
                                null,
                                null,
                                "author",
                                authorId,
                                null,
                                source);
                    }
                }

                // A stored match replaces the fallback intent with its name, object id and type.
                if (authorTagCategory != null) {
                    intent = ArticlesActivity.getIntent((AppCompatActivity) context,
                            authorTagCategory.getName(),
                            authorTagCategory.getObjectId(),
                            authorTagCategory.getType(),
                            null,
                            null,
                            source);
                }
                // Author links never fall back to the browser, whether or not a stored entry was
                // found.
                openInBrowser = false;
            } else if (!TextUtils.isEmpty(temaId)) {
                AuthorTagCategory tagCategory = null;

                // Same lookup-then-fallback as the author branch, with type "tag".
                if(StringUtils.isNumeric(temaId)) {
                    tagCategory = AuthorTagCategory.find(realm, temaId, "tag");

                    if (tagCategory == null) {
                        intent = ArticlesActivity.getIntent((AppCompatActivity) context,
                                null,
                                temaId,
                                "tag",
                                null,
                                null,
                                source);
                    }
                } else {
                    tagCategory = AuthorTagCategory.findForSlug(realm, temaId, "tag");

                    if (tagCategory == null) {
                        intent = ArticlesActivity.getIntent((AppCompatActivity) context,
                                null,
                                null,
                                "tag",
                                temaId,
                                null,
                                source);
                    }
                }

                if (tagCategory != null) {
                    intent = ArticlesActivity.getIntent((AppCompatActivity) context,
                            tagCategory.getName(),
                            tagCategory.getObjectId(),
                            tagCategory.getType(),
                            null,
                            null,
                            source);
                }
                openInBrowser = false;
            } else if (!TextUtils.isEmpty(categorySlug)) {
                // Unlike author and tema, a category slug is routed in-app only when it is stored;
                // an unknown slug opens in the browser.
                AuthorTagCategory categorySlugCategory =
                        AuthorTagCategory.findForSlug(realm, categorySlug, "category");
                if (categorySlugCategory == null) {
                    openInBrowser = true;
                } else {
                    intent = ArticlesActivity.getIntent((AppCompatActivity) context,
                            categorySlugCategory.getName(),
                            categorySlugCategory.getObjectId(),
                            categorySlugCategory.getType(),
                            null,
                            null,
                            source);
                    openInBrowser = false;
                }
            }
            // Closed once, after whichever sub-branch ran, including sub-branches that made no
            // query.
            realm.close();
        }

        // Reached by marked links, links no branch claimed, links accepted by isDnUrl with no
        // matching part, mpm links without the app installed, and unknown category slugs. The
        // browser is started here, so null is returned.
        if(openInBrowser) {
            if (linkOpener == LinkOpener.INTERNAL_BROWSER) {
                InternalWebViewActivity.start((AppCompatActivity)context, url);
            } else if (linkOpener == LinkOpener.EXTERNAL_BROWSER) {
                UrlOpener.openInExternalBrowser(context, url);
            } else {
                HtmlActivity.startActivityForUrl(context, url);
            }
            intent = null;
        }
        return intent;
    }

    /**
     * Presence is tested by asking PackageManager for the package info, where
     * NameNotFoundException means absent. The check is repeated on every call, with nothing
     * cached.
     */
    public static boolean isMpmInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo("com.zenririx.android.minutapominute", PackageManager.GET_META_DATA);
            installed =true;
        } catch (PackageManager.NameNotFoundException e) {
            installed =false;
        }
        return installed;
    }

    /**
     * Returns true when something was launched or loaded, and false when nothing could handle the
     * url. The plain view intent is tried first; only when no activity accepts it is an intent:
     * url parsed further.
     */
    public static boolean openIntentUrl(Context context, WebView webView, String url) {
        Uri uri = Uri.parse(url);
        PackageManager packageManager = context.getPackageManager();
        Intent browseIntent = new Intent(Intent.ACTION_VIEW).setData(uri);
        try {
            context.startActivity(browseIntent);
            return true;
        } catch (ActivityNotFoundException ex) {

            if (url.startsWith("intent:")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // The parsed intent is narrowed before launch. The browsable category is
                    // added, the explicit component and selector are removed, and the URI
                    // permission grant flags are stripped, so the url cannot target a particular
                    // component or pass on URI grants.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    try {
                        context.startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        // An http or https browser_fallback_url is loaded in the given WebView;
                        // anything else leads to the store page for the intent's package. Example:
                        // a fallback with scheme ftp skips the WebView and opens the market
                        // intent.
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        String fallbackScheme = fallbackUrl == null ? null : Uri.parse(fallbackUrl).getScheme();
                        if ("http".equalsIgnoreCase(fallbackScheme) || "https".equalsIgnoreCase(fallbackScheme)) {
                            webView.loadUrl(fallbackUrl);
                            return true;
                        } else {
                            try {
                                Intent marketIntent = new Intent(
                                        Intent.ACTION_VIEW).setData(
                                        Uri.parse(
                                                "market://details?id="
                                                        + intent.getPackage()));
                                context.startActivity(marketIntent);
                                return true;
                            } catch (ActivityNotFoundException e1) {
                                return false;
                            }
                        }
                    }
                } catch (URISyntaxException e) {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Starts an activity either way: the deep link when isMpmInstalled is true, otherwise a fixed
     * web page in HtmlActivity.
     */
    public static void openMpmMainScreen(Context context) {
        if (!isMpmInstalled(context)) {
            // open in web view activity
            HtmlActivity.startActivityForUrl(context, "https://news.example/minuta/");
        } else {
            String deepLink = "minuta://open";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            context.startActivity(intent);
        }
    }

    /**
     * Pins the package that handles a generic browsable http intent, so the link goes to the
     * default browser rather than to an app registered for this url's host. A first failure is
     * recorded in Crashlytics and retried as a bare view intent; a second failure is also recorded
     * and shows a bad-url toast.
     */
    public static void openInExternalBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // A null or empty result leaves the package unset, so Android picks the handler.
            String defaultBrowserApp = UrlOpener.getDefaultBrowserPackageName(context);
            if (!TextUtils.isEmpty(defaultBrowserApp)) {
                intent.setPackage(defaultBrowserApp);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            try {
                // retry without the browsable category and package
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e2) {
                FirebaseCrashlytics.getInstance().recordException(e2);
                Toast.makeText(context, context.getString(R.string.bad_url), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds an ACTION_SENDTO intent from the mailto parts. The single to and cc values are
     * wrapped in one-element arrays, and cc is added only when it is non-null.
     */
    private static Intent newEmailIntent(String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        return intent;
    }

    /**
     * Uses a bare view intent with no category or package, so any matching app may take the url.
     * Failures print the stack trace and show the bad-url toast, with nothing sent to Crashlytics.
     */
    public static void openRegularUrlInBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.bad_url), Toast.LENGTH_LONG).show();
        }
    }

    public static String getDefaultBrowserPackageName(Context context) {
        // A generic http url is resolved with MATCH_DEFAULT_ONLY to find the default handler for
        // web links. Its activity's package is returned, or null when nothing resolves.
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(
                browserIntent,
                PackageManager.MATCH_DEFAULT_ONLY
        );
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            return resolveInfo.activityInfo.packageName;
        }
        return null;
    }
}
