/*
 * Binds one audio list row: the post's image and title, a subtitle with publish date and a
 * playing, completed, duration or time-left label, a playback progress bar, a download toggle
 * icon, an actions button and, optionally, a download bar. show is the entry point; it runs
 * showAudioData (label, progress bar, background, title tint) and showDownloadIcon, then
 * showDownloadBar when asked. Download state lives in Realm PostAudioDownload records, which the
 * click handlers create or delete, and each such change is followed by an event posted through
 * BaseApplication.postOnMain. Playback state is read fresh from the application's AudioManager on
 * every bind.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.data.realm.PostAudioDownload;
import com.zenririx.android.zenririx.services.audio.AudioDownloader;
import com.zenririx.android.zenririx.ui.audio.AudioManager;
import com.zenririx.android.zenririx.ui.audio.ui.AudioPlayerActivity;
import com.zenririx.android.zenririx.ui.menu.NewAudioFragment;
import com.zenririx.android.zenririx.utils.DateUtils;
import com.zenririx.android.zenririx.utils.FontLineHeightFixSpan;
import com.zenririx.android.zenririx.utils.FontUtils;
import com.zenririx.android.zenririx.utils.GlideUtils;
import com.zenririx.android.zenririx.utils.OnSingleClickListener;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.zenririx.android.zenririx.views.AudioActionsView;
import com.zenririx.android.zenririx.views.BookmarkView;
import com.zenririx.android.zenririx.views.DownloadView;

import io.realm.Realm;

import java.util.concurrent.TimeUnit;

/**
 * Row holder whose view fields are injected by ButterKnife from the ids in the item layout; the
 * show methods overwrite every view state they touch so a recycled holder carries nothing over
 * from its previous item.
 */
public class AudioViewHolder extends RecyclerView.ViewHolder {

    public static final int LAYOUT_RES = R.layout.listitem_audio_with_download_manager;

    @BindView(R.id.article_holder)
    public View holder;

    @BindView(R.id.click_holder)
    public View clickHolder;

    @BindView(R.id.article_image)
    ImageView imageView;

    @BindView(R.id.article_title)
    TextView title;

    @BindView(R.id.article_subtitle)
    TextView subtitle;

    @BindView(R.id.article_divider)
    View mArticleDivider;

    @BindView(R.id.article_audio_seekbar_holder)
    View mAudioProgressSeekBarHolder;

    @BindView(R.id.audio_progres)
    ProgressBar mAudioProgressSeekBar;

    @BindView(R.id.article_audio_divider)
    View mAudioDivider;

    @BindView(R.id.article_audio_actions_icon_holder)
    View mAudioActionsIconHolder;

    @BindView(R.id.article_audio_actions_icon)
    AudioActionsView mAudioActionsIconView;

    @BindView(R.id.audio_size)
    TextView mAudioSize;

    @BindView(R.id.article_download_icon)
    DownloadView mDownloadView;

    @BindView(R.id.article_bookmark_icon)
    public BookmarkView bookmarkView;

    @BindView(R.id.audio_download_bar)
    View mDownloadBar;

    @BindView(R.id.audio_download_button)
    TextView actionButton;

    @BindView(R.id.article_download_icon_holder)
    View mDownloadIconHolder;

    @BindView(R.id.audio_downloaded_holder)
    View mDownloadedHolder;

    @BindView(R.id.audio_waiting_for_wifi)
    View mWaitingForWifiHolder;

    @BindView(R.id.audio_waiting_for_wifi_icon)
    ImageView mWaitingForWifiIcon;

    @BindView(R.id.audio_waiting_for_wifi_text)
    TextView mWaitingForWifiText;

    @BindView(R.id.audio_progres_holder)
    View mProgressHolder;

    @BindView(R.id.audio_progres_seekbar)
    AppCompatSeekBar mDownloadProgressSeekBar;

    @BindView(R.id.audio_progres_percentage)
    TextView mProgressPercentage;

