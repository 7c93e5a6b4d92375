/*
 * Runs an in-app prompt that asks whether the user likes the app, then sends them to a store
 * rating or a feedback email and stores the answer in shared preferences.
 * launchGooglePlayReviewIfNeeded checks the stored state, the number of app opens and the timing,
 * then shows the main dialog. The main dialog's two buttons lead to the like dialog or the dislike
 * dialog, whose buttons store either a final result or a remind date. Once any result is stored,
 * the entry method never shows the prompt again; a remind date only delays it by two days.
 */
package com.zenririx.android.zenririx.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.ui.HtmlActivity;
import com.zenririx.android.zenririx.ui.menu.SettingsFragment;

import java.util.Date;

public class GooglePlayReviewManager {

    /**
     * Web address prefix. The package name is appended to it when no store app can handle the
     * market link.
     */
    public static final String GOOGLE_PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Stored review outcomes. Any non-null value, whichever one it is, stops all future prompts.
     */
    private static final String RESULT_LIKED_RATED = "likedRated";
    private static final String RESULT_LIKED_NOT_RATED = "likedNotRated";
    private static final String RESULT_NOT_LIKED_FEEDBACKED = "notLikedFeedbacked";
    private static final String RESULT_NOT_LIKED_NOT_FEEDBACKED = "notLikedNotFeedbacked";

    public static boolean launchGooglePlayReviewIfNeeded(BaseActivity activity) {
        // Waits until the intro is finished, and stops for good once any result has been recorded.
        if (!BaseApplication.getInstance().getSharedPrefsData().introWasFinished() || BaseApplication.getInstance().getSharedPrefsData().getReviewResult() != null)
            return false;

        // Requires at least 10 app opens and 5 whole days since the first open. For example, 12
        // opens on day 4 still returns false.
        if (BaseApplication.getInstance().getSharedPrefsData().getAppOpensCount() < 10 || DateUtils.getDayDifference(BaseApplication.getInstance().getSharedPrefsData().getFirstOpen(), new Date()) < 5)
            return false;

        // A remind date set by the neutral button holds the prompt back for 2 whole days. For
        // example, 47 hours later the truncated difference is 1, so the method returns false.
        if (BaseApplication.getInstance().getSharedPrefsData().getReviewRemindDate() != null && DateUtils.getDayDifference(BaseApplication.getInstance().getSharedPrefsData().getReviewRemindDate(), new Date()) < 2)
            return false;

        showMainDialog(activity);
        // Returning true tells the caller that a dialog is now on screen.
        return true;
    }

    private static void showMainDialog(BaseActivity activity) {
        // The user has to answer this dialog. The positive button leads to the like path and the
        // negative button to the dislike path.
        new MaterialDialog.Builder(activity)
                .title(R.string.review_main_title)
                .positiveText(R.string.review_main_button_positive)
                .negativeText(R.string.review_main_button_negative)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showLikeDialog(activity);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showDislikeDialog(activity);
                    }
                })
                .autoDismiss(true)
                .cancelable(false)
                .show();
    }

    /**
     * Neutral stores only a remind date and leaves the result null, so the prompt comes back after
     * the two-day wait.
     */
    private static void showLikeDialog(BaseActivity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.review_like_title)
                .content(R.string.review_like_message)
                .positiveText(R.string.review_like_button_positive)
                .negativeText(R.string.review_like_button_negative)
                .neutralText(R.string.review_like_button_neutral)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        openGooglePlay(activity, "sk.zenririx.zenririx");
                        // The result counts as rated as soon as the store is opened; whether a
                        // rating was actually left is not known here.
                        BaseApplication.getInstance().getSharedPrefsData().setReviewResult(RESULT_LIKED_RATED);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        BaseApplication.getInstance().getSharedPrefsData().setReviewResult(RESULT_LIKED_NOT_RATED);
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        BaseApplication.getInstance().getSharedPrefsData().setReviewRemindDate(new Date());
                    }
                })
                .autoDismiss(true)
                .cancelable(false)
                .show();
    }

    private static void showDislikeDialog(BaseActivity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.review_dislike_title)
                .content(R.string.review_dislike_message)
                .positiveText(R.string.review_dislike_button_positive)
                .negativeText(R.string.review_dislike_button_negative)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Opens a help email with a localized subject, then records that feedback
                        // was given whether or not the email is sent.
                        SettingsFragment.sendHelpEmail(activity, activity.getString(R.string.review_dislike_email_subject), "feedback@newsapp.example", null);
                        BaseApplication.getInstance().getSharedPrefsData().setReviewResult(RESULT_NOT_LIKED_FEEDBACKED);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        BaseApplication.getInstance().getSharedPrefsData().setReviewResult(RESULT_NOT_LIKED_NOT_FEEDBACKED);
                    }
                })
                .autoDismiss(true)
                .cancelable(false)
                .show();
    }

    public static void openGooglePlay(BaseActivity activity, String packageName) {
        // The market scheme goes straight to an installed store app.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK and MULTIPLE_TASK start the store in its own task. NO_HISTORY keeps it off the
        // back stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // no store app installed, fall back to the web page
            HtmlActivity.startActivityForUrl(activity, GOOGLE_PLAY_STORE_URL + packageName);
        }
    }

}
