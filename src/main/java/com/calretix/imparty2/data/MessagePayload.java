/*
 * Parses a message body into type, text, file reference and size, and turns group-event payloads
 * into a display line; a body that fails to parse becomes a chat message holding the raw text,
 * with file and size left null.
 */
package com.calretix.imparty2.data;

import android.content.Context;

import com.calretix.json.JsonException;
import com.calretix.json.JsonObject;

public class MessagePayload {
	
	public String type;
	public String data;
    public String file;
    public Long size;

	public MessagePayload( String raw ) {
		
		try {
			JsonObject payload = new JsonObject( raw );	
			type = payload.getString("t");
			data = payload.optString("d","");
            file = payload.optString("f","");
            size = payload.optLong("s", 0L);
		} catch (JsonException e) {
			data = raw;
			type = "chat";
		}
	}

    /**
     * data names the event and file its subject: data "user_add" with file "user1" gives "user1 ha
     * entrado en el grupo"; any other data gives "".
     */
    public static String describeMessage( Context context, MessagePayload payload ) {

        String out = "";
        if( payload.data.equals("user_add"))
            out = payload.file + " ha entrado en el grupo";
        else if( payload.data.equals("user_remove") )
            out = payload.file + " ha salido del grupo";
        else if( payload.data.equals("group_title") )
            out = "Cambio el asunto a: " + payload.file;
        else if (payload.data.equals("group_avatar") )
            out = "Cambio el icono del grupo";
        return out;
    }

}
