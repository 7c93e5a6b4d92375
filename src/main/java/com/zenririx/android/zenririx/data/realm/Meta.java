/*
 * Stores one keyed record holding an excerpt and a list of AuthorTagCategory entries, looked up by
 * string id. saveToRealm finds or creates the record, overwrites its excerpt and rebuilds its list
 * from a JSON array, so callers must already hold a write transaction.
 */
package com.zenririx.android.zenririx.data.realm;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Meta extends RealmObject {

    public static final String ID_META_MPM_STICKY = "HOME_MPM_STICKY";

    @PrimaryKey
    String id;
    String excerpt;

    RealmList<AuthorTagCategory> lives;

    public Meta() {
    }

    public String getExcerpt() {
        return excerpt;
    }

    public RealmList<AuthorTagCategory> getLives() {
        return lives;
    }

    public static Meta find(Realm realm, String id) {

        if (id == null)
            return null;

        return realm
                .where(Meta.class)
                .equalTo(ColumnNames.ID, id)
                .findFirst();
    }

    /**
     * Each call replaces the whole list rather than merging: three JSON entries give a list of
     * exactly three, and a null array gives an empty list.
     */
    public static Meta saveToRealm(Realm realm, String id, String excerpt, JSONArray lives) throws JSONException {
        Meta meta = find(realm, id);

        if (meta == null) {
            try {
                meta = realm.createObject(Meta.class, id);
            } catch (RealmPrimaryKeyConstraintException e) {
                e.printStackTrace();
                meta = find(realm, id);
            }
        }

        meta.excerpt = excerpt;

        if (lives != null) {
            RealmList<AuthorTagCategory> livesList = new RealmList<>();

            for (int i = 0; i < lives.length(); i++) {
                JSONObject liveJson = lives.getJSONObject(i);
                // Each JSON entry is parsed and stored as its own object before being linked here.
                AuthorTagCategory live = AuthorTagCategory.parseJsonResponseAndSaveToRealm(liveJson, realm, "live");
                livesList.add(live);
            }
            meta.lives = livesList;
        } else {
            meta.lives = new RealmList<AuthorTagCategory>();
        }

        return meta;
    }

    public interface ColumnNames {
        String ID = "id";
    }

}
