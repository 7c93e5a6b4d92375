package com.zenririx.android.zenririx.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zenririx.android.zenririx.R;

class UrlUtils {
    public static boolean isImageUrl(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if(TextUtils.isEmpty(extension)) {
            return false;
        }
        return (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png"));
    }

    public static boolean isPdfUrl(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if(TextUtils.isEmpty(extension)) {
            return false;
        }
        return (extension.equals("pdf"));
    }

    /*
        Unwraps https links on the wirelink host whose path starts with "/r":
        the target is taken from the "url" query parameter or, for "/r/..." paths,
        from the encoded rest of the path. Other urls are returned unchanged.
    */
    public static String unwrapWirelinkIfNeeded(Context context, String rawUrl) {
        if (rawUrl == null || rawUrl.isEmpty()) {
            return rawUrl;
        }
        Uri uri;
        try {
            uri = Uri.parse(rawUrl);
        } catch (Exception e) {
            return rawUrl;
        }
        if (uri == null) return rawUrl;
        String scheme = uri.getScheme();
        if (scheme == null || !"https".equalsIgnoreCase(scheme)) {
            return rawUrl;
        }
        String host = uri.getHost();
        String deeplinkHost = context.getString(R.string.DEEPLINK_WIRELINK_HOST);
        if (host == null || !deeplinkHost.equalsIgnoreCase(host)) {
            return rawUrl;
        }
        String path = uri.getPath();
        if (path == null) {
            return rawUrl;
        }
        // path can be:
        // "/r"                    -> raw url is expected in ?url= param
        // "/r/someurl..."         -> raw url is encoded in the path
        if (!path.startsWith("/r")) {
            return rawUrl;
        }
        // 1) try to get ?url
        String urlParam = uri.getQueryParameter("url");
        if (urlParam != null && !urlParam.isEmpty()) {
            return urlParam;
        }

        if (path.startsWith("/r/")) {
            String encoded = path.substring(3); // strip "/r/"
            if (!encoded.isEmpty()) {
                return encoded;
            }
        }
        return rawUrl;
    }
}
