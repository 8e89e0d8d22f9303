/*
 * Unchecked error of the JSON classes: a text that is not JSON, a missing key or a value of the
 * wrong type.
 */
package com.calretix.json;

public class JsonException extends RuntimeException {

	public JsonException(String message) {
		super(message);
	}

	public JsonException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
