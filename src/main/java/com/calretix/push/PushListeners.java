/*
 * Events a push socket reports to its owner: connection opened, text received and connection
 * closed.
 */
package com.calretix.push;

public class PushListeners {
    public interface Listener {

        public void onConnected();
     
        public void onMessage(String message);
     
        public void onDisconnected();
    }

}
