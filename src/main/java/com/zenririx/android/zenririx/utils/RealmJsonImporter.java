package com.zenririx.android.zenririx.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the fields of one server JSON object for the Realm models' parse methods. A key that is
 * missing or JSON null gives the value passed in, so a partial answer keeps what is stored; a
 * value of the wrong type throws JSONException.
 */
public class RealmJsonImporter {

    private final JSONObject mJson;

    public RealmJsonImporter(JSONObject json) {
        mJson = json;
    }

    /**
     * The id as text, whether the server sends it as a number or a string; null when missing.
     */
    public String getId(String field) throws JSONException {
        return parseStringIfPresentInJson(field, null);
    }

    public String parseStringIfPresentInJson(String field, String currentValue) throws JSONException {
        return isPresent(field) ? mJson.getString(field) : currentValue;
    }

    public Integer parseIntegerIfPresentInJson(String field, Integer currentValue) throws JSONException {
        return isPresent(field) ? Integer.valueOf(mJson.getInt(field)) : currentValue;
    }

    public Long parseLongIfPresentInJson(String field, Long currentValue) throws JSONException {
        return isPresent(field) ? Long.valueOf(mJson.getLong(field)) : currentValue;
    }

    public boolean parsBooleanIfPresentInJson(String field, boolean currentValue) throws JSONException {
        return isPresent(field) ? mJson.getBoolean(field) : currentValue;
    }

    private boolean isPresent(String field) {
        return mJson.has(field) && !mJson.isNull(field);
    }
}
