/*
 * Plain record of one linked account. sync reads only provider and account.
 */
package com.calretix.imparty2.client;

public class SyncAccount {
    public String provider;
    public String account;
    public String avatar;
    public String status;
    public boolean active;
}
