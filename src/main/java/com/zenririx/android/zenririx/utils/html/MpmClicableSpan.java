/*
 * Handles taps on one link and switches its look between pressed and resting.
 * MpmTextMovementMethod calls changeSpanState on touch down and up, and onClick on release.
 * changeSpanState replaces the MpmLinkSpan over the link's range with one whose background is the
 * pressed color or transparent. onClick opens the URL through UrlOpener and ignores further taps
 * for a second.
 */
package com.zenririx.android.zenririx.utils.html;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.LineBackgroundSpan;
import android.view.View;
import android.widget.TextView;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.utils.UrlOpener;

/**
 * Clickable span for custom link with its own click logic
 */
public class MpmClicableSpan extends ClickableSpan {
    private final String url;
    private final Context context;
    /**
     * For this many milliseconds after a click, further onClick calls are ignored.
     */
    private static final long CLICK_THRESHOLD = 1000;
    private boolean clickEnabled;
    private final boolean isSystemHighContrastMode;

    /**
     * changeSpanState reads the text from this view, so the span is tied to the TextView it was
     * created for.
     */
    private TextView textView;
    public boolean isLinkPressed = false;
    private int spanStart;
    private int spanEnd;
    private int spanFlags;
    private int colorPressedBckg;
    private int underlineColor;

    public MpmClicableSpan(TextView textView, String url, Context context, boolean isSystemHighContrastMode, int spanStart, int spanEnd, int spanFlags, int colorPressedBckg, int underlineColor) {
        this.url = url;
        this.context = context;
        this.clickEnabled = true;
        this.isSystemHighContrastMode = isSystemHighContrastMode;

        this.textView = textView;
        this.spanStart = spanStart;
        this.spanEnd = spanEnd;
        this.spanFlags = spanFlags;
        this.colorPressedBckg = colorPressedBckg;
        this.underlineColor = underlineColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

        // The link color follows dark mode on every redraw. The stock underline is turned off
        // because MpmLinkSpan draws its own.
        ds.setColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ?
                R.color.mpm_text_link_color_dark : R.color.mpm_text_link_color));
        ds.setUnderlineText(false);
    }

    /**
     * Toggles span's appearance
     * @param widget TextView with spans
     * @param show true link should be shown as clicked link
     */
    public void changeSpanState(TextView widget, boolean show) {
        this.isLinkPressed = show;

        widget.invalidate();
        Spannable wordToSpan = (Spannable) textView.getText();
        // Every LineBackgroundSpan that intersects the link range is removed, including the
        // previous MpmLinkSpan, before the new one is added, so backgrounds do not stack.
        LineBackgroundSpan[] spans = wordToSpan.getSpans(spanStart, spanEnd, LineBackgroundSpan.class);

        for (LineBackgroundSpan span : spans) {
            wordToSpan.removeSpan(span);
        }

        if (this.isLinkPressed) {
            wordToSpan
                    .setSpan(new MpmLinkSpan(underlineColor, colorPressedBckg, widget, spanStart, spanEnd),
                            spanStart, spanEnd, spanFlags);
        } else {
            wordToSpan.setSpan(new MpmLinkSpan(underlineColor, 0, widget, spanStart, spanEnd),
                    spanStart, spanEnd, spanFlags);
        }
    }

    @Override
    public void onClick(View view) {
        if (clickEnabled) {
            clickEnabled = false;
            // The Handler uses the calling thread's looper, the UI thread for touch events, and
            // turns clicks back on after the threshold.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickEnabled = true;
                }
            }, CLICK_THRESHOLD);
            Intent intent = UrlOpener.openUrl(context, url, null);
            // When UrlOpener returns no intent, nothing is started.
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    public void onLongCLick(TextView widget) {
        // Only resets the pressed look. MpmTextMovementMethod stops the following release from
        // opening the link.
        changeSpanState(widget, false);
    }
}
