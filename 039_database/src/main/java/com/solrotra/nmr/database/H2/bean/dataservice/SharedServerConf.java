/*
 * Holds the settings for one shared network folder: whether it is enabled, the server address, a
 * login account with its password, and the share name. The fields are public and each getter or
 * setter only reads or writes its field, with no checks.
 */
package com.solrotra.nmr.database.H2.bean.dataservice;

public class SharedServerConf {
  public int id = 1;
  /**
   * A new instance starts with id 1, enable false and the built-in strings below, and keeps them
   * until a setter or direct field write replaces them.
   */
  public boolean enable = false;
  public String serverIp = "192.168.100.21";
  public String serverLoginAccount = "administrator";
  public String accountPwd = "PASSWORD_PLACEHOLDER";
  public String shareName = "test";

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public boolean isEnable() {
    return enable;
  }

  public void setEnable(boolean enable) {
    this.enable = enable;
  }

  public String getServerIp() {
    return serverIp;
  }

  public void setServerIp(String serverIp) {
    this.serverIp = serverIp;
  }

  public String getServerLoginAccount() {
    return serverLoginAccount;
  }

  public void setServerLoginAccount(String serverLoginAccount) {
    this.serverLoginAccount = serverLoginAccount;
  }

  public String getAccountPwd() {
    return accountPwd;
  }

  public void setAccountPwd(String accountPwd) {
    this.accountPwd = accountPwd;
  }

  public String getShareName() {
    return shareName;
  }

  public void setShareName(String shareName) {
    this.shareName = shareName;
  }
}
