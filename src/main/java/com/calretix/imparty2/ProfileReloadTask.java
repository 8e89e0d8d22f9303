/*
 * Runs off the UI thread after ChangePictureActivity returns to ProfileActivity: a new login
 * fetches the account with its current picture, and login() dispatches key 1 so the profile and
 * the drawer show it.
 */
package com.calretix.imparty2;

import com.calretix.imparty2.service.MessagingService;

class ProfileReloadTask implements Runnable {

    @Override
    public void run() {
        MessagingService.getInstance().login();
    }
}
