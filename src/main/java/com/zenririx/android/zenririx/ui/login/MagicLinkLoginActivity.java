/*
 * Handles an opened magic-link URI. It reads the token and email from the query parameters, closes
 * the app's existing task and restarts the main screen. If the user was not already logged in and
 * a device token is stored, it then opens MagicLinkActivity on top of the main screen to log in
 * with the token. Night mode and the theme are applied before super.onCreate so the window matches
 * the current colors.
 */
package com.zenririx.android.zenririx.ui.login;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.MainActivity;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;

public class MagicLinkLoginActivity extends AppCompatActivity {

    private String mToken;
    private String mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BaseApplication.getInstance().getSharedPrefsData().changeNightModeIfAutomatic(this);
        SplashScreen.installSplashScreen(this);

        BaseApplication.getInstance().getColoringUtils().setTheme(this);
        ColoringUtils.setupStatusBarAndNavigationBarColors(this);
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.bckg_dark : R.color.bckg);

        Uri intentUri = getIntent().getData();

        mToken = intentUri.getQueryParameter("token");
        mEmail = intentUri.getQueryParameter("email");

        // The login state is read before anything is restarted, and the app-wide flag built from
        // it tells the main screen to show the already-logged-in dialog.
        boolean wasAlreadyLoggedIn = BaseApplication.getInstance().isUserLoggedIn();

        finishAffinity();
        finishAndRemoveTask();

        BaseApplication.getInstance().mShowAlreadyLoggedInDialog = wasAlreadyLoggedIn;

        MainActivity.startAsMainActivity(this);
        // With no stored device token, or when the user was already logged in, only the main
        // screen opens and the link's token is not used.
        if (!wasAlreadyLoggedIn && !TextUtils.isEmpty(BaseApplication.getInstance().getSharedPrefsData().getDeviceToken()))
            MagicLinkActivity.startActivity(this, mEmail, mToken);

    }
}
