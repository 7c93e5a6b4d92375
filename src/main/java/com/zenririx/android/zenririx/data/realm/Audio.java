/*
 * Stores audio metadata in Realm, keyed by the id from the server JSON, and answers lock, duration
 * and voice-setting questions about it. parseJsonResponseAndSaveToRealm finds or creates the
 * record, then updates each field through RealmJsonImporter using the current value as a fallback,
 * and keeps the settings array as its raw JSON text. getSettingsList parses that text back into a
 * list on each call, which is what isNativeAudio and isNeuralAudio check.
 */
package com.zenririx.android.zenririx.data.realm;

import android.text.TextUtils;

import com.zenririx.android.zenririx.utils.RealmJsonImporter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Audio extends RealmObject {

    private static final String SETTING_NATIVE = "native";
    private static final String SETTING_NEURAL = "neural";

    public interface ColumnNames {
        String ID = "id";
    }

    /**
     * Maps each field to the JSON key it is read from.
     */
    public enum JsonField {
        ID("id"),
        URL("url"),
        SIZE("size"),
        DURATION("duration"),
        LOCK("lock"),
        SETTINGS("settings"),
        NAME("name"),
        VOICE("voice");

        private String fieldName;

        JsonField(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getFieldName() {
            return fieldName;
        }
    }

    @PrimaryKey
    String id;

    String url;
    Integer size;
    Integer duration;
    Integer lock;
    String voice;
    String name;
    /**
     * Holds the settings array as JSON text, for example ["native"], since it is kept here as one
     * string.
     */
    String settingsJson;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getVoice() { return voice; }

    public String getName() { return name; }

    /**
     * A lock that is null or 0 (or negative) counts as unlocked.
     */
    public boolean audioIsLocked() {
        return (lock != null && lock > 0);
    }

    /**
     * Multiplies the lock seconds by 1000, so 30 becomes 30000. It reads lock without a null
     * check, so lock must be set, which audioIsLocked checks.
     */
    public Integer getLockInMilis() {
        return lock * 1000;
    }

    /**
     * A null duration gives 0; 120 seconds gives 120000.
     */
    public Integer getDurationInMilis() {
        return duration != null ? duration * 1000 : 0;
    }

    /**
     * Returns an empty list both when no settings are stored and when the stored text fails to
     * parse, so callers never get null for those cases.
     */
    public List<String> getSettingsList() {
        if(!TextUtils.isEmpty(settingsJson)) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<String>>() {}.getType();
                return gson.fromJson(settingsJson, type);
            } catch(Exception e) {
                return new ArrayList<>();
            }
        } else {
            return new ArrayList<>();
        }
    }

    public boolean isNativeAudio() {
        return getSettingsList().contains(SETTING_NATIVE);
    }

    public boolean isNeuralAudio() {
        return getSettingsList().contains(SETTING_NEURAL);
    }

    public static Audio find(Realm realm, String audioId) {
        Audio audio;
        if(audioId == null) {
            audio = null;
        } else {
            audio = realm.where(Audio.class)
                    .equalTo("id", audioId)
                    .findFirst();
        }
        return audio;
    }

    /**
     * A key already present makes createObject throw RealmPrimaryKeyConstraintException, and the
     * existing record is then looked up instead. Both calls need an open write transaction on
     * realm.
     */
    public static Audio parseJsonResponseAndSaveToRealm(JSONObject jsonObject, Realm realm) throws JSONException {
        RealmJsonImporter importer = new RealmJsonImporter(jsonObject);
        String audioId = importer.getId(Image.JsonField.ID.getFieldName());

        Audio audio = find(realm, audioId);
        if (audio == null) {
            try {
                audio = realm.createObject(Audio.class, audioId);
            } catch (RealmPrimaryKeyConstraintException ex) {
                ex.printStackTrace();
                audio = find(realm, audioId);
            }
        }
        // Each call is given the field's current value, so a key absent from the JSON can leave
        // the stored value as it was.
        audio.url = importer.parseStringIfPresentInJson(JsonField.URL.getFieldName(), audio.url);
        audio.size = importer.parseIntegerIfPresentInJson(JsonField.SIZE.getFieldName(), audio.size);
        audio.duration = importer.parseIntegerIfPresentInJson(JsonField.DURATION.getFieldName(), audio.duration);
        audio.lock = importer.parseIntegerIfPresentInJson(JsonField.LOCK.getFieldName(), audio.lock);
        audio.voice = importer.parseStringIfPresentInJson(JsonField.VOICE.getFieldName(), audio.voice);
        audio.name = importer.parseStringIfPresentInJson(JsonField.NAME.getFieldName(), audio.name);

        try {
            // A missing or non-array settings key throws here; the exception is ignored and
            // settingsJson keeps its previous value.
            JSONArray settings = jsonObject.getJSONArray(JsonField.SETTINGS.getFieldName());
            audio.settingsJson = settings.toString();
        } catch(Exception e) { }

        return audio;
    }
}
