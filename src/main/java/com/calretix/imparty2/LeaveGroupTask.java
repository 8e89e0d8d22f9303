/*
 * Calls ServerApi.removeParticipant for the chat's username with an empty participant id. The
 * returned result is not checked.
 */
package com.calretix.imparty2;

import com.calretix.imparty2.client.ServerApi;

class LeaveGroupTask implements Runnable {
    final ChatInfoActivity activity;

    LeaveGroupTask(ChatInfoActivity chatInfoActivity) {
        this.activity = chatInfoActivity;
    }

    @Override
    public void run() {
        ServerApi.removeParticipant(this.activity.username, "");
    }
}
