package com.calretix.imparty2.data;

public class TransferPair {
	
	public Contact first;
	public Message second;
	
	public int count = 0;
}
