/*
 * Click handler for the account checkboxes: it flips the tagged SyncAccount's active flag and
 * reports the new value to MessagingService.updateAccount.
 */
package com.calretix.imparty2.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.calretix.imparty2.client.SyncAccount;
import com.calretix.imparty2.service.MessagingService;

class CheckChangeListener implements View.OnClickListener {

    final SelectableAccountAdapter adapter;
    
    CheckChangeListener(SelectableAccountAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onClick(View v) {        
        CheckBox cb = (CheckBox) v;
        SyncAccount account = (SyncAccount) v.getTag();
        // The flag is inverted on the model instead of being read from the checkbox; getView set
        // the checkbox from this same flag, so the two start out equal.
        account.active = !account.active;
        
        MessagingService.getInstance().updateAccount(account, account.active);
    }

}
