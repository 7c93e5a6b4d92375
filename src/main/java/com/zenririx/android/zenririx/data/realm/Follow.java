/*
 * Stores follow state for tag and author keys in Realm and mirrors it into OneSignal user tags so
 * push notifications match what the user follows. The public static writers open the default Realm
 * and run the private followUnfollow in a transaction. That method finds or creates the record,
 * sets both flags, and adds or removes the push tag; the writer then closes the Realm. Keys start
 * with "tag." or "author.", and that prefix is stripped for the category id or rewritten to
 * "tag:"/"author:" for the push tag. Query helpers return followed keys, follows not yet synced,
 * or followed authors and tags.
 */
package com.zenririx.android.zenririx.data.realm;

import androidx.annotation.Nullable;

import com.onesignal.OneSignal;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class Follow extends RealmObject {

  public static final String ONE_SIGNAL_TAG_PREFIX = "tag:";
  public static final String ONE_SIGNAL_AUTHOR_PREFIX = "author:";

  /**
   * isFollowed is the current follow choice. isSynced is false while a user-made change is still
   * waiting to be reported, which keeps the record in getUnsyncedFollows.
   */
  private boolean isFollowed;
  private boolean isSynced;
  /**
   * The primary key is expected to begin with "tag." or "author."; any other key gives null from
   * getAuthorTagCategoryId and getKeyForOnesignal.
   */
  @PrimaryKey
  String key;

  public interface ColumnNames {
    String KEY = "key";
    String IS_FOLLOWED = "isFollowed";
    String IS_SYNCED = "isSynced";
  }

  public Follow() {
  }

  public String getKey() {
    return key;
  }

  /**
   * replaceFirst takes a regex, where "." matches any character, but the startsWith check
   * guarantees the first match is the literal prefix at index 0; for example "author.42" gives
   * "42".
   */
  public @Nullable String getAuthorTagCategoryId() {
    if (key.startsWith("tag.")) {
      return key.replaceFirst("tag.", "");
    } else if (key.startsWith("author.")) {
      return key.replaceFirst("author.", "");
    }
    return null;
  }

  public boolean isFollowed() {
    return isFollowed;
  }

  public String getIsFollowedValue() {
    return isFollowed ? "1" : "0";
  }

  public void setIsSynced() {
    isSynced = true;
  }

  public void enableNotifications() {
    OneSignal.getUser().addTag(getKeyForOnesignal(), "1");
  }

  public void disableNotifications() {
    OneSignal.getUser().removeTag(getKeyForOnesignal());
  }

  /**
   * A user-initiated change is saved with isSynced false, so it stays pending until
   * markFollowSynced runs for the key.
   */
  public static void followUnfollow(String key, boolean isFollowed) {
    Realm realm = Realm.getDefaultInstance();
    Follow.followUnfollow(realm, key, isFollowed, false);
    realm.close();
  }

  public static void followUnfollowFromMainSync(String key, boolean isFollowed) {
    Realm realm = Realm.getDefaultInstance();
    // A record with isSynced false holds a local change not yet reported, so server state must not
    // overwrite it.
    Follow follow = find(realm, key);
    if (follow == null || follow.isSynced) {
      // Execute only if follow is not in current sync or
      // current sync has already been executed for the follow
      Follow.followUnfollow(realm, key, isFollowed, true);
    }
    realm.close();
  }

  /**
   * Both findOrCreate and the field writes need an open write transaction, so the caller must not
   * already be inside one, since this begins its own. The push tag is updated before commit.
   */
  private static void followUnfollow(Realm realm, String key, boolean isFollowed, boolean isSynced) {
    realm.beginTransaction();
    Follow follow = findOrCreate(realm, key);
    follow.isFollowed = isFollowed;
    follow.isSynced = isSynced;
    if (isFollowed) {
      follow.enableNotifications();
    } else {
      follow.disableNotifications();
    }
    realm.commitTransaction();
  }

  /**
   * If no record exists, one is created with isFollowed left at false and only the synced flag
   * set.
   */
  public static void markFollowSynced(String key) {
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    Follow follow = findOrCreate(realm, key);
    follow.isSynced = true;
    realm.commitTransaction();
    realm.close();
  }

  /**
   * Unlike replaceFirst above, replace rewrites every literal occurrence; for example "tag.sport"
   * becomes "tag:sport".
   */
  public String getKeyForOnesignal() {
    if (key.startsWith("tag.")) {
      return key.replace("tag.", ONE_SIGNAL_TAG_PREFIX);
    } else if (key.startsWith("author.")) {
      return key.replace("author.", ONE_SIGNAL_AUTHOR_PREFIX);
    }
    return null;
  }

  /**
   * Looks up by the full prefixed key in this object's own Realm, so the object must be managed
   * and its Realm still open.
   */
  public AuthorTagCategory getAuthorTagCategory() {
    return AuthorTagCategory.find(this.getRealm(), this.key);
  }

  /**
   * createObject with a primary key only works inside a write transaction, which every caller here
   * has already begun.
   */
  private static Follow findOrCreate(Realm realm, String key) {
    Follow follow = find(realm, key);
    if (follow == null) {
      return realm.createObject(Follow.class, key);
    } else {
      return follow;
    }
  }

  public static Follow find(Realm realm, String key) {
    if (key == null) {
      return null;
    }
    return realm.where(Follow.class).equalTo(ColumnNames.KEY, key).findFirst();
  }

  public static List<String> getFollowedKeys() {
    Realm realm = Realm.getDefaultInstance();
    RealmQuery<Follow> query = realm.where(Follow.class);
    query.equalTo(Follow.ColumnNames.IS_FOLLOWED, true);
    // The keys are copied into a plain list before close, because the results cannot be read once
    // the Realm is closed.
    List<String> result = getKeyList(query.findAll());
    realm.close();
    return result;
  }

  public static List<String> getFollowedOnesignalKeys() {
    Realm realm = Realm.getDefaultInstance();
    RealmQuery<Follow> query = realm.where(Follow.class);
    query.equalTo(Follow.ColumnNames.IS_FOLLOWED, true);
    List<String> result = getOnesignalKeyList(query.findAll());
    realm.close();
    return result;
  }

  public static RealmResults<Follow> getUnsyncedFollows(Realm realm) {
    RealmQuery<Follow> query = realm.where(Follow.class);
    query.equalTo(Follow.ColumnNames.IS_SYNCED, false);
    return query.findAll();
  }

  public static RealmResults<Follow> getFollowingAuthors(Realm realm) {
    RealmQuery<Follow> query = realm.where(Follow.class);
    query.equalTo(Follow.ColumnNames.IS_FOLLOWED, true);
    // contains matches the text anywhere in the key, not only at its start.
    query.contains(Follow.ColumnNames.KEY, "author.");
    return query.findAll();
  }

  public static RealmResults<Follow> getFollowingTags(Realm realm) {
    RealmQuery<Follow> query = realm.where(Follow.class);
    query.equalTo(Follow.ColumnNames.IS_FOLLOWED, true);
    query.contains(Follow.ColumnNames.KEY, "tag.");
    return query.findAll();
  }

  private static List<String> getKeyList(RealmResults<Follow> results) {
    List<String> optionList = new ArrayList<>();
    for (Follow follow : results) {
      optionList.add(follow.getKey());
    }
    return optionList;
  }

  /**
   * Only follows whose AuthorTagCategory record exists are kept. This lookup works because the
   * caller closes the Realm only after the list is built.
   */
  private static List<String> getOnesignalKeyList(RealmResults<Follow> results) {
    List<String> optionList = new ArrayList<>();
    for (Follow follow : results) {
      if (follow.getAuthorTagCategory() != null) {
        optionList.add(follow.getKeyForOnesignal());
      }
    }
    return optionList;
  }
}
