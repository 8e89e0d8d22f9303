/*
 * Orders contacts by joinedService descending: with values 1 and 0, compareJoined(joined,
 * notJoined) gives 0 - 1 = -1, so joined contacts sort first.
 */
package com.calretix.imparty2.db;

import com.calretix.imparty2.data.Contact;

import java.util.Comparator;

class JoinedComparator implements Comparator {

    final ContactTable owner;

    JoinedComparator( ContactTable owner ) {
        this.owner = owner;
    }

    @Override
    public int compare(Object p, Object q) {
        return compareJoined((Contact)p, (Contact)q);
    }

    // joined contacts first
    public int compareJoined( Contact p, Contact q ) {
        return q.joinedService-p.joinedService;
    }
}
