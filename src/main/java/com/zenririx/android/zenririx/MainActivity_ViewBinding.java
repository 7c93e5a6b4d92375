/*
 * Connects MainActivity's annotated fields to the views of its layout and attaches the bottom menu
 * click handlers; unbind clears all of it again, once.
 */
package com.zenririx.android.zenririx;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.ui.dialog.WhatIsNewDialog;
import com.zenririx.android.zenririx.utils.NonSwipeableViewPager;
import com.zenririx.android.zenririx.views.BookmarkIntro;

/**
 * DebouncingOnClickListener comes from ButterKnife and ignores a click that follows another before
 * the main thread has run its re-enable step. That debounce state is shared by every such
 * listener, so one tap on a menu item suppresses a near-simultaneous tap on another.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first by unbind. A null target marks the bindings as
   * cleared, so a second unbind throws instead of clearing the fields twice.
   */
  private MainActivity target;

  /**
   * Holds the five menu items in the order the click switch expects, and is kept so unbind can
   * remove their listeners.
   */
  private View[] menuViews;

  public MainActivity_ViewBinding(MainActivity target) {
    // Binds against the window's decor view, so each lookup searches the activity's whole view
    // tree.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // findRequiredView throws when the id is absent from source, and the quoted text names the
    // field and method in that error.
    target.mBottomMenuHolder = Utils.findRequiredView(source, R.id.bottom_menu_holder, "field 'mBottomMenuHolder'");
    target.mBottomMenuHome = Utils.findRequiredViewAsType(source, R.id.bottom_menu_holder_home, "field 'mBottomMenuHome' and method 'onHomeMenuItemClick'", LinearLayout.class);
    target.mBottomMenuRecommended = Utils.findRequiredViewAsType(source, R.id.bottom_menu_holder_recommended, "field 'mBottomMenuRecommended' and method 'onRecommendedMenuItemClick'", LinearLayout.class);
    target.mBottomMenuAudio = Utils.findRequiredViewAsType(source, R.id.bottom_menu_holder_audio, "field 'mBottomMenuAudio' and method 'onAudioMenuItemClick'", LinearLayout.class);
    target.mBottomMenuBookmarks = Utils.findRequiredViewAsType(source, R.id.bottom_menu_holder_bookmarks, "field 'mBottomMenuBookmarks' and method 'onBookmarksMenuItemClick'", LinearLayout.class);
    target.mBottomMenuSettings = Utils.findRequiredViewAsType(source, R.id.bottom_menu_holder_settings, "field 'mBottomMenuSettings' and method 'onSettingsMenuItemClick'", LinearLayout.class);
    target.mSettingsUnseenIndicator = Utils.findRequiredView(source, R.id.bottom_menu_settings_unseen_indicator, "field 'mSettingsUnseenIndicator'");
    target.mBookmarkIntro = Utils.findRequiredViewAsType(source, R.id.bookmark_intro, "field 'mBookmarkIntro'", BookmarkIntro.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mPager'", NonSwipeableViewPager.class);
    target.mWhatIsNewDialog = Utils.findRequiredViewAsType(source, R.id.what_is_new_dialog, "field 'mWhatIsNewDialog'", WhatIsNewDialog.class);

    // The array order fixes the switch index: 0 is home, 1 recommended, 2 audio, 3 bookmarks and 4
    // settings.
    menuViews = new View[] {target.mBottomMenuHome, target.mBottomMenuRecommended, target.mBottomMenuAudio,
        target.mBottomMenuBookmarks, target.mBottomMenuSettings};
    for (int i = 0; i < menuViews.length; i++) {
      // The loop counter changes, so the anonymous listener captures this final copy.
      final int item = i;
      menuViews[i].setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          switch (item) {
            case 0: target.onHomeMenuItemClick(); break;
            case 1: target.onRecommendedMenuItemClick(); break;
            case 2: target.onAudioMenuItemClick(); break;
            case 3: target.onBookmarksMenuItemClick(); break;
            // Index 4 reaches default, so settings gets its click here, as would any view appended
            // to the array.
            default: target.onSettingsMenuItemClick(); break;
          }
        }
      });
    }
  }

  @Override
  public void unbind() {
    // Local copy, so the fields can still be cleared after this.target has been nulled.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each listener captures target, so removing them stops the views from keeping the activity
    // reachable through them.
    for (View view : menuViews) view.setOnClickListener(null);
    menuViews = null;
    // After this point every bound field is null, so MainActivity code that runs after unbind must
    // not use them.
    target.mBottomMenuHolder = null;
    target.mBottomMenuHome = null;
    target.mBottomMenuRecommended = null;
    target.mBottomMenuAudio = null;
    target.mBottomMenuBookmarks = null;
    target.mBottomMenuSettings = null;
    target.mSettingsUnseenIndicator = null;
    target.mBookmarkIntro = null;
    target.mPager = null;
    target.mWhatIsNewDialog = null;
  }
}
