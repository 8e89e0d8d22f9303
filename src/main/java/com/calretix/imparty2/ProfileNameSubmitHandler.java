/*
 * Receives the new name from ProfileActivity's TextEditorDialog. setProfileName saves it on its
 * own thread and dispatches key 1 when the server took it.
 */
package com.calretix.imparty2;

import com.calretix.imparty2.service.MessagingService;

class ProfileNameSubmitHandler implements TextEditorDialog.OnTextSubmitListener {

    @Override
    public void onSubmit(String name) {
        MessagingService.getInstance().setProfileName(name);
    }
}
