/*
 * Plain record of one linked account. sync reads only provider and account.
 */
package com.calretix.imparty2.client;

public class SyncAccount {
    public String provider;
    public String account;
    public String name;
    public String picture;
    public boolean active;
}
