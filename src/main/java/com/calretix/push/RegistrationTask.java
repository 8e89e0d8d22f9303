/*
 * Once a connection opens, sends the client's registration id as a JSON object over the client's
 * socket, then reports a status line to the client's Callback if one is set. It reads the client's
 * package-private fields directly, so it relies on connect having set them first.
 */
package com.calretix.push;

import com.calretix.json.JsonException;
import com.calretix.json.JsonObject;

class RegistrationTask implements Runnable {
        final PushClient client;
        RegistrationTask(PushClient client) {
            this.client = client;
        }

        @Override
        public void run() {
            
            JsonObject jso = new JsonObject();
            try {
                jso.put("regid",client.regId);
                client.socket.send(jso.toString());
                if(client.listener != null){
                    client.listener.onStatus("Connection running reg: "+ client.regId);
                }
            } catch (JsonException ex) {
                ex.printStackTrace();
            }
        }
    }
