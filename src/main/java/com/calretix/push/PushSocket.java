/*
 * WebSocket client that forwards open, text message and close events to one
 * PushListeners.Listener; if no listener is set, those events are dropped. Errors are only printed
 * and are not forwarded.
 */
package com.calretix.push;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class PushSocket extends WebSocketClient{
    
    PushListeners.Listener listener;
    public void setListener (PushListeners.Listener listener){
        this.listener = listener;
    }
    
    public PushSocket(URI serverUri) {
        super(serverUri);
    }


    @Override
    public void onOpen(ServerHandshake handshake) {
        System.out.println("Open!");
        if(listener != null){
            listener.onConnected();
        }
    }

    @Override
    public void onMessage(String message) {
        if(listener != null){
            listener.onMessage(message);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // Every close, local or remote, is reported in the same way, and this is what makes
        // PushClient reconnect.
        if(listener != null){
            listener.onDisconnected();
        }
    }

    @Override
    public void onError(Exception ex) {
        ex.printStackTrace();
    }
    
}
