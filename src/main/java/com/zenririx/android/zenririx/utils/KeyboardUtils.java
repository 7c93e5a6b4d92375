package com.zenririx.android.zenririx.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Shows and hides the soft keyboard and reports when it opens or closes.
 */
public class KeyboardUtils {

    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChange(boolean visible);
    }

    /**
     * Focuses the view and asks for the keyboard for it.
     */
    public static void showKeyboard(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the keyboard of the activity's window, whichever view has the focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Calls the listener after a layout pass whenever the keyboard (IME inset of the root view)
     * has opened or closed; the keyboard is taken as closed at the start.
     */
    public static void onKeyboardVisibilityListener(final View rootView, final KeyboardVisibilityListener listener) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean mWasVisible;

            @Override
            public void onGlobalLayout() {
                WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(rootView);
                boolean visible = insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
                if (visible != mWasVisible) {
                    mWasVisible = visible;
                    listener.onKeyboardVisibilityChange(visible);
                }
            }
        });
    }
}
