/*
 * A download icon sized from a boolean XML attribute whose look tells whether an item is
 * downloaded. Construction inflates the layout and makes the icon a square of the big or small
 * icon size. show switches between the downloaded drawable (light or dark variant, untinted, with
 * a circular ripple) and the plain download drawable tinted by ColoringUtils, and when given an
 * owner view labels that owner as a button for accessibility.
 */
package com.zenririx.android.zenririx.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

public class DownloadView extends LinearLayout {

    private View mHolder;
    private ImageView mIcon;

    public DownloadView(Context context) {
        super(context);
        initialize(context, null);
    }

    public DownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public DownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DownloadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // The two lookups below only work because this inflate has attached the layout under this
        // view.
        inflate(getContext(), R.layout.view_download, this);

        mHolder = findViewById(R.id.download_view_bckg);
        mIcon = findViewById(R.id.download_view_icon);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DownloadView);
        // Index 0 is the first attribute of the DownloadView styleable; with null attrs the
        // default false applies, giving the small size.
        boolean bigStyle = a.getBoolean(0, false);
        a.recycle();

        showCorrectSize(bigStyle);
    }

    public ImageView getIcon() {
        return mIcon;
    }

    private void showCorrectSize(boolean bigStyle) {
        // Width and height get the same value, so the icon is square: the big style uses icon_big
        // pixels for both sides.
        int size = bigStyle ? R.dimen.icon_big : R.dimen.icon_small;
        int sizeInPixels = getResources().getDimensionPixelSize(size);

        ViewGroup.LayoutParams params = mIcon.getLayoutParams();
        params.height = sizeInPixels;
        params.width = sizeInPixels;
        mIcon.setLayoutParams(params);
    }

    public void show(boolean downloaded, View owner) {
        if (downloaded) {
            // For the downloaded state the background and color filter are both cleared, so the
            // drawable shows its own colors; the other branch tints the icon instead.
            mIcon.setBackgroundResource(android.R.color.transparent);
            mIcon.setImageResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.ic_audio_download_on_dark : R.drawable.ic_audio_download_on);
            mIcon.clearColorFilter();
            ColoringUtils.rippleCircle(mIcon);
        } else {
            mIcon.setImageResource(R.drawable.ic_audio_download);
            ColoringUtils.tintToolbarCircleIcon(mIcon);
        }

        // With a null owner no accessibility text is set; otherwise the text goes on the owner
        // view, not on the icon.
        if (owner != null) {
            setupTalkBack(owner, downloaded);
        }
    }

    public void hideBackground() {
        mIcon.setBackgroundResource(android.R.color.transparent);
    }

    private void setupTalkBack(View owner, boolean downloaded) {
        // The spoken text names the action a tap would take: removal when downloaded, download
        // otherwise.
        String text = owner.getContext().getString(downloaded ? R.string.accessibility_audio_remove_download : R.string.accessibility_audio_download);
        TalkBackUtils.setViewAsButton(owner, text);
    }
}
