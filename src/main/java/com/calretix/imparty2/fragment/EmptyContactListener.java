/*
 * A no-op contact selection listener that ignores every selected username.
 */
package com.calretix.imparty2.fragment;

final class EmptyContactListener implements ContactListFragment.ContactSelectionListener {

    @Override
    public void onContactSelected(String username) {}
}
