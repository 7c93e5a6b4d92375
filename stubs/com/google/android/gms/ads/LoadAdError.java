/*
 * Stand-in for the Google Mobile Ads API (com.google.android.gms.ads), not served here: why an
 * ad did not load (code 3 is "no fill": no ad to show).
 */
package com.google.android.gms.ads;

public class LoadAdError {

    public static final int ERROR_CODE_NO_FILL = 3;

    private final int mCode;
    private final String mMessage;

    public LoadAdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
