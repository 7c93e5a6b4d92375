/*
 * Applies the user's stored font sizes, read from shared preferences on every call, to TextViews.
 */
package com.zenririx.android.zenririx.utils;

import android.util.TypedValue;
import android.widget.TextView;

import com.zenririx.android.zenririx.BaseApplication;

public class FontUtils {
    public static void setAuthorSize(TextView textView){
        // COMPLEX_UNIT_DIP treats the stored value as density-independent pixels, so the system
        // font scale does not change it.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BaseApplication.getInstance().getSharedPrefsData().getFontSize().getFontSizeAuthor());
    }

    public static void setBigTitleSize(TextView textView){
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BaseApplication.getInstance().getSharedPrefsData().getFontSize().getFontSizeTitle());
    }

    /**
     * Reads the same getFontSizeTitle value as setBigTitleSize.
     */
    public static void setSmallTitleSize(TextView textView){
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BaseApplication.getInstance().getSharedPrefsData().getFontSize().getFontSizeTitle());
    }
}
