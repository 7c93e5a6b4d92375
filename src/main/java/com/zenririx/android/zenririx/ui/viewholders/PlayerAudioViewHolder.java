/*
 * Shows one audio entry of the player's queue by delegating the common audio row to an
 * AudioViewHolder built on the same item view. It then adds queue behaviour: swipe-to-delete, a
 * drag handle, opening the audio on click, and the bookmark icon. The userQueue flag picks
 * USER_QUE or APP_QUE, enables swiping, and together with accessibility decides the reorder
 * handle. Deletion and drag start are reported through AdapterCallbacks, and the holder passed to
 * show is the one handed to onDragStart.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.PlaylistItem;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.ui.audio.AudioManager;
import com.zenririx.android.zenririx.ui.audio.ui.AudioAdapter;
import com.zenririx.android.zenririx.utils.OnSingleClickListener;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.zerobranch.layout.SwipeLayout;

import io.realm.Realm;

public class PlayerAudioViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.audio_swipe_layout)
  SwipeLayout swipeLayout;

  @BindView(R.id.audio_delete_holder)
  View deleteHolder;

  AudioViewHolder viewHolder;

  public PlayerAudioViewHolder(View itemView) {
    super(itemView);

    ButterKnife.bind(this, itemView);

    viewHolder = new AudioViewHolder(itemView);
  }

  public void show(final Context context, final Post post, final Audio audio, boolean userQueue, final AudioAdapter.AdapterCallbacks callbacks, final RecyclerView.ViewHolder holder) {
    final AudioManager.AudioBeamQueType beamQueType = userQueue ? AudioManager.AudioBeamQueType.USER_QUE : AudioManager.AudioBeamQueType.APP_QUE;

    viewHolder.show(context, post, audio, BaseApplication.getInstance().getAudioManager().getQueType(), beamQueType, false, 0);

    // Ids are copied at bind time so the delete click uses them without reading the post again;
    // the default Realm is opened and closed within the click, and the playlist item is found by
    // post id.
    final String id = audio.getId();
    final String postId = post.getId();
    deleteHolder.setOnClickListener(new OnSingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        Realm realm = Realm.getDefaultInstance();
        PlaylistItem.findPlaylistItem(realm, postId).markToDelete();
        realm.close();

        callbacks.onPlaylistItemDeleted(postId, id);
      }
    });

    swipeLayout.setEnabledSwipe(userQueue);

    // The drag handle is hidden while accessibility services are on and for the app queue.
    boolean showReorder = !TalkBackUtils.isAccessibilityEnabled(context);
    showReorder = showReorder && userQueue;
    viewHolder.mReorderIcon.setVisibility(showReorder ? View.VISIBLE : View.GONE);

    viewHolder.mReorderIcon.setOnTouchListener((v, event) -> {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        callbacks.onDragStart(holder);
      }
      // Returning false leaves the touch unconsumed, so the view still gets its normal handling
      // after the drag starts on ACTION_DOWN.
      return false;
    });

    viewHolder.clickHolder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((BaseActivity)context).openAudio(post.getId(), post.getAudio().getId(), BaseApplication.getInstance().getAudioManager().getQueType(), beamQueType);
      }
    });

    ArticleViewHolder.setupBookmarkIcon(viewHolder.bookmarkView, post, true);
  }
}
