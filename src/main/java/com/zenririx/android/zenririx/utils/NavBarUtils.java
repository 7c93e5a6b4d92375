package com.zenririx.android.zenririx.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;

/**
 * System bar colours and the toolbar's height.
 */
public class NavBarUtils {

    /**
     * Lays the window out behind the system bars (BaseActivity pads its content by the insets) and
     * colours them: NORMAL takes the screen background with dark icons in light mode, TRANSPARENT
     * lets the content show through with light icons, BLACK is black with light icons. The
     * navigation bar always takes the screen background.
     */
    public static void colorNavBarAndStatusBar(Window window, BaseActivity.StatusBarMode mode) {
        Resources res = window.getContext().getResources();
        boolean dark = BaseApplication.getInstance().isDarkModeActive();
        int background = res.getColor(dark ? R.color.bckg_dark : R.color.bckg);

        int statusBarColor;
        if (mode == BaseActivity.StatusBarMode.TRANSPARENT) {
            statusBarColor = Color.TRANSPARENT;
        } else if (mode == BaseActivity.StatusBarMode.BLACK) {
            statusBarColor = res.getColor(R.color.black);
        } else {
            statusBarColor = background;
        }

        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(background);

        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        if (controller != null) {
            controller.setAppearanceLightStatusBars(!dark && mode == BaseActivity.StatusBarMode.NORMAL);
            controller.setAppearanceLightNavigationBars(!dark);
        }
    }

    /**
     * The theme's action bar size in pixels (56 dp on phones).
     */
    public static int getToolbarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
