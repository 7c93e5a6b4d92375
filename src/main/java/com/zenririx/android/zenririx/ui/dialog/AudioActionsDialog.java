/*
 * Shows a dialog of actions for one post's audio: play now, remove from the playlist, add it to
 * play next or at the end, toggle its download, and open the playlist screen. show decides which
 * rows are visible from the post's playlist membership, whether the playlist is empty, what is
 * playing now and which activity hosts the dialog. It then wires each row to an action that
 * changes the Realm playlist, tells the host activity, announces the result for accessibility,
 * logs an analytics event and hides the dialog. The post id, download flag and queue types are
 * saved with the view state, so a restore can run show again from a fresh Realm lookup.
 */
package com.zenririx.android.zenririx.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.MainActivity;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.PlaylistItem;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;
import com.zenririx.android.zenririx.ui.audio.AudioManager;
import com.zenririx.android.zenririx.ui.audio.ui.AudioPlayerActivity;
import com.zenririx.android.zenririx.ui.audio.ui.AudioPlaylistActivity;
import com.zenririx.android.zenririx.utils.OnSingleClickListener;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

import io.realm.Realm;

public class AudioActionsDialog extends BaseDialog {

    /**
     * Bundle keys for onSaveInstanceState and onRestoreInstanceState; the superclass state is
     * nested under STATE_SUPER_CLASS so both layers survive in one Bundle.
     */
    private static final String STATE_SUPER_CLASS = "super";
    private static final String BUNDLE_POST_ID = "BUNDLE_POST_ID";
    private static final String BUNDLE_SHOW_DOWNLOAD_VIEW = "BUNDLE_SHOW_DOWNLOAD_VIEW";
    private static final String BUNDLE_QUE_TYPE = "BUNDLE_QUE_TYPE";
    private static final String BUNDLE_BEAM_QUE_TYPE = "BUNDLE_BEAM_QUE_TYPE";

    /**
     * Host context kept from construction; the instanceof checks on it pick host-specific
     * behaviour, and the actions cast it to BaseActivity, so the dialog expects to be created from
     * one.
     */
    private Context mContext;
    /**
     * Queue types passed to show and forwarded unchanged to openAudio when the user picks play
     * now.
     */
    private AudioManager.AudioQueType mAudioQueType;
    private AudioManager.AudioBeamQueType mAudioBeamQueType;

    /**
     * Set by show and null until then; onRestoreInstanceState only rebuilds the dialog when it is
     * non-null.
     */
    private String mPostId;
    private boolean mShowDownloadView;

    private TextView mSubtitle;
    private LinearLayout mPlayNowHolder;
    private TextView mPlayNowLabel;
    private ImageView mPlayNowIcon;
    private LinearLayout mRemoveFromQueHolder;
    private TextView mRemoveFromQueLabel;
    private ImageView mRemoveFromQueIcon;
    private LinearLayout mPlayNextHolder;
    private TextView mPlayNextLabel;
    private ImageView mPlayNextIcon;
    private LinearLayout mAddToQueHolder;
    private TextView mAddToQueLabel;
    private ImageView mAddToQueIcon;
    private LinearLayout mOpenPlaylistHolder;
    private TextView mOpenPlaylistLabel;
    private ImageView mOpenPlaylistIcon;
    private LinearLayout mDownloadHolder;
    private TextView mDownloadLabel;
    private ImageView mDownloadIcon;

    //
    // initialisation
    //

    public AudioActionsDialog(Context context) {
        super(context);
        init(context);
    }

