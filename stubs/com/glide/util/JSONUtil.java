// Stand-in for the MID Server's JSON helpers, on org.json.
package com.glide.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	public static Map<String, String> parseMap(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		Map<String, String> map = new HashMap<String, String>();
		for (String key : object.keySet())
			map.put(key, object.get(key).toString());
		return map;
	}
}
