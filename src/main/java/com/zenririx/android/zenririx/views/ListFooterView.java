/*
 * Builds a list footer from an inflated layout: a title, a tinted button with a label and an icon,
 * and a highlighted box behind them. show fills in the texts and the click handler, after first
 * calling showColors. showColors applies the current color scheme and picks the dark or light
 * rounded background from the application's dark-mode flag. It can also be called alone to repaint
 * the footer after a theme change.
 */
package com.zenririx.android.zenririx.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.utils.FontLineHeightFixSpan;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

public class ListFooterView extends LinearLayout {

    private View mHolder;

    private View mColorHolder;

    private TextView mTitle;

    private View mButton;

    private TextView mButtonLabel;

    private ImageView mButtonIcon;

    public ListFooterView(Context context) {
        super(context);
        initialize(context, null);
    }

    public ListFooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ListFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public ListFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    /**
     * Each constructor calls this right after super, so every view reference is set before show or
     * showColors can use it; the context and attrs arguments are not read.
     */
    private void initialize(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.view_list_footer, this);
        mHolder = findViewById(R.id.footer_holder);
        mColorHolder = findViewById(R.id.bookmark_footer_holder);
        mTitle = findViewById(R.id.bookmark_footer_label);
        mButton = findViewById(R.id.bookmark_footer_button);
        mButtonLabel = findViewById(R.id.bookmark_footer_button_label);
        mButtonIcon = findViewById(R.id.bookmark_footer_button_icon);
    }


    /**
     * Colors are applied before the texts are set, so the footer is tinted even when called on a
     * freshly inflated view.
     */
    public void show(String titleTxt, String buttonTxt, OnClickListener listener) {
        showColors();
        FontLineHeightFixSpan.setText(mTitle, titleTxt);
        mButtonLabel.setText(buttonTxt);
        mButton.setOnClickListener(listener);
        // The accessibility label is read back from the label view after setText, so TalkBack
        // announces exactly the text that is displayed.
        TalkBackUtils.setViewAsButton(mButton, mButtonLabel.getText().toString());
    }

    public void showColors() {
        ColoringUtils.tintScreenBackground(mHolder);
        ColoringUtils.tintTextNormal(mTitle);
        ColoringUtils.tintTextRedButton(mButtonLabel);
        ColoringUtils.tintWhiteIcon(mButtonIcon);
        ColoringUtils.tintRedButtonBckg(mButton);
        // Uses the dark variant of the highlighted rounded background when the application reports
        // dark mode as active, and the light one otherwise.
        mColorHolder.setBackgroundResource(
                (BaseApplication.getInstance().isDarkModeActive())
                        ? R.drawable.bckg_highlighted_with_rounded_corners_dark
                        : R.drawable.bckg_highlighted_with_rounded_corners
        );
    }
}
