package com.ixbefen.luokedownload.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reads of a JSON body. Objects and arrays are passed around as Object; a body that is
 * not JSON, a missing key or a wrong type reads as null, 0 or "", never as an exception.
 */
public class Json {

    public static Object newJSONObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getString(Object obj, String key) {
        if (!(obj instanceof JSONObject) || ((JSONObject) obj).isNull(key)) {
            return "";
        }
        return ((JSONObject) obj).optString(key, "");
    }

    public static Object getObj(Object obj, String key) {
        if (!(obj instanceof JSONObject)) {
            return null;
        }
        return ((JSONObject) obj).optJSONObject(key);
    }

    public static Object getArray(Object obj, String key) {
        if (!(obj instanceof JSONObject)) {
            return null;
        }
        return ((JSONObject) obj).optJSONArray(key);
    }

    public static int getArrayLength(Object array) {
        if (!(array instanceof JSONArray)) {
            return 0;
        }
        return ((JSONArray) array).length();
    }

    public static Object getArrayObj(Object array, int index) {
        if (!(array instanceof JSONArray)) {
            return null;
        }
        return ((JSONArray) array).optJSONObject(index);
    }

    public static String getArrayString(Object array, int index) {
        if (!(array instanceof JSONArray) || ((JSONArray) array).isNull(index)) {
            return "";
        }
        return ((JSONArray) array).optString(index, "");
    }
}
