/*
 * Downloads pending post audio files into the app's audio folder one after another within a single
 * IntentService run. onHandleIntent queries the PostAudioDownload records still to download and
 * passes each to downloadFile. downloadFile marks the record as downloading and streams the file
 * to disk, then marks it downloaded, or resets it to download-needed on failure. Each state change
 * and progress step is posted to the main thread as an event, and a finished file also triggers an
 * Android Auto downloads list refresh. downloadAudio starts the service only when a network
 * connection is available.
 */
package com.zenririx.android.zenririx.services.audio;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.data.realm.PostAudioDownload;
import com.zenririx.android.zenririx.ui.audio.AndroidAutoBrowserService;
import com.zenririx.android.zenririx.utils.NetworkingUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public class AudioDownloader extends IntentService {

    /**
     * Last progress value posted. It lives on the service instance, so it carries across the files
     * handled in the same run.
     */
    private int mLastKnownProgress = 0;

    public AudioDownloader() {
        super("AudioDownloader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PostAudioDownload> pads = PostAudioDownload.getPostAudioDownloadsToDownload(realm);

        // An error for one record is swallowed, so the remaining records are still tried.
        for (PostAudioDownload pad : pads) {
            try {
                // Checked before each file, so a change to the download setting affects the files
                // still queued.
                boolean downloadAudio = BaseApplication.getInstance().getSharedPrefsData().canDownloadAudio(this);

                if (downloadAudio) {
                    // The path combines the post id with a random UUID, so repeated downloads for
                    // one post never share a file name.
                    downloadFile(pad, BaseApplication.getInstance().getAudioFolder().toString() + "/" + pad.getPost().getId() + "_" + UUID.randomUUID().toString(), realm);
                }
            } catch (Exception e) {
            }
        }

        // Drops any transaction left open by a failed step before closing this thread's Realm.
        if (realm.isInTransaction()) realm.cancelTransaction();
        realm.close();
    }

    private void downloadFile(PostAudioDownload pad, String fullPathName, Realm realm) {
        InputStream input = null;
        OutputStream output = null;
        try {
            String padId = pad.getId();
            // Marking the record as downloading first lets listeners show that state before any
            // bytes arrive.
            pad.setAsDownloading(fullPathName);

            String mainId = pad.getPost().getId();
            String audioVersionId = pad.getAudio().getId();
            handleStateChange(mainId, audioVersionId, padId);

            URL finalUrl = new URL(pad.getAudio().getUrl());

            // This connection is used only to read the content length; openStream below opens its
            // own connection for the body.
            URLConnection connection = finalUrl.openConnection();
            connection.connect();
            // file size
            int lenghtOfFile = connection.getContentLength();
            // download the file
            input = finalUrl.openStream();

            File fileWeCreate = new File(fullPathName);
            // Output stream to write file
            output = new FileOutputStream(fullPathName);

            byte data[] = new byte[1024];
            long total = 0;
            int count;

            int lastProgressLoopedToDebugPurpose = 0;

            // Deleting the target file while bytes are still arriving aborts the download: the
            // next chunk throws, and the catch block resets the record.
            while ((count = input.read(data)) != -1) {
                // check exists - if user deleted our download we must stop process
                if (!fileWeCreate.exists()) throw new Exception("object removed from downloads");

                total += count;
                // downloading progress; unknown or tiny sizes report no progress
                int currentProgress = lenghtOfFile >= 100 ? (int) total / (lenghtOfFile / 100) : -1;
                // Progress is the bytes read divided by one percent of the size. With 5000 bytes
                // the step is 50, so 2500 bytes read give 50. A size under 100, or -1 when the
                // server reports none, yields -1, which publishProgress ignores.
                publishProgress(mainId, audioVersionId, padId, currentProgress);

                if (currentProgress % 10 == 0 && lastProgressLoopedToDebugPurpose != currentProgress) {
                    lastProgressLoopedToDebugPurpose = currentProgress;
                }

                output.write(data, 0, count);
            }

            // closing streams
            input.close();
            output.close();

            // Marked downloaded only after both streams are closed, so the record is not marked
            // downloaded while the file is still being written.
            pad.setAsDownloaded(fullPathName);
            handleStateChange(mainId, audioVersionId, padId);

            BaseApplication.postOnMain(new AndroidAutoBrowserService.AudioAndroidAutoDownloadsListRefresh());
        } catch (Exception e) {
            e.printStackTrace();

            // Drops any transaction left open by the failed step before the cleanup below runs.
            if (realm.isInTransaction()) realm.cancelTransaction();

            try {
                if (input != null) input.close();
            } catch (Exception e2) {

            }

            try {
                if (output != null) output.close();
            } catch (Exception e2) {

            }

            try {
                File fileWeCreate = new File(fullPathName);
                // Removes the partial file. If the user already deleted it, the delete simply does
                // nothing.
                fileWeCreate.delete();
            } catch (Exception e2) {

            }

            try {
                // The record may have been deleted in the meantime, so only a still-valid record
                // is reset to download-needed and announced.
                if (pad != null && pad.isValid()) {
                    pad.setAsDownloadNeeded();
                    handleStateChange(pad.getPost().getId(), pad.getAudio().getId(), pad.getId());
                }
            } catch (Exception e2) {

            }

            if (realm.isInTransaction()) realm.cancelTransaction();
        }
    }

    private void handleStateChange(String postId, String audioId, String padId) {
        BaseApplication.postOnMain(new AudioDownloadStateChange(postId, audioId, padId));
    }

    private void publishProgress(String postId, String audioId, String padId, int progress) {
        // Posts only new values from 0 to 99, so repeats, -1 and 100 are dropped. The finished
        // state arrives through handleStateChange instead.
        if (mLastKnownProgress != progress && progress >= 0 && progress < 100) {
            BaseApplication.postOnMain(new AudioDownloadProgressChange(progress, postId, audioId, padId));

            mLastKnownProgress = progress;
        }
    }

    public static void downloadAudio(Context ctx) {
        try {
            // When offline, nothing is started, and any start error is reported to Crashlytics
            // instead of being thrown.
            if (NetworkingUtils.isConnected(ctx)) {
                ctx.startService(new Intent(ctx, AudioDownloader.class));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Posted on every download state change. It carries only the post, audio and download ids, not
     * the new state.
     */
    public static class AudioDownloadStateChange {

        public String postId = null;
        public String audioId = null;
        public String postAudioDownloadId = null;

        AudioDownloadStateChange(String postId, String audioId, String postAudioDownloadId) {
            this.postId = postId;
            this.audioId = audioId;
            this.postAudioDownloadId = postAudioDownloadId;
        }
    }

    /**
     * Carries a progress value from 0 to 99, as filtered by publishProgress.
     */
    public static class AudioDownloadProgressChange {

        public int progress = 0;
        public String postId = null;
        public String audioId = null;
        public String postAudioDownloadId = null;

        AudioDownloadProgressChange(int progress, String postId, String audioId, String postAudioDownloadId) {
            this.progress = progress;
            this.postId = postId;
            this.audioId = audioId;
            this.postAudioDownloadId = postAudioDownloadId;
        }
    }
}
