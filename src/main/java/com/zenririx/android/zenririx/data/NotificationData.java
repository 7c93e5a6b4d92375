/*
 * Holds the "important notifications" setting and mirrors it, the logged user and followed items
 * as OneSignal user tags. The flag is written to tag flag:featured as "1" or "0", and is saved to
 * shared preferences only when the caller asks for it. Follows use their own key as the tag key,
 * and isSomethingFollowedWithNotifications checks those tags against the locally followed keys.
 */
package com.zenririx.android.zenririx.data;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.data.realm.Follow;
import com.zenririx.android.zenririx.utils.StringUtils;
import com.onesignal.OneSignal;

import io.realm.Realm;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationData {

    private static final String TAG_USER_ID = "user";

    private boolean importantNotificationsEnabled;

    public void setInitialImportantNotificationsEnabled(boolean initialImportantNotificationsEnabled) {
        // The initial value is both sent to OneSignal and saved.
        setImportantNotifEnabled(initialImportantNotificationsEnabled, true);
    }

    public boolean getImportantNotificationsEnabled() {
        return importantNotificationsEnabled;
    }

    public void setImportantNotifEnabled(boolean importantNotificationsEnabled, boolean shouldSave) {
        this.importantNotificationsEnabled = importantNotificationsEnabled;
        // The tag is always sent, even when shouldSave is false; updateUserId relies on this to
        // re-send it.
        OneSignal.getUser().addTag("flag:featured", importantNotificationsEnabled ? "1" : "0");

        if (shouldSave)
            save();
    }

    public void changeForFollow(boolean follow, String followId) {
        // Unfollowing writes an empty value rather than removing the key; deleteOneSignalTag
        // removes the key.
        OneSignal.getUser().addTag(followId, (follow ? "1" : ""));
    }

    public void deleteOneSignalTag(String followId) {
        OneSignal.getUser().removeTag(followId);
    }

    public void removeAllOnesignalTags() {
        Map<String, String> tags = OneSignal.getUser().getTags();
        Set<String> tagsKeys = tags.keySet();
        Set<String> tagsToRemove = new HashSet<>();
        // Keys are first collected into a separate set and then removed in one call. Only author:,
        // tag: and cat: tags go; user and flag:featured stay.
        for (String key : tagsKeys) {
            if (key.startsWith("author:") || key.startsWith("tag:") || key.startsWith("cat:")) {
                tagsToRemove.add(key);
            }
        }
        if (!tagsToRemove.isEmpty()) {
            OneSignal.getUser().removeTags(tagsToRemove);
        }
    }

    /**
     * Add onesignal tag to current user with ID, or remove it when no user is logged in
     */
    public void updateUserId() {
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            OneSignal.getUser().addTag(TAG_USER_ID, "" + BaseApplication.getInstance().getLoggedUser().id);
            OneSignal.login("" + BaseApplication.getInstance().getLoggedUser().id);

        } else {
            OneSignal.getUser().removeTag(TAG_USER_ID);
            OneSignal.logout();
        }

        // Re-send the featured flag tag
        setImportantNotifEnabled(importantNotificationsEnabled, false);
    }

    private void save() {
        BaseApplication.getInstance().getSharedPrefsData().saveNotificationData(this);
    }

    public boolean isSomethingFollowedWithNotifications() {
        Map<String, String> tags = OneSignal.getUser().getTags();
        if (tags.isEmpty())
            return false;

        Realm realm = Realm.getDefaultInstance();
        boolean result = false;
        List<String> followingIds = Follow.getFollowedOnesignalKeys();

        for (Map.Entry<String, String> entry : tags.entrySet()) {
            String key = entry.getKey();
            // Unlike removeAllOnesignalTags, cat: tags are not counted here. A tag counts only if
            // its value parses to 1 and its key is in the followed list. For example, "author:5" =
            // "1" counts only when "author:5" is followed, while an empty value left by
            // unfollowing does not count.
            if (key.startsWith("author:") || key.startsWith("tag:")) {
                String value = entry.getValue();
                if (StringUtils.isInt(value) && Integer.parseInt(value) == 1 && followingIds.contains(key)) {
                    result = true;
                    break;
                }
            }
        }

        realm.close();
        return result;
    }
}
