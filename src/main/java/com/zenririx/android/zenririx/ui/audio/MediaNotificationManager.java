/*
 * Builds the media-style notifications for audio playback and makes sure their notification
 * channel exists on Android O and later. The constructor prepares four reusable actions whose
 * pending intents send play, pause, fast-forward and rewind media-button events, and cancels
 * anything left under NOTIFICATION_ID. getDummyNotification gives a title-only notification with
 * no actions, while getNotification builds the full one with rewind, play or pause, and forward
 * buttons, picking the middle one from the shared media player's current state. Both attach the
 * application's media session token and create the channel before building, because on O and later
 * a notification needs an existing channel to be shown.
 */
package com.zenririx.android.zenririx.ui.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;

class MediaNotificationManager {

    /**
     * Public id for the audio notification; the constructor cancels whatever is shown under it.
     */
    public static final int NOTIFICATION_ID = 412;
    /**
     * Channel id passed to every builder; createChannel registers it on O and later.
     */
    private static final String CHANNEL_ID = "sk.zenririx.denniknaudio_channel";

    private final NotificationManager mNotificationManager;
    private final Context mContext;

    private final NotificationCompat.Action mPlayAction;
    private final NotificationCompat.Action mPauseAction;
    private final NotificationCompat.Action mForwardAction;
    private final NotificationCompat.Action mRewindAction;

    /**
     * Post id from the latest getNotification call, used to build its content intent.
     */
    private String mPostId;

    public MediaNotificationManager(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each action's pending intent is built by MediaButtonReceiver as a media-button event for
        // the key matching the given playback action, so taps reach the media session rather than
        // the player directly.
        mPlayAction = new NotificationCompat.Action(R.drawable.ic_audio_play_notif,
                "play",
                MediaButtonReceiver.buildMediaButtonPendingIntent(mContext, PlaybackStateCompat.ACTION_PLAY));
        mPauseAction = new NotificationCompat.Action(R.drawable.ic_audio_pause_notif,
                "pause",
                MediaButtonReceiver.buildMediaButtonPendingIntent(mContext, PlaybackStateCompat.ACTION_PAUSE));
        mForwardAction = new NotificationCompat.Action(R.drawable.ic_audio_forward,
                "forward",
                MediaButtonReceiver.buildMediaButtonPendingIntent(mContext, PlaybackStateCompat.ACTION_FAST_FORWARD));
        mRewindAction = new NotificationCompat.Action(R.drawable.ic_audio_replay,
                "rewind",
                MediaButtonReceiver.buildMediaButtonPendingIntent(mContext, PlaybackStateCompat.ACTION_REWIND));

        // Removes any audio notification still shown under this id when a new manager is created.
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Placeholder with only the title and empty text and no actions; a stop intent is set as the
     * cancel intent, but the cancel button is hidden.
     */
    public Notification getDummyNotification(String title) {
        if (isAndroidOOrHigher()) {
            createChannel();
        }

        // On versions before O, NotificationCompat ignores the channel id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(BaseApplication.getInstance().getMediaSession().getSessionToken())
                .setShowCancelButton(false)
                .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mContext, PlaybackStateCompat.ACTION_STOP)))
                .setColor(ContextCompat.getColor(mContext, R.color.red)).setSmallIcon(R.drawable.bottom_menu_dennik)
                .setContentTitle(title)
                .setContentText("")
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setShowWhen(false); //don't show time
        return builder.build();
    }

    public Notification getNotification(String postId, Bitmap icon, String title, String subtitle) {

        mPostId = postId;

        if (isAndroidOOrHigher()) {
            createChannel();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);

        // setShowActionsInCompactView(0, 1, 2) refers to action indexes, so it relies on the three
        // addAction calls below staying in the order rewind, play/pause, forward. The delete
        // intent pauses playback when the notification is dismissed.
        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(BaseApplication.getInstance().getMediaSession().getSessionToken())
                .setShowActionsInCompactView(0, 1, 2)
                .setShowCancelButton(true)
                .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mContext, PlaybackStateCompat.ACTION_STOP)))
                .setColor(ContextCompat.getColor(mContext, R.color.red)).setSmallIcon(R.drawable.bottom_menu_dennik)
                .setContentIntent(MediaSessionHelper.createContentIntent(mContext, mPostId))
                .setContentTitle(title)
                .setContentText(subtitle)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(mContext, PlaybackStateCompat.ACTION_PAUSE));

        // A null icon just leaves the large icon unset.
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        builder.setShowWhen(false); //don't show time

        builder.addAction(mRewindAction);
        // The middle button reflects the player state when the notification is built: pause while
        // playing, play otherwise, so it only flips when a new notification is built.
        builder.addAction(BaseApplication.getInstance().getMediaPlayer().isPlaying() ? mPauseAction : mPlayAction);
        builder.addAction(mForwardAction);

        return builder.build();
    }

    private void createChannel() {
        // Creates the channel only when it is missing, so every build after the first skips this.
        if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            String channelName = mContext.getString(R.string.notif_channel_audio_title);
            String channelDescription = mContext.getString(R.string.notif_channel_audio_message);
            // IMPORTANCE_LOW, with lights and vibration turned off, keeps playback updates from
            // making sound or vibrating.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_LOW);

            channel.setDescription(channelDescription);
            channel.enableLights(false);
            channel.enableVibration(false);

            mNotificationManager.createNotificationChannel(channel);
        }
    }

    private boolean isAndroidOOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