    @BindView(R.id.audio_reorder_icon)
    public View mReorderIcon;

    public AudioViewHolder(View itemView) {
        super(itemView);
        // Fills every @BindView field from itemView; each show method dereferences these fields,
        // so binding must happen here before any of them runs.
        ButterKnife.bind(this, itemView);
    }

    /**
     * Binds a full row; postPercentage reaches the download bar only when showDownload is true.
     */
    public void show(Context context, Post post, Audio audio, AudioManager.AudioQueType audioQueType, AudioManager.AudioBeamQueType audioBeamQueType, boolean showDownload, int postPercentage) {
        // Made visible on every bind because showDownloadBar hides the whole row when no valid
        // download exists, and the holder may be reused from such a row.
        holder.setVisibility(View.VISIBLE);

        FontUtils.setSmallTitleSize(title);
        FontLineHeightFixSpan.setText(title, post.getTitle());
        String imageUrl = post.getImageForAudio(context.getResources().getDimensionPixelSize(R.dimen.article_small_image_width));
        GlideUtils.showImage(context, imageView, imageUrl);

        mArticleDivider.setVisibility(View.GONE);
        showAudioData(context, post, audio, audioQueType);
        // The icon reflects whether the post marks this audio for download, not whether the file
        // is finished.
        showDownloadIcon(post, audio);

        if (showDownload) {
            mDownloadBar.setVisibility(View.VISIBLE);
            // This may hide the whole row again when the download record is missing or no longer
            // valid.
            showDownloadBar(context, post, audio, postPercentage);
        } else {
            mDownloadBar.setVisibility(View.GONE);
        }

        mDownloadIconHolder.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A Realm instance is opened per click and closed at the end of the handler on
                // both branches, so the record found here is only used inside this handler.
                Realm realm = Realm.getDefaultInstance();
                PostAudioDownload audioDownload = PostAudioDownload.find(realm, post.getId(), audio.getId());

                // Toggle: with no record a download is created and the downloader started, but
                // only if the subscription allows audio downloads; otherwise the subscription
                // screen is opened, which requires the bookmark view's context to implement
                // OpenSubscriptionScreenHandler or the cast throws.
                if (audioDownload == null) {
                    if (BaseApplication.getInstance().getSubscriptionsData().canDownloadAudio()) {
                        PostAudioDownload.createAudioDownload(realm, post.getId(), audio, true);
                        AudioDownloader.downloadAudio(context);

                        TalkBackUtils.announceEvent(context, R.string.accessibility_audio_download_added);
                        BaseApplication.postOnMain(new NewAudioFragment.OnPostAudioDownloadCreated(post.getId(), audio.getId()));
                    } else {
                        ((BaseActivity.OpenSubscriptionScreenHandler) bookmarkView.getContext()).openSubscription();
                    }
                } else {
                    // An existing record is removed whether its download is finished or still
                    // pending.
                    audioDownload.delete(realm);

                    TalkBackUtils.announceEvent(context, R.string.accessibility_audio_download_removed);
                    BaseApplication.postOnMain(new NewAudioFragment.OnPostAudioDownloadDeleted(post.getId(), audio.getId()));
                }

                realm.close();
            }
        });

        mAudioActionsIconHolder.setVisibility(View.VISIBLE);
        // The actions handler below casts the context to BaseActivity, so show must be called with
        // an activity context.
        mAudioActionsIconView.show(mAudioActionsIconHolder);
        mAudioActionsIconHolder.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ((BaseActivity) context).showAudioActionsDialog(post.getId(), false, audioQueType, audioBeamQueType);
            }
        });

        ColoringUtils.tintDivider(mAudioDivider);
        ColoringUtils.ripple(clickHolder);

        // The progress drawable is chosen per bind so a dark-mode switch shows up on rows that are
        // rebound afterwards.
        int audioSeekbarDrawable = R.drawable.progressbar_audio;
        if (BaseApplication.getInstance().isDarkModeActive()) {
            audioSeekbarDrawable = R.drawable.progressbar_audio_dark;
        }
        Drawable audioSeekbarProgress = context.getResources().getDrawable(audioSeekbarDrawable);
        mAudioProgressSeekBar.setProgressDrawable(audioSeekbarProgress);

        BaseApplication.getInstance().isRunningOnTablet();
    }

    /**
     * Highlights the row when this post's audio is the one playing in the given queue; the else
     * branch restores the normal background, which recycled rows need after losing the highlight.
     */
    public void showItemColor(Context context, Post post, Audio audio, AudioManager.AudioQueType audioQueType) {
        if (post.isPlayingInCurrentQue(audio, audioQueType)) {
            int colorId = R.color.audio_playing_bckg;

            if (BaseApplication.getInstance().isDarkModeActive()) {
                colorId = R.color.audio_playing_bckg_dark;
            }

            int color = context.getResources().getColor(colorId);

            holder.setBackgroundColor(color);
        } else {
            ColoringUtils.tintScreenBackground(holder);
        }
    }

    /**
     * The DownloadView gets the icon holder as well as the flag, so it can update that container
     * along with the icon.
     */
    private void showDownloadIcon(Post post, Audio audio) {
        boolean isDownloaded = post.isAudioMarkedToDownload(audio.getId());
        mDownloadView.show(isDownloaded, mDownloadIconHolder);
    }

    public void showDownloadBar(Context context, Post post, Audio audio, int progress) {
        actionButton.setVisibility(View.GONE);

        // Hide the whole item when there is no valid download for this post/audio
        PostAudioDownload audioDownload = PostAudioDownload.find(post.getRealm(), post.getId(), audio.getId());
        // The lookup uses the post's own Realm; isValid is false once the record has been deleted,
        // so a stale record hides the row instead of binding deleted data.
        if (audioDownload == null || !audioDownload.isValid()) {
            holder.setVisibility(View.GONE);
            return;
        }

        ColoringUtils.tintTextRedWhite(actionButton);
        ColoringUtils.ripple(actionButton);
        ColoringUtils.tintNeutral90Icon(mWaitingForWifiIcon);
        ColoringUtils.tintTextNeutral90(mWaitingForWifiText);
        ColoringUtils.tintTextNeutral90(mAudioSize);

        ColoringUtils.tintDivider(mArticleDivider);
        ColoringUtils.tintDivider(mAudioDivider);
        ColoringUtils.tintTextNormal(mProgressPercentage);

        int drawable = R.drawable.seekbar_black;
        if (BaseApplication.getInstance().isDarkModeActive()) {
            drawable = R.drawable.seekbar_black_dark;
        }
        Drawable progressDrawable = context.getResources().getDrawable(drawable);
        mDownloadProgressSeekBar.setProgressDrawable(progressDrawable);

        // The record id is captured so that the dialog path can look the record up again in a
        // fresh Realm instead of using this managed object later.
        String id = audioDownload.getId();
        actionButton.setOnClickListener(v -> {
            final Realm realm1 = Realm.getDefaultInstance();
            audioDownload.delete(realm1);

            TalkBackUtils.announceEvent(context, R.string.accessibility_audio_download_removed);
            realm1.close();
            BaseApplication.postOnMain(new NewAudioFragment.OnPostAudioDownloadDeleted(post.getId(), audio.getId()));
        });

        // Three states: finished downloads show the downloaded holder and the size with a delete
        // action; unfinished ones show progress when the shared preferences allow downloading now,
        // and otherwise the waiting-for-wifi holder with the size hidden.
        if (audioDownload.isDownloaded()) {
            mDownloadedHolder.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.audio_download_button_delete);

            mWaitingForWifiHolder.setVisibility(View.GONE);
            mProgressHolder.setVisibility(View.GONE);
            mAudioSize.setVisibility(View.VISIBLE);

            // Replaces the listener set above, so a finished download asks for confirmation before
            // deleting.
            actionButton.setOnClickListener(v -> {
                showDeleteDialog(context, false, post.getId(), audio.getId(), id);
            });
        } else {
            if (BaseApplication.getInstance().getSharedPrefsData().canDownloadAudio(context)) {
                mWaitingForWifiHolder.setVisibility(View.GONE);
                mAudioSize.setVisibility(View.VISIBLE);

                mProgressHolder.setVisibility(View.VISIBLE);
                showProgress(progress);
            } else {
                mWaitingForWifiHolder.setVisibility(View.VISIBLE);
                mAudioSize.setVisibility(View.GONE);

                mProgressHolder.setVisibility(View.GONE);
            }

            mDownloadedHolder.setVisibility(View.GONE);
            actionButton.setText(R.string.audio_download_button_cancel_download);

            // Replaces the listener set above with a confirmation that cancels the pending
            // download.
            actionButton.setOnClickListener(v -> {
                showDeleteDialog(context, true, post.getId(), audio.getId(), id);
            });
        }

        // The size text is set in every state, even when its view is hidden, and the spoken
        // description is built from that displayed text.
        mAudioSize.setText(audioDownload.getFormattedFileSize(context));
        mAudioSize.setContentDescription(context.getString(R.string.accessibility_audio_download_size, mAudioSize.getText().toString()));
    }

    /**
     * cancelDownload swaps the wording: for a pending download the positive button cancels it and
     * the negative one continues, for a finished one the positive button deletes the file; in both
     * cases only the positive button calls deleteFile.
     */
    void showDeleteDialog(Context context, boolean cancelDownload, String postId, String audioId, String id) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        ColoringUtils.tintDialog(builder);
        builder.title(cancelDownload ? R.string.audio_download_dialog_cancel_title : R.string.audio_download_dialog_delete_title)
                .positiveText(cancelDownload ? R.string._cancel : R.string.audio_download_dialog_delete_button)
                .negativeText(cancelDownload ? R.string.audio_download_dialog_continue_button : R.string._cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        deleteFile(postId, audioId, id);
                    }
                })
                .autoDismiss(true)
                .cancelable(true)
                .show();
    }

    /**
     * Looks the record up by its own id in a new default Realm; a null result (already removed
     * elsewhere while the dialog was open) skips the delete, but the deleted event is still
     * posted.
     */
    private void deleteFile(String postId, String audioId, String id) {
        Realm realm = Realm.getDefaultInstance();
        PostAudioDownload audioDownload = PostAudioDownload.find(realm, id);
        if (audioDownload != null) {
            audioDownload.delete(realm);
        }
        realm.close();

        BaseApplication.postOnMain(new NewAudioFragment.OnPostAudioDownloadDeleted(postId, audioId));
    }

    /**
     * The same value feeds the text and the bar, e.g. 42 shows "42%" and sets the bar's progress
     * to 42.
     */
    void showProgress(int progress) {
        mProgressPercentage.setText(progress + "%");
        mProgressPercentage.setContentDescription(mProgressPercentage.getContext().getString(R.string.accessibility_audio_download_progress, mProgressPercentage.getText().toString()));

        mDownloadProgressSeekBar.setProgress(progress);
    }

    /**
     * Returns the visible label first and the spoken description second, choosing in order: the
     * currently loaded item, a completed audio, an audio never started (full duration), and a
     * partly played one (time left).
     */
    public static Pair<String, String> getAudioLabel(Context context, Post post, Audio audio) {
        String audioLabel;
        String audioContentDescription;

        String currentPlayPostId = BaseApplication.getInstance().getAudioManager().getPlayingPostId();
        String currentPlayAudioId = BaseApplication.getInstance().getAudioManager().getPlayingAudioId();

        // Both the audio id and the post id must match the player's; a null player id simply fails
        // the equals check, so an idle player goes to the later branches.
        if (audio.getId().equals(currentPlayAudioId) && post.getId().equals(currentPlayPostId)) {
            // While preparing the row already says playing; once prepared it follows the player's
            // real playing state, and any other state reads as paused.
            if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == AudioPlayerActivity.State.PREPARE_IN_PROGRESS) {
                audioLabel = context.getString(R.string.audio_currently_playing);
            } else if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == AudioPlayerActivity.State.PREPARED) {
                if (BaseApplication.getInstance().getAudioManager().isPlayingAudio()) {
                    audioLabel = context.getString(R.string.audio_currently_playing);
                } else {
                    audioLabel = context.getString(R.string.audio_currently_paused);
                }
            } else {
                audioLabel = context.getString(R.string.audio_currently_paused);
            }
            audioContentDescription = audioLabel;
        } else if (post.isAudioCompleted()) {
            audioLabel = context.getString(R.string.audio_completed);
            audioContentDescription = audioLabel;
        } else if (post.getLastPlayingPosition() == null) {
            // Both units come from the same duration; e.g. 125000 ms gives 2 minutes and 125
            // seconds, so the minute branch is taken and 2 picks the two-to-four form, while 45000
            // ms gives 0 minutes and 45 seconds and picks the many form.
            long durationInMinutes = TimeUnit.MILLISECONDS.toMinutes(audio.getDurationInMilis());
            long durationInSeconds = TimeUnit.MILLISECONDS.toSeconds(audio.getDurationInMilis());

            // Forms are split by count: 1 uses single, 2 to 4 use two, 5 and up use many; anything
            // under one second is shown as 0 with the many form.
            if (durationInMinutes < 1) {
                if (durationInSeconds < 1) {
                    audioLabel = context.getString(R.string.audio_duration_in_seconds_many, 0);
                } else if (durationInSeconds == 1) {
                    audioLabel = context.getString(R.string.audio_duration_in_seconds_single, durationInSeconds);
                } else if (durationInSeconds <= 4) {
                    audioLabel = context.getString(R.string.audio_duration_in_seconds_two, durationInSeconds);
                } else {
                    audioLabel = context.getString(R.string.audio_duration_in_seconds_many, durationInSeconds);
                }
            } else {
                if (durationInMinutes == 1) {
                    audioLabel = context.getString(R.string.audio_duration_in_minutes_single, durationInMinutes);
                } else if (durationInMinutes <= 4) {
                    audioLabel = context.getString(R.string.audio_duration_in_minutes_two, durationInMinutes);
                } else {
                    audioLabel = context.getString(R.string.audio_duration_in_minutes_many, durationInMinutes);
                }
            }

            // Only the full-duration label is wrapped in the extra accessibility string; the other
            // branches speak the label as shown.
            audioContentDescription = context.getString(R.string.accessibility_audio_duration, audioLabel);
        } else {
            // Time left is duration minus the saved position, e.g. 300000 - 90000 = 210000 ms,
            // which is 3 minutes and uses the two form; a saved position past the end gives a
            // negative value, which falls into the under-one-second case and shows 0.
            long durationInMinutes = TimeUnit.MILLISECONDS.toMinutes(audio.getDurationInMilis() - post.getLastPlayingPosition());
            long durationInSeconds = TimeUnit.MILLISECONDS.toSeconds(audio.getDurationInMilis() - post.getLastPlayingPosition());

            if (durationInMinutes < 1) {
                if (durationInSeconds < 1) {
                    audioLabel = context.getString(R.string.audio_duration_remaining_in_seconds_many, 0);
                } else if (durationInSeconds == 1) {
                    audioLabel = context.getString(R.string.audio_duration_remaining_in_seconds_single, durationInSeconds);
                } else if (durationInSeconds <= 4) {
                    audioLabel = context.getString(R.string.audio_duration_remaining_in_seconds_two, durationInSeconds);
                } else {
                    audioLabel = context.getString(R.string.audio_duration_remaining_in_seconds_many, durationInSeconds);
                }
            } else {
                if (durationInMinutes == 1) {
                    audioLabel = context.getString(R.string.audio_duration_remaining_in_minutes_single, durationInMinutes);
                } else if (durationInMinutes <= 4) {
                    audioLabel = context.getString(R.string.audio_duration_remaining_in_minutes_two, durationInMinutes);
                } else {
                    audioLabel = context.getString(R.string.audio_duration_remaining_in_minutes_many, durationInMinutes);
                }
            }

            audioContentDescription = audioLabel;
        }

        return new Pair<>(audioLabel, audioContentDescription);
    }

    /**
     * Refreshes the parts that change with playback (subtitle, progress bar, background, title
     * tint) without touching images or download views.
     */
    public void showAudioData(Context context, Post post, Audio audio, AudioManager.AudioQueType audioQueType) {
        showAudioLabel(subtitle, context, post, audio);
        updateAudioProgress(post, audio);
        showItemColor(context, post, audio, audioQueType);

        if (post.isAudioCompleted()) {
            // Completed audio gets the read tint on its title; others are set back to normal,
            // which recycled rows need.
            ColoringUtils.tintTextRead(title);
        } else {
            ColoringUtils.tintTextNormal(title);
        }

        ColoringUtils.tintTextNeutral90(subtitle);
    }

    /**
     * Static so other views can show the same "date - label" text; the spoken description pairs
     * the date with the label's description part.
     */
    public static void showAudioLabel(TextView labelView, Context context, Post post, Audio audio) {
        String publishDate = DateUtils.getFormattedShortDateTime(context, post.getPublishedAt());
        Pair<String, String> audioLabel = getAudioLabel(context, post, audio);
        labelView.setText(publishDate + " - " + audioLabel.first);
        labelView.setContentDescription(context.getString(R.string.accessibility_audio_sublabel, publishDate, audioLabel.second));
    }

    /**
     * The progress bar and the audio divider are shown as alternatives: the bar appears for the
     * currently loaded item or any audio with a saved position, otherwise the divider takes its
     * place.
     */
    private void updateAudioProgress(Post post, Audio audio) {
        Integer playingPostAudioPosition = post.getLastPlayingPosition();

        String currentPlayPostId = BaseApplication.getInstance().getAudioManager().getPlayingPostId();
        String currentPlayAudioId = BaseApplication.getInstance().getAudioManager().getPlayingAudioId();

        if (audio.getId().equals(currentPlayAudioId) && post.getId().equals(currentPlayPostId)) {
            mAudioProgressSeekBar.setVisibility(View.VISIBLE);
            mAudioDivider.setVisibility(View.GONE);

            // Once prepared, the live media player supplies both the maximum and the position;
            // before that, the stored duration and the saved position, or 0 when none, are used.
            if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == AudioPlayerActivity.State.PREPARED) {
                int duration = BaseApplication.getInstance().getAudioManager().getMediaPlayer().getDuration();
                int currentPosition = BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition();

                mAudioProgressSeekBar.setMax(duration);
                mAudioProgressSeekBar.setProgress(currentPosition);
            } else {
                Integer duration = audio.getDurationInMilis();
                mAudioProgressSeekBar.setMax(duration);

                if (playingPostAudioPosition != null) {
                    mAudioProgressSeekBar.setProgress(playingPostAudioPosition);
                } else {
                    mAudioProgressSeekBar.setProgress(0);
                }
            }
        } else if (playingPostAudioPosition != null) {
            mAudioProgressSeekBar.setVisibility(View.VISIBLE);
            mAudioDivider.setVisibility(View.GONE);

            Integer duration = audio.getDurationInMilis();
            mAudioProgressSeekBar.setMax(duration);
            mAudioProgressSeekBar.setProgress(playingPostAudioPosition);
        } else {
            mAudioProgressSeekBar.setVisibility(View.GONE);
            mAudioDivider.setVisibility(View.VISIBLE);
        }
    }
}
