/*
 * Converts JSON object text into plain java.util maps and lists. parseJson reads the top-level
 * value and hands it to toMap, which turns array values into lists through toList; toList in turn
 * converts nested objects and arrays recursively. toMap stores nested object values as the
 * org.json JSONObject unchanged, and scalars, including JSONObject.NULL, are kept as org.json
 * returns them.
 */
package com.belrazo.binder.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtil {

    public static Map<String, Object> parseJson(String jsonStr) {
        Map<String, Object> retMap = null;
        if (jsonStr != null) {
            // Logs the whole input string at debug level before parsing.
            Log.d("JSONUtil", "parse STR=" + jsonStr);
            try {
                // A top-level array or scalar fails this cast, is caught below, and yields null
                // like malformed text.
                JSONObject json = (JSONObject) new JSONTokener(jsonStr).nextValue();
                retMap = toMap(json);
            } catch (Exception e) {
                // parse failures leave the result null
            }
        }
        return retMap;
    }

    private static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<Object>();
        try {
            for (int i = 0; i < array.length(); i++) {
                Object value = array.get(i);
                // Object elements become maps, array elements become lists, other values are kept.
                if (value instanceof JSONObject) {
                    list.add(toMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    list.add(toList((JSONArray) value));
                } else {
                    list.add(value);
                }
            }
        } catch (Exception e) {
            // stop at the first element that cannot be converted
        }
        return list;
    }

    private static Map<String, Object> toMap(JSONObject object) {
        // HashMap, so the key order of the source object is not kept.
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<?> keysItr = object.keys();
        String key;
        Object value;
        try {
            while (keysItr.hasNext()) {
                key = keysItr.next().toString();
                value = object.get(key);

                // Only arrays are converted here: for {"a":{"b":[1]}}, key "a" maps to the
                // original JSONObject, and its inner array stays a JSONArray.
                if (value instanceof JSONArray) {
                    value = toList((JSONArray) value);
                    map.put(key, value);
                } else {
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
            // keep the entries read so far
        }
        return map;
    }
}
