/*
 * Shows a message with one or two choice buttons in a BaseDialog and reports which button was
 * tapped to the hosting BaseActivity. A caller passes a request code, title, message and button
 * labels to showDialog. It stores the texts, writes them into the views found by referenceViews,
 * and then shows the dialog. A tap calls BaseActivity.onDialogResult with the request code and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE, then hides the dialog. The message and labels are also kept
 * in saved state, so a restored dialog shows the same texts.
 */
package com.zenririx.android.zenririx.ui.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.utils.StringUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

public class ChoiceBottomDialog extends BaseDialog {

    /**
     * Request code used by showImportantNotificationsDialog, so the activity can tell this
     * dialog's result apart from other dialogs' results in onDialogResult.
     */
    public static final int DIALOG_IMPORTANT_NOTIFICATIONS = 999;
    /**
     * Result codes sent as the second argument of onDialogResult; WhatIsNewDialog also reports
     * BUTTON_POSITIVE.
     */
    public static final int BUTTON_POSITIVE = 1;
    public static final int BUTTON_NEGATIVE = 2;

    /**
     * Keys for the saved Bundle; STATE_SUPER_CLASS holds the parent's own saved state nested
     * inside that Bundle.
     */
    private static final String BUNDLE_MESSAGE = "BUNDLE_MESSAGE";
    private static final String BUNDLE_POSITIVE = "BUNDLE_POSITIVE";
    private static final String BUNDLE_NEGATIVE = "BUNDLE_NEGATIVE";
    private static final String STATE_SUPER_CLASS = "super";

    private TextView mMessageView;
    private TextView mPositiveButtonView;
    private TextView mNegativeButtonView;
    /**
     * The texts are kept apart from the views so they survive saving and can be rendered again
     * when colours change; a null or empty negative label hides that button.
     */
    private String mMessage;
    private String mButtonPositive;
    private String mButtonNegative;

    public ChoiceBottomDialog(@NonNull final Context context) {
        super(context);
    }

    public ChoiceBottomDialog(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public ChoiceBottomDialog(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChoiceBottomDialog(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();

        // Wraps the parent state and the three texts in one Bundle, which onRestoreInstanceState
        // unpacks using the same keys.
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_SUPER_CLASS, super.onSaveInstanceState());

        bundle.putString(BUNDLE_MESSAGE, mMessage);
        bundle.putString(BUNDLE_POSITIVE, mButtonPositive);
        bundle.putString(BUNDLE_NEGATIVE, mButtonNegative);

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // Only a Bundle made by onSaveInstanceState carries the texts; any other state goes to the
        // parent unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable((STATE_SUPER_CLASS)));

            mMessage = bundle.getString(BUNDLE_MESSAGE);
            mButtonPositive = bundle.getString(BUNDLE_POSITIVE);
            mButtonNegative = bundle.getString(BUNDLE_NEGATIVE);

            // Writes the restored texts back into the views so the views match the restored
            // fields.
            showData();
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public void referenceViews(final View view) {
        mMessageView = view.findViewById(R.id.dialogMessage);
        mPositiveButtonView = view.findViewById(R.id.dialogPositive);
        mNegativeButtonView = view.findViewById(R.id.dialogNegative);

        // Both buttons go through onButtonClick and differ only in the result code they report.
        mPositiveButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                onButtonClick(BUTTON_POSITIVE);
            }
        });
        mNegativeButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                onButtonClick(BUTTON_NEGATIVE);
            }
        });
    }

    @Override
    public void showColors() {
        super.showColors();
        ColoringUtils.tintTextNeutral90(mMessageView);
        ColoringUtils.tintRedButton(mPositiveButtonView);
        ColoringUtils.tintTextRedWhite(mNegativeButtonView);
        ColoringUtils.ripple(mNegativeButtonView);

        // The message is drawn with a colour value read at call time, so it is drawn again here to
        // pick up the current colours.
        showMessage();
    }

    private void showData() {
        showMessage();
        mPositiveButtonView.setText(mButtonPositive);
        mNegativeButtonView.setText(mButtonNegative);

        // Accessibility labels are taken from the text just set, so these calls must come after
        // setText.
        TalkBackUtils.setViewAsButton(mPositiveButtonView, mPositiveButtonView.getText().toString());
        TalkBackUtils.setViewAsButton(mNegativeButtonView, mNegativeButtonView.getText().toString());

        // Example: the five-argument showDialog passes a null negative label, so the negative
        // button is GONE and only the positive one shows.
        if (TextUtils.isEmpty(mButtonNegative)) {
            mNegativeButtonView.setVisibility(View.GONE);
        } else {
            mNegativeButtonView.setVisibility(View.VISIBLE);
        }
    }

    private void showMessage() {
        // A null or empty message hides the message view; otherwise the text is coloured with the
        // neutral 90 colour and the view is shown.
        if (!TextUtils.isEmpty(mMessage)) {
            StringUtils.showColoredText(mMessageView, mMessage, BaseApplication.getInstance().getColoringUtils().getNeutral90Color());
            mMessageView.setVisibility(View.VISIBLE);
        } else {
            mMessageView.setVisibility(View.GONE);
        }
    }

    public void showDialog(final int requestCode, String title, String message, String buttonPositive, final boolean isCancelable) {
        showDialog(requestCode, title, message, buttonPositive, null, isCancelable);
    }

    public void showDialog(final int requestCode, String title, String message, String buttonPositive, String buttonNegative, final boolean isCancelable) {
        mMessage = message;
        mButtonPositive = buttonPositive;
        mButtonNegative = buttonNegative;

        // The views are filled before show is called, so the dialog does not appear with the texts
        // of a previous call.
        showData();
        super.show(requestCode, title, isCancelable);
    }

    private void onButtonClick(final int buttonType) {
        // Only a BaseActivity host receives the result, with the mRequestCode field inherited from
        // BaseDialog; with any other context the tap just hides the dialog.
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).onDialogResult(mRequestCode, buttonType);
        }
        hide();
    }

    public void showImportantNotificationsDialog(final Context context, final boolean isCancelable) {
        // All texts come from the passed context's resources, and a negative label is set, so both
        // buttons show.
        showDialog(
                DIALOG_IMPORTANT_NOTIFICATIONS,
                context.getString(R.string.important_notifications_dialog_title),
                context.getString(R.string.important_notifications_dialog_message),
                context.getString(R.string.important_notifications_dialog_positive),
                context.getString(R.string.important_notifications_dialog_negative),
                isCancelable);
    }

    /**
     * Returns the last message given to showDialog or restored from state; it is null before
     * either happens.
     */
    public String getMessage() {
        return mMessage;
    }

    @Override
    public int getLayoutXml() {
        return R.layout.dialog_choice;
    }
}
