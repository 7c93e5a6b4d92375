/*
 * Shows a fixed, non-cancelable notice built from string resources: three message lines, a hint,
 * an icon and one positive button. referenceViews finds the views. showColors tints them and picks
 * the icon circle for dark or light mode. showDialog fills the texts, wires the button and shows
 * the dialog under the given request code. Tapping the button reports
 * ChoiceBottomDialog.BUTTON_POSITIVE to the host activity and hides the dialog.
 */
package com.zenririx.android.zenririx.ui.dialog;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;

public class WhatIsNewDialog extends BaseDialog{

    private TextView mLabelOne;
    private TextView mLabelTwo;
    private TextView mLabelThree;
    private TextView mLabelHint;
    private TextView mButtonPositive;
    private ImageView mIcon;
    private LinearLayout mIconHolder;

    public WhatIsNewDialog(@NonNull final Context context) {
        super(context);
    }

    public WhatIsNewDialog(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public WhatIsNewDialog(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WhatIsNewDialog(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getLayoutXml() {
        return R.layout.dialog_what_is_new;
    }

    @Override
    public void referenceViews(final View view) {
        mIconHolder = view.findViewById(R.id.what_is_new_icon_circle);
        mIcon = view.findViewById(R.id.what_is_new_icon);
        mLabelOne = view.findViewById(R.id.what_is_new_label_one);
        mLabelTwo = view.findViewById(R.id.what_is_new_label_two);
        mLabelThree = view.findViewById(R.id.what_is_new_label_three);
        mLabelHint = view.findViewById(R.id.what_is_new_label_hint);
        mButtonPositive = view.findViewById(R.id.dialogPositive);
    }

    @Override
    public void showColors() {
        super.showColors();
        // The circle behind the icon swaps its drawable depending on dark mode, while the icon and
        // labels are tinted through ColoringUtils.
        mIconHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_black : R.drawable.circle_white);
        ColoringUtils.tintDefaultIcon(mIcon);
        ColoringUtils.tintTextNeutral90(mLabelOne);
        ColoringUtils.tintTextNeutral90(mLabelTwo);
        ColoringUtils.tintTextNeutral90(mLabelThree);
        ColoringUtils.tintTextNeutral90(mLabelHint);

        ColoringUtils.tintRedButton(mButtonPositive);
    }

    /**
     * Needs the views from referenceViews to be set already. The texts are read from the passed
     * context, while the result goes to getContext().
     */
    public void showDialog(final Context context, final int requestCode) {
        String messageOne = context.getString(R.string.update_dialog_message);
        mLabelOne.setText(messageOne);

        String messageTwo = context.getString(R.string.update_dialog_message_two);
        String messageThree = context.getString(R.string.update_dialog_message_three);
        mLabelTwo.setText(messageTwo);
        mLabelThree.setText(messageThree);
        mLabelHint.setText(R.string.update_dialog_message_hint);

        // The listener is replaced on every showDialog call and casts getContext() straight to
        // BaseActivity, so this dialog must be hosted by a BaseActivity.
        mButtonPositive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((BaseActivity) getContext()).onDialogResult(mRequestCode, ChoiceBottomDialog.BUTTON_POSITIVE);
                hide();
            }
        });

        // The title is centred before show; the false argument makes the dialog non-cancelable, so
        // the positive button is the way to close it.
        mTitleView.setGravity(Gravity.CENTER);
        show(requestCode, context.getString(R.string.update_dialog_title), false);
    }
}
