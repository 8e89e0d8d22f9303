package com.calretix.push;

import java.net.URI;

import org.a.e.h;

public class PushSocket extends org.a.a.a{
    
    PushListeners.Listener listener;
    public void setListener (PushListeners.Listener listener){
        this.listener = listener;
    }
    
    public PushSocket(URI serverUri) {
        super(serverUri);
    }


    @Override
    public void a(h hndshk) {
        System.out.println("Open!");
        if(listener != null){
            listener.onConnected();
        }
    }

    @Override
    public void a(String string) {
        if(listener != null){
            listener.onMessage(string);
        }
    }

    @Override
    public void a(int i, String string, boolean bln) {
        if(listener != null){
            listener.onDisconnected();
        }
    }

    @Override
    public void a(Exception excptn) {
        excptn.printStackTrace();
    }
    
}
