/*
 * Turns JSON object text into plain Java collections by walking the parsed JSONObject recursively.
 * Also offers a lookup with a default for reading the result.
 */
package meltavex.utils.sdk.tools;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * JSON 文本转 HashMap：嵌套对象为 HashMap，数组为 ArrayList
 */
public class Hashon {

    /**
     * null、空白或无法解析的文本得到空 map。返回原始类型，调用方按需要的值类型赋值或强转。
     */
    @SuppressWarnings("rawtypes")
    public HashMap fromJson(String json) {
        // isEmpty covers null and the empty string; trim covers text made only of whitespace.
        if (TextUtils.isEmpty(json) || json.trim().length() == 0) {
            return new HashMap<String, Object>();
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return new HashMap<String, Object>();
        }
    }

    private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // JSON null becomes Java null, so the key stays in the map with a null value. Strings,
        // numbers and booleans pass through unchanged. For example, {"a":[1,{"b":null}]} gives
        // {a=[1, {b=null}]}.
        return value == JSONObject.NULL ? null : value;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getMapValue(HashMap<String, Object> map, String key, T defaultValue) {
        Object value = map == null ? null : map.get(key);
        // A missing key and a null value both give the default. The cast is unchecked, so a wrong
        // type fails at the caller. A number parsed as Long, read into an Integer with an Integer
        // default, throws ClassCastException there.
        return value == null ? defaultValue : (T) value;
    }
}
