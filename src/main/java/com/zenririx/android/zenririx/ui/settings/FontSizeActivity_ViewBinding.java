/*
 * Connects FontSizeActivity's annotated fields to the views of its layout, attaches the reset
 * click handler, and clears all of it again in unbind. The one-argument constructor searches from
 * the window's decor view. The two-argument constructor looks up each id and fails fast with the
 * field description if a required view is missing or has the wrong type. The reset view is also
 * stored in its own field so unbind can detach its listener. A binding can be cleared only once.
 */
package com.zenririx.android.zenririx.ui.settings;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class FontSizeActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null marks the binding as already cleared.
   */
  private FontSizeActivity target;

  /**
   * Keeps the reset view so unbind can remove the click listener it receives here.
   */
  private View view7f0901ee;

  public FontSizeActivity_ViewBinding(FontSizeActivity target) {
    // Uses the whole window content as the search root for every id below.
    this(target, target.getWindow().getDecorView());
  }

  public FontSizeActivity_ViewBinding(final FontSizeActivity target,
      View source) {
    this.target = target;

    View view;
    // The quoted description is what the error message names if the view cannot be found or cast.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSeekbarSnapOne = Utils.findRequiredView(source, R.id.font_size_seekbar_snap_one, "field 'mSeekbarSnapOne'");
    target.mSeekbarSnapTwo = Utils.findRequiredView(source, R.id.font_size_seekbar_snap_two, "field 'mSeekbarSnapTwo'");
    target.mSeekbarSnapThree = Utils.findRequiredView(source, R.id.font_size_seekbar_snap_three, "field 'mSeekbarSnapThree'");
    // One lookup serves both the mReset field and the onResetClick handler, so the description
    // names both.
    view = Utils.findRequiredView(source, R.id.font_size_reset, "field 'mReset' and method 'onResetClick'");
    target.mReset = Utils.castView(view, R.id.font_size_reset, "field 'mReset'", TextView.class);
    view7f0901ee = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession before
    // forwarding to onResetClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetClick();
      }
    });
    target.mDividerOne = Utils.findRequiredView(source, R.id.font_size_divider_one, "field 'mDividerOne'");
    target.mDividerTwo = Utils.findRequiredView(source, R.id.font_size_divider_two, "field 'mDividerTwo'");
    target.mBottomBarPaddingHolder = Utils.findRequiredView(source, R.id.font_size_bottom_bar_padding_holder, "field 'mBottomBarPaddingHolder'");
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.font_size_bottom_bar_seekbar, "field 'mSeekBar'", AppCompatSeekBar.class);
    target.mFontIconLeft = Utils.findRequiredViewAsType(source, R.id.font_size_icon_left, "field 'mFontIconLeft'", ImageView.class);
    target.mFontIconRight = Utils.findRequiredViewAsType(source, R.id.font_size_icon_right, "field 'mFontIconRight'", ImageView.class);
    target.mTitleBig = Utils.findRequiredViewAsType(source, R.id.font_size_title_big, "field 'mTitleBig'", TextView.class);
    target.mTitleSmall = Utils.findRequiredViewAsType(source, R.id.font_size_title_small, "field 'mTitleSmall'", TextView.class);
    target.mAuthorOne = Utils.findRequiredViewAsType(source, R.id.font_size_author_one, "field 'mAuthorOne'", TextView.class);
    target.mAuthorTwo = Utils.findRequiredViewAsType(source, R.id.font_size_author_two, "field 'mAuthorTwo'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web, "field 'mWebView'", WebView.class);
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
  }

  @Override
  public void unbind() {
    FontSizeActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the check above.
    this.target = null;

    target.mToolbar = null;
    target.mSeekbarSnapOne = null;
    target.mSeekbarSnapTwo = null;
    target.mSeekbarSnapThree = null;
    target.mReset = null;
    target.mDividerOne = null;
    target.mDividerTwo = null;
    target.mBottomBarPaddingHolder = null;
    target.mSeekBar = null;
    target.mFontIconLeft = null;
    target.mFontIconRight = null;
    target.mTitleBig = null;
    target.mTitleSmall = null;
    target.mAuthorOne = null;
    target.mAuthorTwo = null;
    target.mWebView = null;
    target.mDivider = null;

    // Detaching the listener drops the anonymous class's reference to the activity, and the field
    // is nulled afterwards.
    view7f0901ee.setOnClickListener(null);
    view7f0901ee = null;
  }
}
