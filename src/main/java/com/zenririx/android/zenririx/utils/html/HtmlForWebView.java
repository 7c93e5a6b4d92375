/*
 * Builds complete HTML documents, as strings, for display in a WebView. There are two documents: a
 * small font-size preview page and a full article page. getPostHtml opens the default Realm and
 * looks up a Post. It collects stylesheet and script asset tags, body classes and one fragment per
 * helper, then concatenates them in a fixed order. App actions are plain links whose href starts
 * with one of the "_#" constants, sometimes followed by an object id. The embedded JavaScript uses
 * element ids emitted here (app-bookmark-, app-follow-, app-audio-download, app-comments-button,
 * w_related) to update the page without reloading it.
 */
package com.zenririx.android.zenririx.utils.html;

import android.content.Context;
import android.text.TextUtils;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.SubscriptionsData;
import com.zenririx.android.zenririx.data.realm.Asset;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.Image;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.utils.DateUtils;
import com.zenririx.android.zenririx.utils.StringUtils;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stateless helper with only static methods; every call rebuilds its markup from current Realm and
 * application state.
 */
public class HtmlForWebView {

    /**
     * Href values for in-page action links. Those used with an id appended (author, tag, category,
     * article, recommend_comments, min60_bookmark, min60_follow, audio) take the form prefix +
     * objectId. The rest are used bare. Changing any value changes what the link-click handling
     * receives.
     */
    private static final String URL_AUDIO_PLAYER = "_#min60_audio_play";
    private static final String URL_AUDIO_DOWNLOAD = "_#audio_download";
    private static final String URL_CLICK_AUTHOR = "_#author:";
    private static final String URL_CLICK_POST_ICON = "_#post_icon:";
    private static final String URL_CLICK_BUY = "_#box_buy:";
    private static final String URL_CLICK_LOGIN = "_#box_login:";
    private static final String URL_RECOMMENDED_TAG = "_#tag:";
    private static final String URL_RECOMMENDED_CATEGORY = "_#category:";
    private static final String URL_RECOMMENDED_ARTICLE = "_#article:";
    private static final String URL_RECOMMENDED_COMMENTS = "_#recommend_comments:";
    private static final String URL_COMMENTS = "_#comments:";
    private static final String URL_BOOKMARK_POST = "_#min60_bookmark:";
    private static final String URL_CLICK_MAIN_IMG = "_#main_img:";
    private static final String URL_FOLLOW_TAG = "_#min60_follow:";
    private static final String URL_AUDIO_POST = "_#audio:";

    /**
     * Builds a preview page whose body holds the font-size sample text from resources. It has the
     * same version, color and size classes as the article page but no ads or post classes. Its
     * _darkMode and _setBodySizeClass functions let the host switch theme and text size in place.
     */
    public static String getFontSizeHtml(Context context) {
        // The Realm is needed only to read stylesheet assets. Once getStyles has turned them into
        // plain strings it can be closed before the page is assembled.
        Realm realm = Realm.getDefaultInstance();
        String styles = getStyles(realm);
        realm.close();

        String colorClass = getColorClass();

        // _setBodySizeClass removes the old class before adding the new one, so the caller must
        // pass the class currently on the body. That starts as the value from getSizeClass.
        return " <!doctype html>\n" +
                "        <html>\n" +
                "            <head>\n" +
                "                <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">\n" +
                "                <meta charset=\"utf-8\">\n" +
                "                <title>...</title>\n" +
                "                <script>\n" +
                "                    function _darkMode( isOn ) {\n" +
                "                        if (isOn) {\n" +
                "                            document.body.classList.add(\"w__dark\");\n" +
                "                            document.body.classList.remove(\"w__light\");\n" +
                "                        } else {\n" +
                "                            document.body.classList.remove(\"w__dark\");\n" +
                "                            document.body.classList.add(\"w__light\");\n" +
                "                        }\n" +
                "                    }\n" +
                "                    function _setBodySizeClass( sizeClass, removeSizeClass ) {\n" +
                "                        document.body.classList.remove(removeSizeClass);\n" +
                "                        document.body.classList.add(sizeClass);\n" +
                "                    }\n" +
                "                </script>\n" +
                "                <style>\n" +
                "                body {\n" +
                "                    margin:0px;\n" +
                "                    padding:0px\n" +
                "                }\n" +
                "                </style>\n" +
                styles +
                "                <style>\n" +
                "                .w_main__content:after, .w_main:after, .w_post:after, .w:after, .w_main__content:before, .w_main:before, .w_post:before, .w:before {\n" +
                "                        content: none;\n" +
                "                   }\n" +
                "                </style>\n" +
                "            </head>              <body class=\"w w__android " + getVersionClass() + " " + colorClass + " " + getSizeClass() + "\" style=\"margin:0px;padding:0px,border:0px\">\n" +
                "                <article class=\"w_post\" style=\"margin:0px;padding:0px;border:0px none;\">\n" +
                "                    <div class=\"w_main w_main__content\" style=\"margin:0px;padding:0px;border:0px none;\">\n" + context.getString(R.string.settings_font_size_text_three) +
                "                    </div>\n" +
                "                </article>\n" +
                "            </body>" +
                "        </html>";
    }

