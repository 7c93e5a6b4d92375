/*
 * Stores one author, tag, category or live entry in Realm, keyed by a local id that joins a type
 * prefix to the server id. parseJsonResponseAndSaveToRealm turns a server JSON object into a new
 * or updated row inside the caller's write transaction. The static queries pick ordered subsets
 * for follow pickers, featured lists and daily digests. Instance methods give the articles screens
 * display text, images and settings flags through ArticlesObject, and follow/followUnfollow write
 * the local Follow state first, then start the network service only when a connection exists.
 */
package com.zenririx.android.zenririx.data.realm;

import android.content.Context;
import android.text.TextUtils;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.services.follows.TopicFollowUnfollowService;
import com.zenririx.android.zenririx.ui.articles.ArticlesObject;
import com.zenririx.android.zenririx.utils.NetworkingUtils;
import com.zenririx.android.zenririx.utils.RealmJsonImporter;
import com.zenririx.android.zenririx.utils.StringUtils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorTagCategory extends RealmObject implements ArticlesObject {

    public static final String OBJECT_TYPE_TAG = "tag";
    /**
     * Prefixes chosen by getIdPrefix so ids from different types cannot collide: server id 42
     * becomes the primary key "tag.42" for a tag and "author.42" for an author.
     */
    public static final String AUTHOR_PREFIX = "author.";
    public static final String TAG_PREFIX = "tag.";
    public static final String CATEGORY_PREFIX = "category.";
    public static final String LIVE_PREFIX = "live.";
    public static final String OBJECT_TYPE_CATEGORY = "category";
    public static final String OBJECT_TYPE_AUTHOR = "author";
    public static final String OBJECT_TYPE_LIVE = "live";

    /**
     * Values that can appear in the comma-joined settingsList; some checks match whole list
     * elements, others match substrings of the raw string.
     */
    public static final String SETTINGS_CARTOON = "cartoon";
    public static final String SETTINGS_BLOGGER = "blogger";
    public static final String SETTINGS_HIDDEN = "hidden";
    public static final String SETTINGS_FEATURED = "featured";

    private static final String BLOG_SUFFIX_CZ = " Blog N";
    /**
     * Appended by getName(true) to the raw name, so "Ana" becomes "Ana - Blog N".
     */
    private static final String BLOG_SUFFIX = " - Blog N";

    /**
     * Always a type prefix plus the server id, as built by getIdPrefix, e.g. "live.7"; set once
     * when parseJsonResponseAndSaveToRealm creates the row.
     */
    @PrimaryKey
    String id;
    public String url;
    /**
     * The server id without prefix; it is kept alongside the prefixed key so the server form needs
     * no string splitting.
     */
    String objectId;
    String name;
    String excerpt;
    String slug;
    String type;

    String featuredText;
    /**
     * A null value keeps the row out of the matching list: the static queries filter with
     * isNotNull and sort ascending on these values, and the JSON import never sets them.
     */
    public Integer featuredOrder;
    public Integer tagFollowOptionsOrder;
    public Integer authorFollowOptionsOrder;
    public Integer dailyDigestOrder;

    /**
     * Derived from the settings array during import rather than read from its own JSON key.
     */
    boolean isBlogger;
    boolean excerptRecommend;
    /**
     * Settings joined with commas, e.g. "cartoon,hidden"; null or empty means no settings.
     */
    String settingsList;

    Image image;
    Image icon;

    public RealmList<Post> posts;

    /**
     * When Realm instantiates this class as a managed proxy, the proxy needs its object context
     * injected before any accessor runs.
     */
    public AuthorTagCategory() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Like the other type checks, this calls equals on the stored type, so the row needs a
     * non-null type.
     */
    public boolean isAuthor() {
        return getType().equals(OBJECT_TYPE_AUTHOR);
    }

    public boolean isTag() {
        return getType().equals(OBJECT_TYPE_TAG);
    }

    public boolean isCategory() {
        return getType().equals(OBJECT_TYPE_CATEGORY);
    }

    public String getId() {
        return realmGet$id();
    }

    public String getObjectId() {
        return realmGet$objectId();
    }

    public String getName() {
        // Unescapes the raw stored name; getTitle, by contrast, returns the raw value.
        return StringUtils.unescape(getName(false));
    }

    /**
     * Checks run in order tag, live, category, blogger, so the blogger string is reached only for
     * the remaining types, and anything left falls through to the author string.
     */
    public String getNameForTalkBack(Context c) {
        String name = getName();
        if (isTag())
            return c.getString(R.string.accessibility_tag, name);
        else if (isLive())
            return c.getString(R.string.accessibility_live, name);
        else if (isCategory())
            return c.getString(R.string.accessibility_category, name);
        else if (isBlogger())
            return c.getString(R.string.accessibility_blogger, name);
        return c.getString(R.string.accessibility_author, name);
    }

    public String getName(boolean appendBlog) {
        if (appendBlog) {
            return realmGet$name() + BLOG_SUFFIX;
        } else {
            return realmGet$name();
        }
    }

    /**
     * The result is the URL alone, because shareText stays empty.
     */
    public String getShareText() {
        String shareText = "";
        getName();
        return shareText + getUrl();
    }

    public String getSlug() {
        return realmGet$slug();
    }

    public String getType() {
        return realmGet$type();
    }

    public String getUrl() {
        return realmGet$url();
    }

    public String getExcerpt() {
        return StringUtils.unescape(realmGet$excerpt());
    }

    public String getFeaturedText() {
        return StringUtils.unescape(realmGet$featuredText());
    }

    /**
     * Only categories are excluded, so authors, tags and live entries can all be followed.
     */
    public boolean isFollowable() {
        return !getType().equals(OBJECT_TYPE_CATEGORY);
    }

    /**
     * Looks up the Follow row in the same Realm this object belongs to; a missing row counts as
     * not followed.
     */
    public boolean isFollowed() {
        Follow follow = Follow.find(getRealm(), getId());
        if (follow == null) {
            return false;
        } else {
            return follow.isFollowed();
        }
    }

    /**
     * Prefers the icon and falls back to the image when the icon gives null or an empty string;
     * returns null if neither exists.
     */
    public String getIconOrImage(int width) {
        String image = getIconUrl(width);
        if (TextUtils.isEmpty(image)) {
            image = getImageUrl(width);
        }
        return image;
    }

    /**
     * Same fallback as getIconOrImage, using the web-view variants of both images.
     */
    public String getIconOrImageForHtml(int width) {
        String image = getIconForWeb(width);
        if (TextUtils.isEmpty(image)) {
            image = getImageForWeb(width);
        }
        return image;
    }

    public String getImageUrl(int width) {
        return (realmGet$image() == null) ? null : realmGet$image().getImageUrl(width);
    }

    public String getImageForWeb(int width) {
        return (realmGet$image() == null) ? null : realmGet$image().getImageForWebView(width);
    }

    public String getIconUrl(int width) {
        return (realmGet$icon() == null) ? null : realmGet$icon().getImageUrl(width);
    }

    public String getIconForWeb(int width) {
        return (realmGet$icon() == null) ? null : realmGet$icon().getImageForWebView(width);
    }

    /**
     * Sets the flag only on images that exist; rows without an icon or image are left alone.
     */
    public void markImagesToDownload() {
        if (realmGet$icon() != null) {
            realmGet$icon().shouldBeDownloaded = true;
        }
        if (realmGet$image() != null) {
            realmGet$image().shouldBeDownloaded = true;
        }
    }

    public boolean isShooty() {
        // Matches whole list elements, so "cartoon" matches but "cartoons" does not; getShootyTag
        // instead uses a substring match on the raw string.
        return getSettingsList().contains(SETTINGS_CARTOON);
    }

    public boolean isBlogger() {
        return realmGet$isBlogger();
    }

    /**
     * Splits on commas, so "cartoon,hidden" gives [cartoon, hidden]; null or empty gives a new
     * empty list. The Arrays.asList result cannot grow.
     */
    public List<String> getSettingsList() {
        if (!TextUtils.isEmpty(realmGet$settingsList())) {
            return Arrays.asList(realmGet$settingsList().split(","));
        }
        return new ArrayList<>();
    }

    public boolean showExcerptInRecommends() {
        return realmGet$excerptRecommend();
    }

    @Override
    public RealmList<Post> getPosts(Realm realm) {
        return realmGet$posts();
    }

    @Override
    public boolean showShare() {
        return true;
    }

    public boolean isSameId(String id) {
        return false;
    }

    @Override
    public String getTitle() {
        return realmGet$name();
    }

    @Override
    public String getMainImageUrl() {
        // Requests the image at the application's full-width size.
        return getImageUrl(BaseApplication.getInstance().getFullWidthImageSize());
    }

    @Override
    public boolean showImageLayout() {
        // Cartoon entries get the image layout.
        return isShooty();
    }


    @Override
    public Integer getParamForTabHostPosition(int position) {
        return null;
    }

    @Override
    public void clearData() {

    }

    /**
     * Only works for a logged-in user and always follows rather than toggling. The local Follow
     * row is written first, so it records the state even offline; the server call starts only when
     * connected, and no dialog is shown.
     */
    public void follow(Context context) {
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            String tagId = getId();
            Follow.followUnfollow(tagId, true);
            if (NetworkingUtils.isConnected(context)) {
                TopicFollowUnfollowService.startFollowService(context, tagId, true);
            }
        }
    }

    @Override
    public void followUnfollow(Context context) {
        followUnfollow(context, true);
    }

    @Override
    public void followUnfollow(Context context, boolean showFollowDialog) {
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            String id = getId();

            boolean wasFollowed = isFollowed();
            boolean followTag = !wasFollowed;

            Follow.followUnfollow(id, followTag);

            // Re-read after the write so the dialog gets the key of the Follow row as it now
            // stands.
            Follow follow = Follow.find(getRealm(), getId());
            if (!wasFollowed) {
                if (showFollowDialog) {
                    ((BaseActivity) context).showFollowNotificationDialog(getName(), follow.getKey());
                } else {
                    BaseApplication.getInstance().showNotificationPermissionDialog(context);
                }
            }

            // The local change is kept offline; the service call is skipped without a connection.
            if (NetworkingUtils.isConnected(context)) {
                TopicFollowUnfollowService.startFollowService(context, id, followTag);
            }
        }
    }

    @Override
    public String getLastPostId() {
        // Requires a non-empty posts list, since get(size - 1) throws when the list is empty.
        return realmGet$posts().get(realmGet$posts().size() - 1).getId();
    }

    @Override
    public String getNameForTalkBackShareButton() {
        return getName();
    }

    public boolean isLive() {
        return getType().equals(OBJECT_TYPE_LIVE);
    }

    /**
     * The hidden setting only counts for live entries; a hidden tag still returns false.
     */
    public boolean isLiveHidden() {
        return isLive() && getSettingsList().contains(SETTINGS_HIDDEN);
    }

    /**
     * Returns the cartoon tag with the lowest tag follow order, or null if there is none. contains
     * here is a substring match on the comma-joined settings string.
     */
    public static AuthorTagCategory getShootyTag(Realm realm) {
        RealmQuery<AuthorTagCategory> query = realm.where(AuthorTagCategory.class);
        query.equalTo(ColumnNames.TYPE, OBJECT_TYPE_TAG);
        query.contains(ColumnNames.SETTINGS_LIST, SETTINGS_CARTOON);
        query.sort(ColumnNames.TAG_FOLLOW_OPTIONS_ORDER, Sort.ASCENDING);
        return query.findFirst();
    }

    /**
     * Non-blogger authors that have a follow order and no featured order, taking the first 15 by
     * follow order, so featured authors never appear here.
     */
    public static RealmResults<AuthorTagCategory> getPopularFollowOptionsAuthors(Realm realm) {
        RealmQuery<AuthorTagCategory> query = realm.where(AuthorTagCategory.class);
        query.equalTo(ColumnNames.TYPE, OBJECT_TYPE_AUTHOR);
        query.equalTo(ColumnNames.IS_BLOGGER, false);
        query.isNotNull(ColumnNames.AUTHOR_FOLLOW_OPTIONS_ORDER);
        query.isNull(ColumnNames.FEATURED_ORDER);
        query.sort(ColumnNames.AUTHOR_FOLLOW_OPTIONS_ORDER, Sort.ASCENDING);
        query.limit(15);

        return query.findAll();
    }

    /**
     * Same filter as getPopularFollowOptionsAuthors, but sorted by name and with no limit.
     */
    public static RealmResults<AuthorTagCategory> getAllFollowOptionsAuthors(Realm realm) {
        RealmQuery<AuthorTagCategory> query = realm.where(AuthorTagCategory.class);
        query.equalTo(ColumnNames.TYPE, OBJECT_TYPE_AUTHOR);
        query.equalTo(ColumnNames.IS_BLOGGER, false);
        query.isNotNull(ColumnNames.AUTHOR_FOLLOW_OPTIONS_ORDER);
        query.isNull(ColumnNames.FEATURED_ORDER);
        query.sort(ColumnNames.NAME, Sort.ASCENDING);

        return query.findAll();
    }

    /**
     * Unlike getPopularFollowOptionsTags, this does not exclude featured tags, so a featured tag
     * with a follow order can appear in search.
     */
    public static RealmResults<AuthorTagCategory> getPopularFollowOptionsTagsForSearch(Realm realm) {
        RealmQuery<AuthorTagCategory> query = realm.where(AuthorTagCategory.class);
        query.equalTo(ColumnNames.TYPE, OBJECT_TYPE_TAG);
        query.isNotNull(ColumnNames.TAG_FOLLOW_OPTIONS_ORDER);
        query.sort(ColumnNames.TAG_FOLLOW_OPTIONS_ORDER, Sort.ASCENDING);
        query.limit(15);

        return query.findAll();
    }

    /**
     * Tags with a follow order and no featured order, taking the first 15 by follow order.
     */
    public static RealmResults<AuthorTagCategory> getPopularFollowOptionsTags(Realm realm) {
        RealmQuery<AuthorTagCategory> query = realm.where(AuthorTagCategory.class);
        query.equalTo(ColumnNames.TYPE, OBJECT_TYPE_TAG);
        query.isNull(ColumnNames.FEATURED_ORDER);
        query.isNotNull(ColumnNames.TAG_FOLLOW_OPTIONS_ORDER);
        query.sort(ColumnNames.TAG_FOLLOW_OPTIONS_ORDER, Sort.ASCENDING);

        query.limit(15);

        return query.findAll();
    }

    /**
     * Same filter as getPopularFollowOptionsTags, sorted alphabetically by name and with no limit.
     */
    public static RealmResults<AuthorTagCategory> getAllFollowOptionsTags(Realm realm) {
        RealmQuery<AuthorTagCategory> query = realm.where(AuthorTagCategory.class);
        query.equalTo(ColumnNames.TYPE, OBJECT_TYPE_TAG);
        query.isNull(ColumnNames.FEATURED_ORDER);
        query.isNotNull(ColumnNames.TAG_FOLLOW_OPTIONS_ORDER);
        query.sort(ColumnNames.NAME, Sort.ASCENDING);

        return query.findAll();
    }

    /**
     * Only tags that have a featured order, lowest first.
     */
    public static RealmResults<AuthorTagCategory> getFeaturedTags(Realm realm) {
        RealmQuery<AuthorTagCategory> query = realm.where(AuthorTagCategory.class);
        query.equalTo(ColumnNames.TYPE, OBJECT_TYPE_TAG);
        query.isNotNull(ColumnNames.FEATURED_ORDER);
        query.sort(ColumnNames.FEATURED_ORDER, Sort.ASCENDING);

        return query.findAll();
    }

    /**
     * Only tags that have a daily digest order, lowest first.
     */
    public static RealmResults<AuthorTagCategory> getDailyDigestTags(Realm realm) {
        RealmQuery<AuthorTagCategory> query = realm.where(AuthorTagCategory.class);
        query.equalTo(ColumnNames.TYPE, OBJECT_TYPE_TAG);
        query.isNotNull(ColumnNames.DAILY_DIGEST_ORDER);
        query.sort(ColumnNames.DAILY_DIGEST_ORDER, Sort.ASCENDING);

        return query.findAll();
    }

    /**
     * A null slug returns null without querying; the type must also match, so a tag and an author
     * can share a slug.
     */
    public static AuthorTagCategory findForSlug(Realm realm, String slug, String type) {
        if (slug == null) {
            return null;
        }
        RealmQuery<AuthorTagCategory> query = realm.where(AuthorTagCategory.class);
        query.equalTo(ColumnNames.SLUG, slug);
        query.equalTo(ColumnNames.TYPE, type);

        return query.findFirst();
    }

    /**
     * Turns a server id and type into the local primary key, e.g. ("42", "tag") becomes "tag.42".
     * Either argument being null gives null.
     */
    public static AuthorTagCategory find(Realm realm, String objectId, String type) {
        if (objectId == null || type == null) {
            return null;
        }
        String localId = getIdPrefix(type) + objectId;

        RealmQuery<AuthorTagCategory> query = realm.where(AuthorTagCategory.class);
        query.equalTo(ColumnNames.ID, localId);

        return query.findFirst();
    }

    /**
     * Looks up by an already prefixed local id such as "author.5".
     */
    public static AuthorTagCategory find(Realm realm, String localId) {
        if (localId == null) {
            return null;
        }
        RealmQuery<AuthorTagCategory> query = realm.where(AuthorTagCategory.class);
        query.equalTo(ColumnNames.ID, localId);

        return query.findFirst();
    }

    /**
     * Any type that is not author, tag or live, including unknown ones, gets the category prefix;
     * a null type would throw on equals.
     */
    private static String getIdPrefix(String type) {
        String idPrefix;
        if (type.equals(OBJECT_TYPE_AUTHOR)) {
            idPrefix = AUTHOR_PREFIX;
        } else if (type.equals(OBJECT_TYPE_TAG)) {
            idPrefix = TAG_PREFIX;
        } else if (type.equals(OBJECT_TYPE_LIVE)) {
            idPrefix = LIVE_PREFIX;
        } else {
            idPrefix = CATEGORY_PREFIX;
        }
        return idPrefix;
    }

    /**
     * Must run inside a write transaction on transactionRealm, since it creates and modifies
     * managed objects. The type argument wins; otherwise the JSON "type" key is used, and
     * getString throws JSONException if that key is absent. A still-empty type throws
     * IllegalStateException. Returns the same managed row for repeat imports of one id.
     */
    public static AuthorTagCategory parseJsonResponseAndSaveToRealm(JSONObject response, Realm transactionRealm, String type) throws JSONException {
        RealmJsonImporter realmJsonImporter = new RealmJsonImporter(response);

        if (TextUtils.isEmpty(type)) {
            type = response.getString(JsonField.TYPE.getFieldName());
        }
        if (TextUtils.isEmpty(type)) {
            throw new IllegalStateException("type cannot be null");
        }

        String objectId = realmJsonImporter.getId(JsonField.ID.getFieldName());
        // Mapped before the lookup, so "newsfilter" objects get the tag prefix and share rows with
        // tags of the same id.
        if (type.equals("newsfilter")) {
            type = OBJECT_TYPE_TAG;
        }
        AuthorTagCategory authorTagCategory = find(transactionRealm, objectId, type);
        if (authorTagCategory == null) {
            String idPrefix = getIdPrefix(type);
            String localId = idPrefix + objectId;
            // If another row with this key already exists, creation fails, and the row is looked
            // up again rather than duplicated.
            try {
                authorTagCategory = transactionRealm.createObject(AuthorTagCategory.class, localId);
            } catch (RealmPrimaryKeyConstraintException e) {
                e.printStackTrace();
                // object with this id already exists, look it up again
                authorTagCategory = find(transactionRealm, objectId, type);
            }
        }

        authorTagCategory.realmSet$objectId(objectId);
        authorTagCategory.realmSet$type(type);
        // Each field passes the value already stored on the row to the importer together with its
        // JSON key.
        authorTagCategory.realmSet$url(realmJsonImporter.parseStringIfPresentInJson(JsonField.URL.getFieldName(), authorTagCategory.realmGet$url()));
        authorTagCategory.realmSet$name(realmJsonImporter.parseStringIfPresentInJson(JsonField.NAME.getFieldName(), authorTagCategory.realmGet$name()));
        authorTagCategory.realmSet$excerpt(realmJsonImporter.parseStringIfPresentInJson(JsonField.EXCERPT.getFieldName(), authorTagCategory.realmGet$excerpt()));
        authorTagCategory.realmSet$slug(realmJsonImporter.parseStringIfPresentInJson(JsonField.SLUG.getFieldName(), authorTagCategory.realmGet$slug()));
        authorTagCategory.realmSet$featuredText(realmJsonImporter.parseStringIfPresentInJson(JsonField.FEATURED_TEXT.getFieldName(), authorTagCategory.realmGet$featuredText()));
        authorTagCategory.realmSet$excerptRecommend(realmJsonImporter.parsBooleanIfPresentInJson(JsonField.EXCERPT_RECOMMEND.getFieldName(), authorTagCategory.realmGet$excerptRecommend()));

        // A present, non-null image is parsed into its own Image row; an absent key or a JSON null
        // clears the link, unlike the string fields above.
        if (response.has(JsonField.IMAGE.getFieldName()) && (!response.isNull(JsonField.IMAGE.getFieldName()))) {
            JSONObject imageObject = response.getJSONObject(JsonField.IMAGE.getFieldName());
            authorTagCategory.realmSet$image(Image.parseJsonResponseAndSaveToRealm(imageObject, transactionRealm, "image"));
        } else {
            authorTagCategory.realmSet$image(null);
        }

        // Same rule as the image: missing or null clears the icon.
        if (response.has(JsonField.ICON.getFieldName()) && (!response.isNull(JsonField.ICON.getFieldName()))) {
            JSONObject iconObject = response.getJSONObject(JsonField.ICON.getFieldName());
            authorTagCategory.realmSet$icon(Image.parseJsonResponseAndSaveToRealm(iconObject, transactionRealm, "icon"));
        } else {
            authorTagCategory.realmSet$icon(null);
        }

        // Settings and isBlogger change only when the key exists. A non-array value throws inside
        // getJSONArray and is caught, so the earlier settings stay in place.
        try {
            if (response.has(JsonField.SETTINGS.getFieldName())) {
                JSONArray settings = response.getJSONArray(JsonField.SETTINGS.getFieldName());

                List<String> settingsList = new ArrayList<>();
                // E.g. ["blogger","hidden"] is joined to "blogger,hidden", which then sets
                // isBlogger to true through a substring match on the joined string.
                for (int i = 0; i < settings.length(); i++) {
                    settingsList.add(settings.getString(i));
                }
                String settingsListString = TextUtils.join(",", settingsList);
                authorTagCategory.realmSet$settingsList(settingsListString);
                authorTagCategory.realmSet$isBlogger(authorTagCategory.realmGet$settingsList().contains(SETTINGS_BLOGGER));
            }
        } catch (Exception e) {
            // settings that are not an array are ignored
        }
        return authorTagCategory;
    }

    /**
     * The methods above read and write state only through these realmGet$/realmSet$ accessors,
     * never through the fields directly.
     */
    public Integer realmGet$authorFollowOptionsOrder() {
        return authorFollowOptionsOrder;
    }

    public Integer realmGet$dailyDigestOrder() {
        return dailyDigestOrder;
    }

    public String realmGet$excerpt() {
        return excerpt;
    }

    public boolean realmGet$excerptRecommend() {
        return excerptRecommend;
    }

    public Integer realmGet$featuredOrder() {
        return featuredOrder;
    }

    public String realmGet$featuredText() {
        return featuredText;
    }

    public Image realmGet$icon() {
        return icon;
    }

    public String realmGet$id() {
        return id;
    }

    public Image realmGet$image() {
        return image;
    }

    public boolean realmGet$isBlogger() {
        return isBlogger;
    }

    public String realmGet$name() {
        return name;
    }

    public String realmGet$objectId() {
        return objectId;
    }

    public RealmList<Post> realmGet$posts() {
        return posts;
    }

    public String realmGet$settingsList() {
        return settingsList;
    }

    public String realmGet$slug() {
        return slug;
    }

    public Integer realmGet$tagFollowOptionsOrder() {
        return tagFollowOptionsOrder;
    }

    public String realmGet$type() {
        return type;
    }

    public String realmGet$url() {
        return url;
    }

    public void realmSet$authorFollowOptionsOrder(Integer authorFollowOptionsOrder) {
        this.authorFollowOptionsOrder = authorFollowOptionsOrder;
    }

    public void realmSet$dailyDigestOrder(Integer dailyDigestOrder) {
        this.dailyDigestOrder = dailyDigestOrder;
    }

    public void realmSet$excerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public void realmSet$excerptRecommend(boolean excerptRecommend) {
        this.excerptRecommend = excerptRecommend;
    }

    public void realmSet$featuredOrder(Integer featuredOrder) {
        this.featuredOrder = featuredOrder;
    }

    public void realmSet$featuredText(String featuredText) {
        this.featuredText = featuredText;
    }

    public void realmSet$icon(Image icon) {
        this.icon = icon;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$image(Image image) {
        this.image = image;
    }

    public void realmSet$isBlogger(boolean isBlogger) {
        this.isBlogger = isBlogger;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public void realmSet$objectId(String objectId) {
        this.objectId = objectId;
    }

    public void realmSet$posts(RealmList posts) {
        this.posts = posts;
    }

    public void realmSet$settingsList(String settingsList) {
        this.settingsList = settingsList;
    }

    public void realmSet$slug(String slug) {
        this.slug = slug;
    }

    public void realmSet$tagFollowOptionsOrder(Integer tagFollowOptionsOrder) {
        this.tagFollowOptionsOrder = tagFollowOptionsOrder;
    }

    public void realmSet$type(String type) {
        this.type = type;
    }

    public void realmSet$url(String url) {
        this.url = url;
    }

    /**
     * Pairs each server JSON key with a declared Java type; the import reads keys through
     * getFieldName.
     */
    public enum JsonField {
        ID("id", int.class),
        TYPE("type", String.class),
        URL("url", String.class),
        NAME("name", String.class),
        EXCERPT("excerpt", String.class),
        SLUG("slug", String.class),
        IMAGE("image", String.class),
        ICON("icon", String.class),
        SETTINGS("settings", String.class),
        FEATURED_TEXT("featured_text", String.class),
        EXCERPT_RECOMMEND("excerpt_recommend", boolean.class);

        private String fieldName;
        private Class clazz;

        JsonField(String fieldName, Class clazz) {
            this.fieldName = fieldName;
            this.clazz = clazz;
        }

        public String getFieldName() {
            return fieldName;
        }

        public Class getClazz() {
            return clazz;
        }
    }

    /**
     * Realm field names used in queries; each string must match a field name of this class, so
     * renaming a field means updating its string here.
     */
    public interface ColumnNames {
        String ID = "id";
        String NAME = "name";
        String FEATURED_TEXT = "featuredText";
        String FEATURED_ORDER = "featuredOrder";
        String IS_BLOGGER = "isBlogger";
        String SETTINGS_LIST = "settingsList";
        String TAG_FOLLOW_OPTIONS_ORDER = "tagFollowOptionsOrder";
        String DAILY_DIGEST_ORDER = "dailyDigestOrder";
        String TYPE = "type";
        String SLUG = "slug";
        String AUTHOR_FOLLOW_OPTIONS_ORDER = "authorFollowOptionsOrder";
    }
}
