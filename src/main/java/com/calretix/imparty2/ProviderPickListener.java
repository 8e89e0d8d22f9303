/*
 * Handles a pick in the dialog from AppUtils.showProviderDialog. Items 1 to 4 start the Google,
 * Twitter, Facebook or phone-number login screen with "no_user" set to true. The result returns to
 * the calling activity under the given requestCode. Index 0 and any other index start nothing, so
 * the index order must match the items in R.array.providers.
 */
package com.calretix.imparty2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.calretix.imparty2.login.FacebookLoginActivity;
import com.calretix.imparty2.login.GoogleLoginActivity;
import com.calretix.imparty2.login.PhoneNumberActivity;
import com.calretix.imparty2.login.TwitterLoginActivity;

final class ProviderPickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final int requestCode;

    ProviderPickListener(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 1) {
            activity.startActivityForResult(new Intent(activity, GoogleLoginActivity.class).putExtra("no_user", true), requestCode);
        } else if (which == 2) {
            activity.startActivityForResult(new Intent(activity, TwitterLoginActivity.class).putExtra("no_user", true), requestCode);
        } else if (which == 3) {
            activity.startActivityForResult(new Intent(activity, FacebookLoginActivity.class).putExtra("no_user", true), requestCode);
        } else if (which == 4) {
            activity.startActivityForResult(new Intent(activity, PhoneNumberActivity.class).putExtra("no_user", true), requestCode);
        }
    }
}
