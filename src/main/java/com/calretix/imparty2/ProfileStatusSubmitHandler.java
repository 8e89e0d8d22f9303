/*
 * Receives the new status from ProfileActivity's TextEditorDialog. setProfileStatus saves it on
 * its own thread and dispatches key 1 when the server took it.
 */
package com.calretix.imparty2;

import com.calretix.imparty2.service.MessagingService;

class ProfileStatusSubmitHandler implements TextEditorDialog.OnTextSubmitListener {

    @Override
    public void onSubmit(String status) {
        MessagingService.getInstance().setProfileStatus(status);
    }
}
