/*
 * Sends the submitted text to ServerApi.setGroupStatus for the chat's username. The result is
 * ignored, and nothing is reported back to the screen.
 */
package com.calretix.imparty2;

import com.calretix.imparty2.client.ServerApi;

class ChatNameSaveTask implements Runnable {
    final ChatNameSubmitHandler handler;
    final String name;

    ChatNameSaveTask(ChatNameSubmitHandler chatNameSubmitHandler, String name) {
        this.handler = chatNameSubmitHandler;
        this.name = name;
    }

    @Override
    public void run() {
        ServerApi.setGroupStatus(this.handler.activity.username, this.name);
    }
}
