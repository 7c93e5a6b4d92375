/*
 * Builds the complete HTML pages that an Android WebView shows for an article and for the
 * font-size settings preview, by joining string templates with Realm-backed post data, app-wide
 * settings and string resources. buildHtml assembles the article page section by section, calls
 * buildRelatedHTML for the recommendation boxes and passes local asset and image paths through
 * fixLocalFilePathIfNeeded, then appends inline JavaScript that can be called after load.
 * Interactive elements get hrefs built from the min60# prefixes declared at the top, and CSS class
 * markers such as min60_bookmark__ and min60_follow__ let later script calls find and update them.
 * Both page builders cast the Context to AppCompatActivity, so they need an activity context.
 */
package com.zenririx.android.zenririx.utils.html;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.SubscriptionsData;
import com.zenririx.android.zenririx.data.realm.Asset;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.Image;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailFragment;
import com.zenririx.android.zenririx.utils.DateUtils;
import com.zenririx.android.zenririx.utils.StringUtils;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds only static builders with no cached state, so each call reads the current settings, login
 * state and Realm data again.
 */
public class HtmlForWebNew {

    /**
     * Link prefixes placed in generated href values; where marked, an id is appended right after
     * the trailing colon, so this prefix plus id 42 gives "min60#audio_play:42". Several templates
     * below spell these prefixes literally instead of using the constants, so renaming a constant
     * does not change those links.
     */
    public static final String URL_AUDIO_PLAYER = "min60#audio_play:"; // id
    public static final String URL_AUDIO_ACTIONS = "min60#audio_actions:"; // id

    /**
     * The comments footer and the tile comment buttons write this prefix literally in their
     * templates.
     */
    public static final String URL_COMMENTS = "min60#comments:"; // id of article

    public static final String URL_BOOKMARK_POST = "min60#bookmark:"; // id
    public static final String URL_CLICK_LOGIN = "min60#login";
    /**
     * The main image link is built from this constant, and the page script recognises the prefix
     * to tag the link's data-type as image.
     */
    public static final String URL_CLICK_MAIN_IMG = "min60#image:"; // id
    public static final String URL_CLICK_BUY = "min60#buy";
    public static final String URL_CLICK_AUTHOR = "min60#author:"; // id
    public static final String URL_FOLLOW_TAG = "min60#follow:"; //id of tag
    public static final String URL_FOLLOW_AUTHOR = "min60#follow_author:"; // id of author
    /**
     * Carries no id suffix, unlike most prefixes here.
     */
    public static final String URL_AUDIO_DOWNLOAD = "min60#audio_download";

    /**
     * Used literally by recommendation tiles; the category and tag variants below are joined with
     * the object id by the section title template.
     */
    public static final String URL_RECOMMENDED_ARTICLE = "min60#article:"; // id of article
    public static final String URL_RECOMMENDED_CATEGORY = "min60#category:"; // id of category
    public static final String URL_RECOMMENDED_TAG = "min60#tag:"; // id of tag

    /**
     * Produces a small page that shows a fixed sample text with the same stylesheets, scripts,
     * width, font size and dark-mode state as an article, so the chosen text size can be
     * previewed. Asset file names are written as stored, without passing through
     * fixLocalFilePathIfNeeded as buildHtml does.
     */
    public static String buildHTMLForTextSizeSettings(Context context, Realm realm) {
        StringBuilder headerJs = new StringBuilder();
        StringBuilder headerCss = new StringBuilder();

        // Assets with a null file name are skipped rather than emitted as empty links.
        for (Asset asset : Asset.getStyles(realm)) {
            if (asset.getFileName() != null) {
                headerCss.append("<link rel=\"stylesheet\" href=\"" + asset.getFileName() + "\">");
            }
        }
        for (Asset asset : Asset.getScripts(realm)) {
            if (asset.getFileName() != null) {
                headerJs.append("<script src=\"" + asset.getFileName() + "\"></script>");
            }
        }

        // The sample text from resources is wrapped in the same content classes the article body
        // uses, so the stylesheet sizes it like real article text.
        String template = "<div class=\"n3_content n3_content__single n3_content__post\">%s</div>";
        String content = String.format(template, context.getString(R.string.settings_font_size_text_three));

        List<String> bodyClasses = new ArrayList<>();
        // Ads are always marked off on this preview page, whatever the user's account says.
        bodyClasses.add("n3_body__ads_off");

        boolean isDarkModeActive = BaseApplication.getInstance().isDarkModeActive();
        // The double is concatenated with Java's default formatting, so a value of 18 is written
        // into the script as "18.0px".
        double fontSize = BaseApplication.getInstance().getSharedPrefsData().getFontSize().getHtmlSizeValue();
        // Throws ClassCastException if the context is not an AppCompatActivity.
        String contentWidth = ArticleDetailFragment.getContentWidthForWebView((AppCompatActivity) context);

        // The startup listener calls functions declared later in the same script block; this works
        // because the whole block is parsed before DOMContentLoaded fires. Width and size are set
        // as CSS custom properties on the root element, and the dispatched resize event lets
        // listeners recalculate layout.
        String initialJs = "<script>\n" +
                "        document.addEventListener('DOMContentLoaded', function() {\n" +
                "            min60_setBodyWidth('" + contentWidth + "');\n" +
                "            min60_setTextSize('" + fontSize + "px');\n" +
                "            min60_toggleDarkMode(" + (isDarkModeActive ? "true" : "false") + ");\n" +
                "        });\n\n" +
                "  function min60_toggleDarkMode(isOn) {\n" +
                "    document.body.classList.toggle('n3_body__dark', isOn);\n" +
                "    document.body.classList.toggle('n3_body__light', !isOn);\n" +
                "  }\n\n" +
                "  function min60_setBodyWidth(value) {\n" +
                "    const root = document.documentElement;\n" +
                "    root.style.setProperty('--wp--custom--reader', value);\n" +
                "    window.dispatchEvent(new Event('resize'));\n" +
                "  }\n\n" +
                "  function min60_setTextSize(value) {\n" +
                "    const root = document.documentElement;\n" +
                "    root.style.setProperty('--wp--custom--size', value);\n" +
                "  }\n" +
                "</script>";
        // The asset scripts and the setup script go at the end of the body after the content, and
        // the page language is fixed to Slovak.
        return "<!doctype html>\n" +
                "<html lang=\"sk\">\n" +
                "<head>\n" +
                "  <meta charset=\"utf-8\">\n" +
                "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n" +
                "  <title>...</title>\n" +
                headerCss +
                "</head>\n" +
                "<body class=\"n3_body n3_body__reader n3_body__reader__ios n3_body__reader__build_3.2.0 " + TextUtils.join(" ", bodyClasses) + "\">\n" +
                "  <div class=\"n3_layout__reader\">\n" +
                "    <article class=\"n3_single n3_single__reader\">\n" +
                content +
                "    </article>\n" +
                "  </div>\n" +
                headerJs +
                initialJs +
                "</body>" +
                "</html>";
    }

