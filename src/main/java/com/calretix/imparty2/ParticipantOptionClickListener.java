/*
 * Handles a pick in a participant's option dialog by running the action mapped to that item for
 * the target contact.
 */
package com.calretix.imparty2;

import android.content.DialogInterface;

import com.calretix.imparty2.data.Contact;

import java.util.HashMap;

class ParticipantOptionClickListener implements DialogInterface.OnClickListener {
    final ChatInfoActivity activity;
    final HashMap options;
    final Contact target;

    ParticipantOptionClickListener(ChatInfoActivity chatInfoActivity, HashMap options, Contact target) {
        this.activity = chatInfoActivity;
        this.options = options;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The pick index is looked up in the map's key order, so that order must match the order
        // in which the items were shown. The mapped value then chooses the action.
        String label = (String) this.options.keySet().toArray()[which];
        String action = (String) this.options.get(label);
        // "0" opens a chat with the target and closes this screen. "1" and "2" pass the target to
        // makeAdmin and removeParticipant.
        if (action.equals("0")) {
            this.activity.startActivity(AppUtils.createChatIntent(this.activity, this.target.uid));
            this.activity.finish();
        }
        if (action.equals("1")) {
            this.activity.makeAdmin(this.target);
        }
        if (action.equals("2")) {
            this.activity.removeParticipant(this.target);
        }
    }
}
