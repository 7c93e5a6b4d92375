/*
 * Stores one article in Realm and turns it back into what the screens, audio player and web view
 * need. parseJsonResponseAndSaveToRealm finds or creates the row by id and fills it from an API
 * object. Nested JSON is kept as text (settings, lock, comments, snippets) and decoded with Gson
 * on every getter call. Writes go through Realm transactions: some methods open their own, while
 * the parser and markImagesToDownload change managed fields directly and so need the caller's open
 * write transaction. The static queries return live results, and a non-null order column marks a
 * post as a member of each list.
 */
package com.zenririx.android.zenririx.data.realm;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.ui.audio.AndroidAutoBrowserService;
import com.zenririx.android.zenririx.ui.audio.AudioManager;
import com.zenririx.android.zenririx.utils.RealmJsonImporter;
import com.zenririx.android.zenririx.utils.StringUtils;
import com.zenririx.android.zenririx.utils.UrlIdResolver;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post extends RealmObject {

	/**
	 * Primary key; getId and getArticleID both return it, and the parser creates new rows with it.
	 */
	@PrimaryKey
	String id;

	public String getId() {
		return id;
	}

	public String getArticleID() {
		return id;
	}

	/**
	 * Values matched against the entries of the settings JSON array by the isX/should methods
	 * below.
	 */
	private static final String SETTINGS_IS_IMPORTANT_IN_HOME = "tile_highlight__frontpage";
	private static final String SETTINGS_CARTOON = "cartoon";
	private static final String SETTINGS_BLOG = "blog";
	private static final String SETTINGS_HIDE_IMAGE = "hide_image";
	private static final String SETTINGS_OPEN_IN_BROWSER = "post_format_link";
	private static final String SETTINGS_IS_MPM = "mpm";

	/**
	 * Tile kinds compared by getListViewHolderType; any other value falls through to the small
	 * holder.
	 */
	private static final String TILE_LARGE = "large";
	private static final String TILE_SMALL = "small";
	private static final String TILE_NONE = "none";

	/**
	 * Group 1 is the quoted value of an attribute ending in "src=". Because [^>]+ is greedy, the
	 * last such attribute in the tag wins, and srcset= never matches because "set" sits between
	 * src and =. For example, <img src="a.jpg" srcset="b.jpg 300w"> gives group 1 = a.jpg.
	 */
	private static final String IMG_REGEX_PATTERN = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";

	/**
	 * A stored bookmark counts only when it is bookmarked and has a non-empty id. A BookmarkSync
	 * row for the same post and list, when present, overrides that result in either direction.
	 */
	public static boolean isBookmarked(Realm realm, String postId, String listId) {
		boolean isBookmarked = !TextUtils.isEmpty(Post.getBookmarkId(realm, postId, listId));
		BookmarkSync bookmarkSync = BookmarkSync.getPostBookmarkSync(realm, postId, listId);
		if (bookmarkSync != null) {
			isBookmarked = bookmarkSync.isBookmarked();
		}
		return isBookmarked;
	}

	/**
	 * True when the post is in either the read_later list or the archive list.
	 */
	public static boolean isBookmarked(Realm realm, String postId) {
		return isBookmarkedInReadLater(realm, postId) || isBookmarkedInArchive(realm, postId);
	}

	public static boolean isBookmarkedInReadLater(Realm realm, String postId) {
		return isBookmarked(realm, postId, "read_later");
	}

	public static boolean isBookmarkedInArchive(Realm realm, String postId) {
		return isBookmarked(realm, postId, "archive");
	}

	/**
	 * Returns null both when no Bookmark row exists and when the row exists but is not marked
	 * bookmarked.
	 */
	public static String getBookmarkId(Realm realm, String postId, String listId) {
		Bookmark bookmark = Bookmark.findForPost(realm, postId, listId);
		if (bookmark != null && bookmark.isBookmarked()) {
			return bookmark.getBookmarkId();
		}
		return null;
	}

	public boolean isBookmarked() {
		return isBookmarked(this.getRealm(), this.id);
	}

	public String getBookmarkId(String listId) {
		return getBookmarkId(this.getRealm(), this.id, listId);
	}

	/**
	 * JSON array text from the API "settings" key; getSettingsList decodes it again on every call.
	 */
	String settingsJson;
	String tile;
	String title;
	String url;
	/**
	 * Epoch millis produced by StringUtils.parseStringTimestampToDate; getPublishedAt unboxes
	 * publishedAt, so it must be non-null there.
	 */
	Long updatedAt;
	Long publishedAt;
	String imageExcerpt;
	String excerpt;
	String content;

	RealmList<AuthorTagCategory> authors;

	RealmList<AuthorTagCategory> tags;

	RealmList<AuthorTagCategory> categories;

	Image image;
	Image icon;
	Image tileIcon;
	String tileTitle;
	RealmList<Audio> audioFiles;
	/**
	 * Raw JSON object text for the lock, snippets and comments keys, decoded on demand by getLock,
	 * getSnippets and getComments.
	 */
	String lockJson;
	String snippetsJson;
	/**
	 * JSON list decoded by getRelatedData; the parser in this class does not write it.
	 */
	public String postRecommendsJson;
	String commentsJson;
	/**
	 * Compared with the count inside commentsJson; getCommentsCount reports the larger of the two.
	 */
	public Integer commentsCount;
	public Boolean commentsOpen;

	boolean isRead;
	/**
	 * Epoch millis that shouldLoadPostRecommends compares against the current time.
	 */
	public Long lastRecommendedPostsUpdateTime;

	public String getUrl() {
		return url;
	}

	/**
	 * Takes the url without its http prefix and appends it after the app's custom scheme from
	 * resources and "://".
	 */
	public String getBeamRefererUrl(Context context) {
		String beamUrl = StringUtils.removeHttpPrefix(url);
		return context.getString(R.string.custom_url) + "://" + beamUrl;
	}

	// with several authors, returns only the first one that is in the news filter
	public List<AuthorTagCategory> getAuthors() {
		List<AuthorTagCategory> allAuthors = getAllAuthors();

		if (allAuthors.size() > 1) {
			for (AuthorTagCategory author : allAuthors) {
				for (String authorId : BaseApplication.getInstance().getSharedPrefsData().getNewsFilterAuthors()) {
					if (author.getObjectId().equals(authorId)) {
						allAuthors = new ArrayList<>();
						allAuthors.add(author);
						return allAuthors;
					}
				}
			}
		}

		return allAuthors;

	}

	/**
	 * Returns the managed RealmList itself. When it is null, a fresh empty list lets callers
	 * iterate without null checks; changes to that empty list are never stored.
	 */
	public List<AuthorTagCategory> getAllAuthors() {
		if (authors == null) {
			return new ArrayList<>();
		}

		return authors;
	}

	public List<AuthorTagCategory> getTags() {
		if (tags == null) {
			return new ArrayList<>();
		}

		return tags;
	}

	/**
	 * First category in stored order, or null when there is none.
	 */
	public AuthorTagCategory getCategory() {
		if (categories == null || categories.isEmpty()) {
			return null;
		}

		return categories.get(0);
	}

	public List<AuthorTagCategory> getCategories() {
		if (categories == null) {
			return new ArrayList<>();
		}

		return categories;
	}

	public Date getPublishedAt() {
		return new Date(publishedAt);
	}

	/**
	 * getAuthors shrinks to one entry when the news filter matches, so the "more authors" text is
	 * added only when no author matched and the full list has several. For example, [A, B, C] with
	 * no match gives A's name followed by " <more authors text> ". Each name is rendered with the
	 * isBlog flag.
	 */
	public String getAuthorsString(Context context) {
		List<AuthorTagCategory> authors = getAuthors();
		if (authors.isEmpty()) {
			return null;
		}
		
		String result = authors.get(0).getName(isBlog());

		if (authors.size() > 1) {
			String author = "";
			if (this.authors.size() > 1) {
				author = " " + context.getString(R.string.article_html_more_authors) + " ";
			}
			result += author;
		}
		return result;

	}

	public String getTileTitle() {
		return tileTitle;
	}

	/**
	 * The plural accessibility template is chosen when getAuthors returned more than one author,
	 * which only happens when the filter matched none of them.
	 */
	public String getAuthorsContentDescription(Context context) {
		int postsCount = getAuthors().size();

		if (postsCount > 1) {

			return context.getString(R.string.accessibility_post_authors, getAuthorsString(context));
		} else {
			return context.getString(R.string.accessibility_post_author, getAuthorsString(context));
		}
	}


	public String getTitle() {
		return StringUtils.unescape(title);
	}

	/**
	 * Title and a newline come first only when the title is non-empty; otherwise the result is
	 * just the url.
	 */
	public String getShareText() {
		String title = getTitle();
		String url = getUrl();

		String result = "";

		if (!TextUtils.isEmpty(title)) {
			result = result + title;
			result = result + "\n";
		}

		result = result + url;

		return result;
	}

	public Integer lastAudioPlayingPosition;

	/**
	 * Opens its own transaction on this object's Realm, so the caller must not already be in one.
	 * A failure is recorded and any open transaction is cancelled. The Android Auto refresh event
	 * is posted on the main thread after the transaction block. For example, null→5000 refreshes,
	 * 5000→6000 does not, and (null, true) marks the audio completed and refreshes.
	 */
	public void setLastPlayingPosition(Integer pos, boolean completed) {
		boolean refreshAndroidAuto = false;
		try {
			getRealm().beginTransaction();

			// Refresh only when a position is saved for the first time, meaning the post newly has
			// a saved position.
			refreshAndroidAuto = lastAudioPlayingPosition == null && pos != null ? true : false;

			this.lastAudioPlayingPosition = pos;

			// Any non-null position, or a null position without completed, clears the completed
			// flag.
			if (pos == null && completed) {
				this.audioIsCompleted = true;
				refreshAndroidAuto = true;
			} else {
				this.audioIsCompleted = false;
			}

			getRealm().commitTransaction();
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);

			try {
				if (getRealm().isInTransaction()) {
					getRealm().cancelTransaction();
				}
			} catch (Exception e1) {
				FirebaseCrashlytics.getInstance().recordException(e1);
			}
		}


		if (refreshAndroidAuto) {
			BaseApplication.postOnMain(new AndroidAutoBrowserService.AudioAndroidAutoListRefresh());
		}

	}

	public Integer getLastPlayingPosition() {
		return lastAudioPlayingPosition;
	}


	public String getExcerpt() {
		return StringUtils.unescape(excerpt);
	}

	public String getContentHtmlToLoad() {
		return content;
	}

	/**
	 * Pairs each content image's src key with the file name of an existing ImageDownload. Images
	 * with no download row or no file on disk are left out, and the order follows the content.
	 */
	public List<HtmlOfflineImage> getContentImageOfflineListForWebView(Context context) {
		List<HtmlOfflineImage> offlineImages = new ArrayList<>();
		List<HtmlImage> htmlImages = getContentHtmlImages(context);

		for (HtmlImage htmlImage : htmlImages) {
			ImageDownload imageDownload = ImageDownload.find(getRealm(), htmlImage.getUrlKey());
			if (imageDownload != null && imageDownload.fileExists()) {
				offlineImages.add(new HtmlOfflineImage(htmlImage.getUrlKey(), imageDownload.getFileName()));
			}
		}

		return offlineImages;
	}

	/**
	 * The pattern is compiled on every call; CASE_INSENSITIVE also accepts tags such as <IMG
	 * SRC=...>. Null or empty content gives an empty list.
	 */
	public List<HtmlImage> getContentHtmlImages(Context context) {

		List<HtmlImage> result = new ArrayList<>();

		if (!TextUtils.isEmpty(content)) {
			Matcher imgMatcher = Pattern.compile(IMG_REGEX_PATTERN, Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(content);
			while (imgMatcher.find()) {
				HtmlImage image = getUrlFromImg(context, imgMatcher);
				if (image != null) {
					result.add(image);
				}
			}
		}

		return result;
	}


	/**
	 * The src value becomes the key. The download url is the srcset entry that fits the screen
	 * best, or the src value when there is no usable srcset. For example, <img src="a.jpg"
	 * srcset="s.jpg 320w, m.jpg 800w"> on a screen whose short side is 360 gives key a.jpg and
	 * download s.jpg (|320−360|=40 against 440). Any exception is logged and yields null.
	 */
	public HtmlImage getUrlFromImg(Context context, Matcher matcher) {
		String imgText = matcher.group(0);
		try {
			String imgUrl = null;
			// The srcset search is a plain, case-sensitive substring match that only handles
			// double quotes. It takes the text up to the next quote, and a missing closing quote
			// makes substring(0, -1) throw, which the catch below absorbs.
			String srcSetData = imgText.contains("srcset=\"") ? imgText.substring(imgText.indexOf("srcset=\"") + "srcset=\"".length(), imgText.length()) : null;
			if (srcSetData != null) {
				srcSetData = srcSetData.substring(0, srcSetData.indexOf("\""));
			}

			String srcSetSingleUrl = imgText.contains("src") ? matcher.group(1) : null;
			String srcSetUrl = null;

			if (!TextUtils.isEmpty(srcSetData)) {
				srcSetUrl = getUrlFromSrcSet(context, srcSetData);
			}

			if (!TextUtils.isEmpty(srcSetSingleUrl)) {

				imgUrl = srcSetSingleUrl;

				if (TextUtils.isEmpty(srcSetUrl)) {
					srcSetUrl = srcSetSingleUrl;
				}
			} else {
				imgUrl = srcSetUrl;
			}

			if (imgUrl == null) {
				return null;
			}

			// the src url is the key, the srcset url is the one to download
			return new HtmlImage(imgUrl, srcSetUrl);
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(new Exception("Parse exception for text:" + imgText + " exception: " + e.getMessage()));
		}

		return null;
	}

	// picks the srcset entry whose width is closest to the shorter screen side
	private static String getUrlFromSrcSet(Context context, String srcSetText) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int maxSize = Math.min(size.x, size.y);

		if (!TextUtils.isEmpty(srcSetText)) {
			String[] array = srcSetText.split(",");

			final List<SrcSetItem> items = new ArrayList<>();

			for (String srcSetItem : array) {
				String[] parts = srcSetItem.trim().split(" ");
				if (parts.length > 1) {
					String url = parts[0];
					String widthOrPixels = parts[1];
					if (widthOrPixels.contains("w") || widthOrPixels.contains("W")) {
						widthOrPixels = widthOrPixels.toLowerCase().replace("w", "");
						int width = StringUtils.isNumeric(widthOrPixels) ? Integer.valueOf(widthOrPixels) : -1;

						if (!TextUtils.isEmpty(url)) {
							items.add(new SrcSetItem(width, url));
						}
					}
				}
			}

			Collections.sort(items, new Comparator<SrcSetItem>() {
				@Override
				public int compare(SrcSetItem o1, SrcSetItem o2) {
					return o1.getWidthDiff(maxSize) - o2.getWidthDiff(maxSize);
				}
			});

			return items.isEmpty() ? null : items.get(0).url;
		}

		return null;
	}

	/**
	 * imageSizeType 1 asks for full width and 0 for the small-article width resource. Any other
	 * value passes size 0 to Image.getImageUrl. Returns null when there is no image.
	 */
	public String getImageUrl(Context context, int imageSizeType) {
		String mainImageUrl = null;

		if (image != null) {
			int size = 0;

			if (imageSizeType == 1) {
				size = BaseApplication.getInstance().getFullWidthImageSize();
			} else if (imageSizeType == 0) {
				size = context.getResources().getDimensionPixelSize(R.dimen.article_small_image_width);
			}

			mainImageUrl = image.getImageUrl(size);
		}

		return mainImageUrl;
	}

	public String getImageUrlFullSize() {
		String mainImageUrl = null;

		if (image != null) {
			mainImageUrl = image.getImageUrl(BaseApplication.getInstance().getFullWidthImageSize());
		}

		return mainImageUrl;
	}

	public String getFullSizeImageForHtml() {
		String mainImage = null;

		if (image != null) {
			mainImage = image.getImageForWebView(BaseApplication.getInstance().getFullWidthImageSize());
		}

		return mainImage;
	}

	/**
	 * Reads image without a null check, so callers must first make sure the post has an image.
	 */
	public Image.ImageSize getFullSizeImageForHtmlSize() {
		return image.getImageSize(BaseApplication.getInstance().getFullWidthImageSize());
	}

	public String getImageId() {
		if (image == null) {
			return null;
		}
		return image.id;
	}

	public String getMaxSizeImageForHtml() {
		String mainImage = null;

		if (image != null) {
			mainImage = image.getImageForWebView(Integer.MAX_VALUE);
		}

		return mainImage;
	}

	public String getImageForHtml(int imageSize) {
		String mainImage = null;

		if (image != null) {
			mainImage = image.getImageForWebView(imageSize);
		}

		return mainImage;
	}


	/**
	 * The post's own image excerpt, unescaped, takes precedence over the excerpt stored on the
	 * Image; returns null when neither exists.
	 */
	public String getImageExcerpt() {
		if (!TextUtils.isEmpty(imageExcerpt)) {
			return StringUtils.unescape(imageExcerpt);
		}

		if (image == null) {
			return null;
		}

		return image.getExcerpt();
	}

	public String getIconExcerpt() {
		if (icon == null) {
			return null;
		}

		return icon.getExcerpt();
	}

	public String getTitleImage(Context context) {
		String result = null;

		int iconSize = context.getResources().getDimensionPixelSize(R.dimen.title_icon_size);

		if (icon != null) {
			result = icon.getImageForWebView(iconSize);
		}

		return result;
	}

	public String getTileIcon(Context context) {
		int size = context.getResources().getDimensionPixelSize(R.dimen.tile_icon_width);
		return getTileIconForHtml(size);
	}

	public String getIconUrl(Context context) {
		int size = context.getResources().getDimensionPixelSize(R.dimen.tag_icon_width);
		String result = null;

		if (icon != null) {
			result = icon.getImageUrl(size);
		}

		return result;
	}

	public String getIconForHtml(Context context) {
		int size = context.getResources().getDimensionPixelSize(R.dimen.tag_icon_width);
		String result = null;

		if (icon != null) {
			result = icon.getImageForWebView(size);
		}

		return result;
	}

	public String getIconForAudio(Context context) {
		int size = context.getResources().getDimensionPixelSize(R.dimen.article_small_image_width);
		String result = null;

		if (icon != null) {
			result = icon.getImageForWebView(size);
		}

		return result;
	}

	public String getTileIconForHtml(int size) {
		String result = null;

		if (tileIcon != null) {
			result = tileIcon.getImageForWebView(size);
		}

		return result;
	}

	/**
	 * Starts from the main image at the given size. When the first audio is native audio and the
	 * icon yields a non-empty result at that size, the icon replaces it.
	 */
	public String getImageForAudio(int size) {
		Audio audio = getAudio();
		String result = getImageForHtml(size);

		if (audio != null) {
			if (getAudio().isNativeAudio()) {
				if (icon != null) {
					String iconImage = icon.getImageForWebView(size);
					if (!TextUtils.isEmpty(iconImage)) {
						result = iconImage;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Same choice as getImageForAudio, except the main-image fallback is always taken at full
	 * width while the icon uses the given size.
	 */
	public String getImageUrlForAudio(Context context, int size) {
		Audio audio = getAudio();
		String result = getImageUrl(context, 1);

		if (audio != null) {
			if (getAudio().isNativeAudio()) {
				if (icon != null) {
					String iconImage = icon.getImageUrl(size);
					if (!TextUtils.isEmpty(iconImage)) {
						result = iconImage;
					}
				}
			}
		}

		return result;
	}


	public String getTile() {
		return tile;
	}

	/**
	 * Returns 1 for the large holder and 0 for the small one. An important post in the main
	 * section is always large; otherwise "large" gives 1, and "small", "none", null or any other
	 * tile gives 0.
	 */
	public int getListViewHolderType(boolean forMainSection) {

		if (forMainSection && isImportant()) {
			return 1;
		}

		if (TILE_SMALL.equals(getTile()) || TILE_NONE.equals(getTile())) {
			return 0;
		}

		if (TILE_LARGE.equals(getTile())) {
			return 1;
		}

		return 0;
	}

	public boolean isRead() {
		return isRead;
	}

	/**
	 * Compares against the AudioManager's current state. The result is true only when post id,
	 * audio id and queue type all match, and audio must be non-null whenever something is playing.
	 * Nothing playing gives false.
	 */
	public boolean isPlayingInCurrentQue(Audio audio, AudioManager.AudioQueType queType) {
		boolean result = false;

		if (!TextUtils.isEmpty(BaseApplication.getInstance().getAudioManager().getPlayingPostId())) {
			boolean isSamePost = getId().equals(BaseApplication.getInstance().getAudioManager().getPlayingPostId());
			boolean isSameAudio = audio.getId().equals(BaseApplication.getInstance().getAudioManager().getPlayingAudioId());
			boolean isSameQue = queType == BaseApplication.getInstance().getAudioManager().getQueType();

			result = isSameAudio && isSamePost && isSameQue;
		}

		return result;
	}

	/**
	 * Written only by setLastPlayingPosition in this class.
	 */
	public boolean audioIsCompleted;

	public boolean isAudioCompleted() {
		return audioIsCompleted;
	}

	// ================== DB OPERATIONS ============================ //
	public void setIsRead(Realm realm) {
		realm.beginTransaction();
		isRead = true;
		realm.commitTransaction();
	}

	/**
	 * Makes shouldReloadPost return true. reloadPost sets it, the parser recomputes it on every
	 * import, and getArticlesWithoutReload selects rows where it is false.
	 */
	public boolean reload;

	public void reloadPost() {
		getRealm().beginTransaction();
		reload = true;
		getRealm().commitTransaction();
	}

	Integer scrollPosition;

	public Integer getScrollPosition() {
		return scrollPosition;
	}

	/**
	 * The rollback goes through getRealm(), so the realm passed in should be the one this post
	 * belongs to.
	 */
	public void setScrollPosition(Realm realm, int pos) {
		try {
			realm.beginTransaction();
			scrollPosition = pos;
			realm.commitTransaction();
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);

			try {
				if (getRealm().isInTransaction()) {
					getRealm().cancelTransaction();
				}
			} catch (Exception e2) {
				FirebaseCrashlytics.getInstance().recordException(e2);
			}
		}

	}

	/**
	 * Each of these setting checks decodes settingsJson again, so repeated calls repeat the JSON
	 * parse.
	 */
	public boolean shouldShowMainImage() {
		List<String> settings = getSettingsList();
		return !settings.contains(SETTINGS_HIDE_IMAGE);
	}

	public boolean isImportant() {
		List<String> settings = getSettingsList();

		if (settings.contains(SETTINGS_IS_IMPORTANT_IN_HOME)) {
			return true;
		}

		return false;
	}

	public boolean isShootyPost() {
		List<String> settings = getSettingsList();

		if (settings.contains(SETTINGS_CARTOON)) {
			return true;
		}

		return false;
	}

	public boolean isBlog() {
		List<String> settings = getSettingsList();

		if (settings.contains(SETTINGS_BLOG)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the url when the post is a link post or has the mpm setting; null means the article
	 * opens in the app.
	 */
	public String getOpenUrlInsteadOfArticle() {
		List<String> settings = getSettingsList();

		if (settings.contains(SETTINGS_OPEN_IN_BROWSER) || settings.contains(SETTINGS_IS_MPM)) {
			return getUrl();
		}

		return null;
	}

	public String getLiveIdFromUrl() {
		String mpmId = UrlIdResolver.getMpmLiveId(getUrl());
		if (!TextUtils.isEmpty(mpmId)) {
			return mpmId;
		}

		return null;
	}

	/**
	 * A missing, empty or malformed settings string gives a new empty list, so callers can call
	 * contains directly.
	 */
	public List<String> getSettingsList() {
		if (!TextUtils.isEmpty(settingsJson)) {
			try {
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<String>>() {
				}.getType();

				return gson.fromJson(settingsJson, listType);
			} catch (Exception e) {
				return new ArrayList<>();
			}
		} else {
			return new ArrayList<>();
		}
	}


	/**
	 * Sets flags on managed Image objects and on authors, so it must run inside the caller's write
	 * transaction. Only the main image, the icon and the authors' images are marked here.
	 */
	public void markImagesToDownload() {

		if (image != null) {
			image.shouldBeDownloaded = true;
		}

		if (icon != null) {
			icon.shouldBeDownloaded = true;
		}


		for (AuthorTagCategory author : getAllAuthors()) {
			author.markImagesToDownload();
		}
	}


	/**
	 * Malformed lock JSON is swallowed and treated the same as no lock.
	 */
	private Lock getLock() {
		if (!TextUtils.isEmpty(lockJson)) {
			try {
				Gson gson = new Gson();
				return gson.fromJson(lockJson, Lock.class);
			} catch (Exception e) {
			}
		}

		return null;
	}


	private Comments getComments() {
		if (!TextUtils.isEmpty(commentsJson)) {
			try {
				Gson gson = new Gson();
				return gson.fromJson(commentsJson, Comments.class);
			} catch (Exception e) {
			}
		}

		return null;
	}

	/**
	 * Only a lock of type "hard" counts; a missing lock or any other type means unlocked.
	 */
	public boolean isLocked() {
		Lock lock = getLock();
		return lock != null && lock.isHard();
	}

	public static class Lock {
		public String type;
		public String text;

		public boolean isHard() { return "hard".equals(type); }
	}

	/**
	 * Gson target for commentsJson; both accessors treat missing values as disabled or zero.
	 */
	public static class Comments {
		public Boolean enabled;
		public Integer count;

		public boolean isEnabled() {
			return enabled != null && enabled.booleanValue();
		}

		public int getCount() {
			return (count == null) ? 0 : count.intValue();
		}
	}


	/**
	 * Returns null when the JSON is missing or fails to parse, and that null makes
	 * shouldLoadPostRecommends return true.
	 */
	public List<PostRecommend> getRelatedData() {
		if (!TextUtils.isEmpty(postRecommendsJson)) {
			try {
				Gson gson = new Gson();
				Type listType = new TypeToken<List<PostRecommend>>() {
				}.getType();

				return gson.fromJson(postRecommendsJson, listType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public Snippets getSnippets() {
		if (!TextUtils.isEmpty(snippetsJson)) {
			try {
				Gson gson = new Gson();
				return gson.fromJson(snippetsJson, Snippets.class);
			} catch (Exception e) {
			}
		}

		return null;
	}

	/**
	 * Set to the current time on every import and read by shouldReloadPost.
	 */
	public Long lastObjectUpdateTime;

	/**
	 * Outdated means the row was last imported 24 or more whole hours ago; toHours truncates, so
	 * 23h59m gives 23 and is not outdated. Empty content or the reload flag also force a reload. A
	 * null import time never counts as outdated.
	 */
	public boolean shouldReloadPost() {
		boolean outdated = false;

		if (lastObjectUpdateTime != null) {

			long diff = new Date().getTime() - lastObjectUpdateTime;

			long diffHours = TimeUnit.MILLISECONDS.toHours(diff);

			if (diffHours >= 24) {
				outdated = true;
			}
		}

		return TextUtils.isEmpty(content) || reload || outdated;
	}

	public static class Snippets {
		public String header;

		public String footer;
	}

	/**
	 * The same rule with a 60-minute window. For example, 59m59s truncates to 59 and is fresh;
	 * missing related data always triggers a load.
	 */
	public boolean shouldLoadPostRecommends() {
		boolean outdated = false;

		if (lastRecommendedPostsUpdateTime != null) {

			long diff = new Date().getTime() - lastRecommendedPostsUpdateTime;

			long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);

			if (diffMinutes >= 60) {
				outdated = true;
			}
		}

		return getRelatedData() == null || outdated;
	}

	/**
	 * Returns the first audio file, or null for a null or empty list; the loop exits on its first
	 * element.
	 */
	public Audio getAudio() {
		if (audioFiles == null) {
			return null;
		}

		for (Audio audio : audioFiles) {
			return audio;
		}

		return null;
	}

	/**
	 * Returns null when the subscription allows full articles, or when the audio is unknown or not
	 * locked. Otherwise it returns the lock time in millis from Audio.
	 */
	public Integer getAudioLockTime(String audioId) {
		Audio audio = Audio.find(getRealm(), audioId);

		if (BaseApplication.getInstance().getSubscriptionsData().canReadFullArticles()) {
			return null;
		}

		if (audio != null && audio.audioIsLocked()) {
			return audio.getLockInMilis();
		}

		return null;
	}

	/**
	 * Recommendation lists shown after this post, one per audio queue type;
	 * getAudioRecommendsForQue picks between them.
	 */
	public RealmList<Post> audioPodcastsRecommends;
	public RealmList<Post> audioPostsRecommends;

	/**
	 * Each order column is both a membership marker and a sort key: the matching static query
	 * keeps only non-null rows and sorts them ascending.
	 */
	public Integer audioPodcastsOrder;
	public Integer audioPostsOrder;

	public Integer homeOrder;
	public Integer recommendedOrder;
	public Integer readOrder;

	public RealmList<Post> getAudioPodcastsRecommends() {
		if (audioPodcastsRecommends == null) {
			return new RealmList<>();
		}

		return audioPodcastsRecommends;
	}

	public RealmList<Post> getAudioPostsRecommends() {
		if (audioPostsRecommends == null) {
			return new RealmList<>();
		}
		return audioPostsRecommends;
	}

	/**
	 * POSTS selects the posts list; any other queue type selects the podcasts list.
	 */
	public RealmList<Post> getAudioRecommendsForQue(AudioManager.AudioQueType queType) {
		if (queType == AudioManager.AudioQueType.POSTS) {
			return getAudioPostsRecommends();
		}

		return getAudioPodcastsRecommends();
	}

	/**
	 * True as soon as a PostAudioDownload row exists, whether or not the file has finished
	 * downloading.
	 */
	public boolean isAudioMarkedToDownload(String audioId) {
		PostAudioDownload audioDownload = PostAudioDownload.find(getRealm(), id, audioId);

		return audioDownload != null;
	}

	/**
	 * Checks the file on disk first, then returns the stored path only when the download counts as
	 * finished; otherwise null.
	 */
	public String getDownloadedFileIfAny(String audioId) {
		String audioFile = null;

		PostAudioDownload audioDownload = PostAudioDownload.find(getRealm(), id, audioId);

		if (audioDownload != null) {
			audioDownload.testFileExistence();
			if (audioDownload.isDownloaded()) {
				audioFile = audioDownload.audioFile;
			}
		}

		return audioFile;
	}

	public PlaylistItem getPlaylistItem() {
		return PlaylistItem.findPlaylistItem(getRealm(), id);
	}

	public boolean isInMyPlaylist() {
		PlaylistItem item = getPlaylistItem();
		return item != null && item.isAvailable();
	}

	public boolean hasCommentsEnabled() {
		Comments comments = getComments();
		return comments != null && comments.isEnabled();
	}

	/**
	 * Takes the larger of the column and the JSON count. For example, a column of 3 and JSON of 7
	 * give 7; both missing give 0.
	 */
	public int getCommentsCount() {
		int objectCount = commentsCount != null ? commentsCount : 0;
		Comments comments = getComments();
		int jsonCount = (comments != null) ? comments.getCount() : 0;

		return Math.max(objectCount, jsonCount);
	}

	/**
	 * Chooses the TalkBack phrase by count: 0 or less, exactly 1, 2 to 4, and 5 or more. For
	 * example, 3 uses the "two" template with 3 passed as its argument.
	 */
	public String getCommentsTalkBackLabel(Context context) {
		int count = getCommentsCount();
		if (count <= 0) {
			return context.getString(R.string.accessibility_post_discussion_zero);
		} else if (count == 1) {
			return context.getString(R.string.accessibility_post_discussion_single);
		} else if (count <= 4) {
			return context.getString(R.string.accessibility_post_discussion_two, count);
		} else {
			return context.getString(R.string.accessibility_post_discussion_many, count);
		}
	}

	// ======================== DB GET ============================================ //

	public static RealmResults<Post> getPostsWithSavedAudioPosition(Realm realm) {
		RealmQuery<Post> query = realm.where(Post.class);
		query.isNotNull("lastAudioPlayingPosition");
		return query.findAll();
	}

	public static RealmResults<Post> getHomePosts(Realm realm) {
		RealmQuery<Post> query = realm.where(Post.class);
		query.isNotNull("homeOrder");
		query.sort("homeOrder", Sort.ASCENDING);
		return query.findAll();
	}

	public static RealmResults<Post> getRecommendedPosts(Realm realm) {
		RealmQuery<Post> query = realm.where(Post.class);
		query.isNotNull("recommendedOrder");
		query.sort("recommendedOrder", Sort.ASCENDING);
		return query.findAll();
	}

	public static RealmResults<Post> getAudioPodcasts(Realm realm) {
		RealmQuery<Post> query = realm.where(Post.class);
		query.isNotNull("audioPodcastsOrder");
		query.sort("audioPodcastsOrder", Sort.ASCENDING);
		return query.findAll();
	}

	public static RealmResults<Post> getAudioPosts(Realm realm) {
		RealmQuery<Post> query = realm.where(Post.class);
		query.isNotNull("audioPostsOrder");
		query.sort("audioPostsOrder", Sort.ASCENDING);
		return query.findAll();
	}

	public static RealmResults<Post> getReadPosts(Realm realm) {
		RealmQuery<Post> query = realm.where(Post.class);
		query.isNotNull("readOrder");
		query.sort("readOrder", Sort.ASCENDING);
		return query.findAll();
	}

	/**
	 * Selects rows whose reload flag is false, which is the state the parser leaves everything in
	 * except locked posts for full-access subscribers.
	 */
	public static RealmResults<Post> getArticlesWithoutReload(Realm realm) {
		RealmQuery<Post> query = realm.where(Post.class);
		query.equalTo("reload", false);
		return query.findAll();
	}

	public static RealmResults<Post> getAll(Realm realm) {
		RealmQuery<Post> query = realm.where(Post.class);
		return query.findAll();
	}

	/**
	 * A null id returns null without running a query.
	 */
	public static Post find(Realm realm, String id) {
		if (id == null) {
			return null;
		}

		RealmQuery<Post> query = realm.where(Post.class);
		query.equalTo("id", id);
		return query.findFirst();
	}

	/**
	 * Keys read from the API object. TILE_TERM_ICON and TILE_TERM_TITLE reuse "icon" and "title"
	 * but are looked up inside the tile_term object, not at the top level.
	 */
	public enum JsonField {
		ID("id"),
		URL("url"),
		TITLE("title"),
		TILE("tile"),
		EXCERPT("excerpt"),
		CONTENT("content"),
		PUBLISHED("published_at"),
		UPDATED("updated_at"),
		SNIPPETS("snippets"),
		IMAGE("image"),
		ICON("icon"),
		AUTHORS("authors"),
		TAGS("tags"),
		CATEGORIES("categories"),
		SETTINGS("settings"),
		LOCK("lock"),
		AUDIO("audio"),
		AUDIO_FILES("audio_files"),
		IMAGE_EXCERPT("image_excerpt"),
		COMMENTS("comments"),
		TILE_TERM("tile_term"),
		TILE_TERM_ICON("icon"),
		TILE_TERM_TITLE("title");
		private String fieldName;

		JsonField(String fieldName) {
			this.fieldName = fieldName;
		}

		public String getFieldName() {
			return fieldName;
		}
	}

	/**
	 * Must match the Realm field names, because queries address columns by these strings; the
	 * queries above use literals with the same values.
	 */
	public interface ColumnNames {
		String AUDIO_PODCASTS_ORDER = "audioPodcastsOrder";
		String AUDIO_POSTS_ORDER = "audioPostsOrder";
		String HOME_ORDER = "homeOrder";
		String ID = "id";
		String LAST_PLAYING_POSITION = "lastAudioPlayingPosition";
		String READ_ORDER = "readOrder";
		String RECOMMENDED_ORDER = "recommendedOrder";
		String RELOAD = "reload";
	}

	/**
	 * Must run inside an open write transaction, because it creates the row and sets managed
	 * fields. A primary-key conflict from createObject is answered by finding the existing row.
	 * Some fields keep their stored values when a key is missing (plain strings, JSON blobs,
	 * author/tag/category lists, tile term), while dates, image, icon and audio files are
	 * overwritten or cleared. The reload flag is recomputed at the end.
	 */
	public static Post parseJsonResponseAndSaveToRealm(JSONObject jsonObject, Realm realm) throws JSONException {

		RealmJsonImporter realmJsonImporter = new RealmJsonImporter(jsonObject);

		String objectId = realmJsonImporter.getId(JsonField.ID.getFieldName());

		Post object = find(realm, objectId);

		if (object == null) {
			try {
				object = realm.createObject(Post.class, objectId);
			} catch (RealmPrimaryKeyConstraintException e) {
				e.printStackTrace();
				object = find(realm, objectId);
			}
		}

		// The stored value is passed as the fallback, so a partial response leaves any field it
		// omits unchanged.
		object.url = realmJsonImporter.parseStringIfPresentInJson(JsonField.URL.getFieldName(), object.url);
		object.title = realmJsonImporter.parseStringIfPresentInJson(JsonField.TITLE.getFieldName(), object.title);
		object.tile = realmJsonImporter.parseStringIfPresentInJson(JsonField.TILE.getFieldName(), object.tile);
		object.content = realmJsonImporter.parseStringIfPresentInJson(JsonField.CONTENT.getFieldName(), object.content);
		object.excerpt = realmJsonImporter.parseStringIfPresentInJson(JsonField.EXCERPT.getFieldName(), object.excerpt);
		object.imageExcerpt = realmJsonImporter.parseStringIfPresentInJson(JsonField.IMAGE_EXCERPT.getFieldName(), object.imageExcerpt);

		// A null fallback is passed, so both timestamps are recomputed from this JSON alone on
		// every import.
		object.updatedAt = StringUtils.parseStringTimestampToDate(realmJsonImporter.parseStringIfPresentInJson(JsonField.UPDATED.getFieldName(), null));
		object.publishedAt = StringUtils.parseStringTimestampToDate(realmJsonImporter.parseStringIfPresentInJson(JsonField.PUBLISHED.getFieldName(), null));

		object.lastObjectUpdateTime = new Date().getTime();

		// Each blob has its own try block, so a missing or wrongly typed key throws inside it and
		// only keeps that field's previous text instead of stopping the import.
		try {
			object.snippetsJson = jsonObject.getJSONObject(JsonField.SNIPPETS.getFieldName()).toString();
		} catch (Exception e) {}

		try {
			object.settingsJson = jsonObject.getJSONArray(JsonField.SETTINGS.getFieldName()).toString();
		} catch (Exception e) {}

		try {
			object.lockJson = jsonObject.getJSONObject(JsonField.LOCK.getFieldName()).toString();
		} catch (Exception e) {}

		try {
			object.commentsJson = jsonObject.getJSONObject(JsonField.COMMENTS.getFieldName()).toString();
		} catch (Exception e) {}

		// The list is assigned only after every element parses, so a missing array or a failing
		// element keeps the previously stored authors; tags and categories below follow the same
		// rule.
		try {
			JSONArray usersArray = jsonObject.getJSONArray(JsonField.AUTHORS.getFieldName());
			RealmList<AuthorTagCategory> users = new RealmList<>();
			for (int i = 0; i < usersArray.length(); i++) {
				users.add(AuthorTagCategory.parseJsonResponseAndSaveToRealm(usersArray.getJSONObject(i), realm, "author"));
			}
			object.authors = users;
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			JSONArray usersArray = jsonObject.getJSONArray(JsonField.TAGS.getFieldName());
			RealmList<AuthorTagCategory> users = new RealmList<>();
			for (int i = 0; i < usersArray.length(); i++) {
				users.add(AuthorTagCategory.parseJsonResponseAndSaveToRealm(usersArray.getJSONObject(i), realm, "tag"));
			}
			object.tags = users;
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			JSONArray usersArray = jsonObject.getJSONArray(JsonField.CATEGORIES.getFieldName());
			RealmList<AuthorTagCategory> users = new RealmList<>();
			for (int i = 0; i < usersArray.length(); i++) {
				users.add(AuthorTagCategory.parseJsonResponseAndSaveToRealm(usersArray.getJSONObject(i), realm, "category"));
			}
			object.categories = users;
		} catch (Exception e) {
			e.printStackTrace();
		}


		// An absent or JSON-null image clears the link; the icon is handled the same way.
		if (jsonObject.has(JsonField.IMAGE.getFieldName()) && !jsonObject.isNull(JsonField.IMAGE.getFieldName())) {
			object.image = Image.parseJsonResponseAndSaveToRealm(jsonObject.getJSONObject(JsonField.IMAGE.getFieldName()), realm, "image");
		} else {
			object.image = null;
		}

		if (jsonObject.has(JsonField.ICON.getFieldName()) && !jsonObject.isNull(JsonField.ICON.getFieldName())) {
			object.icon = Image.parseJsonResponseAndSaveToRealm(jsonObject.getJSONObject(JsonField.ICON.getFieldName()), realm, "icon");
		} else {
			object.icon = null;
		}

		try {
			if (jsonObject.has(JsonField.AUDIO_FILES.getFieldName()) && !jsonObject.isNull(JsonField.AUDIO_FILES.getFieldName())) {

				// Captured before the list is replaced, so the old and new first audio can be
				// compared below.
				Audio oldAudio = object.getAudio();

				JSONArray audioFilesArray = jsonObject.getJSONArray(JsonField.AUDIO_FILES.getFieldName());
				RealmList<Audio> audioFiles = new RealmList<>();
				for (int i = 0; i < audioFilesArray.length(); i++) {
					audioFiles.add(Audio.parseJsonResponseAndSaveToRealm(audioFilesArray.getJSONObject(i), realm));
				}
				object.audioFiles = audioFiles;

				Audio newAudio = object.getAudio();

				// a changed audio replaces the already downloaded file
				if (oldAudio != null && newAudio != null) {
					if (!oldAudio.id.equals(newAudio.id) || !oldAudio.url.equals(newAudio.url)) {
						try {
							PostAudioDownload oldFile = PostAudioDownload.find(realm, object.id, oldAudio.getId());
							if (oldFile != null) {
								oldFile.delete(null);
								// A new download row is created only when the old audio already
								// had one, so posts without downloads are not given any.
								PostAudioDownload.createAudioDownload(realm, object.id, newAudio, false);
							}
						} catch (Exception e) {
							FirebaseCrashlytics.getInstance().recordException(e);
						}
					}
				}

			} else {
				object.audioFiles = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		// When tile_term is absent, tileIcon and tileTitle stay as they were. When it is present,
		// either one that is missing or null is cleared.
		try {
			if (jsonObject.has(JsonField.TILE_TERM.getFieldName()) && !jsonObject.isNull(JsonField.TILE_TERM.getFieldName())) {

				JSONObject tileTerm = jsonObject.getJSONObject(JsonField.TILE_TERM.getFieldName());

				if (tileTerm.has(JsonField.TILE_TERM_ICON.getFieldName()) && !tileTerm.isNull(JsonField.TILE_TERM_ICON.getFieldName())) {
					object.tileIcon = Image.parseJsonResponseAndSaveToRealm(tileTerm.getJSONObject(JsonField.TILE_TERM_ICON.getFieldName()), realm, "icon");
				} else {
					object.tileIcon = null;
				}

				if (tileTerm.has(JsonField.TILE_TERM_TITLE.getFieldName()) && !tileTerm.isNull(JsonField.TILE_TERM_TITLE.getFieldName())) {
					object.tileTitle = tileTerm.getString(JsonField.TILE_TERM_TITLE.getFieldName());
				} else {
					object.tileTitle = null;
				}
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		// A post saved while locked is flagged for reload when the subscription allows full
		// reading, so shouldReloadPost fetches it again. Every other case resets reload to false,
		// including an earlier reloadPost request.
		if (BaseApplication.getInstance().getSubscriptionsData().canReadFullArticles()) {
			if (object.isLocked()) {
				object.reload = true;
			} else {
				object.reload = false;
			}
		} else {
			object.reload = false;
		}



		return object;
	}

	/**
	 * url is the img src value used as the ImageDownload key; urlToDownload is the chosen srcset
	 * entry or, failing that, the same src.
	 */
	public static class HtmlImage {
		private String url;
		private String urlToDownload;

		public HtmlImage(String url, String urlToDownload) {
			this.url = url;
			this.urlToDownload = urlToDownload;
		}

		public String getUrlKey() {
			return url;
		}

		public String getUrlToDownload() {
			return urlToDownload;
		}
	}

	/**
	 * Pairs a content image's src key with the local file name that replaces it when shown
	 * offline.
	 */
	public static class HtmlOfflineImage {
		private String url;
		private String fileName;

		public HtmlOfflineImage(String url, String fileName) {
			this.url = url;
			this.fileName = fileName;
		}

		public String getUrl() {
			return url;
		}

		public String getFileName() {
			return fileName;
		}
	}

	/**
	 * size is the srcset width in pixels, or -1 when the width text was not numeric.
	 */
	private static class SrcSetItem {
		int size;
		String url;

		public SrcSetItem(int size, String url) {
			this.size = size;
			this.url = url;
		}

		int getWidthDiff(int wantedSize) {
			return Math.abs(size - wantedSize);
		}
	}

	/**
	 * Gson target for postRecommendsJson entries. A numeric tagId is looked up as a "tag"; any
	 * other tagId is looked up by id alone.
	 */
	public static class PostRecommend {
		public List<String> postIds;
		public String tagId;

		public AuthorTagCategory getAuthorTagCategory(Realm realm) {
			if (StringUtils.isNumeric(tagId)) {
				return AuthorTagCategory.find(realm, tagId, "tag");
			}
			return AuthorTagCategory.find(realm, tagId);
		}

		/**
		 * Keeps the order of postIds and skips ids with no stored post; postIds must be non-null.
		 */
		public List<Post> getPosts(Realm realm) {
			List<Post> posts = new ArrayList<>();
			for (String postId : postIds) {
				Post post = Post.find(realm, postId);
				if (post != null) {
					posts.add(post);
				}
			}
			return posts;
		}
	}
}
