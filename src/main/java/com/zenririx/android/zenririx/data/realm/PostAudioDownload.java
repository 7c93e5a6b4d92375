/*
 * Tracks audio downloads per post and audio pair, each row holding the source URL, the expected
 * size, the local file path and a state of waiting, in progress or downloaded. Rows start as
 * waiting in createAudioDownload, move to in progress and then downloaded through the setters, and
 * fall back to waiting when their file is missing. clearAudioOnStart resets interrupted downloads,
 * optionally removes rows older than fourteen days, then checks that every remaining file still
 * exists. Deleting a row also deletes its local file.
 */
package com.zenririx.android.zenririx.data.realm;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.zenririx.android.zenririx.BaseApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class PostAudioDownload extends RealmObject {

    /**
     * State codes stored in the state column; rows in the waiting state are the ones returned by
     * getPostAudioDownloadsToDownload.
     */
    private static int STATE_DOWNLOADED = 1;
    private static int STATE_DOWNLOAD_IN_PROGRESS = 2;
    private static int STATE_WAITING = 3;

    public interface ColumnNames {
        String ID = "id";
        String AUDIO_ID = "audioId";
        String POST_ID = "postId";
        String STATE = "state";
        String CREATED_AT = "createdAt";
        String AUDIO_URL = "audioUrl";
    }

    @PrimaryKey
    String id;
    String postId;
    String audioId;
    String audioUrl;
    Integer fileSize;

    /**
     * Absolute path of the local file, set while downloading and cleared when the row goes back to
     * waiting.
     */
    String audioFile;

    int state;
    Long createdAt;

    public PostAudioDownload() {
    }

    public String getId() {
        return id;
    }

    public Audio getAudio() {
        return Audio.find(getRealm(), audioId);
    }

    public Post getPost() {
        return Post.find(getRealm(), postId);
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getFormattedFileSize(Context context) {
        return Formatter.formatShortFileSize(context, fileSize);
    }

    public boolean isDownloaded() {
        return state == STATE_DOWNLOADED;
    }

    public boolean isDownloadInProgress() {
        return state == STATE_DOWNLOAD_IN_PROGRESS;
    }

    /**
     * Opens its own transaction, so it must not be called inside one; the same holds for
     * setAsDownloading.
     */
    public void setAsDownloaded(String audioFile) {
        getRealm().beginTransaction();
        state = STATE_DOWNLOADED;
        this.audioFile = audioFile;
        getRealm().commitTransaction();
    }

    public void setAsDownloading(String audioFile) {
        getRealm().beginTransaction();
        this.state = STATE_DOWNLOAD_IN_PROGRESS;
        this.audioFile = audioFile;
        getRealm().commitTransaction();
    }

    /**
     * The validity check is repeated inside the transaction because the row can be deleted between
     * the first check and the start of the write.
     */
    public void setAsDownloadNeeded() {

        if (!isValid())
            return;

        getRealm().executeTransaction(realm -> {
            // The object may have been deleted before the transaction started
            if (isValid()) {
                state = STATE_WAITING;
                audioFile = null;
            }
        });
    }

    /**
     * A null Realm means the caller already holds a write transaction. The file is removed before
     * the row because the path is read from the row, which cannot be read once it is deleted.
     */
    public void delete(Realm _realm) {

        if (_realm != null)
            _realm.beginTransaction();
        deleteAudioFile();
        this.deleteFromRealm();
        if (_realm != null)
            _realm.commitTransaction();
    }

    private void deleteAudioFile() {
        if (!TextUtils.isEmpty(audioFile)) {
            File file = new File(audioFile);
            file.delete();
        }
    }

    /**
     * Both downloaded and in-progress rows are checked; a missing file sends the row back to
     * waiting so it is fetched again.
     */
    public void testFileExistence() {
        if (state == STATE_DOWNLOADED || state == STATE_DOWNLOAD_IN_PROGRESS) {
            File file = new File(audioFile);
            if (!file.exists())
                setAsDownloadNeeded();
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // QUEYRIES
    //------------------------------------------------------------------------------------------------------------------

    public static PostAudioDownload find(Realm _realm, String id) {

        if (id == null)
            return null;

        return _realm
                .where(PostAudioDownload.class)
                .equalTo(ColumnNames.ID, id)
                .findFirst();
    }

    /**
     * Matches on both ids, so one post can hold separate rows for different audio entries.
     */
    public static PostAudioDownload find(Realm _realm, String postId, String audioId) {

        if (postId == null)
            return null;

        return _realm
                .where(PostAudioDownload.class)
                .equalTo(ColumnNames.POST_ID, postId)
                .equalTo(ColumnNames.AUDIO_ID, audioId)
                .findFirst();
    }

    /**
     * Passing false lets a caller create several rows inside one transaction it already holds. The
     * id is a random UUID, so calling this twice for the same pair creates two rows.
     */
    public static void createAudioDownload(Realm _realm, String postId, Audio audio, boolean beginTransaction) {
        if (beginTransaction)
            _realm.beginTransaction();
        PostAudioDownload audioDownload = _realm.createObject(PostAudioDownload.class, UUID.randomUUID().toString());
        audioDownload.postId = postId;
        audioDownload.audioId = audio.id;
        audioDownload.state = STATE_WAITING;
        audioDownload.audioUrl = audio.url;
        audioDownload.fileSize = audio.size;
        audioDownload.createdAt = new Date().getTime();
        if (beginTransaction)
            _realm.commitTransaction();
    }

    public static RealmResults<PostAudioDownload> getPostAudioDownloads(Realm _realm) {
        RealmQuery<PostAudioDownload> rr = _realm.where(PostAudioDownload.class);
        rr.sort(PostAudioDownload.ColumnNames.CREATED_AT, Sort.DESCENDING);
        return rr.findAll();
    }

    /**
     * Newest requests come first, since the sort is descending by creation time.
     */
    public static RealmResults<PostAudioDownload> getPostAudioDownloadsToDownload(Realm _realm) {
        RealmQuery<PostAudioDownload> rr = _realm.where(PostAudioDownload.class);
        rr.equalTo(ColumnNames.STATE, STATE_WAITING);
        rr.sort(PostAudioDownload.ColumnNames.CREATED_AT, Sort.DESCENDING);
        return rr.findAll();
    }

    //  DELETE ALL DOWNLOAD AUDIO

    public static void deleteAllAudio() {

        Realm _realm = Realm.getDefaultInstance();
        RealmQuery<PostAudioDownload> rr = _realm.where(PostAudioDownload.class);
        rr.sort(PostAudioDownload.ColumnNames.CREATED_AT, Sort.DESCENDING);
        RealmResults<PostAudioDownload> results = rr.findAll();
        for (PostAudioDownload postAudioDownload : results) {
            postAudioDownload.delete(_realm);
        }
        _realm.close();

        BaseApplication.getInstance().deleteRecursive(BaseApplication.getInstance().getAudioFolder(), false);
    }

    public static String getAllAudioSize(Context context) {
        Realm _realm = Realm.getDefaultInstance();
        // Sums sizes in a long, so totals past about 2 GB are kept whole.
        long size = 0;
        // Only rows in the downloaded state count, so waiting and in-progress rows add nothing to
        // the total.
        for (PostAudioDownload postAudioDownload : PostAudioDownload.getDownloadedAudio(_realm)) {
            size += postAudioDownload.getFileSize();
        }
        _realm.close();
        return Formatter.formatShortFileSize(context, size);
    }

    public static RealmResults<PostAudioDownload> getDownloadedAudio(Realm _realm) {
        RealmQuery<PostAudioDownload> rr = _realm.where(PostAudioDownload.class);
        rr.equalTo(ColumnNames.STATE, STATE_DOWNLOADED);
        rr.sort(PostAudioDownload.ColumnNames.CREATED_AT, Sort.DESCENDING);
        return rr.findAll();
    }

    /**
     * Each cleanup step has its own catch, so a failure in one is recorded and the next step still
     * runs.
     */
    public static void clearAudioOnStart() {

        Realm _realm = Realm.getDefaultInstance();

        // Deleting unfinished audio downloads
        try {
            RealmQuery<PostAudioDownload> queryInProgress = _realm.where(PostAudioDownload.class);
            queryInProgress.equalTo(ColumnNames.STATE, STATE_DOWNLOAD_IN_PROGRESS);
            queryInProgress.sort(PostAudioDownload.ColumnNames.CREATED_AT, Sort.DESCENDING);
            RealmResults<PostAudioDownload> postAudioInProgress = queryInProgress.findAll();
            // A partial file from an interrupted session is deleted and the row returns to
            // waiting, so the download restarts from scratch.
            for (PostAudioDownload postAudio : postAudioInProgress) {
                _realm.beginTransaction();
                postAudio.deleteAudioFile();
                postAudio.state = STATE_WAITING;
                _realm.commitTransaction();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Deleting older audio than 14 days
        try {
            if (BaseApplication.getInstance().getSharedPrefsData().isAudioAutoDeleteEnabled()) {
                RealmQuery<PostAudioDownload> queryOlderThanTwoWeeks = _realm.where(PostAudioDownload.class);
                // The cutoff is now minus fourteen days. Run at noon on the 20th, it deletes rows
                // created before noon on the 6th of the same month.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, -14);
                queryOlderThanTwoWeeks.lessThan(ColumnNames.CREATED_AT, calendar.getTime().getTime());
                queryOlderThanTwoWeeks.sort(PostAudioDownload.ColumnNames.CREATED_AT, Sort.DESCENDING);
                RealmResults<PostAudioDownload> postAudioOlderThanTwoWeeks = queryOlderThanTwoWeeks.findAll();
                for (PostAudioDownload postAudio : postAudioOlderThanTwoWeeks) {
                    postAudio.delete(_realm);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        testFileExistenceOfDownloadAudio(_realm);

        _realm.close();
    }

    /**
     * Rows that fail the check are updated one transaction at a time, so this must be called
     * outside any open transaction.
     */
    public static void testFileExistenceOfDownloadAudio(Realm _realm) {
        RealmResults<PostAudioDownload> audioDownloads = getPostAudioDownloads(_realm);
        for (PostAudioDownload postAudioDownload : audioDownloads) {
            postAudioDownload.testFileExistence();
        }
    }
}
