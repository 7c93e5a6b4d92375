/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), not served here: an
 * error of a consent update or form, with its code and message.
 */
package com.google.android.ump;

public class FormError {

    private final int mErrorCode;
    private final String mMessage;

    public FormError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
