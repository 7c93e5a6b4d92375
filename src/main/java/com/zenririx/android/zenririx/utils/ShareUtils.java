package com.zenririx.android.zenririx.utils;

import android.content.Context;
import android.content.Intent;

public class ShareUtils {

    /**
     * Offers the text (a post's URL) to any app that takes plain text, through the system chooser.
     */
    public static void shareUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
