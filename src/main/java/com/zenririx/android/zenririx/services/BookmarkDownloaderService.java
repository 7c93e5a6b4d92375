package com.zenririx.android.zenririx.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.PostServiceCaller;
import com.zenririx.android.zenririx.data.realm.Bookmark;
import com.zenririx.android.zenririx.data.realm.Image;
import com.zenririx.android.zenririx.data.realm.ImageDownload;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.posts.PostService;
import com.zenririx.android.zenririx.utils.NetworkingUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Downloads the images of bookmarked posts into the app's images folder so they can be read
 * offline, fetching the posts not stored yet first: each flagged Image at full width (as
 * Image.ImageSize.getFile names it) and each image in the post content (recorded as
 * ImageDownload). Content images of posts no longer bookmarked are deleted.
 */
public class BookmarkDownloaderService extends IntentService {

    public BookmarkDownloaderService() {
        super("BookmarkDownloaderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Realm realm = Realm.getDefaultInstance();
        try {
            // The flags are rebuilt from the current bookmarks, so images of removed bookmarks are
            // no longer fetched.
            Image.clearAllImagesToDownload(realm);
            // Posts of bookmarks made elsewhere (on the web) are fetched first, with their content.
            List<String> postIds = new ArrayList<>();
            for (Bookmark bookmark : Bookmark.getForDownload(realm)) {
                if (bookmark.shouldLoadPost()) postIds.add(bookmark.getRemoteId());
            }
            if (!postIds.isEmpty()) {
                Response<ResponseBody> response = BaseApplication.getInstance().getRestAdapters().getRestAdapter().create(PostServiceCaller.class)
                        .getPost(BaseApplication.getInstance().getDeviceTokenHeaderValue(), TextUtils.join(",", postIds), "dn-3-sk").execute();
                if (response.isSuccessful()) PostService.handlePostResponse(response, realm);
            }
            List<Post.HtmlImage> contentImages = new ArrayList<>();
            realm.beginTransaction();
            for (Bookmark bookmark : Bookmark.getForDownload(realm)) {
                Post post = bookmark.getPost();
                if (post != null) {
                    post.markImagesToDownload();
                    contentImages.addAll(post.getContentHtmlImages(this));
                }
            }
            realm.commitTransaction();

            int width = BaseApplication.getInstance().getFullWidthImageSize();
            for (Image image : new ArrayList<>(Image.getImagesToDownload(realm))) {
                // An image without sizes has nothing to download; a failing one is skipped and the
                // rest still run.
                try {
                    Image.ImageSize size = image.getImageSize(width);
                    if (size != null) {
                        File file = size.getFile(image.getId());
                        if (!file.exists()) {
                            downloadFile(size.url, file);
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            for (Post.HtmlImage htmlImage : contentImages) {
                ImageDownload download = ImageDownload.findOrCreate(realm, htmlImage.getUrlKey());
                if (!download.fileExists()) {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(htmlImage.getUrlToDownload());
                    File file = new File(BaseApplication.getInstance().getImagesFolder(),
                            UUID.randomUUID().toString() + (TextUtils.isEmpty(extension) ? "" : "." + extension));
                    if (downloadFile(htmlImage.getUrlToDownload(), file)) {
                        realm.beginTransaction();
                        download.setFile(file.getAbsolutePath());
                        realm.commitTransaction();
                    }
                }
            }

            // The file goes before its row, since the file name is lost once the row is gone.
            List<ImageDownload> unused = new ArrayList<>(ImageDownload.getImagesWithoutUrls(realm, contentImages));
            if (!unused.isEmpty()) {
                realm.beginTransaction();
                for (ImageDownload download : unused) {
                    if (download.fileExists()) {
                        new File(download.getFileName()).delete();
                    }
                    download.deleteFromRealm();
                }
                realm.commitTransaction();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (realm.isInTransaction()) realm.cancelTransaction();
        realm.close();
    }

    /**
     * A failed or partial download leaves no file behind.
     */
    private boolean downloadFile(String url, File file) {
        try (InputStream input = new URL(url).openStream(); OutputStream output = new FileOutputStream(file)) {
            byte[] data = new byte[8192];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            return true;
        } catch (Exception e) {
            file.delete();
            return false;
        }
    }

    public static void downloadImages(Context context) {
        try {
            // Without a connection nothing starts; the next call after the connection returns
            // picks the bookmarks up.
            if (NetworkingUtils.isConnected(context)) {
                context.startService(new Intent(context, BookmarkDownloaderService.class));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
