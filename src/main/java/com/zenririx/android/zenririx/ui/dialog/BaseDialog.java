/*
 * Builds a bottom-sheet dialog inside the screen's own layout: a LinearLayout that inflates a
 * shared shell (dim view, handle, title, content holder), then inflates the subclass layout from
 * getLayoutXml into the holder and passes it to referenceViews. A BottomSheetBehavior that starts
 * hidden drives the sheet. show expands it and records the request code, title and cancelability;
 * hide clears the request code and moves it back to hidden. A state callback keeps mIsShown, the
 * dim, the elevation and TalkBack blocking in step with the sheet, and onSlide fades the dim as
 * the sheet moves. A shown dialog is saved in a Bundle and shown again after restore or a
 * configuration change.
 */
package com.zenririx.android.zenririx.ui.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.utils.FontLineHeightFixSpan;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public abstract class BaseDialog extends LinearLayout {

    private static final String BUNDLE_REQUEST_CODE = "BUNDLE_REQUEST_CODE";
    private static final String BUNDLE_TITLE = "BUNDLE_TITLE";
    private static final String BUNDLE_CANCELABLE = "BUNDLE_CANCELABLE";
    private static final String BUNDLE_IS_SHOWN = "BUNDLE_IS_SHOWN";

    private static final String STATE_SUPER_CLASS = "super";

    /**
     * Marks "no active request". Re-showing after restore or a configuration change happens only
     * when the request code differs from this value.
     */
    private static final int CLEAR_REQUEST_CODE = -1;

    public static final int ANIMATION_DURATION = 200;

    protected TextView mTitleView;

    private View mDialogHolder;
    private View mDimView;
    private ImageView mHandle;
    private LinearLayout mDataHolder;

    private BottomSheetBehavior<View> mBehavior;
    /**
     * Tracked by hand instead of taken from view visibility, because the shell stays VISIBLE while
     * hidden. isShown returns this flag.
     */
    private boolean mIsShown = false;

    protected int mRequestCode = CLEAR_REQUEST_CODE;
    private String mTitle;
    private boolean mCancelableOnTouchOutside = true;

    public BaseDialog(Context context) {
        super(context);
        initialize(context, null);
    }

    public BaseDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public BaseDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public BaseDialog(Context context, AttributeSet attrs, int defStyleAttr, int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        // The parent state is nested under the "super" key so that onRestoreInstanceState can
        // unwrap it and hand it back.
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_SUPER_CLASS, super.onSaveInstanceState());
        bundle.putInt(BUNDLE_REQUEST_CODE, mRequestCode);
        bundle.putString(BUNDLE_TITLE, mTitle);
        bundle.putBoolean(BUNDLE_CANCELABLE, mCancelableOnTouchOutside);
        bundle.putBoolean(BUNDLE_IS_SHOWN, mIsShown);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable(STATE_SUPER_CLASS);
            // The parent must get its own state back, not this Bundle.
            super.onRestoreInstanceState(superState);
            mCancelableOnTouchOutside = bundle.getBoolean(BUNDLE_CANCELABLE);
            mRequestCode = bundle.getInt(BUNDLE_REQUEST_CODE);
            mIsShown = bundle.getBoolean(BUNDLE_IS_SHOWN);
            mTitle = bundle.getString(BUNDLE_TITLE);
            // Posted rather than called directly, so show runs after the current restore pass has
            // finished.
            if (mIsShown && mRequestCode != CLEAR_REQUEST_CODE) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        show(mRequestCode, mTitle, mCancelableOnTouchOutside);
                    }
                });
            }
            return;
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // need to re-show this dialog with new layout
        if (mIsShown && mRequestCode != CLEAR_REQUEST_CODE) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    show(mRequestCode, mTitle, mCancelableOnTouchOutside);
                }
            });
        } else {
            hide();
        }
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Inflates the shared shell into this view. The subclass content is inflated into the
        // holder afterwards.
        inflate(getContext(), R.layout.dialog_base_view, this);
        mDialogHolder = findViewById(R.id.dialog_holder);
        mDimView = findViewById(R.id.dim_view);
        mTitleView = findViewById(R.id.dialog_title);
        mDataHolder = findViewById(R.id.dialog_view_holder);
        mHandle = findViewById(R.id.dialog_handle);
        // getLayoutXml and referenceViews run during the superclass constructor, before any
        // subclass field initializers run.
        LayoutInflater.from(getContext()).inflate(getLayoutXml(), mDataHolder);

        // Zero elevation while hidden. The callback raises it to bottom_sheet_elevation once the
        // sheet is expanded.
        ViewCompat.setElevation(mDialogHolder, 0);

        mDimView.setVisibility(GONE);
        mDialogHolder.setVisibility(VISIBLE);

        mBehavior = BottomSheetBehavior.from(mDialogHolder);
        // Hideable is required to reach STATE_HIDDEN. With skipCollapsed, a drag down goes
        // straight to hidden and never stops at a peek height.
        mBehavior.setHideable(true);
        mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mBehavior.setSkipCollapsed(true);

        mBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Fires both for hide() and for a user drag down, so mIsShown and accessibility
                // are reset here too.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    mIsShown = false;
                    mDimView.setVisibility(GONE);
                    ViewCompat.setElevation(mDialogHolder, 0);

                    setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    TalkBackUtils.blockAccessibilityBelow(BaseDialog.this, false);
                    if (getContext() instanceof BaseActivity) {
                        ((BaseActivity) getContext()).requestTalkbackFocusToLastItem();
                    }
                    // Posted so the announcement comes after the focus has moved back to the last
                    // item.
                    mDialogHolder.post(() -> mDialogHolder.announceForAccessibility(getContext().getString(R.string.accessibility_dialog_closed)));

                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    mDimView.setVisibility(VISIBLE);
                    ViewCompat.setElevation(mDialogHolder, getResources().getDimension(R
                            .dimen.bottom_sheet_elevation));
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // slideOffset - is only in range [-1;0] for HIDDEN state
                // have to do this hack to correctly lower the opacity of dim view

                int height = ((View) bottomSheet.getParent()).getHeight();
                int top = bottomSheet.getTop();
                int shownBottomSheetHeight = bottomSheet.getHeight();
                // Worked example with a parent 1000 tall and a sheet 400 tall. Fully expanded, top
                // is 600, so alpha is 1 - 0/400 = 1. At top 800, alpha is 1 - 200/400 = 0.5.
                // Hidden, top is 1000 and alpha is 0. The result is clamped to [0,1].
                float newAlpha = Math.max(0, Math.min(1, 1f - (float) (top - (height -
                        shownBottomSheetHeight)) / shownBottomSheetHeight));
                mDimView.setAlpha(newAlpha);
            }
        });

        mDimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-cancelable dialog ignores taps on the dim, so only a hide() call from code
                // closes it.
                if (mCancelableOnTouchOutside) {
                    hide();
                }
            }
        });

        referenceViews(mDataHolder);
        showColors();
    }

    /**
     * Runs at the end of initialize. Subclasses override it and call super first so that their
     * extra views are tinted after the shell.
     */
    public void showColors() {
        ColoringUtils.tintTextNormal(mTitleView);

        mHandle.setImageResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.bottom_bar_handle_dark : R.drawable.bottom_bar_handle);
        mDialogHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.bckg_dialog_dark : R.drawable.bckg_dialog);
    }

    public abstract int getLayoutXml();

    public abstract void referenceViews(View dialogView);

    public void show(int requestCode, String title, boolean cancelableOnTouchOutside) {
        // dialog becomes visible, remember which view was focused on talkback
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).saveLastTalkbackFocusedView();
        }

        mCancelableOnTouchOutside = cancelableOnTouchOutside;
        mTitle = title;
        mRequestCode = requestCode;
        // An empty or null title removes the title row entirely.
        if (TextUtils.isEmpty(title)) {
            mTitleView.setVisibility(GONE);
        } else {
            mTitleView.setVisibility(VISIBLE);
            FontLineHeightFixSpan.setText(mTitleView, title);
        }
        // The handle appears and dragging is allowed only for cancelable dialogs.
        // canBeHiddenOnBackPress returns the same flag.
        mHandle.setVisibility(cancelableOnTouchOutside ? VISIBLE : GONE);
        mDialogHolder.setVisibility(VISIBLE);
        // The dim starts transparent unless the sheet is already expanded. onSlide raises it as
        // the sheet rises.
        mDimView.setAlpha(mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED ? 1 : 0);
        mDimView.setVisibility(VISIBLE);
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mBehavior.setDraggable(cancelableOnTouchOutside);
        mIsShown = true;

        // focus this dialog on talkback
        mDialogHolder.requestFocus();
        mDialogHolder.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

        // A null title becomes an empty string in the content description.
        mDialogHolder.setContentDescription(getContext().getString(R.string.accessibility_dialog, title != null ? title : ""));

        TalkBackUtils.blockAccessibilityBelow(this, true);

        // Runs again after the next layout pass, because focus and accessibility blocking set
        // before the sheet expands can be lost.
        mDialogHolder.post(new Runnable() {
            @Override
            public void run() {
                mDialogHolder.requestFocus();
                TalkBackUtils.blockAccessibilityBelow(BaseDialog.this, true);
            }
        });
    }

    /**
     * Clears the request code first, so a later configuration change or restore won't re-show the
     * dialog. mIsShown turns false at once instead of waiting for the hidden callback.
     */
    public void hide() {
        mRequestCode = CLEAR_REQUEST_CODE;
        mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mIsShown = false;
    }

    /**
     * Sets only the horizontal padding. The top and bottom padding are set to zero.
     */
    public void resize() {
        mDialogHolder.setPadding(getResources().getDimensionPixelSize(R.dimen.screen_side_padding), 0, getResources().getDimensionPixelSize(R.dimen.screen_side_padding), 0);
    }

    @Override
    public boolean isShown() {
        return mIsShown;
    }

    public boolean canBeHiddenOnBackPress() {
        return mCancelableOnTouchOutside;
    }
}
