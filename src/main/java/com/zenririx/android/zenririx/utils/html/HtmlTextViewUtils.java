/*
 * Turns an HTML string into styled text for a TextView and applies the app's font size, text color
 * and line spacing. setTextViewHTML parses the HTML, trims leading and trailing newlines, swaps
 * each bullet for a square MyBulletSpan and passes each link with a non-empty URL to
 * makeLinkClickable. Sizes scale with getMpmFontSize, and colors follow the highlight flag and the
 * application's dark-mode state. Links react to touch only through the MpmTextMovementMethod
 * installed here, which looks for the MpmClicableSpan that makeLinkClickable places.
 */
package com.zenririx.android.zenririx.utils.html;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.utils.FontLineHeightFixSpan;

public class HtmlTextViewUtils {

    /**
     * The value is treated as dip for the text size and is the base for line spacing and bullet
     * size. It is read on every call, so a changed setting applies on the next setTextViewHTML.
     */
    public static float getMpmFontSize() {
        return BaseApplication.getInstance()
                .getSharedPrefsData()
                .getFontSize().getMpmTextSize();
    }

    /**
     * Fills textview with input String that can contains HTML tags
     *
     * @param t         TextView
     * @param html      Input text
     * @param highlight True if textview has highlighted background
     */
    public static void setTextViewHTML(TextView t, String html, boolean highlight) {
        // Null or empty input clears the text and hides the view with GONE, so it takes no space.
        // A later call with content makes it VISIBLE again.
        if (TextUtils.isEmpty(html)) {
            t.setText(null);
            t.setVisibility(View.GONE);
            return;
        }
        final Context context = t.getContext();
        final boolean isSystemHighContrastMode = BaseApplication.isHighContrastTextEnabled(context);

        t.setVisibility(View.VISIBLE);
        // Links react only through this movement method, which finds MpmClicableSpan under a
        // touch. It records whether the view was selectable at this moment.
        t.setMovementMethod(new MpmTextMovementMethod(t.isTextSelectable()));

        t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getMpmFontSize());
        if (highlight) {
            t.setTextColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ?
                    R.color.mpm_text_color_highlighted_dark : R.color.mpm_text_color_highlighted));
        } else {
            t.setTextColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ?
                    R.color.mpm_text_color_dark : R.color.mpm_text_color));
        }

        // Computed once and used twice: as extra line space here and as the bullet's vertical
        // offset below.
        final float linespacing = getLineSpacing(t);
        // With multiplier 1, the spacing is a fixed number of extra pixels per line rather than a
        // factor of the line height.
        t.setLineSpacing(linespacing, 1);

        String strippedHtml = html;

        CharSequence sequence = Html.fromHtml(strippedHtml,
                Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM, null, new HtmlTagHandler());


        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);

        FontLineHeightFixSpan.setLineSizeSpan(t, strBuilder, sequence.length());
        // The line-size span is set on the full parsed length first; trimming then shortens the
        // builder, so later offsets refer to the trimmed text.
        strBuilder = trimSpannable(strBuilder);


        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        // Both span arrays are read before any span is changed, so the loops below see only the
        // spans produced by parsing.
        BulletSpan[] spans = strBuilder.getSpans(0, sequence.length(), BulletSpan.class);

        for (BulletSpan span : spans) {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            // The stock bullet is removed and replaced by MyBulletSpan over the same start and
            // end.
            strBuilder.removeSpan(span);

            int customColor = context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ?
                    R.color.mpm_bullet_dark : R.color.mpm_bullet);
            int customMargin = context.getResources().getDimensionPixelSize(R.dimen.bullet_span_top_margin);
            // The bullet's side is 45% of the font size in dip, converted to pixels. For a font
            // size of 20 that is 9 dip.
            float customBulletSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    (float) (getMpmFontSize() * .450), t.getResources().getDisplayMetrics());

            // The line spacing is passed in so the bullet is centred on the text and not on the
            // added space.
            strBuilder.setSpan(new MyBulletSpan(customColor, (int) customBulletSize, customMargin, (int) (linespacing)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        for (URLSpan span : urls) {
            // Links with an empty URL lose their span and stay plain text; the others get the
            // custom link spans.
            if (!TextUtils.isEmpty(span.getURL())) {
                makeLinkClickable(t, strBuilder, span, context, isSystemHighContrastMode, highlight);
            } else {
                strBuilder.removeSpan(span);
            }
        }

        t.setText(strBuilder);
    }

    /**
     * Returns space between lines in textview.
     *
     * @param t TextView
     * @return Line spacing in pixels
     */
    private static float getLineSpacing(TextView t) {
        // The spacing is the font size times this factor in dip, converted to pixels. For a font
        // size of 19 it is 5 dip.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                (float) (getMpmFontSize() * 0.2631578947368421d), t.getResources().getDisplayMetrics());
    }

    /**
     * Deletes blank lines from begining and from end of textview content.
     *
     * @param builder String builder
     * @return Trimmed String builder
     */
    private static SpannableStringBuilder trimSpannable(SpannableStringBuilder builder) {

        // Counts the leading and trailing newlines on a plain String copy, then deletes exactly
        // those counts from the builder. For example, "\n\nab\n" gives 2 and 1, leaving "ab".
        String html = builder.toString();
        int trim_start_len = 0;
        int trim_end_len = 0;

        // If the text is only newlines, this loop consumes all of them and the end count stays 0,
        // so the whole builder is deleted.
        while (html.length() > 0 && html.startsWith("\n")) {
            html = html.substring(1);
            trim_start_len++;
        }

        while (html.length() > 0 && html.endsWith("\n")) {
            html = html.substring(0, html.length() - 1);
            trim_end_len++;
        }
        // The receiver is evaluated before the arguments, so the second delete's builder.length()
        // is read after the first delete.
        return builder.delete(0, trim_start_len)
                .delete(builder.length() - trim_end_len, builder.length());
    }

    /**
     * Makes the link visually clickable by adding underline and bg color
     *
     * @param textView    Reference to textview
     * @param strBuilder  Spannable string
     * @param span        Span that contains link
     * @param context     Context of the textview
     * @param isSystemHCT True if high contrast theme is enabled in system settings
     * @param highlight True if textview has highlighted background
     */
    protected static void makeLinkClickable(final TextView textView, final SpannableStringBuilder strBuilder, final URLSpan span,
                                            final Context context, final boolean isSystemHCT, final boolean highlight) {
        // Every new span reuses the original URLSpan's range and flags, so all of them cover
        // exactly the link text.
        final int start = strBuilder.getSpanStart(span);
        final int end = strBuilder.getSpanEnd(span);
        final int flags = strBuilder.getSpanFlags(span);

        // colors for link with pressed style
        final int colorBackgroundPressedLink;
        final int colorUnderlinePressedLink;


        if (highlight) {
            colorBackgroundPressedLink = context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ?
                R.color.mpm_text_link_bg_color_highlighted_dark : R.color.mpm_text_link_bg_color_highlighted);
            colorUnderlinePressedLink = context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ?
                R.color.mpm_text_link_underline_color_highlighted_dark : R.color.mpm_text_link_underline_color_highlighted);
        } else {
            colorBackgroundPressedLink = context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ?
                R.color.mpm_text_link_bg_color_dark : R.color.mpm_text_link_bg_color);
            colorUnderlinePressedLink = context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ?
                R.color.mpm_text_link_underline_color_dark : R.color.mpm_text_link_underline_color);
        }

        // The span is given the range, flags and both colors so it can later replace the
        // MpmLinkSpan on this range with a pressed or a resting one.
        strBuilder.setSpan(new MpmClicableSpan(textView, span.getURL(), context, isSystemHCT, start,
                end, flags, colorBackgroundPressedLink, colorUnderlinePressedLink), start, end, flags);

        // A background color of 0 is fully transparent, so in the resting state only the underline
        // shows.
        strBuilder.setSpan(new MpmLinkSpan(colorUnderlinePressedLink, 0, textView, start, end),
                start, end, flags);

        strBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, flags);

        // The URLSpan is removed only after its URL, range and flags have been read, leaving
        // MpmClicableSpan as the link's click handler.
        strBuilder.removeSpan(span);
    }

    /**
     * Draws a list bullet as a filled square centred in a leading margin whose width is derived
     * from the bullet size.
     */
    public static class MyBulletSpan extends BulletSpan {
        int textMargin;
        int bulletSize;
        int lineSpacing;
        int color;
        int topMargin;

        /**
         * These three constructors leave the custom fields at zero, so the leading margin is 0 and
         * the square has no size.
         */
        public MyBulletSpan() {
            super();
        }

        public MyBulletSpan(int color) {
            super(color);
        }

        public MyBulletSpan(int gapWidth, int color) {
            super(gapWidth, color);
        }

        public MyBulletSpan(int color, int bulletSize, int topMargin, int lineSpacing) {
            super(0, color);
            // For a 9 px bullet, the margin is (int) 28.8 = 28 px.
            textMargin = (int) (bulletSize * 3.2);
            this.bulletSize = bulletSize;
            this.lineSpacing = lineSpacing;
            this.color = color;
            this.topMargin = topMargin;
        }

        @Override
        public int getLeadingMargin(boolean first) {
            // First and wrapped lines get the same margin, so the wrapped lines of a list item
            // align with its first line.
            return this.textMargin;
        }

        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout l) {

            int newTop = top + topMargin;
            // Draws only on the line where the span starts, so a wrapped list item gets one
            // bullet.
            if (((Spanned) text).getSpanStart(this) == start) {
                Paint.Style style = p.getStyle();
                int oldColor = 0;

                // Set color and style for the bullet.
                oldColor = p.getColor();
                p.setColor(this.color);
                p.setStyle(Paint.Style.FILL);

                // Draw the bullet as a square centered in the leading margin.
                int top2 = baseline - this.lineSpacing;
                // The centre lies midway between the top plus the top margin and the baseline
                // raised by the line spacing. For example, top 0, margin 4, baseline 40 and
                // spacing 6 give 19.
                float yPosition = (newTop + top2) / 2f;
                float xPosition = x + textMargin / 2f;
                // This is integer division: a 9 px bullet gives a half-size of 4, so the square is
                // 8 px wide.
                float size2 = this.bulletSize / 2;

                c.drawRect(xPosition - size2, yPosition - size2, xPosition + size2, yPosition + size2, p);
                // The Paint is also used to draw the text, so its color and style are restored.
                p.setColor(oldColor);
                p.setStyle(style);
            }
        }
    }

}
