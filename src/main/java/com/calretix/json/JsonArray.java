/*
 * JSON array over Android's org.json, with the same unchecked JsonException as JsonObject.
 */
package com.calretix.json;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArray {

	/**
	 * Shared with JsonObject.unwrap, which hands this inner array to org.json when an array is
	 * nested.
	 */
	final JSONArray json;

	public JsonArray() {
		json = new JSONArray();
	}

	public JsonArray(String text) {
		// Null is turned away with a JsonException, so callers catch one exception type for both
		// missing and malformed text.
		if (text == null) throw new JsonException("No JSON text");
		try {
			json = new JSONArray(text);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	/**
	 * Wraps the given array as is rather than copying it, so changes through either object show in
	 * both.
	 */
	JsonArray(JSONArray json) {
		this.json = json;
	}

	public int length() {
		return json.length();
	}

	/**
	 * An index out of range, or an element that is not an object, comes out as JsonException.
	 */
	public JsonObject getJsonObject(int index) {
		try {
			return new JsonObject(json.getJSONObject(index));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public JsonObject getObject(int index) {
		return getJsonObject(index);
	}

	public void put(Object value) {
		// Wrapped values are stored as their org.json content so the array serializes them as
		// JSON.
		json.put(JsonObject.unwrap(value));
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