    /**
     * Assembles the article page for one post. It chooses between the cartoon layout and the
     * standard layout, then wraps the result with head scripts, styles, optional header and footer
     * snippets, the related-content section and the script assets.
     */
    public static final String getPostHtml(Context context, String objectId) {
        Realm realm = Realm.getDefaultInstance();
        // The try/finally closes the Realm even when a helper throws. All reads of the Post and
        // its relations must happen inside this block, because managed Realm objects cannot be
        // accessed after their Realm is closed.
        try {

        // Every helper below reads from this post, including getRecommendsHtml, which reaches the
        // same Realm through post.getRealm().
        Post post = Post.find(realm, objectId);

        String styles = getStyles(realm);
        String scripts = getScripts(realm);

        String colorClass = getColorClass();
        String versionClass = getVersionClass();
        String postBodyClasses = getPostBodyClasses(post);
        String adsClass = getAdsClass();
        String sizeClass = getSizeClass();

        // This flag is passed to getMetaHtml and getAuthorsHtml, which forward it to
        // AuthorTagCategory.getName. It is also the reason the standard layout gets the blog
        // class.
        boolean isBlog = post.isBlog();

        String metaHtml = getMetaHtml(context, post, isBlog);
        String authorsHtml = getAuthorsHtml(post, isBlog);
        String dateHtml = getDateHtml(post);
        String imageHtml = getImageHtml(post);
        String excerptHtml = getExcerptHtml(post);
        String contentHtml = getContentHtml(context, post);
        String audioHtml = getAudioHtml(context, post);

        // An empty or null title is normalised to "". Java string concatenation would otherwise
        // insert the text "null" into the title and the h1.
        String title = post.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = "";
        }

        String recommendsHtml = getRecommendsHtml(context, post);

        // The header snippet goes into head after the styles, and the footer goes at the end of
        // body after the script assets. Each is used only when non-empty, so a missing Snippets
        // object or empty fields add nothing.
        String header = "";
        String footer = "";
        Post.Snippets snippets = post.getSnippets();
        if (snippets != null) {
            if (!TextUtils.isEmpty(snippets.header)) {
                header = snippets.header;
            }
            if (!TextUtils.isEmpty(snippets.footer)) {
                footer = snippets.footer;
            }
        }

        // The full-size image URL is used only by the cartoon layout below. The standard layout
        // fetches it again inside getImageHtml.
        String mainImage = post.getFullSizeImageForHtml();

        // The comments button exists only when comments are enabled. Its id app-comments-button
        // lets _updateComments replace the label later. A count of 0 uses the label without a
        // count; a count of 5 formats the with-count label using 5.
        String commentsHtml = "";
        if (post.hasCommentsEnabled()) {
            String commentsButtonTitle = context.getString(R.string.comments_go_to_discussion_without_count);
            int commentsCount = post.getCommentsCount();
            if (commentsCount > 0) {
                commentsButtonTitle = context.getString(R.string.comments_go_to_discussion_with_count, commentsCount);
            }
            commentsHtml = " <a href=\"" + URL_COMMENTS + "\" class=\"w_post_comment\" id=\"app-comments-button\">" + commentsButtonTitle + "</a>";
        }

        String bodyHtml;
        // The cartoon layout shows only the title, date, main image, an optional buy button and
        // the comments button. It has no meta images, authors, excerpt, content or audio.
        if (post.isShootyPost()) {
            String buttonHtml = "";
            // The buy URL is stored per post id in shared preferences. The button links straight
            // to that URL rather than to an action prefix, and it is left out when no URL is
            // stored.
            String shootyUrl = BaseApplication.getInstance().getSharedPrefsData().getShootyBuyUrl(post.getId());
            if (!TextUtils.isEmpty(shootyUrl))
                buttonHtml = " <a class=\"w_post_button\" href=\"" + shootyUrl + "\">" + context.getString(R.string.shooty_buy_text) + "</a>\n";
            // This literal href has the same value as URL_CLICK_MAIN_IMG, so the two must be
            // changed together.
            String image = "<a href=\"_#main_img:\"><img src=\"" + mainImage + "\" ></a>";
            bodyHtml = "<article class=\"w_post " + "w_post__cartoon" +
                    "\">\n" +
                    "  <h1 class=\"w_post_title\">" + title + "</h1>\n" +
                    "  <div class=\"w_post_meta\">\n" +
                    dateHtml +
                    "  </div>\n" +
                    "  <figure class=\"w_post_image\">\n" + image +
                    "  </figure>\n" + buttonHtml + commentsHtml +
                    "</article>\n";
        } else {
            // In the standard layout, blogs get " w_post__blog " in place of "w_post ". The
            // fragments appear in this order: title, meta (images, then authors and date), main
            // image, audio, excerpt, content with any lock box, then the comments button.
            bodyHtml = " <article class=\"" + (post.isBlog() ? " w_post__blog " : "w_post ") + "\">\n" +
                    "   <h1 class=\"w_post_title\">" + title + "</h1>\n" +
                    "   <div class=\"w_post_meta\">\n" +
                    metaHtml +
                    "   <div class=\"w_post_meta_text\">\n" +
                    authorsHtml +
                    dateHtml +
                    "   </div>\n" +
                    "   </div>\n" +
                    imageHtml +
                    audioHtml +
                    excerptHtml +
                    contentHtml +
                    commentsHtml +
                    "   </article>\n";
        }
        // The head script defines the host-callable functions. _onBodyScroll reports page height,
        // viewport height, scroll position and the top and height of .w_main__content through an
        // object named AndroidFunction, which must exist in the page. _updateRelatedHTML expects
        // URI-encoded markup. _handleImageLoadError clears onerror before swapping srcset to
        // data-app-asset, so a second failure does not loop. The body class joins the fixed
        // classes with spaces; postBodyClasses already starts with a space per class. Script
        // assets follow the body content in asset order.
        String result = "<!doctype html>\n" +
                "        <html lang=\"sk\">\n" +
                "            <head>\n" +
                "                <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">\n" +
                "                <meta charset=\"utf-8\">\n" +
                "                <title>" + title + "</title>\n" +
                "                <script>\n" +
                "                    function _scrollTo( scrollTop ) {\n" +
                "                        document.documentElement.scrollTop = document.body.scrollTop = scrollTop;\n" +
                "                    }\n" +
                "                    function _darkMode( isOn ) {\n" +
                "                        if (isOn) {\n" +
                "                            document.body.classList.add(\"w__dark\");\n" +
                "                            document.body.classList.remove(\"w__light\");\n" +
                "                        } else {\n" +
                "                            document.body.classList.remove(\"w__dark\");\n" +
                "                            document.body.classList.add(\"w__light\");\n" +
                "                        }\n" +
                "                    }\n" +
                "                    function _onBodyScroll() {\n" +
                "                        var body = document.body, html = document.documentElement;\n" +
                "                        var height = Math.max( body.scrollHeight, body.offsetHeight, html.clientHeight, html.scrollHeight, html.offsetHeight );\n" +
                "                        var pos = document.documentElement.scrollTop || document.body.scrollTop;\n" +
                "                        var screenHeight = Math.max(document.documentElement.clientHeight || 0, window.innerHeight || 0)\n" +
                "                        /* for tracking */\n" +
                "                        var contentElementRect = document.querySelector('.w_main__content').getBoundingClientRect();\n" +
                "                        var contentTop = contentElementRect.top + pos;\n" +
                "                        var contentHeight = contentElementRect.height;\n" +
                "                        AndroidFunction.sendHeight(height, screenHeight, pos, contentTop, contentHeight);\n" +
                "                    }\n" +
                "                    function _updateRelatedHTML(html) {\n" +
                "                        document.getElementById(\"w_related\").innerHTML = decodeURIComponent(html);\n" +
                "                    }\n" +
                "                    function _updateBookmark(articleID, isOn) {\n" +
                "                        var element = document.getElementById(\"app-bookmark-\" + articleID);\n" +
                "                        if (isOn) {\n" +
                "                            element.classList.remove(\"w_item_bookmark__off\");\n" +
                "                            element.classList.add(\"w_item_bookmark__on\");\n" +
                "                        } else {\n" +
                "                            element.classList.remove(\"w_item_bookmark__on\");\n" +
                "                            element.classList.add(\"w_item_bookmark__off\");\n" +
                "                        }\n" +
                "                    }\n" +
                "                    function _updateAudioDownload(isOn) {\n" +
                "                        var element = document.getElementById(\"app-audio-download\");\n" +
                "                        if (isOn) {\n" +
                "                            element.classList.add(\"w_post_audio_download__active\");\n" +
                "                        } else {\n" +
                "                            element.classList.remove(\"w_post_audio_download__active\");\n" +
                "                        }\n" +
                "                    }\n" +
                "                    function _handleImageLoadError(image) {\n" +
                "                          image.onerror = function() {};" +
                "                          image.src = \"\";" +
                "                          image.srcset = image.getAttribute(\"data-app-asset\");" +
                "                    }\n" +
                "                    function _set_width( width ) {\n" +
                "                            document.body.style.width = width;\n" +
                "                       }\n" +
                "                    function _updateComments(title) {\n" +
                "                            var element = document.getElementById(\"app-comments-button\");\n" +
                "                            if (element) {\n" +
                "                                 element.innerHTML = title\n" +
                "                            }\n" +
                "                       }\n" +
                "                    function _updateFollow(tagID, isOn) {\n" +
                "                        var element = document.getElementById(\"app-follow-\" + tagID);\n" +
                "                        if (isOn) {\n" +
                "                            element.classList.remove(\"w_list_follow__off\");\n" +
                "                            element.classList.add(\"w_list_follow__on\");\n" +
                "                        } else {\n" +
                "                            element.classList.remove(\"w_list_follow__on\");\n" +
                "                            element.classList.add(\"w_list_follow__off\");\n" +
                "                        }\n" +
                "                    }" +
                "                </script>\n" +
                styles +
                "                <style>\n" +
                "                /* Custom CSS here*/\n" +
                "                </style>\n " +
                header +
                "            </head>\n" +
                "            <body class=\"w w__android " + versionClass + " " + colorClass + " " + adsClass + " " + sizeClass + postBodyClasses + "\" onscroll=\"_onBodyScroll()\">\n" +
                "                <div id=\"app-top-space\"></div> " +
                bodyHtml +
                "                <div id=\"w_related\" class=\"w_related\">\n" +
                recommendsHtml +
                "                </div>" +
                "                <!-- sem spoločné JS -->\n" +
                "                <!-- sem vlastné JS pre článok, na poradí záleží -->\n" +
                scripts + " " +
                footer +
                "            </body>\n" +
                "        </html>";

        // The returned string holds no Realm references, so it stays valid after the finally block
        // closes the Realm.
        return result;
        } finally {
        realm.close();
        }
    }

    /**
     * Emits one stylesheet link per style asset, in the order Asset.getStyles returns them, and ""
     * when there are none. The file name goes into an unquoted href, so it must not contain spaces
     * or '>'.
     */
    private static String getStyles(Realm realm) {
        String styles = "";
        for (Asset style : Asset.getStyles(realm)) {
            String linkHtml = "<link rel=stylesheet href=" + style.getFileName() + ">";
            styles += linkHtml;
        }

        return styles;
    }

    /**
     * Emits one script tag per script asset, in the order Asset.getScripts returns them. The src
     * is unquoted, so the same character limits apply as for stylesheet names.
     */
    private static String getScripts(Realm realm) {
        String scripts = "";
        for (Asset script : Asset.getScripts(realm)) {
            String scriptHtml = "<script src=" + script.getFileName() + "></script>";
            scripts += scriptHtml;
        }

        return scripts;
    }

    /**
     * These names are the same two classes that _darkMode swaps, so the initial page state and
     * later toggles agree.
     */
    private static final String getColorClass() {
        if (BaseApplication.getInstance().isDarkModeActive()) {
            return "w__dark";
        }

        return "w__light";
    }

    /**
     * w__ads_off is returned only for a logged-in user whose addsDisabled flag is set. Logged-out
     * users get w__ads_on. The && short-circuit means getLoggedUser is never called when nobody is
     * logged in.
     */
    private static final String getAdsClass() {
        if (BaseApplication.getInstance().isUserLoggedIn() && BaseApplication.getInstance().getLoggedUser().addsDisabled) {
            return "w__ads_off";
        }

        return "w__ads_on";
    }

    /**
     * A fixed class placed on the body of both generated pages.
     */
    private static final String getVersionClass() {
        return "w__v30021";
    }

    /**
     * Produces one class per related object, prefixed by its kind and preceded by a space. Authors
     * come first, then tags, then categories. For example, author "a1" and tag "t2" give "
     * w__aut_a1 w__tag_t2". Empty lists give "".
     */
    private static final String getPostBodyClasses(Post post) {
        StringBuilder bodyClasses = new StringBuilder();

        List<AuthorTagCategory> authors = post.getAuthors();
        for (AuthorTagCategory author : authors) {
            String authorClass = "w__aut_" + author.getObjectId();
            bodyClasses.append(" ").append(authorClass);
        }

        List<AuthorTagCategory> tags = post.getTags();
        for (AuthorTagCategory tag : tags) {
            String tagClass = "w__tag_" + tag.getObjectId();
            bodyClasses.append(" ").append(tagClass);
        }

        List<AuthorTagCategory> categories = post.getCategories();
        for (AuthorTagCategory category : categories) {
            String categoryClass = "w__cat_" + category.getObjectId();
            bodyClasses.append(" ").append(categoryClass);
        }

        return bodyClasses.toString();
    }

    /**
     * A fixed starting size class. _setBodySizeClass can later remove it by name.
     */
    private static final String getSizeClass() {
        return "w__smallest";
    }

    /**
     * Builds the row of meta images: the post icon first, if any, then one linked icon per author
     * who has one. Authors without an icon are left out here but still named by getAuthorsHtml.
     * The isEnglish parameter receives post.isBlog() from getPostHtml.
     */
    private static String getMetaHtml(Context context, Post post, boolean isEnglish) {
        String imagesHtml = "";

        String icon = post.getIconForHtml(context);
        if (!TextUtils.isEmpty(icon)) {
            String iconHtml = "<a href=\"" + URL_CLICK_POST_ICON + "\"><img src=\"" + icon + "\" alt=\"icon\"></a>";
            imagesHtml += iconHtml;
        }

        List<AuthorTagCategory> authors = post.getAuthors();
        if (!authors.isEmpty()) {
            // The pixel size is the same for every author, so it is read once before the loop.
            int iconSize = context.getResources().getDimensionPixelSize(R.dimen.author_tag_small_circle_image_size);
            for (AuthorTagCategory author : authors) {
                String authorId = author.getObjectId();
                String authorIcon = author.getIconOrImageForHtml(iconSize);
                String authorName = author.getName(isEnglish);
                if (!TextUtils.isEmpty(authorIcon)) {
                    String authorUrl = URL_CLICK_AUTHOR + authorId;
                    // The href is the author prefix plus the object id, for example "_#author:" +
                    // "42", and the author name becomes the alt text.
                    String authorIconHtml = " <a href=\"" + authorUrl + "\"><img src=\"" + authorIcon + " \" alt=\"" + authorName + "\"></a>";
                    imagesHtml += authorIconHtml;
                }
            }
        }

        // When neither an icon nor any author image exists, the wrapper div is left out entirely.
        if (TextUtils.isEmpty(imagesHtml)) {
            return ""; //dont display empty div
        }

        String result = "<div class=\"w_post_meta_images\">\n" +
                imagesHtml +
                " </div>";

        return result;
    }

    /**
     * Returns the authors as comma-separated links inside a cite element. Authors with ids 1 and 2
     * give two anchors, with hrefs "_#author:1" and "_#author:2", joined by ", ". An empty author
     * list returns "" with no cite.
     */
    private static String getAuthorsHtml(Post post, boolean isEnglish) {
        String authorsHtml = "";

        List<AuthorTagCategory> authors = post.getAuthors();
        if (authors.isEmpty()) {
            return authorsHtml;
        }

        List<String> authorUrls = new ArrayList<>();
        for (AuthorTagCategory author : authors) {
            String authorId = author.getObjectId();

            String authorName = author.getName(isEnglish);

            String url = "<a href=\"" + URL_CLICK_AUTHOR + authorId + "\">" + authorName + "</a>";
            authorUrls.add(url);
        }

        String joined = TextUtils.join(", ", authorUrls);
        authorsHtml = "<cite class=\"w_post_author\">\n" +
                joined +
                " </cite>";

        return authorsHtml;
    }

    /**
     * The datetime attribute comes from a fixed pattern that includes milliseconds and a numeric
     * zone offset, formatted in the DateUtils locale. The visible text comes from
     * DateUtils.getFormattedFullDate.
     */
    private static String getDateHtml(Post post) {
        String dateHtml = "";

        Date date = post.getPublishedAt();

        // The formatter is created on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", DateUtils.getLocale());
        String isoDate = formatter.format(date);

        dateHtml = "<time class=\"w_post_posted\" " + "datetime=\"" + isoDate + " \">" + DateUtils.getFormattedFullDate(date, true) + "</time>";

        return dateHtml;
    }

    /**
     * Returns the main image figure only when the URL is non-empty and the post allows showing it;
     * otherwise it returns "". The caption is added only when the image excerpt is non-empty.
     */
    private static String getImageHtml(Post post) {
        String mainImage = post.getFullSizeImageForHtml();
        if (!TextUtils.isEmpty(mainImage) && post.shouldShowMainImage()) {
            String mainImageExcerpt = post.getImageExcerpt();
            String imageExcertHtml = "";
            if (!TextUtils.isEmpty(mainImageExcerpt)) {
                imageExcertHtml = "<figcaption>" + mainImageExcerpt + "</figcaption>";
            }

            Image.ImageSize imageSize = post.getFullSizeImageForHtmlSize();
            String dimen = "";
            // dimen starts by closing the src quote and leaves its own last value unclosed, so the
            // closing quote written after it ends the height value. Width 800 and height 600 give
            // src="URL" width="800" height="600". A null size, or any side of zero or less, leaves
            // just src="URL".
            if (imageSize != null && imageSize.width > 0 && imageSize.height > 0) {
                dimen = "\" width=\"" + imageSize.width + "\" height=\"" + imageSize.height;
            }

            String imageLinkHtml = "<a href=\"" + URL_CLICK_MAIN_IMG + "\"><img src=\"" + mainImage + dimen + "\"></a>";

            return "<figure class=\"w_post_image\">\n" +
                    imageLinkHtml + "\n" +
                    imageExcertHtml + " </figure>";
        }

        return "";
    }

    /**
     * The excerpt is inserted as raw HTML, and the wrapper div is emitted on every call.
     */
    private static String getExcerptHtml(Post post) {

        String excerptHtml = post.getExcerpt();

        return "<div class=\"w_main w_main__excerpt\">\n" +
                excerptHtml + " </div>";
    }

    /**
     * _onBodyScroll measures this w_main__content div for its content position and height. Any
     * lock box is placed inside the same div, after the article content.
     */
    private static String getContentHtml(Context context, Post post) {
        String contentHtml = post.getContentHtmlToLoad();

        String content = contentHtml;
        String boxHtml = getBoxHtml(context, post);

        return "<div class=\"w_main w_main__content\">\n" +
                content +
                " " +
                boxHtml +
                " </div>";
    }

    /**
     * Returns "" unless the post is locked. The subscribe button is always present in the box; the
     * login button appears only when no user is logged in. Users with an active subscription get a
     * "cannot read" title and a subtitle naming their email and subscription; everyone else gets
     * the "locked" title and an empty content div.
     */
    private static String getBoxHtml(Context context, Post post) {
        boolean shouldShowBox = post.isLocked();
        if (!shouldShowBox) {
            return "";
        }

        String subscribeButtonHtml = "";
        subscribeButtonHtml = "<a class=\"w_lock_button w_lock_button_signin\" href=\"" + URL_CLICK_BUY + "\">" +
                context.getString(R.string.article_html_become_subscriber) +
                "</a>";

        String loginButtonHtml = "";
        if (!BaseApplication.getInstance().isUserLoggedIn()) {
            loginButtonHtml = "<a class=\"w_lock_button w_lock_button_login\" href=\"" + URL_CLICK_LOGIN + "\">" +
                    context.getString(R.string.article_html_login) +
                    "</a>";
        }

        SubscriptionsData subscriptionsData = BaseApplication.getInstance().getSubscriptionsData();
        if (subscriptionsData.hasSomeActiveSubscription()) {
            String leftHtml = "";

            String email = "";

            // When nobody is logged in, the email stays "", so the subtitle is formatted with an
            // empty string in that position.
            if (BaseApplication.getInstance().isUserLoggedIn()) {
                email = BaseApplication.getInstance().getLoggedUser().email;
            }

            String oldSubscriptionName = subscriptionsData.getSubscriptionName(context);

            leftHtml += " <div class=\"w_lock_title\">" +
                    context.getString(R.string.article_html_cannot_read) +
                    "</div>\n";

            leftHtml += "                      <div class=\"w_lock_content\">" +
                    context.getString(R.string.article_html_cannot_read_subtitle, email, oldSubscriptionName) +
                    "</div>\n";

            String htmlOut = "<div class=\"w_lock\">\n" +
                    leftHtml +
                    subscribeButtonHtml + "\n" +
                    loginButtonHtml + "\n" +
                    "                    </div>";


            return htmlOut;
        } else {
            String leftHtml = "";
            leftHtml += "                      <div class=\"w_lock_title\">" + context.getString(R.string.article_html_locked) + "</div>\n";
            leftHtml += "                      <div class=\"w_lock_content\"></div>\n";
            String htmlOut = "<div class=\"w_lock\">\n" +
                    leftHtml +
                    subscribeButtonHtml + "\n" +
                    loginButtonHtml + "\n" +
                    "                    </div>";


            return htmlOut;
        }
    }

    /**
     * Builds one section per related entry whose AuthorTagCategory can be resolved; entries that
     * resolve to null are skipped. A null related list returns "". Each section has a heading
     * link, an optional follow toggle, an optional excerpt, and then one card per recommended
     * post. The Realm lookups go through post.getRealm(), so that Realm must still be open.
     */
    public static String getRecommendsHtml(Context context, Post post) {
        List<Post.PostRecommend> relatedData = post.getRelatedData();

        if (relatedData == null) {
            return "";
        }

        String htmlOut = "";
        for (Post.PostRecommend recommend : relatedData) {

            AuthorTagCategory authorTagCategory = recommend.getAuthorTagCategory(post.getRealm());
            if (authorTagCategory == null) {
                continue;
            }
            String title = authorTagCategory.getName();
            if (TextUtils.isEmpty(title)) {
                title = "";
            }

            // The icon size does not depend on the entry, so every heading image requests the same
            // pixel size.
            int iconSize = context.getResources().getDimensionPixelSize(R.dimen.author_tag_small_circle_image_size);
            String imageUrl = authorTagCategory.getIconOrImageForHtml(iconSize);
            String imageHtml = "";
            if (!TextUtils.isEmpty(imageUrl)) {
                imageHtml = " <img src=\"" + imageUrl + "\" alt=\"" + title + "\">";
            }

            String html = "";

            List<Post> posts = recommend.getPosts(post.getRealm());
            for (Post recommendPost : posts) {

                String recommendPostTitle = "";
                if (!TextUtils.isEmpty(recommendPost.getTile())) {
                    recommendPostTitle = recommendPost.getTitle();
                }

                String names = recommendPost.getAuthorsString(context);
                // These class names are the ones _updateBookmark swaps. For a post with id 15, the
                // link gets id "app-bookmark-15" and href "_#min60_bookmark:15", which lets the
                // host flip its state without reloading.
                String isBookmarked = recommendPost.isBookmarked() ? "w_item_bookmark__on" : "w_item_bookmark__off";

                int imageWidth = context.getResources().getDimensionPixelSize(R.dimen.article_small_image_width);
                String recommendImageUrl = recommendPost.getImageForHtml(imageWidth);

                String recommendImageHtml = "";
                if (!TextUtils.isEmpty(recommendImageUrl)) {
                    // HTML tags are stripped from the image excerpt before it goes into the alt
                    // attribute, since an attribute cannot hold markup.
                    recommendImageHtml = "<figure class=\"w_item_image\">\n" +
                            "                    <img src=\"" + recommendImageUrl + "\" alt=\"" + StringUtils.removeHtmlTags(recommendPost.getImageExcerpt()) + "\">\n" +
                            "                    </figure>";
                }

                // The spaces around the class names keep them separate inside the class attribute;
                // blogs get w_item__blog added.
                String isBlogClass = " w_item ";
                if (recommendPost.isBlog()) {
                    isBlogClass = " w_item  w_item__blog ";
                }

                // The play link is added only for native audio, and it targets the recommended
                // post's id, not the current post.
                String addAudioCheck = "";
                Audio audio = recommendPost.getAudio();
                if (audio != null && audio.isNativeAudio()) {
                    addAudioCheck = "<a class=\"w_item_play\" title=\"Prehrať\" href=\"" + URL_AUDIO_POST + recommendPost.getId() + "\"></a>";
                }

                String commentsHtml = "";
                if (recommendPost.hasCommentsEnabled()) {
                    commentsHtml = "<a class=\"w_item_comment\" href=\"" + URL_RECOMMENDED_COMMENTS + recommendPost.getId() + "\"></a>";
                }

                html += " <article class=\"" + isBlogClass + "\">  <!-- repeat for articles in term -->\n" +
                        "             <a href=\"" + URL_RECOMMENDED_ARTICLE + recommendPost.getId() + "\">\n" +
                        "             <h3 class=\"w_item_title\">" + recommendPostTitle + "</h3>\n" +
                        recommendImageHtml + "\n" +
                        "             <cite class=\"w_item_author\">\n" + names +
                        "\n" +
                        " </cite>\n" +
                        "             </a>\n" +
                        "             <div class=\"w_item_tool\"> \n" +
                        addAudioCheck + "\n" +
                        commentsHtml + "\n" +
                        "             <a class=\"w_item_bookmark " + isBookmarked + "\" title=\"Uložiť\" href=\"" + URL_BOOKMARK_POST + recommendPost.getId() + "\" id=\"app-bookmark-" + recommendPost.getId() + "\"></a>\n" +
                        "             </div>\n" +
                        "             </article>";
            }

            // The heading link uses the tag prefix when the entry is a tag and the category prefix
            // otherwise, followed by its object id. The section element is left open until the
            // cards are appended.
            String categoryHtml = "<section class=\"w_list\">\n" +
                    "                <h2 class=\"w_list_title\">\n" +
                    "                    <a href=\"" + (authorTagCategory.isTag() ? URL_RECOMMENDED_TAG : URL_RECOMMENDED_CATEGORY) + authorTagCategory.getObjectId() + "\">\n" +
                    imageHtml + "\n" +
                    "                        <span>" + title + "</span>\n" +
                    "                    </a>\n" +
                    "                </h2>\n";

            // The follow toggle appears only for followable entries. Its id is app-follow- plus
            // the object id, and its on and off classes are the ones _updateFollow swaps.
            if (authorTagCategory.isFollowable()) {
                categoryHtml += " <a class=\"w_list_follow " + (authorTagCategory.isFollowed() ? "w_list_follow__on" : "w_list_follow__off") + "\" title=\"Sledovať\" href=\"" + URL_FOLLOW_TAG + authorTagCategory.getObjectId() + "\" id=\"app-follow-" + authorTagCategory.getObjectId() + "\"></a>\n";
            }

            // The excerpt block needs both a non-empty excerpt and the entry's own flag allowing
            // excerpts in recommendations.
            if (!TextUtils.isEmpty(authorTagCategory.getExcerpt()) && authorTagCategory.showExcerptInRecommends()) {
                categoryHtml += " <div class=\"w_list_excerpt\">\n    <p>" + authorTagCategory.getExcerpt() + "</p>\n </div>\n";
            }

            // The section is closed only after every card for the entry has been appended.
            htmlOut += categoryHtml + html + "\n" + " </section>";
        }

        return htmlOut;
    }

    /**
     * Returns the audio block only when the post has audio with a non-empty URL; otherwise it
     * returns "". The label depends on whether the audio is neural. The duration is formatted from
     * milliseconds. The download link starts active when this audio id is already marked for
     * download, and _updateAudioDownload toggles it later through the id app-audio-download.
     */
    public static String getAudioHtml(Context context, Post post) {
        Audio audio = post.getAudio();
        if (audio != null && !TextUtils.isEmpty(audio.getUrl())) {
            String duration = StringUtils.getFormattedTime(audio.getDurationInMilis());

            String htmlOut = " <div class=\"w_post_audio\">\n" +
                    "   <a class=\"w_post_audio_play\" href=\"" + URL_AUDIO_PLAYER + "\">\n" +
                    "   <span>" + (audio.isNeuralAudio() ? context.getString(R.string.audio_article_detail_neural_label) : context.getString(R.string.audio_article_detail_label)) + "</span>\n" +
                    "   <small>" + duration + "</small>\n" +
                    "   </a>\n" +
                    "   <a class=\"" + (post.isAudioMarkedToDownload(audio.getId()) ? "w_post_audio_download w_post_audio_download__active" : "w_post_audio_download") + "\" href=\"" + URL_AUDIO_DOWNLOAD + "\" id=\"app-audio-download\"></a>\n" +
                    " </div>\n";

            return htmlOut;
        }

        return "";
    }
}
