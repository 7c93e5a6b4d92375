/*
 * Builds the media-style playback notification for one post's audio and keeps the shared media
 * session's metadata in step with it. The constructor cancels any notification with the same id,
 * copies title, authors, image URL and duration out of Realm, starts the session through
 * AudioSessionManager and then calls updateNotification. That method shows a notification without
 * artwork unless artwork is already shown, then loads the post image with Glide and rebuilds both
 * the notification and the session metadata when the load ends. Built notifications are handed to
 * the callbacks rather than posted here, and the play or pause button reflects the player's state
 * at build time.
 */
package com.zenririx.android.zenririx.ui.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.Post;

import io.realm.Realm;

class AudioNotificationManager {
    /**
     * Cancelled in the constructor, so creating a new instance first removes a notification still
     * showing under this id.
     */
    public static final int NOTIFICATION_ID = 412;
    /**
     * Channel used by every builder here; on Android O and later createChannel makes sure it
     * exists before each build.
     */
    private static final String CHANNEL_ID = "sk.zenririx.denniknaudio_channel";
    @NonNull
    private final NotificationManager mNotificationManager;
    @NonNull private final Context mContext;
    @NonNull private final NotificationCompat.Action mPlayAction;
    @NonNull private final NotificationCompat.Action mPauseAction;
    @NonNull private final NotificationCompat.Action mForwardAction;
    @NonNull private final NotificationCompat.Action mRewindAction;
    @NonNull private final NotificationCompat.Action mPreviousAction;
    @NonNull private final NotificationCompat.Action mNextAction;
    /**
     * Receives every built notification and is also passed to the session, whose transport
     * controls call back into it.
     */
    AudioManager.AudioNotificationCallbacks mCallbacks;
    private String mPostId;
    private String mAudioId;
    private int mImageSize;
    /**
     * True once Glide has delivered a bitmap; while true, updateNotification skips the interim
     * notification without artwork, so a shown image is not replaced by an icon-less version
     * during the reload.
     */
    private boolean mPostImageShown;
    /**
     * These four are copied out of Realm in the constructor because the Realm is closed right
     * after; they stay null or zero when the post id was empty.
     */
    private String image;
    private String title;
    private String subtitle;
    private int duration;

