/*
 * Runs off the UI thread: ensures a session and creates the group with ServerApi.createGroup,
 * with no avatar. GroupCreateResultTask then reports the outcome on the UI thread.
 */
package com.calretix.imparty2;

import com.calretix.imparty2.client.ServerApi;
import com.calretix.imparty2.service.MessagingService;

class GroupCreateTask implements Runnable {
    final CreateGroupActivity activity;
    final String title;

    GroupCreateTask(CreateGroupActivity createGroupActivity, String title) {
        this.activity = createGroupActivity;
        this.title = title;
    }

    @Override
    public void run() {
        boolean created = MessagingService.getInstance().ensureSession() && ServerApi.createGroup(this.title, "");
        this.activity.runOnUiThread(new GroupCreateResultTask(this, created));
    }
}
