/*
 * Collection of articles backed by an explicit list of post ids, with no title, image, share or
 * follow support. Its posts are looked up one at a time in the given Realm, in list order. It can
 * be passed as a Parcelable, and the parcel carries only the id list.
 */
package com.zenririx.android.zenririx.ui.articles;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenririx.android.zenririx.data.realm.Post;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

class CustomArticlesObject implements ArticlesObject, Parcelable {

    /**
     * Public and mutable. The order of this list is the order getPosts returns, and its last entry
     * is what getLastPostId returns.
     */
    public ArrayList<String> postIds = new ArrayList<>();

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getMainImageUrl() {
        return null;
    }

    @Override
    public boolean showImageLayout() {
        return false;
    }

    @Override
    public boolean showShare() {
        return false;
    }

    @Override
    public String getNameForTalkBackShareButton() {
        return null;
    }

    @Override
    public Integer getParamForTabHostPosition(int position) {
        // Fixed mapping: position 0 gives 1, position 1 gives 3, position 2 gives 7, and any other
        // position gives null.
        if (position == 0) {
            return 1;
        } else if (position == 1) {
            return 3;
        } else if (position == 2) {
            return 7;
        } else {
            return null;
        }
    }


    @Override
    public List<Post> getPosts(Realm mRealm) {
        List<Post> posts = new ArrayList<>();
        for (String postId : postIds) {
            // Each id adds exactly one entry, so a duplicated id repeats its post. Whatever
            // Post.find returns for an id is added without a check.
            posts.add(Post.find(mRealm, postId));
        }
        return posts;
    }

    @Override
    public void followUnfollow(Context context) {

    }

    @Override
    public void followUnfollow(Context context, boolean shouldFollow) {

    }

    @Override
    public String getLastPostId() {
        // Requires at least one id. With an empty list the index is -1 and get throws.
        return postIds.get(postIds.size() - 1);
    }

    @Override
    public void clearData() {
        // The list is replaced rather than cleared, so a reference to the old list taken earlier
        // still holds its ids.
        postIds = new ArrayList<>();
    }

    public CustomArticlesObject() {
    }

    protected CustomArticlesObject(Parcel in) {
        // Reads back the list that writeToParcel wrote. The read and the write must stay in the
        // same form.
        postIds = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.postIds);
    }

    public static final Creator<CustomArticlesObject> CREATOR = new Creator<CustomArticlesObject>() {
        @Override
        public CustomArticlesObject createFromParcel(Parcel source) {
            return new CustomArticlesObject(source);
        }

        @Override
        public CustomArticlesObject[] newArray(int size) {
            return new CustomArticlesObject[size];
        }
    };
}
