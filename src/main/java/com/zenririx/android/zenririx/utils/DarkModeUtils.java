package com.zenririx.android.zenririx.utils;

import android.os.Build;

public class DarkModeUtils {

    /**
     * Android 10 brought the system-wide dark theme that automatic mode follows; on older systems
     * automatic mode goes by the clock instead.
     */
    public static boolean isSystemWithDarkMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
