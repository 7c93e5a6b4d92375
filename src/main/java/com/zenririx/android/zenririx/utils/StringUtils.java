package com.zenririx.android.zenririx.utils;

import android.text.Html;
import android.widget.TextView;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Text helpers for parsing ids, times and dates from the API and for turning text into what the
 * screens and the article WebView show.
 */
public class StringUtils {

    /**
     * Date forms the API's timestamp strings come in, tried in order. A string of digits alone is
     * taken as Unix seconds.
     */
    private static final String[] TIMESTAMP_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd HH:mm:ss"
    };

    /**
     * ASCII digits only, e.g. "123"; null, "" and "-1" are not numeric.
     */
    public static boolean isNumeric(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * True when Integer.parseInt accepts the text, e.g. "1" or "-3".
     */
    public static boolean isInt(String text) {
        if (text == null) {
            return false;
        }
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from an hour on; null or negative shows "00:00".
     * Example: 185000 gives "03:05".
     */
    public static String getFormattedTime(Integer millis) {
        long totalSeconds = millis == null ? 0 : Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Milliseconds as an ISO 8601 duration for a datetime attribute, e.g. 3725000 gives
     * "PT1H2M5S" and 0 gives "PT0S".
     */
    public static String formatDurationToIso8601(int millis) {
        int totalSeconds = Math.max(0, millis) / 1000;
        StringBuilder builder = new StringBuilder("PT");
        if (totalSeconds >= 3600) {
            builder.append(totalSeconds / 3600).append('H');
        }
        if (totalSeconds % 3600 >= 60) {
            builder.append((totalSeconds % 3600) / 60).append('M');
        }
        if (totalSeconds % 60 > 0 || totalSeconds == 0) {
            builder.append(totalSeconds % 60).append('S');
        }
        return builder.toString();
    }

    /**
     * Milliseconds since the epoch of a timestamp string: Unix seconds ("1709643900") or an ISO
     * 8601 date ("2024-03-05T13:05:00Z", "2024-03-05T14:05:00+01:00"); a date without zone is
     * read as UTC. Null when empty or unreadable.
     */
    public static Long parseStringTimestampToDate(String timestamp) {
        if (timestamp == null || timestamp.trim().isEmpty()) {
            return null;
        }
        String value = timestamp.trim();
        if (isNumeric(value)) {
            return Long.parseLong(value) * 1000;
        }
        for (String pattern : TIMESTAMP_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                return format.parse(value).getTime();
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    /**
     * Drops a leading "http://" or "https://", e.g. "https://news.example/a" gives
     * "news.example/a". Null gives "".
     */
    public static String removeHttpPrefix(String url) {
        if (url == null) {
            return "";
        }
        String lower = url.toLowerCase(Locale.ROOT);
        if (lower.startsWith("https://")) {
            return url.substring("https://".length());
        }
        if (lower.startsWith("http://")) {
            return url.substring("http://".length());
        }
        return url;
    }

    /**
     * Strips markup, e.g. "<b>Photo</b> by X" gives "Photo by X". Null gives "".
     */
    public static String removeHtmlTags(String html) {
        if (html == null) {
            return "";
        }
        return html.replaceAll("<[^>]*>", "");
    }

    /**
     * Key for sorting names: accents dropped and lower case, so "Čapek" sorts with "capek".
     */
    public static String getStringForCompare(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT);
    }

    /**
     * Escapes text for a single- or double-quoted JavaScript string literal in a javascript: URL;
     * "</" is split so the text cannot close a script element. Null gives "".
     */
    public static String escapeForJS(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\'':
                    builder.append("\\'");
                    break;
                case '"':
                    builder.append("\\\"");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\u2028':
                    builder.append("\\u2028");
                    break;
                case '\u2029':
                    builder.append("\\u2029");
                    break;
                case '/':
                    builder.append(i > 0 && text.charAt(i - 1) == '<' ? "\\/" : "/");
                    break;
                default:
                    builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Decodes HTML character references, named ("&amp;", "&nbsp;", "&bdquo;", ...) and numeric
     * ("&#8211;", "&#x201E;"), leaving any markup as it is. Unknown references stay as written.
     */
    public static String unescape(String text) {
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int end = c == '&' ? text.indexOf(';', i) : -1;
            if (end > i + 1 && end - i <= 10) {
                int codePoint = decodeEntity(text.substring(i + 1, end));
                if (codePoint >= 0) {
                    builder.appendCodePoint(codePoint);
                    i = end + 1;
                    continue;
                }
            }
            builder.append(c);
            i++;
        }
        return builder.toString();
    }

    private static int decodeEntity(String entity) {
        if (entity.startsWith("#")) {
            try {
                boolean hex = entity.length() > 1 && (entity.charAt(1) == 'x' || entity.charAt(1) == 'X');
                int codePoint = hex ? Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1));
                return codePoint >= 0 && codePoint <= Character.MAX_CODE_POINT ? codePoint : -1;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        switch (entity) {
            case "amp": return '&';
            case "lt": return '<';
            case "gt": return '>';
            case "quot": return '"';
            case "apos": return '\'';
            case "nbsp": return 0xA0;
            case "ndash": return 0x2013;
            case "mdash": return 0x2014;
            case "hellip": return 0x2026;
            case "lsquo": return 0x2018;
            case "rsquo": return 0x2019;
            case "sbquo": return 0x201A;
            case "ldquo": return 0x201C;
            case "rdquo": return 0x201D;
            case "bdquo": return 0x201E;
            default: return -1;
        }
    }

    /**
     * Shows text that may hold simple HTML markup (e.g. a bold e-mail address) in the given
     * colour.
     */
    public static void showColoredText(TextView textView, String text, int color) {
        textView.setText(Html.fromHtml(text == null ? "" : text, Html.FROM_HTML_MODE_LEGACY));
        textView.setTextColor(color);
    }
}
