/*
 * One entry of the recent-chats list: a contact, its latest message and a count.
 */
package com.calretix.imparty2.data;

/**
 * The tests read contact.uid to find a chat's row and lastMessage to check its text and status.
 */
public class Conversation {
	
	public Contact contact;
	public Message lastMessage;
	
	public int count = 0;
}
