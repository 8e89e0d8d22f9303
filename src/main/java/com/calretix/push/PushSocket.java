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
    public void onOpen(ServerHandshake hndshk) {
        System.out.println("Open!");
        if(listener != null){
            listener.onConnected();
        }
    }

    @Override
    public void onMessage(String string) {
        if(listener != null){
            listener.onMessage(string);
        }
    }

    @Override
    public void onClose(int i, String string, boolean bln) {
        if(listener != null){
            listener.onDisconnected();
        }
    }

    @Override
    public void onError(Exception excptn) {
        excptn.printStackTrace();
    }
    
}
