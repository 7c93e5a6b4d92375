package com.zenririx.android.zenririx.onesignal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.onesignal.notifications.INotificationClickEvent;
import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.MainActivity;
import com.zenririx.android.zenririx.ui.CustomUrlActivity;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;

import org.json.JSONObject;

/**
 * Acts on a tapped push notification, from its additional data. "post_id" opens that article; its
 * "bookmark" button instead queues the post for the read-later list of a logged-in user (synced by
 * BaseApplication.addNotificationBookmarksIfNeeded), and its "share" button opens the article with
 * the share sheet. Otherwise "url", or the notification's launch URL, is routed by
 * CustomUrlActivity like any link, and anything else, or any tap before the intro is finished,
 * opens the main screen.
 */
public class OneSignalNotificationOpener {

    private static final String DATA_POST_ID = "post_id";
    private static final String DATA_URL = "url";
    private static final String ACTION_BOOKMARK = "bookmark";
    private static final String ACTION_SHARE = "share";

    private final Context mContext;

    public OneSignalNotificationOpener(Context context) {
        mContext = context;
    }

    public void onNotificationReceived(INotificationClickEvent event) {
        JSONObject data = event.getNotification().getAdditionalData();
        String postId = data == null ? null : data.optString(DATA_POST_ID, null);
        String url = data == null ? null : data.optString(DATA_URL, null);
        if (TextUtils.isEmpty(url)) {
            url = event.getNotification().getLaunchURL();
        }
        String actionId = event.getResult().getActionId();

        Intent intent;
        if (!BaseApplication.getInstance().getSharedPrefsData().introWasFinished()) {
            intent = new Intent(mContext, MainActivity.class);
        } else if (!TextUtils.isEmpty(postId)) {
            if (ACTION_BOOKMARK.equals(actionId) && BaseApplication.getInstance().isUserLoggedIn()) {
                BaseApplication.getInstance().getSharedPrefsData().addPostIdToBookmarks(postId);
                BaseApplication.getInstance().addNotificationBookmarksIfNeeded();
                return;
            }
            // A logged-out user gets the article with the bookmark dialog, which offers login.
            ArticleDetailActivity.OpenMode openMode = ACTION_BOOKMARK.equals(actionId) ? ArticleDetailActivity.OpenMode.SAVE
                    : ACTION_SHARE.equals(actionId) ? ArticleDetailActivity.OpenMode.SHARE : ArticleDetailActivity.OpenMode.NORMAL;
            intent = ArticleDetailActivity.getIntent(mContext, postId, new ArticleDetailActivity.OpenData(openMode), true, null, null);
            // Null means the post redirects to a URL that UrlOpener has already opened.
            if (intent == null) {
                return;
            }
            intent.putExtra(BaseActivity.PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK, true);
        } else if (!TextUtils.isEmpty(url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), mContext, CustomUrlActivity.class);
        } else {
            intent = new Intent(mContext, MainActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
