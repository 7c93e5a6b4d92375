/*
 * Recognises URLs whose host is one of the two in hostsToOpenInDNApp and extracts ids or slugs
 * from their paths. Each public getter checks the host with isDnUrl, then calls
 * getFirstSegmentAfterPrefix, which takes the path from getPath, strips a fixed prefix and returns
 * the first remaining segment. A getter returns null when the prefix is absent, the segment is
 * empty, or a required numeric check fails.
 */
package com.zenririx.android.zenririx.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class UrlIdResolver {
	public static boolean isDnUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			try {
				URL newUrl = new URL(url);
				String host = newUrl.getHost();

				return hostsToOpenInDNApp().contains(host);

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			return false;
		}
		return false;
	}

	public static boolean isDnArticleUrl(String url) {
		return isDnUrl(url) && getDnArticleId(url) != null;
	}

	/**
	 * Builds a new list on every call, so a caller that changes it affects no one else.
	 */
	public static ArrayList<String> hostsToOpenInDNApp() {
		ArrayList<String> stringsToCompare = new ArrayList<>();
		stringsToCompare.add("zenririx.sk");
		stringsToCompare.add("e.zenririx.sk");

		return stringsToCompare;
	}

	/**
	 * Tries the /blog/<number> form first, then a numeric first path segment. Example:
	 * /blog/12345/title and /12345/title both give 12345. For /blog/slug, the first try fails, and
	 * the second fails because "blog" is not numeric.
	 */
	public static String getDnArticleId(String url) {
		if (isDnUrl(url)) {

			String articlePath = "/blog/";
			String partAfterArticlePath = getFirstSegmentAfterPrefix(url, articlePath);
			if (!partAfterArticlePath.isEmpty() && StringUtils.isNumeric(partAfterArticlePath)) {
				return partAfterArticlePath;
			}

			partAfterArticlePath = getFirstSegmentAfterPrefix(url, null);
			if (!partAfterArticlePath.isEmpty() && StringUtils.isNumeric(partAfterArticlePath)) {
				return partAfterArticlePath;
			}
		}

		return null;
	}

	/**
	 * Only URLs that already yield an article id are considered. The substring test lets URLs
	 * without commentID skip Uri parsing.
	 */
	public static String getDnArticleCommentId(String url) {
		if (isDnUrl(url) && !TextUtils.isEmpty(UrlIdResolver.getDnArticleId(url))) {
			if (url.contains("commentID")) {
				Uri uri = Uri.parse(url);
				if (uri.getQueryParameterNames().contains("commentID")) {
					return uri.getQueryParameter("commentID");
				}
			}
		}

		return null;
	}

	/**
	 * Accepts only a single, non-numeric path segment. So /sport gives sport, while /12345 and
	 * /sport/x give null.
	 */
	public static String getDnCategorySlug(String url) {
		if (isDnUrl(url) && getPathComponents(url) == 1) { //only slug after first slash
			String categorySlug = getFirstSegmentAfterPrefix(url, null);
			if (!categorySlug.isEmpty() && !StringUtils.isNumeric(categorySlug)) {
				return categorySlug;
			}
		}

		return null;
	}


	/**
	 * Returns the numeric segment after /audio/, not a URL.
	 */
	public static String getDnAudioUrl(String url) {
		if (isDnUrl(url)) {
			String audioPath = "/audio/";
			String audioStringId = getFirstSegmentAfterPrefix(url, audioPath);
			if (!audioStringId.isEmpty() && StringUtils.isNumeric(audioStringId)) {
				return audioStringId;
			}
		}

		return null;
	}

	/**
	 * getPath excludes the query, so /blog?page=2 also matches.
	 */
	public static boolean isDnBlogListingUrl(String url) {
		if (isDnUrl(url)) {
			String dnPath = getPath(url);
			return "/blog".equals(dnPath) || "/blog/".equals(dnPath);

		}

		return false;
	}


	/**
	 * There is no numeric check, so any non-empty first segment after /autor/ is returned.
	 */
	public static String getDnAuthorId(String url) {
		if (isDnUrl(url)) {
			String articlePath = "/autor/";
			String partAfterArticlePath = getFirstSegmentAfterPrefix(url, articlePath);
			if (!partAfterArticlePath.isEmpty()) {
				return partAfterArticlePath;
			}
		}

		return null;
	}

	public static String getDnTemaId(String url) {
		if (isDnUrl(url)) {

			String temaPath = "/tema/";
			String partAfterTemaPath = getFirstSegmentAfterPrefix(url, temaPath);
			if (!partAfterTemaPath.isEmpty()) {
				return partAfterTemaPath;
			}
		}

		return null;
	}

	/**
	 * A live URL such as /minuta/live/5 also starts with /minuta/, but it gives null here because
	 * "live" is not numeric.
	 */
	public static String getMpmDetailId(String url) {
		if (isDnUrl(url)) {
			String mpmPath = "/minuta/";
			String articleId = getFirstSegmentAfterPrefix(url, mpmPath);
			if (!articleId.isEmpty() && StringUtils.isNumeric(articleId)) {
				return articleId;
			}
		}

		return null;
	}


	public static String getMpmLiveId(String url) {
		if (isDnUrl(url)) {
			String mpmLivePath = "/minuta/live/";
			String mpmLiveId = getFirstSegmentAfterPrefix(url, mpmLivePath);
			if (!mpmLiveId.isEmpty() && StringUtils.isNumeric(mpmLiveId)) {
				return mpmLiveId;
			}
		}

		return null;
	}


	public static String getMpmCategoryId(String url) {
		if (isDnUrl(url)) {
			String mpmLivePath = "/minuta/rubrika/";
			String mpmLiveId = getFirstSegmentAfterPrefix(url, mpmLivePath);
			if (!mpmLiveId.isEmpty() && StringUtils.isNumeric(mpmLiveId)) {
				return mpmLiveId;
			}
		}

		return null;
	}

	public static String getMpmTopicSlug(String url) {
		if (isDnUrl(url)) {
			String mpmLivePath = "/minuta/tema/";
			String mpmLiveId = getFirstSegmentAfterPrefix(url, mpmLivePath);
			if (!mpmLiveId.isEmpty()) {
				return mpmLiveId;
			}
		}

		return null;
	}

	/**
	 * Removes any segment starting with "?" together with its following slash, then returns the
	 * path from java.net.URL. An unparsable URL yields "", which makes every getter return null.
	 */
	private static String getPath(String url) {
		String[] components = url.split("/");
		for (String component : components) {
			if (component.startsWith("?")) {
				url = url.replace(component + "/", "");
			}
		}

		try {
			URL newUrl = new URL(url);
			return newUrl.getPath();
		} catch (Exception ex) {

		}

		return "";
	}

	/**
	 * Example: path /blog/123/title with prefix /blog/ becomes 123/title, and the first segment is
	 * 123. With a null or empty prefix, only the leading slash is dropped. An empty path splits to
	 * one empty segment, so "" is returned.
	 */
	private static String getFirstSegmentAfterPrefix(String url, String prefix) {
		String path = getPath(url);
		if (!TextUtils.isEmpty(prefix)) {
			if (path.startsWith(prefix)) {
				path = path.replace(prefix, "");
			} else {
				return "";
			}
		}

		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		String[] pathComponents = path.split("/");
		if (pathComponents.length > 0) {
			return pathComponents[0];
		}

		return "";
	}

	/**
	 * Counts only non-empty segments, so leading, trailing and doubled slashes add nothing.
	 * Example: /sport/ counts 1.
	 */
	private static int getPathComponents(String url) {
		String[] pathComponents = getPath(url).split("/");
		int count = 0;
		for (String pathComponent : pathComponents) {
			if (!TextUtils.isEmpty(pathComponent)) {
				count++;
			}
		}

		return count;
	}
}
