/*
 * Provides a span that shortens line height by zeroing each line's font descent and, when a target
 * height is known, fixing the ascent. setText and setLineSizeSpan attach the span to the whole
 * text.
 */
package com.zenririx.android.zenririx.utils;

import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LineHeightSpan;
import android.widget.TextView;

public class FontLineHeightFixSpan implements LineHeightSpan {

    private final Integer wantedLineHeight;

    public FontLineHeightFixSpan(Integer wantedLineHeight) {
        this.wantedLineHeight = wantedLineHeight;
    }

    @Override
    public void chooseHeight(CharSequence text, int start,
                             int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
        // Setting descent to zero removes the space below the baseline. Ascent is measured upward
        // as a negative number, so -wantedLineHeight makes the line exactly that tall.
        fm.descent = 0;
        if (wantedLineHeight != null)
            fm.ascent = -wantedLineHeight;
    }

    public static void setText(TextView textView, String originalTextRes) {
        String cleanHTML = originalTextRes != null ? originalTextRes : "";
        cleanHTML = cleanHTML.replace('\u00A0', ' ');
        SpannableStringBuilder cleanTextBuffer = new SpannableStringBuilder(cleanHTML);
        // Passing a null TextView leaves the target height null, so the span only clears the
        // descent.
        setLineSizeSpan(null, cleanTextBuffer, cleanHTML.length());
        textView.setText(cleanTextBuffer);
    }

    public static void setLineSizeSpan(TextView textView, SpannableStringBuilder body, int end) {
        Integer wantedHeight = null;
        if (textView != null){
            float lineHeight = textView.getTextSize();
            // line height slightly below the text size
            wantedHeight = (int) (lineHeight - (lineHeight / 25));
        }
        body.setSpan(new FontLineHeightFixSpan(wantedHeight), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
