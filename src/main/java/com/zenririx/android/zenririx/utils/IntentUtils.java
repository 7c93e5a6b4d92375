package com.zenririx.android.zenririx.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenririx.android.zenririx.R;

/**
 * Opens e-mail apps; without one a toast says so instead of crashing.
 */
public class IntentUtils {

    /**
     * Starts a ready-made e-mail intent (e.g. an ACTION_SENDTO mailto: draft).
     */
    public static void openEmailIntent(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string._no_email_client, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the e-mail app's inbox, e.g. so the user can tap the magic link just sent.
     */
    public static void openEmailApp(Context context) {
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openEmailIntent(context, intent);
    }
}