    /**
     * Builds one section per recommendation group of the post, each with a linked title, an
     * optional follow button and excerpt, and a row of article tiles. Returns an empty string when
     * there is no related data or no group resolves to an author, tag or category object. The
     * output is what the page-side min60_updateRelatedHTML inserts, after URI-decoding, into the
     * min60_similar container.
     */
    public static String buildRelatedHTML(Context context, Post post) {
        StringBuilder articleHTML = new StringBuilder();

        Realm realm = post.getRealm();

        List<Post.PostRecommend> relatedData = post.getRelatedData();
        // A null list is treated as empty, so the loop does not run and the method returns "".
        if (relatedData == null) relatedData = new ArrayList<>();

        for (Post.PostRecommend recommend : relatedData) {
            AuthorTagCategory authorTagCategory = recommend.getAuthorTagCategory(post.getRealm());
            // Groups whose object cannot be resolved are dropped entirely, tiles included.
            if (authorTagCategory == null) {
                // skip tag/category that is not set correctly
                continue;
            }

            StringBuilder tiles = new StringBuilder();
            for (Post recommendPost : recommend.getPosts(post.getRealm())) {
                // A null title becomes empty link text, so the tile still renders.
                String articleTitle = recommendPost.getTitle() != null ? recommendPost.getTitle() : "";

                String audioButton = "";
                Audio audio = recommendPost.getAudio();
                // The audio pill appears only for native or neural audio; native wins when
                // choosing the label, and the same text fills both aria-label and the visible
                // text.
                if (audio != null && (audio.isNativeAudio() || audio.isNeuralAudio())) {
                    int audioLabelResId = audio.isNativeAudio() ? R.string.audio_article_detail_label : R.string.audio_article_detail_neural_label;
                    String audioTitle = context.getString(audioLabelResId);
                    audioButton = String.format("<a href=\"min60#audio_play:%s\" class=\"n3_pill n3_pill__play n3_pill__compact\" aria-label=\"%s\">%s</a>", recommendPost.getId(), audioTitle, audioTitle);
                }
                String commentsButton = "";
                if (recommendPost.hasCommentsEnabled()) {
                    int commentCount = recommendPost.getCommentsCount();
                    String commentsLabel = context.getString(R.string.article_html_go_to_comments);
                    String numberOfComments = "";
                    // With zero comments the pill shows no number; with 5 comments the aria-label
                    // becomes the label plus " (5)" and the pill shows "<span>5</span>".
                    if (commentCount > 0) {
                        commentsLabel += " (" + commentCount + ")";
                        numberOfComments = "<span>" + commentCount + "</span>";
                    }

                    String templateButton = "<span class=\"n3_tile_comment\"><a class=\"n3_pill n3_pill__comment\" aria-label=\"%s\" href=\"min60#comments:%s\">%s</a></span>";
                    commentsButton = String.format(templateButton, commentsLabel, recommendPost.getId(), numberOfComments);
                }

                // The requested width is a dimension resource in pixels, while the img tag
                // declares a fixed 180 by 120 box; a null image leaves the tile without a figure.
                String image = recommendPost.getImageForHtml(context.getResources().getDimensionPixelSize(R.dimen.article_small_image_width));
                String tileImage = "";
                if (image != null) {
                    String imageExcerpt = recommendPost.getImageExcerpt() != null ? recommendPost.getImageExcerpt() : "";
                    String tileImageTemplate = "<figure class=\"n3_tile_image n3_tile_image__link\"><a href=\"min60#article:%s\"><img alt=\"%s\" width=\"180\" height=\"120\" src=\"%s\"></a></figure>";
                    // Tags are stripped from the excerpt before it goes into the alt attribute,
                    // where markup would break the tag.
                    String escapedImageExcerpt = StringUtils.removeHtmlTags(imageExcerpt);
                    // The image link uses getArticleID, while the title link below uses getId.
                    tileImage = String.format(tileImageTemplate, recommendPost.getArticleID(), escapedImageExcerpt, fixLocalFilePathIfNeeded(image));
                }

                String tileTime = "";
                Date publishedAt = recommendPost.getPublishedAt();
                if (publishedAt != null) {
                    String timeTemplate = "<time class=\"n3_tile_term n3_tile_term__posted\" datetime=\"%s\" title=\"%s\">%s</time>";

                    // The datetime attribute gets an ISO date, the title tooltip the day, month
                    // name, year and time, and the visible text the same date without the time,
                    // all in the locale from DateUtils.
                    SimpleDateFormat isoDateFormat = new SimpleDateFormat("d. MMMM y H:mm", DateUtils.getLocale());
                    String fullDate = isoDateFormat.format(publishedAt);

                    SimpleDateFormat shortDateFormat = new SimpleDateFormat("d. MMMM y", DateUtils.getLocale());
                    String shortDate = shortDateFormat.format(publishedAt);

                    tileTime = String.format(timeTemplate, DateUtils.getIsoDate(publishedAt), fullDate, shortDate);
                }

                String authorHtml = "";
                List<AuthorTagCategory> authors = recommendPost.getAuthors();
                // Only the first author is linked; with two or more authors a localized "more
                // authors" phrase padded with spaces follows the link.
                if (!authors.isEmpty()) {
                    AuthorTagCategory author = authors.get(0);
                    String authorsEtc = "";
                    if (authors.size() > 1) {
                        authorsEtc = " " + context.getString(R.string.article_html_more_authors) + " ";
                    }
                    authorHtml = String.format("<a href=\"min60#author:%s\">%s</a>%s", author.getObjectId(), author.getName(), authorsEtc);
                }

                String readLater = "";
                boolean isBookmarked = recommendPost.isBookmarked();
                // The on/off class mirrors the current bookmark state, and the
                // min60_bookmark__<id> class lets min60_updateBookmarkState flip it later without
                // rebuilding the page. The visible text stays the generic "later" label; only the
                // aria-label depends on state.
                String bookmarkStatus = isBookmarked ? "n3_pill__on" : "n3_pill__off";
                int readLaterResId = isBookmarked ? R.string.article_html_read_later_remove : R.string.article_html_read_later_add;
                String readLaterActionText = context.getString(readLaterResId);

                String readLaterTemplate = "<a href=\"min60#bookmark:%s\" class=\"n3_pill n3_pill__bookmark n3_pill__compact " + bookmarkStatus + " min60_bookmark__%s\" aria-label=\"%s\">%s</a>";
                // The post id fills two slots: the href and the marker class.
                readLater = String.format(readLaterTemplate, recommendPost.getId(), recommendPost.getId(), readLaterActionText, context.getString(R.string.article_html_later));

                // Tile parts are joined in a fixed visual order: image, title, author, time, then
                // the tools row with comments, bookmark and audio buttons; an empty part adds
                // nothing.
                String articleTileTemplate = "<article class=\"n3_tile n3_tile__default\">" +
                        tileImage +
                        "<header class=\"n3_tile_header\">" +
                        "<h4 class=\"n3_tile_title\"><a href=\"min60#article:" + recommendPost.getId() + "\">" + articleTitle + "</a></h4>" +
                        "<cite class=\"n3_tile_term n3_tile_term__author\">" + authorHtml + "</cite>" +
                        tileTime +
                        "<div class=\"n3_tile_tools\">" +
                        commentsButton +
                        readLater +
                        audioButton +
                        "</div>" +
                        "</header>" +
                        "</article>";

                tiles.append(articleTileTemplate);
            }

            String followButton = "";
            // Resolved again with the method-level realm, which is the Realm obtained from the
            // post above.
            AuthorTagCategory atc = recommend.getAuthorTagCategory(realm);
            if (atc != null) {
                // Only tags get a follow button; other objects in this position get none. The
                // min60_follow__<id> class is the hook min60_updateFollowState uses.
                if (atc.isTag()) {
                    boolean followed = atc.isFollowed();
                    String followStatus = followed ? "n3_pill__on" : "n3_pill__off";
                    int followResId = followed ? R.string.article_html_followed : R.string.article_html_follow;
                    String followActionText = context.getString(followResId);
                    String buttonTemplate = "<a href=\"min60#follow:%s\" class=\"n3_pill n3_pill__follow " + followStatus + " min60_follow__%s\">%s</a>";
                    followButton = String.format(buttonTemplate, atc.getObjectId(), atc.getObjectId(), followActionText);
                }
            }

            String excerpt = "";
            // The excerpt is inserted as raw HTML inside a content div, only when the object
            // enables it and has one.
            if (atc.showExcerptInRecommends() && atc.getExcerpt() != null) {
                excerpt = "<div class=\"n3_content\">" + atc.getExcerpt() + "</div>";
            }

            String title = atc.getTitle();
            String titleTemplate = "<a href=\"%s%s\">%s</a>";
            String titleLink;
            // The title link prefix tells which kind of list to open: the tag prefix for tags, the
            // category prefix for every other object.
            if (atc.isTag()) {
                titleLink = String.format(titleTemplate, URL_RECOMMENDED_TAG, atc.getObjectId(), title);
            } else {
                titleLink = String.format(titleTemplate, URL_RECOMMENDED_CATEGORY, atc.getObjectId(), title);
            }

            // The group title also labels the complementary region for accessibility and is
            // inserted unescaped.
            String sectionTemplate =
                    "<section class=\"n3_box n3_box__border n3_box__similar\" aria-label=\"" + title + "\" role=\"complementary\">" +
                            "<header class=\"n3_box_header\">" +
                            "<h3 class=\"n3_box_title\">" + titleLink + followButton + "</h3>" +
                            excerpt +
                            "</header>" +
                            "<div class=\"n3_tiles\">" +
                            tiles +
                            "</div></section>";

            articleHTML.append(sectionTemplate);
        }

        return articleHTML.toString();
    }

