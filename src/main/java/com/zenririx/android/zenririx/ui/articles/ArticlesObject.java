/*
 * Contract for a collection of articles. It covers header title and image, share and follow
 * actions, a value for each tab position, the posts read from a given Realm, the last post id, and
 * a reset.
 */
package com.zenririx.android.zenririx.ui.articles;

import android.content.Context;

import com.zenririx.android.zenririx.data.realm.Post;

import io.realm.Realm;

import java.util.List;

public interface ArticlesObject {

    String getTitle();

    String getMainImageUrl();

    boolean showImageLayout();

    boolean showShare();

    String getNameForTalkBackShareButton();

    Integer getParamForTabHostPosition(int position);

    List<Post> getPosts(Realm realm);

    void followUnfollow(Context context);

    void followUnfollow(Context context, boolean shouldFollow);

    String getLastPostId();

    void clearData();
}
