/*
 * Describes one account: its id, names and password strings, role and group ids, a permission list
 * and a workspace-URL list, error-count and lock state, a data directory with its access settings,
 * an OS account and first-login flags. Most fields are public, but the two lists are private and
 * reachable only through their getter and setter. Every accessor reads or writes its field
 * directly, with no validation or conversion.
 */
package com.solrotra.nmr.database.H2.bean.login;

import java.util.List;

public class User {

  public String id;
  public String realName;
  public String loginName;
  public String password;
  public String nmrfilePasswd;
  /**
   * Null until setPowerList is called; the getter returns the stored list object itself, so
   * changes a caller makes to it show up in this User, and the same holds for workSpaseList below.
   */
  private List<Permissions> powerList;
  private List<WsUrl> workSpaseList;
  public String roleid;
  public String dataEncryption;
  public String groupId;
  public String updateTime;
  /**
   * The error count and the lock flag are strings that start as "0", not numbers, so any
   * arithmetic or comparison must parse them first, and a null passed to either setter replaces
   * the default.
   */
  public String pwdErrorNum = "0";
  public String isLocked = "0";
  public String lockStartTime;
  /**
   * The boolean flags default to false, and dataDir, dirAccessRoles and osAccount start as empty
   * strings rather than null, so a new User can be read without null checks on these fields unless
   * a setter later stores null.
   */
  public boolean initialUser = false;
  public String dataDir = "";
  /**
   * The field is dateDirExclusive and its getter is isDateDirExclusive, so bean tools that derive
   * property names from accessors see the property as dateDirExclusive.
   */
  public boolean dateDirExclusive = false;
  public String dirAccessRoles = "";
  public String osAccount = "";
  public boolean firstLoginUser = false;
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getRealName() {
    return realName;
  }

  public void setRealName(String realName) {
    this.realName = realName;
  }

  public String getLoginName() {
    return loginName;
  }

  public void setLoginName(String loginName) {
    this.loginName = loginName;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getNmrfilePasswd() {
    return nmrfilePasswd;
  }

  public void setNmrfilePasswd(String nmrfilePasswd) {
    this.nmrfilePasswd = nmrfilePasswd;
  }

  public List<Permissions> getPowerList() {
    return powerList;
  }

  public void setPowerList(List<Permissions> powerList) {
    this.powerList = powerList;
  }

  public List<WsUrl> getWorkSpaseList() {
    return workSpaseList;
  }

  public void setWorkSpaseList(List<WsUrl> workSpaseList) {
    this.workSpaseList = workSpaseList;
  }

  public String getRoleid() {
    return roleid;
  }

  public void setRoleid(String roleid) {
    this.roleid = roleid;
  }

  public String getDataEncryption() {
    return dataEncryption;
  }

  public void setDataEncryption(String dataEncryption) {
    this.dataEncryption = dataEncryption;
  }

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public String getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(String updateTime) {
    this.updateTime = updateTime;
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

  public boolean isInitialUser() {
    return initialUser;
  }

  public void setInitialUser(boolean initialUser) {
    this.initialUser = initialUser;
  }

  public String getDataDir() {
    return dataDir;
  }

  public void setDataDir(String dataDir) {
    this.dataDir = dataDir;
  }

  public boolean isDateDirExclusive() {
    return dateDirExclusive;
  }

  public void setDateDirExclusive(boolean dateDirExclusive) {
    this.dateDirExclusive = dateDirExclusive;
  }

  public String getDirAccessRoles() {
    return dirAccessRoles;
  }

  public void setDirAccessRoles(String dirAccessRoles) {
    this.dirAccessRoles = dirAccessRoles;
  }

  public String getOsAccount() {
    return osAccount;
  }

  public void setOsAccount(String osAccount) {
    this.osAccount = osAccount;
  }

  public boolean isFirstLoginUser() {
    return firstLoginUser;
  }

  public void setFirstLoginUser(boolean firstLoginUser) {
    this.firstLoginUser = firstLoginUser;
  }
}
