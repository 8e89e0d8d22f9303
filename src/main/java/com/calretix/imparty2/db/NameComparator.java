/*
 * Orders contacts alphabetically by name ignoring case, so "abc" and "ABC" compare equal and keep
 * their existing relative order under a stable sort.
 */
package com.calretix.imparty2.db;

import com.calretix.imparty2.data.Contact;

import java.util.Comparator;

class NameComparator implements Comparator {

    final ContactTable owner;

    NameComparator( ContactTable owner ) {
        this.owner = owner;
    }

    @Override
    public int compare(Object p, Object q) {
        return compareNames((Contact) p, (Contact) q);
    }

    public int compareNames( Contact p, Contact q ) {
        return  p.name.compareToIgnoreCase(q.name);
    }
}
