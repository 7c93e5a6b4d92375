/*
 * Shows the user's own audio queue in a RecyclerView, where rows can be reordered by dragging,
 * removed one by one, or cleared all at once through a confirmation dialog. A Realm instance
 * opened in onStart and closed in onStop backs the list reads and the saved order. onResume
 * rebuilds the rows, and the EventBus subscription is active only between onResume and onPause.
 * One AdapterCallbacks object is shared by the adapter and the drag helper, which ties drag,
 * delete and clear actions back to this activity.
 */
package com.zenririx.android.zenririx.ui.audio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.PlaylistItem;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.bookmarks.BookmarkSyncService;
import com.zenririx.android.zenririx.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.zenririx.ui.menu.NewAudioFragment;
import com.zenririx.android.zenririx.utils.OnSingleClickListener;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioPlaylistActivity extends BaseActivity {

    /**
     * Identifies the clear-queue confirmation in onDialogResult; the same value is passed to
     * showDialog.
     */
    private static final int DIALOG_CLEAR_QUE = 1;

    @BindView(R.id.toolbar_holder)
    View mToolbarHolder;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.clear)
    TextView mToolbarClear;

    @BindView(R.id.recycler)
    RecyclerView mRecycler;

    /**
     * Assigned after mAdapterCallbacks is built, which works because onDragStart is only called
     * once the user starts a drag.
     */
    private ItemTouchHelper mItemTouchHelper;
    private AudioAdapter mAdapter;
    private AudioAdapter.AdapterCallbacks mAdapterCallbacks;
    /**
     * Non-null only between onStart and onStop; the callbacks and showItems depend on that window.
     */
    private Realm mRealm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen is installed before super.onCreate, the order the androidx splash
        // screen API requires.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        // Must run first, because every @BindView field used below is null until binding happens.
        ButterKnife.bind(this);

        hideToolbarElevation(mToolbar);
        showToolbarElevation(mToolbarHolder);
        setupToolbarWithBack(mToolbar, R.string.audio_playlist_title);

        showColors();

        ((SimpleItemAnimator) mRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        // The adapter and AudioDragManageAdapter share this object, so drag and delete events from
        // either side reach the activity.
        mAdapterCallbacks = new AudioAdapter.AdapterCallbacks() {
            @Override
            public void onDragStart(RecyclerView.ViewHolder viewHolder) {
                mItemTouchHelper.startDrag(viewHolder);
            }

            @Override
            public void onDragging() {}

            @Override
            public void onDragFinished() {
                // Saves the new order through mRealm as soon as the drag ends.
                mAdapter.saveOrderAfterDragAndDrop(mRealm);
            }

            @Override
            public void onPlaylistItemDeleted(String postId, String audioUrl) {
                removePost(postId, audioUrl);
            }

            @Override
            public boolean isQueEmpty() {
                return PlaylistItem.playlistIsEmpty(mRealm);
            }

            @Override
            public void onClearQueClick() {
                showClearQueDialog();
            }
        };

        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AudioAdapter(this, mAdapterCallbacks);
        mRecycler.setAdapter(mAdapter);

        // The touch helper is attached after the adapter is set, so drag gestures act on rows that
        // already exist.
        mItemTouchHelper = new ItemTouchHelper(new AudioDragManageAdapter(mAdapter, mAdapterCallbacks));
        mItemTouchHelper.attachToRecyclerView(mRecycler);
    }

    @Override
    protected void prepareAudio(boolean shouldPlay) {
        super.prepareAudio(shouldPlay);
        // After the base class prepares playback, the row for the post now playing is removed from
        // this queue list.
        removePost(BaseApplication.getInstance().getAudioManager().getPlayingPostId(),
                BaseApplication.getInstance().getAudioManager().getPlayingAudioId());
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_audio_playlist;
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        showColors();
        // Redraws every row, because the colour change affects all of them.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean shouldShowSmallAudioPlayerInActivity() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh default instance per start; each getDefaultInstance call is paired with the
        // close in onStop.
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }

        // The adapter is emptied on stop; onResume refills it through showItems.
        mAdapter.clearData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        showItems();

        // These subscribers are sticky, so events posted while the screen was paused are delivered
        // as soon as it registers here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDialogResult(int dialogId, int result) {
        super.onDialogResult(dialogId, result);
        // Any result other than the positive choice leaves the queue as it is.
        if (dialogId == DIALOG_CLEAR_QUE && result == ChoiceBottomDialog.BUTTON_POSITIVE) {
            // Clears the queue, then rebuilds the list so the empty placeholder and the disabled
            // Clear button appear.
            PlaylistItem.deleteQue();
            showItems();
        }
    }

    @Override
    public void updateAudioTimeForPlayingAudioInAudioTab() {
        String postId = BaseApplication.getInstance().getAudioManager().getPlayingPostId();
        String audioId = BaseApplication.getInstance().getAudioManager().getPlayingAudioId();

        // TextUtils.isEmpty is true for both null and "", so nothing is refreshed when no audio is
        // playing.
        if (!TextUtils.isEmpty(postId) && !TextUtils.isEmpty(audioId)) {
            mAdapter.refreshPost(postId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPostAudioDownloadCreated(NewAudioFragment.OnPostAudioDownloadCreated event) {
        mAdapter.onAudioCreated(event.postId);
        // Removing the sticky event stops it from being delivered again on the next onResume
        // registration.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBookmarkChange(BookmarkSyncService.OnBookmarkChange event) {
        if (event.isAddingBookmark) {
            mAdapter.onBookmarkCreated(event.postId);
        } else {
            mAdapter.onBookmarkDeleted(event.postId);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * An empty queue produces exactly one placeholder row; otherwise each post becomes one audio
     * row, in the order the audio manager returns them.
     */
    private void showItems() {
        List<Post> posts = BaseApplication.getInstance().getAudioManager().getOwnPlaylistQue(mRealm);
        List<AudioAdapter.ListItem> items = new ArrayList<>();
        if (posts.isEmpty()) {
            items.add(AudioAdapter.ListItem.createForEmptyQue());
        } else {
            for (Post post : posts) {
                items.add(AudioAdapter.ListItem.createForAudio(post, post.getAudio(), true));
            }
        }
        mAdapter.setData(items);
        evaluateClearButton();
    }

    /**
     * Removes the post's row, refreshes any remaining row for that post, and then updates the
     * Clear button state.
     */
    public void removePost(String postId, String audioUrl) {
        mAdapter.removeItem(postId, true);
        mAdapter.refreshPost(postId);
        evaluateClearButton();
        // Show the empty-queue placeholder once the last item is gone
        if (PlaylistItem.playlistIsEmpty(mRealm) && mAdapter.getData().isEmpty()) {
            // Inserted directly into the adapter's list, with a single-item insert notification at
            // position 0 to match.
            mAdapter.getData().add(0, AudioAdapter.ListItem.createForEmptyQue());
            mAdapter.notifyItemRangeInserted(0, 1);
        }
    }

    /**
     * The button is always shown but enabled only when Realm reports a non-empty queue; a disabled
     * view receives no clicks, so the dialog cannot open for an empty queue.
     */
    private void evaluateClearButton() {
        mToolbarClear.setVisibility(View.VISIBLE);
        if (mAdapterCallbacks.isQueEmpty()) {
            mToolbarClear.setEnabled(false);
            ColoringUtils.tintTextNeutral60(mToolbarClear);
        } else {
            mToolbarClear.setEnabled(true);
            ColoringUtils.tintTextRedWhite(mToolbarClear);
            ColoringUtils.ripple(mToolbarClear);
        }
        // A new listener replaces the old one on every call, so repeated evaluation does not stack
        // handlers.
        mToolbarClear.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showClearQueDialog();
            }
        });
        ColoringUtils.ripple(mToolbarClear);
        // Announces the view as a button to TalkBack, using its visible text as the label.
        TalkBackUtils.setViewAsButton(mToolbarClear, mToolbarClear.getText().toString());
    }

    private void showClearQueDialog() {
        // The result comes back through onDialogResult with DIALOG_CLEAR_QUE, and only the
        // positive button clears the queue.
        getChoiceDialog().showDialog(DIALOG_CLEAR_QUE,
                getString(R.string.audio_posts_que_clear_title), null,
                getString(R.string._yes), getString(R.string.audio_posts_que_clear_cancel), true);
    }

    private void showColors() {
        ColoringUtils.tintScreenBackground(mToolbarHolder);
        ColoringUtils.tintToolbar(this, mToolbar);
    }
    
    /**
     * Launches this screen from any AppCompatActivity, with no extras.
     */
    public static void startActivity(AppCompatActivity activity) {
        Intent intent = new Intent(activity, AudioPlaylistActivity.class);
        activity.startActivity(intent);
    }
}
