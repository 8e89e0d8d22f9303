/*
 * Reply of the SMS request. success is a "result" of "ok", and data is the object that the code
 * validation sends back as its extras.
 */
package com.calretix.imparty2.client;

import com.calretix.json.JsonObject;

public class ClientResponse {
	public boolean success;
	public JsonObject data;

	public static ClientResponse fromJson(JsonObject json) {
		ClientResponse response = new ClientResponse();
		response.success = json.optString("result", "").equals("ok");
		if (response.success) {
			response.data = json.getJsonObject("data");
		}
		return response;
	}
}
