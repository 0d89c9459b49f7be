/*
 * Holds one Automation user row: login details, role and group links, lock state, contact data and
 * a data directory, all as text except publicInformation. Counters and flags such as pwdErrorNum
 * and isLocked stay strings, so callers parse them before any arithmetic or test. The test suite
 * inserts a t_user row by position and reads it back here, with the group name and data directory
 * landing in the matching fields.
 */
package com.solrotra.nmr.database.H2.bean.automation;

/**
 * Row of the t_user table (Automation database).
 */
public class User {
  public String id;
  public String name;
  public String password;
  /**
   * roleid and groupId are stored ids only; this class never looks the role or group up.
   */
  public String roleid;
  public String groupName;
  public String groupId;
  public String dataEncryption;
  public String datapwd;
  /**
   * Held as text such as "0"; Integer.parseInt on it throws when the text is empty or not a
   * number.
   */
  public String pwdErrorNum;
  /**
   * The getter is getIsLocked, so bean tools see the property as isLocked, not locked.
   */
  public String isLocked;
  public String lockStartTime;
  public String phoneNum;
  public String realName;
  public String dataDir;
  public String email;
  /**
   * The only boolean field; a new instance starts at false.
   */
  public boolean publicInformation;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getRoleid() {
    return roleid;
  }

  public void setRoleid(String roleid) {
    this.roleid = roleid;
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public String getDataEncryption() {
    return dataEncryption;
  }

  public void setDataEncryption(String dataEncryption) {
    this.dataEncryption = dataEncryption;
  }

  public String getDatapwd() {
    return datapwd;
  }

  public void setDatapwd(String datapwd) {
    this.datapwd = datapwd;
  }

  public String getPwdErrorNum() {
    return pwdErrorNum;
  }

  public void setPwdErrorNum(String pwdErrorNum) {
    this.pwdErrorNum = pwdErrorNum;
  }

  public String getIsLocked() {
    return isLocked;
  }

  public void setIsLocked(String isLocked) {
    this.isLocked = isLocked;
  }

  public String getLockStartTime() {
    return lockStartTime;
  }

  public void setLockStartTime(String lockStartTime) {
    this.lockStartTime = lockStartTime;
  }

  public String getPhoneNum() {
    return phoneNum;
  }

  public void setPhoneNum(String phoneNum) {
    this.phoneNum = phoneNum;
  }

  public String getRealName() {
    return realName;
  }

  public void setRealName(String realName) {
    this.realName = realName;
  }

  public String getDataDir() {
    return dataDir;
  }

  public void setDataDir(String dataDir) {
    this.dataDir = dataDir;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public boolean isPublicInformation() {
    return publicInformation;
  }

  public void setPublicInformation(boolean publicInformation) {
    this.publicInformation = publicInformation;
  }
}
