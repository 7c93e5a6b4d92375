/*
 * Bottom-sheet dialog that lets the user toggle a post in two bookmark lists, "read_later" and
 * "archive". Each list has a CircleCheckView button and a clickable row. The private show reads
 * the current bookmark state from Realm, sets click listeners that add or delete through
 * BookmarkSyncService, and updates the TalkBack labels. Adding a bookmark closes the dialog, and
 * hide reports RESULT_OK with the request code to a hosting BaseActivity. The post id, url and
 * read-later flag are saved, and on restore the buttons are rebuilt from Realm.
 */
package com.zenririx.android.zenririx.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.bookmarks.BookmarkSyncService;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.zenririx.android.zenririx.views.CircleCheckView;

import io.realm.Realm;

public class BookmarkDialog extends BaseDialog {

    /**
     * Same key as the parent uses, but the whole BaseDialog Bundle is nested under it, so the two
     * levels do not clash.
     */
    private static final String STATE_SUPER_CLASS = "super";
    private static final String BUNDLE_POST_ID = "BUNDLE_POST_ID";
    private static final String BUNDLE_POST_URL = "BUNDLE_POST_URL";
    private static final String BUNDLE_WAS_ADDED_TO_READ_LATER = "BUNDLE_WAS_ADDED_TO_READ_LATER";

    private TextView mSubtitle;

    private LinearLayout mReadLaterHolder;
    private LinearLayout mArchiveHolder;

    private TextView mReadLateLabel;
    private TextView mArchiveLabel;

    private CircleCheckView mReadLaterButton;
    private CircleCheckView mArchiveButton;

    private String mPostId;
    private String mUrl;
    private boolean mWasAddedToReadLater;

    public BookmarkDialog(Context context) {
        super(context);
    }

