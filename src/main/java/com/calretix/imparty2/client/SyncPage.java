/*
 * One page of a linked account's contacts. nextPage is the token for the next page, "0" on the
 * last one.
 */
package com.calretix.imparty2.client;

import java.util.ArrayList;
import java.util.List;

import com.calretix.imparty2.data.Contact;

public class SyncPage {
	public String nextPage;
	public List<Contact> contacts = new ArrayList<Contact>();
}
