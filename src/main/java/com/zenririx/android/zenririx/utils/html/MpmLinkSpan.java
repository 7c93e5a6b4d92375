/*
 * Draws a link's background rectangle and underline line by line, over the part of each line
 * inside the stored range. Positions come from the TextView's current Layout, so nothing is drawn
 * before layout exists. MpmClicableSpan swaps instances to change the background color.
 */
package com.zenririx.android.zenririx.utils.html;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LineBackgroundSpan;
import android.widget.TextView;

/**
 * Spanned line background which handles the custom link logic
 */
public class MpmLinkSpan implements LineBackgroundSpan {
    private final int underlineColor;
    private final TextView textView;
    private final int spanEnd;
    private final int spanStart;
    private final int backgroundColor;

    public MpmLinkSpan(int underlineColor, int backgroundColor, TextView textView, int spanStart, int spanEnd) {
        super();
        this.underlineColor = underlineColor;
        this.textView = textView;
        this.spanEnd = spanEnd;
        this.spanStart = spanStart;
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint p, int left, int right, int top, int baseline,
                               int bottom, CharSequence text, int start, int end, int lnum) {
        int paintColor = p.getColor();
        float strokeWidth = p.getStrokeWidth();
        Layout l = textView.getLayout();
        if (l == null)
            return;

        // The start is the later of the line start and the link start, so on continuation lines
        // the underline begins at the line's edge.
        float underlineStartX = l.getPrimaryHorizontal(spanStart <= start ? start : spanStart);

        int underlineEnd = end <= spanEnd ? end : spanEnd;
        float underlineEndX;
        // end of the underline lies on this line
        if (lnum == l.getLineForOffset(underlineEnd)) {
            underlineEndX = l.getPrimaryHorizontal(underlineEnd);
        } else {
            underlineEndX = l.getLineRight(lnum);
        }

        // All sizes scale with the line height. For a 44 px line: border 4 px, underline 3 px
        // above the bottom, stroke 2 px.
        int distance = bottom - top;
        int border = distance / 10;
        int underlineY = bottom - (distance / 14);

        /* Draw background */
        p.setColor(backgroundColor);
        canvas.drawRect(underlineStartX, top, underlineEndX + border, bottom, p);

        /* Draw underline */
        p.setColor(underlineColor);
        p.setStrokeWidth(distance / 22f);

        canvas.drawLine(underlineStartX, underlineY, underlineEndX + border, underlineY, p);

        // The Paint is shared with text drawing, so its color and stroke width are restored.
        p.setColor(paintColor);
        p.setStrokeWidth(strokeWidth);
    }
}