    public BookmarkDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookmarkDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BookmarkDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_SUPER_CLASS, super.onSaveInstanceState());
        bundle.putString(BUNDLE_POST_ID, mPostId);
        bundle.putString(BUNDLE_POST_URL, mUrl);
        bundle.putBoolean(BUNDLE_WAS_ADDED_TO_READ_LATER, mWasAddedToReadLater);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            Parcelable superState = bundle.getParcelable(STATE_SUPER_CLASS);
            super.onRestoreInstanceState(superState);
            mPostId = bundle.getString(BUNDLE_POST_ID);
            mUrl = bundle.getString(BUNDLE_POST_URL);
            mWasAddedToReadLater = bundle.getBoolean(BUNDLE_WAS_ADDED_TO_READ_LATER);
            // Rebuilds only the button states and listeners. The sheet itself is expanded again by
            // BaseDialog's restore when it was shown.
            if (mPostId != null) {
                Realm realm = Realm.getDefaultInstance();
                show(realm, mPostId, mUrl);
                realm.close();
            }
            return;
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public void referenceViews(View dialogView) {
        mSubtitle = dialogView.findViewById(R.id.dialogMessage);

        mReadLaterHolder = dialogView.findViewById(R.id.bookmark_dialog__read_later_holder);
        mArchiveHolder = dialogView.findViewById(R.id.bookmark_dialog__archive_holder);

        mReadLateLabel = dialogView.findViewById(R.id.bookmark_dialog__read_later_label);
        mArchiveLabel = dialogView.findViewById(R.id.bookmark_dialog__archive_label);

        mReadLaterButton = dialogView.findViewById(R.id.bookmark_dialog__read_later_button);
        mArchiveButton = dialogView.findViewById(R.id.bookmark_dialog__archive_button);
    }

    @Override
    public void showColors() {
        super.showColors();
        ColoringUtils.tintTextNormal(mSubtitle);
        ColoringUtils.tintBorderBckg(mReadLaterHolder);
        ColoringUtils.tintBorderBckg(mArchiveHolder);

        ColoringUtils.tintTextNormal(mReadLateLabel);
        ColoringUtils.tintTextNormal(mArchiveLabel);
    }

    /**
     * Reports the result before super.hide, because super.hide resets mRequestCode to -1. A sheet
     * closed by dragging does not go through hide and sends no result.
     */
    @Override
    public void hide() {
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).onDialogResult(mRequestCode, Activity.RESULT_OK);
        }
        super.hide();
    }

    /**
     * Uses the mIsShown flag so that a dialog that is already hidden does not report a second
     * result.
     */
    public void hideIfShown() {
        if (isShown()) {
            hide();
        }
    }

    public String getPostId() {
        return mPostId;
    }

    /**
     * Becomes true only when a read_later bookmark is added. Adding to archive sets it back to
     * false, and deletions leave it unchanged.
     */
    public boolean wasAddedToReadLater() {
        return mWasAddedToReadLater;
    }

    /**
     * Only fills the buttons and listeners. Expanding the sheet is the job of BaseDialog.show.
     */
    public void show(String postId, String url) {
        Realm realm = Realm.getDefaultInstance();
        show(realm, postId, url);
        realm.close();
    }

    /**
     * Takes the url from the stored Post instead of from the caller.
     */
    public void showForPost(String postId) {
        Realm realm = Realm.getDefaultInstance();
        show(realm, postId, Post.find(realm, postId).getUrl());
        realm.close();
    }

    /**
     * Each call replaces the earlier listeners. The new ones capture this postId and url.
     */
    private void show(Realm realm, final String postId, final String url) {
        mPostId = postId;
        mUrl = url;
        // update bookmark state on button render
        mReadLaterButton.setButtonCustomLabels(R.string.bookmarks_dialog_button_saved, R.string.bookmarks_dialog_button_save);
        mReadLaterButton.showImageWithStroke();
        // Realm is read only here, synchronously, so callers can close the instance as soon as
        // this returns.
        mReadLaterButton.show(Post.isBookmarked(realm, postId, "read_later"), null);
        mArchiveButton.setButtonCustomLabels(R.string.bookmarks_dialog_button_saved, R.string.bookmarks_dialog_button_save);
        mArchiveButton.showImageWithStroke();
        mArchiveButton.show(Post.isBookmarked(realm, postId, "archive"), null);

        OnClickListener readLaterClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseApplication.getInstance().isUserLoggedIn()) {
                    // The state before the toggle decides the action. For example, true means the
                    // post is bookmarked, so onBookmarkTypeClick deletes it and the button flips
                    // to unsaved.
                    boolean isShown = mReadLaterButton.isShownAsFollowed();
                    onBookmarkTypeClick(getContext(), postId, "read_later", isShown, url);
                    mReadLaterButton.show(!isShown, null);
                    String text = isShown ? getContext().getString(R.string.accessibility_removed_from, mReadLateLabel.getText().toString()) : getContext().getString(R.string.accessibility_saved_to, mReadLateLabel.getText().toString());
                    mReadLaterHolder.announceForAccessibility(text);
                    showAsButton(mReadLaterHolder, mReadLateLabel.getText().toString(), mReadLaterButton.isShownAsFollowed());
                } else {
                    ((BaseActivity.OpenLoginHandler) getContext()).openLoginForBookmark(postId);
                }
            }
        };

        // The button and its whole row share one listener, so a tap on either toggles the same
        // bookmark.
        mReadLaterButton.setOnClickListener(readLaterClickListener);
        mReadLaterHolder.setOnClickListener(readLaterClickListener);

        // Sets the initial TalkBack action label from the state just loaded. Clicks refresh it.
        showAsButton(mReadLaterHolder, mReadLateLabel.getText().toString(), mReadLaterButton.isShownAsFollowed());


        OnClickListener archiveClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseApplication.getInstance().isUserLoggedIn()) {
                    boolean isShown = mArchiveButton.isShownAsFollowed();
                    onBookmarkTypeClick(getContext(), postId, "archive", isShown, url);
                    mArchiveButton.show(!isShown, null);
                    String text = isShown ? getContext().getString(R.string.accessibility_removed_from, mArchiveLabel.getText().toString()) : getContext().getString(R.string.accessibility_saved_to, mArchiveLabel.getText().toString());
                    mArchiveHolder.announceForAccessibility(text);
                    showAsButton(mArchiveHolder, mArchiveLabel.getText().toString(), mArchiveButton.isShownAsFollowed());

                } else {
                    ((BaseActivity.OpenLoginHandler) getContext()).openLoginForBookmark(postId);
                }
            }
        };

        mArchiveButton.setOnClickListener(archiveClickListener);
        mArchiveHolder.setOnClickListener(archiveClickListener);

        showAsButton(mArchiveHolder, mArchiveLabel.getText().toString(), mArchiveButton.isShownAsFollowed());
    }

    /**
     * The label names the action a tap would take, "remove from" when saved and "save into"
     * otherwise, filled with the list name.
     */
    private void showAsButton(View rootView, String name, boolean buttonShownAsFollowed) {
        TalkBackUtils.setViewAsButton(rootView, getContext().getString(buttonShownAsFollowed
                ? R.string.accessibility_remove_from
                : R.string.accessibility_save_into, name));
    }

    /**
     * Deleting keeps the dialog open. Adding records whether the list was read_later and then
     * hides, so the result is reported before the calling listener flips the button.
     */
    private void onBookmarkTypeClick(Context ctx, String postId, String bookmarkType, boolean isShown, String url) {
        if (isShown) {
            BookmarkSyncService.deleteBookmark(ctx, postId, bookmarkType);
        } else {
            BookmarkSyncService.addBookmark(ctx, postId, url, bookmarkType);
            mWasAddedToReadLater = "read_later".equals(bookmarkType);
            hide(); // close the dialog
        }
    }

    /**
     * Supplies the content layout that BaseDialog inflates into its holder during construction.
     */
    @Override
    public int getLayoutXml() {
        return R.layout.dialog_bookmark;
    }
}
