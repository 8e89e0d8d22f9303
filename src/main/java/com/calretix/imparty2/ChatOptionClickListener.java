/*
 * Handles a pick in a participant's option dialog by running the action mapped to that item for
 * the target contact.
 */
package com.calretix.imparty2;

import android.content.DialogInterface;

import com.calretix.imparty2.data.Contact;

import java.util.HashMap;

class ChatOptionClickListener implements DialogInterface.OnClickListener {
    final ChatInfoActivity activity;
    final HashMap options;
    final Contact target;

    ChatOptionClickListener(ChatInfoActivity chatInfoActivity, HashMap hashMap, Contact contact) {
        this.activity = chatInfoActivity;
        this.options = hashMap;
        this.target = contact;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The pick index is looked up in the map's key order, so that order must match the order
        // in which the items were shown. The mapped value then chooses the action.
        String valueOf = (String) this.options.keySet().toArray()[which];
        String valueOf2 = (String) this.options.get(valueOf);
        // "0" opens a chat with the target and closes this screen. "1" and "2" pass the target to
        // performAdminAction and performParticipantAction.
        if (valueOf2.equals("0")) {
            this.activity.startActivity(AppUtils.createChatIntent(this.activity, this.target.uid));
            this.activity.finish();
        }
        if (valueOf2.equals("1")) {
            this.activity.performAdminAction(this.target);
        }
        if (valueOf2.equals("2")) {
            this.activity.performParticipantAction(this.target);
        }
    }
}
