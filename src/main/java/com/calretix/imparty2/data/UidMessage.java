/*
 * Writes senderUid over the parent's uid key, so restoring from a bundle sets uid and senderUid to
 * the same value.
 */
package com.calretix.imparty2.data;

import android.os.Bundle;

public class UidMessage extends Message {

    public String senderUid;

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putString("uid", senderUid);
        return bundle;
    }

    @Override
    public void restoreFromBundle(Bundle bundle) {
        super.restoreFromBundle(bundle);
        senderUid = bundle.getString("uid");
    }
}
