/*
 * Defines seven timeline text-size steps. Each step bundles a stored position index with title,
 * author, HTML, shooty text height, mpm size and two image top-offset values. Lookup by position
 * falls back to NORMAL for unknown indexes. getShootyTextHeight is the only getter that converts
 * its value, scaling it by the system display density.
 */
package com.zenririx.android.zenririx.data;

import android.content.res.Resources;

public enum TimelineFontSize {

    SMALLEST(0, 14, 12, 16d, 60, 15, 2.5, 2.5),
    SMALLER(1, 17, 13, 18d, 65, 17, 3.0, 3.0),
    NORMAL(2, 21, 14, 20d, 68, 19, 4.0, 4.0),
    LARGER(3, 25, 16, 22d, 80, 23, 5.0, 5.0),
    LARGEST(4, 28, 18, 24d, 92, 28, 6.0, 6.0),
    LARGEST2(5, 32, 20, 26d, 102, 31, 7.0, 7.0),
    LARGEST3(6, 38, 22, 28d, 112, 34, 8.0, 8.0);

    private int titleTextSize;
    private int authorTextSize;
    public int position;
    public double htmlSizeValue;
    public int shootyTextHeight;
    private int mpmTextSize;
    private double smallTitleImageTopOffset;
    private double bigTitleImageTopOffset;

    TimelineFontSize(int position, int titleTextSize, int authorTextSize, double htmlSizeValue, int shootyTextHeight, int mpmTextSize, double smallTitleImageTopOffset, double bigTitleImageTopOffset) {
        this.titleTextSize = titleTextSize;
        this.authorTextSize = authorTextSize;
        this.position = position;
        this.htmlSizeValue = htmlSizeValue;
        this.shootyTextHeight = shootyTextHeight;
        this.mpmTextSize = mpmTextSize;
        this.smallTitleImageTopOffset = smallTitleImageTopOffset;
        this.bigTitleImageTopOffset = bigTitleImageTopOffset;
    }

    /**
     * Scans every constant for a matching stored position, so 4 gives LARGEST while 9 or -1 gives
     * NORMAL. The match uses the position field, not the ordinal, so reordering constants keeps
     * saved positions working.
     */
    public static TimelineFontSize getFontSizeForPosition(int position) {

        for (TimelineFontSize fontSize : TimelineFontSize.values()) {
            if (fontSize.position == position) {
                return fontSize;
            }
        }

        return NORMAL;
    }

    public int getFontSizeTitle() {
        return titleTextSize;
    }

    public int getFontSizeAuthor() {
        return authorTextSize;
    }

    public int getShootyTextHeight() {
        // Multiplies by the system display density and truncates. For example, NORMAL's 68 at
        // density 1.5 gives 102, and 68 at density 2.0 gives 136.
        return (int)(shootyTextHeight * Resources.getSystem().getDisplayMetrics().density);
    }

    public int getMpmTextSize() {
        return mpmTextSize;
    }

    public double getHtmlSizeValue() {
        return htmlSizeValue;
    }

    public double getSmallTitleImageTopOffset() {
        return smallTitleImageTopOffset;
    }

    public double getBigTitleImageTopOffset() {
        return bigTitleImageTopOffset;
    }
}
