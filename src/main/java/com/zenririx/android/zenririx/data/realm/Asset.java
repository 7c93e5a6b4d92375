/*
 * Stores records of downloaded asset files (scripts, styles and an audio lock asset) in Realm,
 * each keyed by a random UUID and linked to a file in the app's files directory. Entries are
 * marked for deletion through the delete flag instead of being removed at once; most queries skip
 * marked entries, and getAssetsToDelete returns them for cleanup. deleteAll removes every file and
 * every row in a single transaction.
 */
package com.zenririx.android.zenririx.data.realm;

import com.zenririx.android.zenririx.BaseApplication;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Asset extends RealmObject {
    public static final String TYPE_SCRIPT = "script";
    public static final String TYPE_STYLE = "style";
    public static final String TYPE_AUDIO_LOCK = "audioLock";

    /**
     * The strings must match the Realm field names, because the queries below filter by them.
     */
    public interface ColumnNames {
        String ASSET_ID = "id";
        String URL = "url";
        String TYPE = "type";
        String DELETE = "delete";
    }

    @PrimaryKey
    String id;

    String url;

    String fileName;

    String type;

    boolean delete;

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Builds the path as the app's files directory plus "/" plus fileName; it does not check that
     * the file exists.
     */
    public File getFile() {
        return new File(BaseApplication.getInstance().getFilesDir().getAbsolutePath()+"/"+fileName);
    }

    /**
     * Changes a managed Realm object, so it has to run inside a write transaction.
     */
    public void markForDelete() {
        delete = true;
    }

    public static Asset findAsset(Realm realm, String url) {
        return realm.where(Asset.class).equalTo(ColumnNames.URL, url).findFirst();
    }

    public static RealmResults<Asset> getAssetsToDelete(Realm realm) {
        return realm.where(Asset.class).equalTo(ColumnNames.DELETE, true).findAll();
    }

    /**
     * Collects the ids of every entry not yet marked for deletion, copying them into a plain list
     * that stays usable after the results change.
     */
    public static List<String> getOldAssetIds(Realm realm) {
        List<String> oldAssetIds = new ArrayList<>();
        RealmResults<Asset> assets = realm.where(Asset.class).equalTo(Asset.ColumnNames.DELETE, false).findAll();
        for(Asset asset : assets) {
            oldAssetIds.add(asset.id);
        }
        return oldAssetIds;
    }

    public static RealmResults<Asset> getScripts(Realm realm) {
        return realm.where(Asset.class).equalTo(Asset.ColumnNames.TYPE, TYPE_SCRIPT).equalTo(Asset.ColumnNames.DELETE, false).findAll();
    }

    public static RealmResults<Asset> getStyles(Realm realm) {
        return realm.where(Asset.class).equalTo(Asset.ColumnNames.TYPE, TYPE_STYLE).equalTo(Asset.ColumnNames.DELETE, false).findAll();
    }

    /**
     * When several unmarked audio lock entries exist, the first in query order is returned.
     */
    public static Asset getAudioLockAsset(Realm realm) {
        RealmResults<Asset> assets = realm.where(Asset.class).equalTo(Asset.ColumnNames.TYPE, TYPE_AUDIO_LOCK).equalTo(Asset.ColumnNames.DELETE, false).findAll();
        if(assets.isEmpty()) {
            return null;
        } else {
            return assets.get(0);
        }
    }

    /**
     * Counts marked entries too, so it returns true even when every asset is waiting for deletion.
     */
    public static boolean someAssetsExists(Realm realm) {
        if(realm.where(Asset.class).count() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void deleteAll(Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Files are deleted before their rows so that each fileName can still be read from
                // the managed object.
                RealmResults<Asset> assets = realm.where(Asset.class).findAll();
                for(Asset asset : assets) {
                    File file = asset.getFile();
                    file.delete();
                }
                assets.deleteAllFromRealm();
            }
        });
    }

    public static Asset find(Realm realm, String assetId) {
        Asset asset;
        if(assetId == null) {
            asset = null;
        } else {
            asset = realm.where(Asset.class)
                    .equalTo("id", assetId)
                    .findFirst();
        }
        return asset;
    }

    /**
     * Creates a new entry under a fresh random UUID and sets url, fileName and type; delete keeps
     * its default of false. createObject needs an open write transaction on realm.
     */
    public static Asset parseJsonResponseAndSaveToRealm(Realm realm, String url, String type, String fileName) {
        String id = UUID.randomUUID().toString();
        Asset asset = find(realm, id);
        if (asset == null) {
            try {
                asset = realm.createObject(Asset.class, id);
            } catch (RealmPrimaryKeyConstraintException ex) {
                ex.printStackTrace();
                asset = find(realm, id);
            }
        }

        asset.url = url;
        asset.fileName = fileName;
        asset.type = type;

        return asset;
    }

}