    /**
     * With an empty post id only the actions are built and the old notification cancelled; nothing
     * is shown and the cached fields stay unset. Otherwise the post and audio must exist in Realm,
     * as both lookups are used without a null check.
     */
    public AudioNotificationManager(@NonNull Context context, @NonNull String postId, @NonNull String audioId, @NonNull AudioManager.AudioNotificationCallbacks callbacks) {
        mContext = context;
        mCallbacks = callbacks;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each action carries a media-button PendingIntent for one PlaybackStateCompat action, so
        // a tap reaches the media session callback set in AudioSessionManager rather than this
        // class.
        mPlayAction = new NotificationCompat.Action(R.drawable.ic_audio_play_notif, "play", MediaButtonReceiver.buildMediaButtonPendingIntent(mContext, PlaybackStateCompat.ACTION_PLAY));
        mPauseAction = new NotificationCompat.Action(R.drawable.ic_audio_pause_notif, "pause", MediaButtonReceiver.buildMediaButtonPendingIntent(mContext, PlaybackStateCompat.ACTION_PAUSE));
        mForwardAction = new NotificationCompat.Action(R.drawable.ic_audio_forward, "forward", MediaButtonReceiver.buildMediaButtonPendingIntent(mContext, PlaybackStateCompat.ACTION_FAST_FORWARD));
        mRewindAction = new NotificationCompat.Action(R.drawable.ic_audio_rewind, "rewind", MediaButtonReceiver.buildMediaButtonPendingIntent(mContext, PlaybackStateCompat.ACTION_REWIND));
        mPreviousAction = new NotificationCompat.Action(R.drawable.ic_audio_notif_previous, "previous", MediaButtonReceiver.buildMediaButtonPendingIntent(mContext, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        mNextAction = new NotificationCompat.Action(R.drawable.ic_audio_notif_next, "next", MediaButtonReceiver.buildMediaButtonPendingIntent(mContext, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));

        mNotificationManager.cancel(NOTIFICATION_ID);

        if (!TextUtils.isEmpty(postId)) {
            mPostId = postId;
            mAudioId = audioId;

            // Opened here and closed after startSession, which queries the same instance to build
            // the queue.
            Realm realm = Realm.getDefaultInstance();

            Post post = Post.find(realm, mPostId);
            Audio audio = Audio.find(realm, mAudioId);

            // Pixel size used both to pick the image URL and as the square size Glide scales to.
            mImageSize = mContext.getResources().getDimensionPixelSize(R.dimen.audio_player_image_size);

            image = post.getImageForHtml(mImageSize);
            title = post.getTitle();
            subtitle = post.getAuthorsString(mContext);
            duration = audio.getDurationInMilis();
            mPostImageShown = false;

            // The session starts with a null bitmap; updateNotification adds the artwork to the
            // metadata once the image loads.
            AudioSessionManager.startSession(mContext, realm, null, title, subtitle, mPostId, mAudioId, duration, callbacks);

            realm.close();

            updateNotification();
        }
    }

    /**
     * Each call starts a new Glide load, and each load ends in one of the two callbacks below,
     * which rebuild the notification again.
     */
    public void updateNotification() {
        if (!mPostImageShown) {
            showNotification(null);
        }

        // override with one value sets width and height alike, and centerCrop fills that square,
        // so a 1200x800 source becomes mImageSize by mImageSize.
        RequestOptions options = new RequestOptions().centerCrop().override(mImageSize);

        Glide.with(mContext)
                .asBitmap()
                .load(image)
                .apply(options)
                .into(new CustomTarget<Bitmap>() {
                    // Success: notification and session metadata both get the bitmap, and later
                    // updates stop showing the interim version.
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        showNotification(bitmap);
                        AudioSessionManager.updateAudioMetadata(mPostId, bitmap, title, subtitle, duration);
                        mPostImageShown = true;
                    }

                    // Failure: both are rebuilt without artwork, and the flag is reset so the next
                    // update shows the interim notification again.
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        showNotification(null);
                        AudioSessionManager.updateAudioMetadata(mPostId, null, title, subtitle, duration);
                        mPostImageShown = false;
                    }


                    // This target keeps no reference to the bitmap, so there is nothing to release
                    // when Glide clears it.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    private void showNotification(@Nullable Bitmap largeIcon) {
        if (isAndroidOOrHigher()) {
            createChannel();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);

        // Actions are added below as previous, rewind, play or pause, forward, next (indices 0 to
        // 4), so compact view indices 1, 2 and 3 show rewind, play or pause and forward. The
        // cancel button sends ACTION_STOP, while dismissing the notification sends ACTION_PAUSE
        // through the delete intent.
        builder.setStyle(new MediaStyle()
                        .setMediaSession(BaseApplication.getInstance().getAudioManager().getMediaSession().getSessionToken())
                        .setShowActionsInCompactView(1,2,3)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mContext, PlaybackStateCompat.ACTION_STOP))
        )
                .setColor(ContextCompat.getColor(mContext, R.color.red))
                .setSmallIcon(R.drawable.ic_logo_dn)

                .setContentIntent(BaseApplication.getInstance().getAudioManager().createPlayerIntent(mContext, this.mPostId, this.mAudioId))
                .setContentTitle(title)
                .setContentText(subtitle)

                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mContext, PlaybackStateCompat.ACTION_PAUSE));

        // A null bitmap leaves the notification without a large icon, as in the interim state or
        // after a failed load.
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        if (isAndroidOOrHigher()) {
            builder.setShowWhen(false);
        }
        builder.addAction(mPreviousAction);
        builder.addAction(mRewindAction);
        // Picked from the player's state at build time, so the button only flips when the
        // notification is rebuilt.
        builder.addAction(BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying() ? mPauseAction : mPlayAction);
        builder.addAction(mForwardAction);
        builder.addAction(mNextAction);

        final Notification notification = builder.build();

        mCallbacks.showNotification(notification);
    }

    // Placeholder notification without playback controls
    public void showDummyNotification(){
        if (isAndroidOOrHigher()){
            createChannel();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);

        // Unlike showNotification, this adds no actions, content intent or delete intent, hides
        // the cancel button and uses a fixed title with empty text; it still uses the same
        // channel, session token and callback.
        builder.setStyle(new MediaStyle()
                .setMediaSession(BaseApplication.getInstance().getAudioManager().getMediaSession().getSessionToken())
                .setShowCancelButton(false)
                .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mContext, PlaybackStateCompat.ACTION_STOP))
        )
                .setColor(ContextCompat.getColor(mContext, R.color.red))
                .setSmallIcon(R.drawable.ic_logo_dn)
                .setContentTitle("Denník N")
                .setContentText("")
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        if (isAndroidOOrHigher()) {
            builder.setShowWhen(false);
        }

        final Notification notification = builder.build();

        mCallbacks.showNotification(notification);
    }

    private void createChannel() {
        // Creates the channel only when it is missing, so the calls before each build do nothing
        // after the first. Low importance with lights and vibration off keeps playback updates
        // silent.
        if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            // The user-visible name of the channel.
            CharSequence name = mContext.getString(R.string.notif_channel_audio_title);
            // The user-visible description of the channel.
            String description = mContext.getString(R.string.notif_channel_audio_message);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    private boolean isAndroidOOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
