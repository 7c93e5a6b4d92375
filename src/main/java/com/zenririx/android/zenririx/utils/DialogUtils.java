/*
 * Shows tinted MaterialDialogs that run a caller's Runnable when the positive button is pressed.
 * Each builder goes through ColoringUtils.tintDialog before its content is set. Because
 * cancelable(false) is set, the back key and taps outside the dialog do not close it, so the user
 * has to press a button.
 */
package com.zenririx.android.zenririx.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.zenririx.data.ColoringUtils;

public class DialogUtils {

    /**
     * runnable is called without a null check, so the caller must pass a non-null one. It runs
     * when the only button is clicked.
     */
    public static void showSingleButtonDialog(Context context, String title, String message, String button, final Runnable runnable) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        ColoringUtils.tintDialog(builder);
        builder.title(title)
                .content(message)
                .cancelable(false)
                .positiveText(button)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        runnable.run();
                    }
                })
                .build()
                .show();
    }

    /**
     * The negative button has no callback of its own, so runnable runs only when the positive
     * button is pressed.
     */
    public static void showTwoButtonDialog(Context context, String title, String message, String positiveButton, String negativeButton, final Runnable runnable) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        ColoringUtils.tintDialog(builder);
        builder.title(title)
                .content(message)
                .cancelable(false)
                .positiveText(positiveButton)
                .negativeText(negativeButton)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        runnable.run();
                    }
                })
                .build()
                .show();
    }

}
