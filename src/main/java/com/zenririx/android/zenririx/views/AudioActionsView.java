/*
 * Compound view that inflates its own layout, fixes its icon size once from a styleable boolean,
 * and draws the audio-actions icon when asked. Every constructor runs initialize, which reads the
 * attribute and sets the size. show must then be called to set the image and tint. It also gives a
 * separate view, passed in by the caller, a button role and spoken label.
 */
package com.zenririx.android.zenririx.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

public class AudioActionsView extends LinearLayout {

    private View mHolder;
    private ImageView mIcon;

    public AudioActionsView(Context context) {
        super(context);
        initialize(context, null);
    }

    public AudioActionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public AudioActionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public AudioActionsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.view_audio_actions, this);
        mHolder = findViewById(R.id.audio_actions_view_bckg);
        mIcon = findViewById(R.id.audio_actions_view_icon);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.AudioActionsView);
        // Index 0 is the first attribute of the AudioActionsView styleable; with null attrs or no
        // value set, the default false selects the small size.
        boolean isBigSize = ta.getBoolean(0, false);
        ta.recycle();

        showCorrectSize(isBigSize);
    }

    public ImageView getIcon() {
        return mIcon;
    }

    private void showCorrectSize(boolean isBigSize) {
        // Width and height get the same whole-pixel value, so the icon stays square.
        int dpSize = getResources().getDimensionPixelSize(isBigSize ? R.dimen.icon_big : R.dimen.icon_small);
        ViewGroup.LayoutParams params = mIcon.getLayoutParams();
        params.height = dpSize;
        params.width = dpSize;
        mIcon.setLayoutParams(params);
    }

    public void show(View audioActionsBtn) {
        mIcon.setImageResource(R.drawable.ic_audio_more_actions);
        ColoringUtils.tintToolbarCircleIcon(mIcon);

        // The accessibility label goes on the passed-in view, not on this one.
        setupTalkBack(audioActionsBtn);
    }

    private void setupTalkBack(View audioActionsBtn) {
        TalkBackUtils.setViewAsButton(audioActionsBtn, audioActionsBtn.getContext().getString(R.string.accessibility_audio_more_actions));
    }
}
