/*
 * Groups password and login policy settings: an enable switch, a maximum password age and minimum
 * length, four character-class switches, a retry count and lock time, a UI lock and inactivity
 * time, login with a system account plus its name and password, and two first-login and admin
 * options. The numeric limits are held as strings, so readers must parse them, and the accessors
 * copy values without checks.
 */
package com.solrotra.nmr.database.H2.bean.login;

public class UserSecurity {
  public String id;
  public boolean enable;
  /**
   * pwdMaxDay and pwdMinLen are null until set, so a reader that passes them to Integer.parseInt
   * gets a NumberFormatException until real text is stored.
   */
  public String pwdMaxDay;
  public String pwdMinLen;
  /**
   * The four credit flags are primitive booleans, so each is false when not set.
   */
  public boolean ucredit;
  public boolean lcredit;
  public boolean dcredit;
  public boolean ocredit;
  /**
   * retry, lockTime and inactivityTime are also null strings by default, unlike the boolean
   * fields, which default to false.
   */
  public String retry;
  public String lockTime;
  public boolean enableLockUI;
  public String inactivityTime;
  public boolean loginWithSystemAccount;
  public String loginName;
  public String loginPwd;
  /**
   * Only these two flags have explicit false initialisers, which match the default a boolean field
   * gets anyway, so removing them changes nothing.
   */
  public boolean changePWDOnFirstLogin = false;
  public boolean passwordless4Admin = false;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public boolean isEnable() {
    return enable;
  }

  public void setEnable(boolean enable) {
    this.enable = enable;
  }

  public String getPwdMaxDay() {
    return pwdMaxDay;
  }

  public void setPwdMaxDay(String pwdMaxDay) {
    this.pwdMaxDay = pwdMaxDay;
  }

  public String getPwdMinLen() {
    return pwdMinLen;
  }

  public void setPwdMinLen(String pwdMinLen) {
    this.pwdMinLen = pwdMinLen;
  }

  public boolean isUcredit() {
    return ucredit;
  }

  public void setUcredit(boolean ucredit) {
    this.ucredit = ucredit;
  }

  public boolean isLcredit() {
    return lcredit;
  }

  public void setLcredit(boolean lcredit) {
    this.lcredit = lcredit;
  }

  public boolean isDcredit() {
    return dcredit;
  }

  public void setDcredit(boolean dcredit) {
    this.dcredit = dcredit;
  }

  public boolean isOcredit() {
    return ocredit;
  }

  public void setOcredit(boolean ocredit) {
    this.ocredit = ocredit;
  }

  public String getRetry() {
    return retry;
  }

  public void setRetry(String retry) {
    this.retry = retry;
  }

  public String getLockTime() {
    return lockTime;
  }

  public void setLockTime(String lockTime) {
    this.lockTime = lockTime;
  }

  public boolean isEnableLockUI() {
    return enableLockUI;
  }

  public void setEnableLockUI(boolean enableLockUI) {
    this.enableLockUI = enableLockUI;
  }

  public String getInactivityTime() {
    return inactivityTime;
  }

  public void setInactivityTime(String inactivityTime) {
    this.inactivityTime = inactivityTime;
  }

  public boolean isLoginWithSystemAccount() {
    return loginWithSystemAccount;
  }

  public void setLoginWithSystemAccount(boolean loginWithSystemAccount) {
    this.loginWithSystemAccount = loginWithSystemAccount;
  }

  public String getLoginName() {
    return loginName;
  }

  public void setLoginName(String loginName) {
    this.loginName = loginName;
  }

  public String getLoginPwd() {
    return loginPwd;
  }

  public void setLoginPwd(String loginPwd) {
    this.loginPwd = loginPwd;
  }

  public boolean isChangePWDOnFirstLogin() {
    return changePWDOnFirstLogin;
  }

  public void setChangePWDOnFirstLogin(boolean changePWDOnFirstLogin) {
    this.changePWDOnFirstLogin = changePWDOnFirstLogin;
  }

  public boolean isPasswordless4Admin() {
    return passwordless4Admin;
  }

  public void setPasswordless4Admin(boolean passwordless4Admin) {
    this.passwordless4Admin = passwordless4Admin;
  }
}
