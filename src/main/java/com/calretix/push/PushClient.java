/*
 * Keeps a WebSocket push connection open and passes incoming messages to one Callback. A
 * registration address of the form port:regid is fetched over HTTP. connect stores that address
 * and opens a PushSocket on its port. As the socket's listener, this class sends the registration
 * again on every connection and reopens the socket after each disconnect, with a growing delay.
 */
package com.calretix.push;

import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.calretix.json.JsonException;
import com.calretix.json.JsonObject;
import com.calretix.push.http.HttpHelper;

public class PushClient implements PushListeners.Listener{
    
    public interface Callback {
        public void onData(String message);
        public void onStatus(String message);
    }
    
    
    private String host;
    PushSocket socket;
    String regId;
    private int timeout = 5000;
    private int retryCount = 0;
    Callback listener;
    
    public void setListener(Callback listener){
        this.listener = listener;
    }
    public PushClient(String host) {
        this.host = host;
    }
    public String getRegistrationAddress(){
        // Expects a JSON reply holding port and regid. Returns them joined as port:regid, or null
        // if there is no reply or it cannot be parsed.
        String jsonresult = HttpHelper.get("http://" + host + "/register");
        if (jsonresult != null) {
            try {
                JsonObject jso = new JsonObject(jsonresult);
                return jso.getInt("port") + ":" + jso.getString("regid");

            } catch (JsonException ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }
    
    
    public boolean connect(String regId){
        this.regId = regId;
        active = true;
        return openSocket();
    }
    
    private boolean openSocket(){
        boolean result = false;
        // The port is the part of regId before the first colon; for example, 8081:xyz gives 8081.
        int wsport = Integer.parseInt(regId.substring(0, regId.indexOf(":")));
        if (socket != null) {
            if (listener != null) {
                listener.onStatus("Clossing existent connection");
            }
            socket.close();
        }
        URI server = URI.create("ws://" + host + ":" + wsport);
        socket = new PushSocket(server);
        if (listener != null) {
            listener.onStatus("Creating new connection");
        }
        socket.setListener(this);
        try {
            new Thread(socket).start();
            result = true;
        } catch (NotYetConnectedException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public void onMessage(String message) {
        if(listener != null){
            listener.onStatus("new data: " + message);
            listener.onData(message);
        }
    }
    
    private boolean active = false;
    
    @Override
    public void onDisconnected() {
        // retryCount grows on each disconnect and only onConnected resets it, so consecutive
        // failures lengthen the wait.
        retryCount ++;
        if(listener != null){
            listener.onStatus("Push disconnected");
        }
        if(active){
            try {
                Thread.sleep(getReconnectDelay());
            } catch (InterruptedException ex) {
                Logger.getLogger(PushClient.class.getName()).log(Level.SEVERE, null, ex);
                return; 
            }
            // After the backoff, openSocket is retried every 2 seconds until it reports success;
            // an interrupt is logged and ends the retries.
            while(!openSocket()){
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(PushClient.class.getName()).log(Level.SEVERE, null, ex);
                    return; 
                }
            }
        }
    }

    @Override
    public void onConnected() {
        retryCount = 0; // reset 
        if(listener != null){
            listener.onStatus("Push connected");
        }
        // Registration is sent on a separate thread so that this socket callback returns at once.
        new Thread(new RegistrationTask(this)).start();
    }
    

    public boolean isActive() {
        return active;
    }
    
    
    public long getReconnectDelay(){
        // The delay is 1.5 times the cube of the retry count, with the count capped at 10. The
        // cast truncates before the value is scaled to milliseconds, so 1 retry gives 1000 ms, 2
        // give 12000 ms, and 10 or more give 1500000 ms.
        int n = Math.min(retryCount, 10);
        double segs = Math.pow(n, 3) * 1.5;
        return (long) segs * 1000L;
    }
      
}