    /**
     * Assembles the full article page. Each section is first built into its own string, empty when
     * it does not apply, and the output is then composed in a fixed order: meta line (section,
     * date, tags), title, authors, main image, audio player, perex, body with lock box, comments
     * footer, related sections, assets, footer snippet and script. Dark mode, font size, login,
     * subscription and ads state are read from BaseApplication at call time, so later changes need
     * a rebuild or a call to the page's script setters.
     */
    public static String buildHtml(Context context, Post post) {
        String articleTitle = post.getTitle() != null ? post.getTitle() : "";
        String headerHtml = "";
        String mainContent = "";

        String articleLocked = "";
        // Used only for the buy link of a shooty post.
        String buttonTemplate = "<a class=\"n3_button n3_button__primary n3_button__fill\" href=\"%s\">%s</a>";

        String authorsBlock = "";
        String commentButtonForTheBottom = "";

        // handle base strings
        Realm realm = post.getRealm();

        StringBuilder headerJs = new StringBuilder();
        StringBuilder headerCss = new StringBuilder();

        // Unlike the settings preview, asset paths here pass through fixLocalFilePathIfNeeded, so
        // relative names resolve under /files/.
        for (Asset asset : Asset.getStyles(realm)) {
            if (asset.getFileName() != null) {
                headerCss.append("<link rel=\"stylesheet\" href=\"" + fixLocalFilePathIfNeeded(asset.getFileName()) + "\">");
            }
        }
        for (Asset asset : Asset.getScripts(realm)) {
            if (asset.getFileName() != null) {
                headerJs.append("<script src=\"" + fixLocalFilePathIfNeeded(asset.getFileName()) + "\"></script>");
            }
        }

        boolean isDarkModeActive = BaseApplication.getInstance().isDarkModeActive();
        double fontSize = BaseApplication.getInstance().getSharedPrefsData().getFontSize().getHtmlSizeValue();
        String contentWidth = ArticleDetailFragment.getContentWidthForWebView((AppCompatActivity) context);

        // Shooty posts show only a buy button in place of the article body; when no buy URL is
        // stored for the post id, the body stays empty. The "{%id}" placeholder is replaced with
        // the article id, so a stored URL ending "?a={%id}" and article id 123 gives "?a=123".
        if (post.isShootyPost()) {
            String shootyUrl = BaseApplication.getInstance().getSharedPrefsData().getShootyBuyUrl(post.getId());
            if (shootyUrl != null) {
                shootyUrl = shootyUrl.replace("{%id}", post.getArticleID());
                String linkText = context.getString(R.string.shooty_buy_text);
                mainContent = String.format(buttonTemplate, shootyUrl, linkText);
            }
        } else {
            // mainContent
            String contentHtml = post.getContentHtmlToLoad();
            // Null or empty content produces no body div at all, and so no lock box either, even
            // for a locked post.
            if (contentHtml != null && !contentHtml.isEmpty()) {

                String articleLockedContainerTemplate = "<div class=\"n3_lock n3_lock__hard n3_lock__shade\">%s%s%s</div>";
                String subscribeButton = "";
                String alreadySubscribe = "";

                // The lock box is appended after the content inside the same div, so whatever
                // content was loaded shows above it.
                if (post.isLocked()) {
                    subscribeButton = "<div class=\"n3_lock_button\"><a class=\"n3_button n3_button__primary\" href=\"" + URL_CLICK_BUY + "\">" + context.getString(R.string.article_html_subscribe) + "</a></div>";

                    // skip user login button if user is logged in
                    if (!BaseApplication.getInstance().isUserLoggedIn()) {
                        // The login button is offered only to logged-out users; the subscribe
                        // button is always present on a locked post.
                        alreadySubscribe = "<div class=\"n3_lock_button\"><small>" + context.getString(R.string.article_html_have_subscription) + "</small><a href=\"" + URL_CLICK_LOGIN + "\" class=\"n3_button n3_button__secondary\">" + context.getString(R.string.article_html_login) + "</a></div>";
                    }

                    String articleLockedTitle = "<h3>" + context.getString(R.string.article_html_locked) + "</h3>";
                    // A single space keeps the middle template slot non-empty when no subscription
                    // text applies.
                    String articleLockedContent = " ";

                    SubscriptionsData subscriptionsData = BaseApplication.getInstance().getSubscriptionsData();
                    // A user who already has some active subscription but still hits the lock gets
                    // a "cannot read" heading and a subtitle filled with their email (empty when
                    // not logged in) and the subscription name.
                    if (subscriptionsData.hasSomeActiveSubscription()) {
                        String subName = subscriptionsData.getSubscriptionName(context);

                        articleLockedTitle = "<h3>" + context.getString(R.string.article_html_cannot_read) + "</h3>";
                        articleLockedContent = String.format(
                                "<div class=\"n3_lock_content\"><p>%s</p></div>",
                                context.getString(
                                        R.string.article_html_cannot_read_subtitle,
                                        BaseApplication.getInstance().isUserLoggedIn() ? BaseApplication.getInstance().getLoggedUser().email : "",
                                        subName
                                )
                        );
                    }

                    articleLocked = String.format(articleLockedContainerTemplate, articleLockedTitle, articleLockedContent, "<div class=\"n3_lock_buttons\">" + subscribeButton + alreadySubscribe + "</div>");
                }

                String contentSectionTemplate = "<div class=\"n3_content n3_content__single n3_content__post\">%s%s</div>";
                // Content goes first and the lock box second, within one container.
                mainContent = String.format(contentSectionTemplate, contentHtml, articleLocked);
            }
        }

        // tags
        StringBuilder tagsList = new StringBuilder();
        List<AuthorTagCategory> tags = post.getTags();
        // Null or empty tags produce no tags block; otherwise each tag becomes a link inside a
        // horizontal scroller, with a null tag name shown as empty text.
        if (tags != null && !tags.isEmpty()) {
            String formatTemplateTags =
                    "<div class=\"n3_tags\" aria-label=\"%s\" role=\"list\">\n" +
                            "<div class=\"n3_scroller\" data-scroller>";

            tagsList.append(String.format(formatTemplateTags, context.getString(R.string.article_html_tags)));

            for (AuthorTagCategory tag : tags) {
                tagsList.append(String.format("\n<a href=\"min60#tag:%s\">%s</a>", tag.getObjectId(), tag.getName() != null ? tag.getName() : ""));
            }
            tagsList.append("\n</div>\n</div>");
        }

        String date = "";
        Date publishedAt = post.getPublishedAt();
        // Without a publish date the meta line has no time element.
        if (publishedAt != null) {
            String timeTemplate = "<time class=\"n3_meta_posted\" datetime=\"%s\">%s</time>";

            SimpleDateFormat isoDateFormat = new SimpleDateFormat("d. MMMM y H:mm", DateUtils.getLocale());
            String fullDate = isoDateFormat.format(publishedAt);
            date = String.format(timeTemplate, DateUtils.getIsoDate(publishedAt), fullDate);
        }

        String sectionName = "";
        // The opinion section link is chosen when the tile title equals "Komentáre"; otherwise a
        // blog post gets the blog link, and a post matching neither gets no section link. The
        // first match wins, so a blog post with that tile title shows only the opinion link.
        if (!TextUtils.isEmpty("Komentáre") && "Komentáre".equals(post.getTileTitle())) {
            String sectionTemplate = "<a class=\"n3_meta_category n3_meta_category__opinion\" href=\"https://news.example/komentare/\">%s</a>";
            sectionName = String.format(sectionTemplate, "Komentáre");
        } else if (!TextUtils.isEmpty("Blog") && post.isBlog()) {
            String sectionTemplate = "<a class=\"n3_meta_category n3_meta_category__blog\" href=\"https://news.example/blog/\">%s</a>";
            sectionName = String.format(sectionTemplate, "Blog");
        }

        // header section
        String tileIconUrlRemote = null;
        String tileIconDescriptionRemote = null;
        String iconUrlRemote = null;
        String iconDescriptionRemote = null;
        // The bundled logo asset is the default headline icon, kept when no icon URL is found.
        String headlineIconPart = "<img src=\"file:///android_asset/logo.svg\" alt=\"icon\">";
        String iconAdditionalClass = "";
        // The whole h1 is skipped when the post has no title, so the page then has no visible
        // headline.
        if (post.getTitle() != null) {
            // Blog posts try the blog tile icon first and add the blog title class; if that gives
            // null, or for any other post, the generic HTML icon and its excerpt are used.
            if (post.isBlog()) {
                tileIconUrlRemote = post.getTileIcon(context);
                tileIconDescriptionRemote = context.getString(R.string.accessibility_post_blog);
                iconAdditionalClass = " n3_single_title__blog";
            }
            if (tileIconUrlRemote == null) {
                tileIconUrlRemote = post.getIconForHtml(context);
                tileIconDescriptionRemote = post.getIconExcerpt();
            }

            if (tileIconUrlRemote != null) {
                // The description is unescaped and stripped of tags before use as alt text,
                // defaulting to "icon"; the remote URL goes into min60-offline-src, which the
                // page's error handler reads.
                iconDescriptionRemote = tileIconDescriptionRemote != null ? StringUtils.unescape(tileIconDescriptionRemote) : "icon";
                iconDescriptionRemote = StringUtils.removeHtmlTags(iconDescriptionRemote);
                iconUrlRemote = post.getIconUrl(context);

                headlineIconPart = "<img src=\"" + fixLocalFilePathIfNeeded(tileIconUrlRemote) + "\" min60-offline-src=\"" + iconUrlRemote + "\" onerror=\"min60_handleImageLoadError(this);\" alt=\"" + iconDescriptionRemote + "\">";
            }
            String headlineStructureStart = "<h1 class=\"n3_single_title" + iconAdditionalClass + "\">\n";
            String headlineStructureEnd = "\n</h1>";

            headerHtml += headlineStructureStart + headlineIconPart + articleTitle + headlineStructureEnd;
        }

        // authors
        StringBuilder authorsHtml = new StringBuilder();
        List<AuthorTagCategory> authors = post.getAuthors();
        // Each author gets a linked name with an optional round image and a follow pill; unlike
        // the related tiles, all authors are listed.
        if (authors != null && !authors.isEmpty()) {
            String template = "<div class=\"n3_meta\" aria-label=\"%s\" role=\"region\">\n" +
                    "<div class=\"n3_meta_authors\" aria-label=\"%s\" role=\"list\">\n";
            authorsHtml.append(String.format(template, context.getString(R.string.article_html_article_infos), context.getString(R.string.article_html_author)));
            for (AuthorTagCategory author : authors) {
                StringBuilder authorImgTag = new StringBuilder();

                // getIconOrImageForHtml gives the path to load and getIconOrImage the URL stored
                // as the offline source, both at the same pixel size from resources.
                String authorImage = author.getIconOrImageForHtml(context.getResources().getDimensionPixelSize(R.dimen.author_tag_small_circle_image_size));
                if (authorImage != null) {
                    String authorImageUrlRemote = author.getIconOrImage(context.getResources().getDimensionPixelSize(R.dimen.author_tag_small_circle_image_size));
                    String description = author.getName() != null ? author.getName() : "";
                    authorImgTag.append("<img src=\"")
                            .append(fixLocalFilePathIfNeeded(authorImage))
                            .append("\" alt=\"")
                            .append(description)
                            .append("\" min60-offline-src=\"")
                            .append(authorImageUrlRemote)
                            .append("\" onerror=\"min60_handleImageLoadError(this);\">");
                }

                String name = author.getName() != null ? author.getName() : "";
                String objectId = author.getObjectId();
                // The follow classes and text match those the page script toggles through
                // min60_follow__<objectId>.
                boolean isFollowed = author.isFollowed();
                String followStatusClass = isFollowed ? "n3_pill__on" : "n3_pill__off";
                String followText = context.getString(isFollowed ? R.string.article_html_followed : R.string.article_html_follow);

                authorsHtml.append("<cite class=\"n3_meta_author\">\n")
                        .append("<a href=\"min60#author:").append(objectId).append("\">\n")
                        .append(authorImgTag)
                        .append(name)
                        .append("</a>\n")
                        .append("<a href=\"min60#follow_author:").append(objectId).append("\" class=\"n3_pill n3_pill__follow " + followStatusClass + " min60_follow__").append(objectId).append("\">").append(followText).append("</a>\n")
                        .append("</cite>\n");
            }
            authorsHtml.append("</div>\n</div>");
        }
        // Empty string when there are no authors.
        authorsBlock = authorsHtml.toString();

        // image
        String mainImage = "";
        String image = post.getFullSizeImageForHtml();
        // Needs both a non-empty image path and the post's own show flag; otherwise no figure is
        // emitted.
        if (!TextUtils.isEmpty(image) && post.shouldShowMainImage()) {
            String imageCutStyle = "n3_single_image__cut";
            String imageExcerpt = post.getImageExcerpt();
            String description = "";
            if (!TextUtils.isEmpty(imageExcerpt)) {
                description = imageExcerpt;
            }

            Image.ImageSize fullSizeImageForHtmlSize = post.getFullSizeImageForHtmlSize();
            StringBuilder imageMeasurementsBuilder = new StringBuilder();
            // Dimension attributes are emitted only when positive, each followed by a space so the
            // "%ssrc" slot stays well formed; width 1200 and height 0 give `width="1200" `
            // followed directly by src.
            if (fullSizeImageForHtmlSize.width > 0) {
                imageMeasurementsBuilder.append("width=\"");
                imageMeasurementsBuilder.append(fullSizeImageForHtmlSize.width);
                imageMeasurementsBuilder.append("\" ");
            }
            if (fullSizeImageForHtmlSize.height > 0) {
                imageMeasurementsBuilder.append("height=\"");
                imageMeasurementsBuilder.append(fullSizeImageForHtmlSize.height);
                imageMeasurementsBuilder.append("\" ");
            }
            String imageTemplate =
                "<figure class=\"n3_single_image %s\" tabindex=\"-1\">\n" +
                "<a href=\"%s\">\n" +
                "<img alt=\"%s\" decoding=\"async\" fetchpriority=\"high\" %ssrc=\"%s\" min60-offline-src=\"%s\" onerror=\"min60_handleImageLoadError(this);\">\n" +
                "</a>\n" +
                "<figcaption class=\"n3_single_caption\">%s</figcaption>\n" +
                "</figure>";

            // The alt text is unescaped and tag-stripped, while the caption gets the excerpt as it
            // is and may therefore render markup.
            String iconDescription = imageExcerpt != null ? StringUtils.unescape(description) : "";
            iconDescription = StringUtils.removeHtmlTags(iconDescription);
            // The link is URL_CLICK_MAIN_IMG plus the image id, the src goes through
            // fixLocalFilePathIfNeeded, and the size object's url becomes the offline source.
            mainImage = String.format(imageTemplate, imageCutStyle, URL_CLICK_MAIN_IMG+post.getImageId(), iconDescription, imageMeasurementsBuilder, fixLocalFilePathIfNeeded(image), fullSizeImageForHtmlSize.url, description);
        }

        // audio
        String audio = "";
        Audio audioElement = post.getAudio();
        // The player is built only when the audio has a non-empty URL.
        if (audioElement != null && !TextUtils.isEmpty(audioElement.getUrl())) {
            String audioTemplateStart = "<div class=\"n3_player\">\n";
            String audioActionPlay = "    <a href=\"" + URL_AUDIO_PLAYER + "%s\" class=\"n3_player_play\">%s</a>\n";
            String audioContent = "    <div class=\"n3_player_content\">\n" +
                    "        <p class=\"n3_player_text\">%s</p>\n" +
                    "        <time class=\"n3_player_duration\" datetime=\"%s\">%s</time>\n" +
                    "    </div>\n";
            String audioActionMore = "    <a href=\"" + URL_AUDIO_ACTIONS + "%s\" class=\"n3_player_more\">" + context.getString(R.string._more) + "</a>\n";
            String audioTemplateEnd = "</div>";

            // The duration in milliseconds feeds both a readable label and an ISO 8601 value for
            // the time element's datetime attribute.
            Integer audioDurationMs = audioElement.getDurationInMilis();

            // Here the neural check decides the label, whereas the related tiles test native audio
            // first.
            int titleResId = audioElement.isNeuralAudio() ? R.string.audio_article_detail_neural_label : R.string.audio_article_detail_label;
            String titleAudio = context.getString(titleResId);

            post.isAudioMarkedToDownload(audioElement.getId());

            String audioDurationTitle = StringUtils.getFormattedTime(audioDurationMs);
            String audioDurationIso = StringUtils.formatDurationToIso8601(audioDurationMs.intValue());
            // Play and more links are keyed by the article id, not the post id used by the
            // related-tile audio pills.
            String playLinkHtml = String.format(audioActionPlay, post.getArticleID(), context.getString(R.string.article_html_play));
            String moreLinkHtml = String.format(audioActionMore, post.getArticleID());
            String playerContentHtml = String.format(audioContent, titleAudio, audioDurationIso, audioDurationTitle);
            audio = audioTemplateStart + playLinkHtml + playerContentHtml + moreLinkHtml + audioTemplateEnd;
        }

        // perex
        String perexTemplate = "<div class=\"n3_excerpt\">\n" +
                "%s\n" +
                "</div>";
        String perex = "";
        // Shooty posts get no perex; other posts get one only when the excerpt is non-empty,
        // inserted as raw HTML.
        if (!post.isShootyPost()) {
            String excerpt = post.getExcerpt();
            if (excerpt != null && !excerpt.isEmpty()) {
                perex = String.format(perexTemplate, excerpt);
            }
        }

        // comments
        if (post.hasCommentsEnabled()) {
            int count = post.getCommentsCount();
            // For a positive count the number is passed as a format argument to the resource
            // string; zero uses a separate string without a number.
            String label = (count > 0)
                    ? context.getString(R.string.comments_go_to_discussion_with_count, count)
                    : context.getString(R.string.comments_go_to_discussion_without_count);

            // The n3_single_comments class is what min60_updateCommentsButton targets to replace
            // the label later.
            String commentTemplate =
                    "<footer class=\"n3_single_footer\">\n" +
                    "    <a class=\"n3_button n3_button__secondary n3_single_comments\" href=\"min60#comments:%s\" role=\"button\">%s</a>\n" +
                    "</footer>";
            commentButtonForTheBottom = String.format(commentTemplate, post.getArticleID(), label);
        }

        // custom snippets for the head and the end of the body
        Post.Snippets snippets = post.getSnippets();
        String snippetHeader = "";
        String snippetFooter = "";
        // Snippets are raw per-post HTML: the header goes into the head after the stylesheets, the
        // footer after the asset scripts and before the page script.
        if (snippets != null) {
            if (!TextUtils.isEmpty(snippets.header)) {
                snippetHeader = snippets.header;
            }
            if (!TextUtils.isEmpty(snippets.footer)) {
                snippetFooter = snippets.footer;
            }
        }

        // Build body classes
        List<String> bodyClasses = new ArrayList<>();
        // Ads are marked off only for a logged-in user whose account disables them; logged-out
        // users always get ads on.
        if (BaseApplication.getInstance().isUserLoggedIn() && BaseApplication.getInstance().getLoggedUser().addsDisabled) {
            bodyClasses.add("n3_body__ads_off");
        } else {
            bodyClasses.add("n3_body__ads_on");
        }

        // related articles
        String relatedHTML = buildRelatedHTML(context, post);

        // base JS functions
        String initialJs = "<script>\n" +
                "    /**\n" +
                "     * Add data-type attribute to all image links that point to the same domain as the image.\n" +
                "     */\n" +
                "function min60_setupImageLinks() {\n" +
                "        const images = document.querySelectorAll('img');\n" +
                "        images.forEach(image => {\n" +
                "            const parent = image.parentElement;\n" +
                "            if (parent && parent.tagName === 'A') {\n" +
                "                if (parent.getAttribute('href') && parent.getAttribute('href').startsWith('" + URL_CLICK_MAIN_IMG + "')) {\n" +
                "                    parent.dataset.type = 'image';\n" +
                "                    return;\n" +
                "                }\n\n" +
                "                const imageHost = new URL(image.src).hostname;\n" +
                "                const linkHost = new URL(parent.href).hostname;\n" +
                "                if (imageHost === linkHost) {\n" +
                "                    parent.dataset.type = 'image';\n" +
                "                }\n" +
                "            }\n" +
                "        });\n" +
                "    }\n\n" +
                "    /**\n" +
                "     * Replace broken image with its offline copy\n" +
                "     * @param {HTMLImageElement} image - Image element to replace.\n" +
                "     * @param {Map<string,string>} sourceMap - Local/remote image source map.\n" +
                "     */\n" +
                "function min60_offlineImage(image, sourceMap) {\n" +
                "        const currentSrc = image.src.replace(/&amp;/g, '&');\n" +
                "        console.log('[offlineImage] currentSrc:', currentSrc);\n" +
                "        if (sourceMap.has(currentSrc)) {\n" +
                "            image.removeAttribute('srcset');\n" +
                "            image.removeAttribute('sizes');\n" +
                "            image.src = sourceMap.get(currentSrc);\n" +
                "        }\n" +
                "    }\n\n" +
                "    /**\n" +
                "     * Replace broken images with their offline copy\n" +
                "     * @param {array} sourceList - List of image sources containing remote and local paths.\n" +
                "     */\n" +
                "function min60_offlineImages(sourceList) {\n" +
                "        console.log('min60_offlineImages');\n" +
                "        const sourceMap = new Map();\n" +
                "        sourceList.forEach(item => {\n" +
                "            sourceMap.set(item.remote.replace(/&amp;/g, '&'), item.local);\n" +
                "        });\n\n" +
                "        const images = document.querySelectorAll('img');\n" +
                "        images.forEach(image => {\n" +
                "            if (!image.complete || (image.naturalWidth === 0 && image.naturalHeight === 0)) {\n" +
                "                const parent = image.parentElement;\n" +
                "                if (parent && parent.tagName === 'A') {\n" +
                "                    parent.dataset.type = 'image';\n" +
                "                }\n" +
                "                min60_offlineImage(image, sourceMap);\n" +
                "            }\n" +
                "            image.onerror = function() {\n" +
                "                min60_offlineImage(this, sourceMap);\n" +
                "            };\n" +
                "        });\n" +
                "    }\n\n" +
                "function min60_setTopSpace(height) {\n" +
                "    document.body.style.marginTop = height + 'px';\n" +
                "}\n\n" +
                "function min60_scrollTo(top, behavior = 'instant') {\n" +
                "    window.scrollTo({ top: top, behavior: behavior });\n" +
                "}\n\n" +
                "function min60_toggleDarkMode(isOn) {\n" +
                "    document.body.classList.toggle('n3_body__dark', isOn);\n" +
                "    document.body.classList.toggle('n3_body__light', !isOn);\n" +
                "}\n\n" +
                "function min60_setAudioDownloadedState(isDownloaded) {\n" +
                "    const element = document.querySelector('.n3_player_download');\n" +
                "    if (!element) return;\n" +
                "    element.classList.toggle('n3_player_download__active', isDownloaded);\n" +
                "}\n\n" +
                "function min60_updateRelatedHTML(encodedHtml) {\n" +
                "    const element = document.querySelector('.min60_similar');\n" +
                "    if (!element) return;\n" +
                "    element.innerHTML = decodeURIComponent(encodedHtml);\n" +
                "}\n\n" +
                "function min60_updateBookmarkState(articleID, isBookmarked) {\n" +
                "    const element = document.querySelector('.min60_bookmark__' + articleID);\n" +
                "    if (!element) return;\n" +
                "    element.setAttribute('aria-label', isBookmarked ? '" + context.getString(R.string.article_html_read_later_remove) + "' : '" + context.getString(R.string.article_html_read_later_add) + "');\n" +
                "    element.classList.toggle('n3_pill__on', isBookmarked);\n" +
                "    element.classList.toggle('n3_pill__off', !isBookmarked);\n" +
                "}\n\n" +
                "function min60_updateFollowState(tagID, isFollowed) {\n" +
                "    const element = document.querySelector('.min60_follow__' + tagID);\n" +
                "    if (!element) return;\n" +
                "    element.textContent = isFollowed ? '" + context.getString(R.string.article_html_followed) + "' : '" + context.getString(R.string.article_html_follow) + "';\n" +
                "    element.classList.toggle('n3_pill__on', isFollowed);\n" +
                "    element.classList.toggle('n3_pill__off', !isFollowed);\n" +
                "}\n\n" +
                "function min60_updateCommentsButton(text) {\n" +
                "    const element = document.querySelector('.n3_single_comments');\n" +
                "    if (!element) return;\n" +
                "    element.textContent = text;\n" +
                "}\n\n" +
                "function min60_setBodyWidth(value) {\n" +
                "    const root = document.documentElement;\n" +
                "    root.style.setProperty('--wp--custom--reader', value);\n" +
                "    window.dispatchEvent(new Event('resize'));\n" +
                "}\n\n" +
                "function min60_setTextSize(value) {\n" +
                "    const root = document.documentElement;\n" +
                "    root.style.setProperty('--wp--custom--size', value);\n" +
                "}\n\n" +
                "function min60_blurFocus() {\n" +
                "    const focused = document.querySelector(':focus');\n" +
                "    if (focused) focused.blur();\n" +
                "}\n\n" +
                "document.addEventListener('DOMContentLoaded', function() {\n" +
                "    const images = document.querySelectorAll('img[min60-offline-src]');\n" +
                "    images.forEach(function(image) {\n" +
                "        image.onerror = function() {\n" +
                "            min60_handleImageLoadError(this);\n" +
                "        };\n" +
                "    });\n" +
                "});\n\n" +
                "function min60_handleBodyScroll() {\n" +
                "   var body = document.body, html = document.documentElement;\n" +
                "   var height = Math.max( body.scrollHeight, body.offsetHeight, html.clientHeight, html.scrollHeight, html.offsetHeight );\n" +
                "   var pos = document.documentElement.scrollTop || document.body.scrollTop;\n" +
                "   var screenHeight = Math.max(document.documentElement.clientHeight || 0, window.innerHeight || 0)\n" +
                "   /* for tracking */\n" +
                "   var contentElementRect = document.querySelector('.n3_content').getBoundingClientRect();\n" +
                "   var contentTop = contentElementRect.top + pos;\n" +
                "   var contentHeight = contentElementRect.height;\n" +
                "   AndroidFunction.sendHeight(height, screenHeight, pos, contentTop, contentHeight);\n" +
                "}\n" +
                "function min60_handleImageLoadError(element) {\n" +
                "    element.onerror = null;\n" +
                "    var isLoaded = element.complete && element.naturalHeight !== 0;\n" +
                "    if (isLoaded) return;\n" +
                "    let offlineSrc = element.getAttribute('min60-offline-src');\n" +
                "    if (window.webkit && window.webkit.messageHandlers && window.webkit.messageHandlers.app) {\n" +
                "        window.webkit.messageHandlers.app.postMessage({\n" +
                "            'event': 'imageloaderror',\n" +
                "            'offline-src': offlineSrc\n" +
                "        });\n" +
                "    }\n" +
                "}\n" +
                "</script>";

        // prepare output
        StringBuilder outputHtml = new StringBuilder();

        // Output order matters: CSS and the header snippet in the head, then the content, then
        // asset scripts, the footer snippet and the inline script last, so the functions it
        // declares exist before DOMContentLoaded runs the startup calls below.
        outputHtml.append("<!doctype html>\n");
        outputHtml.append("<html lang=\"sk\">\n");
        outputHtml.append("    <head>\n");
        outputHtml.append("        <meta charset=\"utf-8\">\n");
        outputHtml.append("        <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
        outputHtml.append("        <title>").append(post.getTitle() != null ? post.getTitle() : "").append("</title>\n");
        outputHtml.append(headerCss).append("\n"); // CSS styles
        outputHtml.append(snippetHeader != null ? snippetHeader : "").append("\n"); // snippets
        outputHtml.append("        <script>\n");
        // Startup applies width, text size, dark mode and image-link tagging once the DOM is
        // parsed; the same setters can be called again later to change these without reloading.
        outputHtml.append("        document.addEventListener('DOMContentLoaded', function() {\n");
        outputHtml.append("            min60_setBodyWidth('").append(contentWidth).append("');\n");
        outputHtml.append("            min60_setTextSize('").append(fontSize).append("px');\n");
        outputHtml.append("            min60_toggleDarkMode(").append(isDarkModeActive ? "true" : "false").append(");\n");
        // min60_setupImageLinks marks an image's parent link with data-type image when its href
        // starts with the main-image prefix, or when image and link share a hostname.
        outputHtml.append("            min60_setupImageLinks();\n");
        outputHtml.append("        });\n");
        outputHtml.append("        </script>\n");
        outputHtml.append("    </head>\n");
        // Scrolling the body calls min60_handleBodyScroll, which measures document height,
        // viewport height, scroll position and the top and height of the first n3_content element,
        // and passes them to sendHeight on the JavaScript interface exposed as AndroidFunction.
        outputHtml.append("    <body class=\"n3_body n3_body__reader n3_body__reader__android w__b30021 ")
                .append(String.join(" ", bodyClasses))
                .append("\" onscroll=\"min60_handleBodyScroll()\">\n");
        outputHtml.append("        <div class=\"n3_layout__reader\">\n");
        outputHtml.append("            <article class=\"n3_single n3_single__reader\">\n");
        outputHtml.append("                <header class=\"n3_single_header\">\n");
        // The meta region collects the section link, date and tags; parts that are empty leave
        // only blank lines.
        outputHtml.append("                    <div class=\"n3_meta\" aria-label=\"").append(context.getString(R.string.article_html_article_infos)).append("\" role=\"region\">\n");
        outputHtml.append(sectionName).append("\n"); // category
        outputHtml.append(date).append("\n");
        outputHtml.append(tagsList).append("\n");
        outputHtml.append("                    </div>\n");
        outputHtml.append(headerHtml).append("\n"); // header
        outputHtml.append(authorsBlock).append("\n");
        outputHtml.append("                </header>\n");

        outputHtml.append(mainImage).append("\n");
        outputHtml.append(audio).append("\n");

        outputHtml.append(perex).append("\n");
        outputHtml.append(mainContent).append("\n");
        outputHtml.append(commentButtonForTheBottom).append("\n");
        outputHtml.append("            </article>\n");
        // The min60_similar wrapper is the element min60_updateRelatedHTML refills with
        // URI-decoded related HTML, so the related sections can be refreshed without reloading the
        // article.
        outputHtml.append("            <div class=\"min60_similar\">")
                .append(relatedHTML)
                .append("</div>\n");
        outputHtml.append("       </div>\n");
        outputHtml.append(headerJs).append("\n");
        outputHtml.append(snippetFooter != null ? snippetFooter : "").append("\n"); // snippets
        // Besides the setters, the script handles images: min60_offlineImages maps remote sources
        // (with &amp; turned into &) to local copies and swaps in the local one for images that
        // failed or are not complete, and min60_handleImageLoadError clears the handler, returns
        // if the image loaded, and otherwise posts the min60-offline-src value only when a
        // window.webkit app message handler exists.
        outputHtml.append(initialJs).append("\n");
        outputHtml.append("    </body></html>");

        return outputHtml.toString();
    }

    /**
     * Correctly fix path to file.
     * If path is absolute path to file in app cache directory it fixes it
     * to be correctly referenced in WebView, other local paths are prefixed with /files/.
     */
    public static String fixLocalFilePathIfNeeded(String originalPath) {
        // Null or empty input yields "", so callers can concatenate the result directly.
        if (originalPath == null || originalPath.isEmpty()) {
            return "";
        }
        // Remote and inline data URLs are returned unchanged.
        if (originalPath.startsWith("http://") || originalPath.startsWith("https://") || originalPath.startsWith("data:")) {
            return originalPath;
        }
        // Cached post images in internal storage are rewritten to a root-relative path starting at
        // post_images, so "/data/user/0/pkg/cache/post_images/a.jpg" becomes "/post_images/a.jpg".
        // The /data/user/0/ prefix has to match literally.
        if (originalPath.startsWith("/data/user/0/") && originalPath.contains("/cache/post_images/")) {
            int index = originalPath.indexOf("/post_images/");
            return "/" + originalPath.substring(index + 1);
        }
        // Any other local path loses its leading slash and is placed under /files/, so "img/x.png"
        // and "/img/x.png" both become "/files/img/x.png".
        if (originalPath.startsWith("/")) {
            originalPath = originalPath.substring(1);
        }
        originalPath = "/files/" + originalPath;
        return originalPath;
    }

}
