package com.solvetec.froadsqbk.base.libs.utils;

import com.cn.solvetec.Util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtil {

    /**
     * A flat JSON object's members as text; empty when the text is no JSON object.
     */
    public static Map<String, String> paseJson(String json) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, obj.optString(key));
            }
        } catch (JSONException e) {
            Logger.error("JsonUtil", "not a JSON object: " + json);
        }
        return map;
    }
}
