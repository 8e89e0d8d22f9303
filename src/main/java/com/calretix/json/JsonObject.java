/*
 * JSON object over Android's org.json. Reads of a missing key and texts that are not a JSON
 * object throw the unchecked JsonException. Nested objects and arrays come back wrapped.
 */
package com.calretix.json;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObject {

	final JSONObject json;

	public JsonObject() {
		json = new JSONObject();
	}

	public JsonObject(String text) {
		if (text == null) throw new JsonException("No JSON text");
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	/**
	 * Shares the given JSONObject rather than copying it. wrap and the getters use it to return
	 * nested values.
	 */
	JsonObject(JSONObject json) {
		this.json = json;
	}

	public String getString(String key) {
		try {
			return json.getString(key);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public boolean getBoolean(String key) {
		try {
			return json.getBoolean(key);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public int getInt(String key) {
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	/**
	 * Never throws: a missing key yields def. AccountInfo and ClientResponse rely on this for
	 * fields a refused reply may leave out.
	 */
	public String optString(String key, String def) {
		return json.optString(key, def);
	}

	public int optInt(String key, int def) {
		return json.optInt(key, def);
	}

	public long optLong(String key, long def) {
		return json.optLong(key, def);
	}

	/**
	 * A JsonObject or JsonArray value is stored as its org.json content.
	 */
	public void put(String key, Object value) {
		try {
			json.put(key, unwrap(value));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	/**
	 * Uses org.json's long overload directly, so no unwrap step applies.
	 */
	public void putLong(String key, long value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	/**
	 * Settings2.save stores String.valueOf of this result, so a nested object or array is saved as
	 * its JSON text through toString.
	 */
	public Object get(String key) {
		try {
			return wrap(json.get(key));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public boolean has(String key) {
		return json.has(key);
	}

	/**
	 * org.json's own iterator, in org.json's order. keySet below copies it when a stable snapshot
	 * is needed.
	 */
	public Iterator<String> keys() {
		return json.keys();
	}

	public Set<String> keySet() {
		// The LinkedHashSet keeps the iteration order and does not change with later puts.
		Set<String> keys = new LinkedHashSet<String>();
		Iterator<String> it = keys();
		while (it.hasNext()) {
			keys.add(it.next());
		}
		return keys;
	}

	public JsonArray getJsonArray(String key) {
		try {
			return new JsonArray(json.getJSONArray(key));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public JsonObject getJsonObject(String key) {
		try {
			return new JsonObject(json.getJSONObject(key));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}

	/**
	 * Anything that is not a wrapper, including null, strings and numbers, passes through
	 * unchanged.
	 */
	static Object unwrap(Object value) {
		if (value instanceof JsonObject) return ((JsonObject) value).json;
		if (value instanceof JsonArray) return ((JsonArray) value).json;
		return value;
	}

	/**
	 * The reverse of unwrap, for values read from org.json. Strings, numbers and booleans come
	 * back as they are.
	 */
	static Object wrap(Object value) {
		if (value instanceof JSONObject) return new JsonObject((JSONObject) value);
		if (value instanceof JSONArray) return new JsonArray((JSONArray) value);
		return value;
	}
}