    public AudioActionsDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioActionsDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AudioActionsDialog(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    /**
     * Called by every constructor, so mContext is set before any other method can run.
     */
    public void init(Context context) {
        mContext = context;
    }

    //
    // Android life-cycle
    //

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        // Wraps the superclass state together with this dialog's own fields;
        // onRestoreInstanceState expects exactly this Bundle shape.
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_SUPER_CLASS, super.onSaveInstanceState());
        bundle.putString(BUNDLE_POST_ID, mPostId);
        bundle.putBoolean(BUNDLE_SHOW_DOWNLOAD_VIEW, mShowDownloadView);
        bundle.putSerializable(BUNDLE_QUE_TYPE, mAudioQueType);
        bundle.putSerializable(BUNDLE_BEAM_QUE_TYPE, mAudioBeamQueType);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // A Bundle means the state came from onSaveInstanceState above; any other Parcelable goes
        // straight to the superclass.
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER_CLASS));

            mPostId = bundle.getString(BUNDLE_POST_ID);
            mShowDownloadView = bundle.getBoolean(BUNDLE_SHOW_DOWNLOAD_VIEW);
            mAudioQueType = (AudioManager.AudioQueType) bundle.getSerializable(BUNDLE_QUE_TYPE);
            mAudioBeamQueType = (AudioManager.AudioBeamQueType) bundle.getSerializable(BUNDLE_BEAM_QUE_TYPE);

            // The Post and Audio objects are not saved, only the id, so they are looked up again
            // here; playlist emptiness is also computed fresh rather than restored, because the
            // playlist may have changed in the meantime.
            if(mPostId != null){
                Realm realm = Realm.getDefaultInstance();
                Post post = Post.find(realm, mPostId);
                Audio audio = post.getAudio();
                boolean playlistIsEmpty = PlaylistItem.playlistIsEmpty(realm);
                show(mShowDownloadView, post, audio, playlistIsEmpty, mAudioQueType, mAudioBeamQueType);
                realm.close();
            }
            return;
        }
        super.onRestoreInstanceState(parcelable);
    }

    //
    // view handling
    //

    @Override
    public void referenceViews(View v) {
        // show and showColors use these fields directly, so this lookup has to run before either
        // of them.
        mSubtitle = v.findViewById(R.id.dialogMessage);
        mPlayNowHolder = v.findViewById(R.id.audio_actions_dialog__play_now_holder);
        mPlayNowLabel = v.findViewById(R.id.audio_actions_dialog__play_now_label);
        mPlayNowIcon = v.findViewById(R.id.audio_actions_dialog__play_now_icon);
        mRemoveFromQueHolder = v.findViewById(R.id.audio_actions_dialog__remove_from_que);
        mRemoveFromQueLabel = v.findViewById(R.id.audio_actions_dialog__remove_from_que_label);
        mRemoveFromQueIcon = v.findViewById(R.id.audio_actions_dialog__remove_from_que_icon);
        mPlayNextHolder = v.findViewById(R.id.audio_actions_dialog__play_next);
        mPlayNextLabel = v.findViewById(R.id.audio_actions_dialog__play_next_label);
        mPlayNextIcon = v.findViewById(R.id.audio_actions_dialog__play_next_icon);
        mAddToQueHolder = v.findViewById(R.id.audio_actions_dialog__add_to_que_holder);
        mAddToQueLabel = v.findViewById(R.id.audio_actions_dialog__add_to_que_label);
        mAddToQueIcon = v.findViewById(R.id.audio_actions_dialog__add_to_que_icon);
        mOpenPlaylistHolder = v.findViewById(R.id.audio_actions_dialog__open_playlist_holder);
        mOpenPlaylistLabel = v.findViewById(R.id.audio_actions_dialog__open_playlist_label);
        mOpenPlaylistIcon = v.findViewById(R.id.audio_actions_dialog__open_playlist_icon);
        mDownloadHolder = v.findViewById(R.id.audio_actions_dialog__download_holder);
        mDownloadLabel = v.findViewById(R.id.audio_actions_dialog__download_label);
        mDownloadIcon = v.findViewById(R.id.audio_actions_dialog__download_icon);

    }

    @Override
    public void showColors() {
        // Each row gets the same treatment: a border tint on the holder, the normal text tint on
        // the label and the default icon tint.
        super.showColors();
        ColoringUtils.tintTextNormal(mSubtitle);
        ColoringUtils.tintBorderBckg(mPlayNowHolder);
        ColoringUtils.tintTextNormal(mPlayNowLabel);
        ColoringUtils.tintDefaultIcon(mPlayNowIcon);
        ColoringUtils.tintBorderBckg(mRemoveFromQueHolder);
        ColoringUtils.tintTextNormal(mRemoveFromQueLabel);
        ColoringUtils.tintDefaultIcon(mRemoveFromQueIcon);
        ColoringUtils.tintBorderBckg(mPlayNextHolder);
        ColoringUtils.tintTextNormal(mPlayNextLabel);
        ColoringUtils.tintDefaultIcon(mPlayNextIcon);
        ColoringUtils.tintBorderBckg(mAddToQueHolder);
        ColoringUtils.tintTextNormal(mAddToQueLabel);
        ColoringUtils.tintDefaultIcon(mAddToQueIcon);
        ColoringUtils.tintBorderBckg(mOpenPlaylistHolder);
        ColoringUtils.tintTextNormal(mOpenPlaylistLabel);
        ColoringUtils.tintDefaultIcon(mOpenPlaylistIcon);
        ColoringUtils.tintBorderBckg(mDownloadHolder);
        ColoringUtils.tintTextNormal(mDownloadLabel);
        ColoringUtils.tintDefaultIcon(mDownloadIcon);
    }

    /**
     * The host activity gets RESULT_OK with the request code whenever the dialog is hidden, even
     * when no action was chosen. After hiding, a screen view is logged again for the screen that
     * becomes visible: MainActivity logs its own, and any other host falls back to the regular
     * screen view.
     */
    @Override
    public void hide() {
        // report dialog result to the hosting activity
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).onDialogResult(mRequestCode, Activity.RESULT_OK);
        }

        super.hide();

        // track screen view
        if (mContext instanceof MainActivity)
            ((MainActivity) mContext).logFirebaseScreenView();
        else
            BaseApplication.getInstance().getAnalyticsTrackers().logRegularScreenView();
    }

    /**
     * Guards hide so the result callback and screen-view logging do not fire when the dialog is
     * not on screen.
     */
    public void hideIfShown() {
        if (isShown())
            hide();
    }

    public String getPostId() {
        return mPostId;
    }

    /**
     * Looks up the post in the default Realm, checks whether the playlist is empty and hands both
     * to show, closing the Realm afterwards.
     */
    public void showForPost(String postId, boolean showDownloadView, AudioManager.AudioQueType queType, AudioManager.AudioBeamQueType beamQueType) {
        Realm realm = Realm.getDefaultInstance();
        Post post = Post.find(realm, postId);
        show(showDownloadView, post, post.getAudio(), PlaylistItem.playlistIsEmpty(realm), queType, beamQueType);
        realm.close();
    }

    /**
     * Stores the arguments needed for state saving, then sets up each row. Each click listener
     * runs its action first and then calls hide, so the host is told and the screen view is logged
     * after every action.
     */
    public void show(boolean showDownloadView, final Post post, final Audio audio, boolean playlistIsEmpty, AudioManager.AudioQueType queType, AudioManager.AudioBeamQueType beamQueType) {
        mAudioQueType = queType;
        mAudioBeamQueType = beamQueType;
        mShowDownloadView = showDownloadView;
        mPostId = post.getId();

        // remove from playlist
        if (post.isInMyPlaylist()) {
            mRemoveFromQueHolder.setVisibility(View.VISIBLE);
            mAddToQueHolder.setVisibility(View.GONE);
            mPlayNextHolder.setVisibility(View.GONE);

            // add to my playlist
        } else {
            mRemoveFromQueHolder.setVisibility(View.GONE);
            mAddToQueHolder.setVisibility(View.VISIBLE);

            if (!playlistIsEmpty) {
                mPlayNextHolder.setVisibility(View.VISIBLE);
            } else {
                mPlayNextHolder.setVisibility(View.GONE);
            }
        }

        // play item now
        boolean isPlayingThisItem = mPostId.equals(BaseApplication.getInstance().getAudioManager().getPlayingPostId());
        mPlayNowHolder.setVisibility(isPlayingThisItem ? View.GONE : View.VISIBLE);
        OnClickListener playNowClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                playNow(post.getId(), audio.getId());
                hide();

                // announce play started
                mPlayNowHolder.announceForAccessibility(getContext().getString(R.string.accessibility_audio_player_started));

                // analytics
                BaseApplication.getInstance().getAnalyticsTrackers().logAudioActionsEvents(mContext, "audio_prehraj", mPostId);
            }
        };
        mPlayNowHolder.setOnClickListener(playNowClickListener);
        // The TalkBack description is taken from the label's current text, so a label must be set
        // before its setViewAsButton call.
        TalkBackUtils.setViewAsButton(mPlayNowHolder, mPlayNowLabel.getText().toString());

        // remove from playlist
        OnClickListener removeFromQueClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromQue(post.getId(), audio.getId());
                hide();

                // announce removed
                mPlayNowHolder.announceForAccessibility(getContext().getString(R.string.accessibility_audio_removed));

                // analytics
                BaseApplication.getInstance().getAnalyticsTrackers().logAudioActionsEvents(mContext, "audio_odstran_z_poradia", mPostId);
            }
        };
        mRemoveFromQueHolder.setOnClickListener(removeFromQueClickListener);
        TalkBackUtils.setViewAsButton(mRemoveFromQueHolder, mRemoveFromQueLabel.getText().toString());

        // play-next
        OnClickListener addAsNextClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                addItemToPlaylist(post.getId(), audio.getId(), true);
                hide();

                // announce added as next
                mPlayNowHolder.announceForAccessibility(getContext().getString(R.string.accessibility_audio_added_as_next));

                // analytics
                BaseApplication.getInstance().getAnalyticsTrackers().logAudioActionsEvents(mContext, "audio_pridaj_prve", mPostId);
            }
        };
        mPlayNextHolder.setOnClickListener(addAsNextClickListener);

        // An empty or null playing id means nothing is playing, so the row reads as "add next"
        // instead of "play next"; the label is set before setViewAsButton so TalkBack reads the
        // chosen wording.
        if (TextUtils.isEmpty(BaseApplication.getInstance().getAudioManager().getPlayingPostId())) {
            mPlayNextLabel.setText(R.string.audio_actions_add_next);
        } else {
            mPlayNextLabel.setText(R.string.audio_actions_play_next);
        }
        TalkBackUtils.setViewAsButton(mPlayNextHolder, mPlayNextLabel.getText().toString());

        // add to end of playlist
        OnClickListener addToEndClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                addItemToPlaylist(post.getId(), audio.getId(), false);
                hide();

                // announce added
                mPlayNowHolder.announceForAccessibility(getContext().getString(R.string.accessibility_audio_added));

                // analytics
                BaseApplication.getInstance().getAnalyticsTrackers().logAudioActionsEvents(mContext, "audio_pridaj_posledne", mPostId);
            }
        };
        mAddToQueHolder.setOnClickListener(addToEndClickListener);
        TalkBackUtils.setViewAsButton(mAddToQueHolder, mAddToQueLabel.getText().toString());

        // download
        if (showDownloadView) {
            mDownloadHolder.setVisibility(View.VISIBLE);

            // The label and icon reflect whether this audio is already marked for download, so the
            // row acts as a toggle between download and remove.
            if (post.isAudioMarkedToDownload(audio.getId())) {
                mDownloadLabel.setText(R.string.audio_actions_downloaded);
                mDownloadIcon.setImageResource(R.drawable.ic_audio_playlist_delete);
            } else {
                mDownloadLabel.setText(R.string.audio_actions_download);
                mDownloadIcon.setImageResource(R.drawable.ic_audio_action_download);
            }

            OnClickListener downloadClickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The state is read again at click time, because it may have changed since the
                    // dialog was shown; it only picks which analytics event name is logged.
                    boolean isDownloading = post.isAudioMarkedToDownload(audio.getId());

                    // analytics
                    BaseApplication.getInstance().getAnalyticsTrackers().logAudioActionsEvents(mContext, isDownloading ? "audio_odstran_offline" : "audio_stiahni_offline", mPostId);

                    // The download itself is handed to ArticleDetailActivity; under any other host
                    // the click only logs and hides.
                    if (mContext instanceof ArticleDetailActivity) {
                        ((ArticleDetailActivity) mContext).onDownloadIconClick(post, true);
                    }
                    hide();
                }
            };
            // The same listener is set on both the icon and its holder, so a tap on either does
            // the same thing.
            mDownloadIcon.setOnClickListener(downloadClickListener);
            mDownloadHolder.setOnClickListener(downloadClickListener);
            TalkBackUtils.setViewAsButton(mDownloadHolder, mDownloadLabel.getText().toString());
        } else {
            mDownloadHolder.setVisibility(View.GONE);
        }

        // Inside the playlist or player screen the open-playlist row is hidden, since that screen
        // is already the host or reached from it.
        boolean isPlaylistActivity = mContext instanceof AudioPlaylistActivity;
        boolean isPlayerActivity = mContext instanceof AudioPlayerActivity;

        if (isPlaylistActivity || isPlayerActivity) {
            mOpenPlaylistHolder.setVisibility(View.GONE);
        } else {
            mOpenPlaylistHolder.setVisibility(View.VISIBLE);
            mOpenPlaylistHolder.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Casts the host to AppCompatActivity, so this row relies on the host being
                    // one.
                    AudioPlaylistActivity.startActivity((AppCompatActivity) mContext);
                    hide();

                    // analytics
                    BaseApplication.getInstance().getAnalyticsTrackers().logAudioActionsEvents(mContext, "audio_otvor_poradie", mPostId);
                }
            });
        }

        // track screen view
        BaseApplication.getInstance().getAnalyticsTrackers().logAudioActionsScreenView();
    }

    //
    // actions
    //

    private void playNow(String postId, String audioId) {
        ((BaseActivity) mContext).openAudio(postId, audioId, mAudioQueType, mAudioBeamQueType);
    }

    /**
     * Creates the playlist item in its own short-lived Realm before notifying the host. The player
     * screen receives the playNext flag so it can place the item, while MainActivity only
     * refreshes the post's row. The toast wording follows playNext: true gives the added-as-next
     * message, false the plain added message.
     */
    private void addItemToPlaylist(String postId, String audioId, boolean playNext) {
        Realm realm = Realm.getDefaultInstance();
        PlaylistItem.create(realm, audioId, postId, playNext);
        realm.close();

        // notify the hosting activity of the change
        if (mContext instanceof AudioPlayerActivity) {
            ((AudioPlayerActivity) mContext).onAddedToPlaylist(postId, audioId, playNext);
        } else if (mContext instanceof MainActivity) {
            ((MainActivity) mContext).refreshPost(postId);
        }

        ((BaseActivity) mContext).showToast(R.drawable.ic_check, playNext ? R.string.audio_posts_que_toast_added_as_next : R.string.audio_posts_que_toast_added);
    }

    /**
     * Finds the playlist item by post id and calls markToDelete on it, then tells whichever of the
     * three known hosts is showing it. Each host reacts in its own way: the player gets a deletion
     * callback, MainActivity refreshes the post, and the playlist screen removes the post from its
     * list. Any other host gets only the toast.
     */
    private void removeFromQue(String postId, String audioId) {
        Realm realm = Realm.getDefaultInstance();
        PlaylistItem.findPlaylistItem(realm, postId).markToDelete();
        realm.close();

        // notify the hosting activity of the change
        if (mContext instanceof AudioPlayerActivity) {
            ((AudioPlayerActivity) mContext).onPlaylistItemDeleted(postId, audioId);
        } else if (mContext instanceof MainActivity) {
            ((MainActivity) mContext).refreshPost(postId);
        } else if (mContext instanceof AudioPlaylistActivity) {
            ((AudioPlaylistActivity) mContext).removePost(postId, audioId);
        }

        ((BaseActivity) mContext).showToast(R.drawable.ic_check, R.string.audio_posts_que_toast_removed);
    }

    @Override
    public int getLayoutXml() {
        return R.layout.dialog_audio_actions;
    }
}
