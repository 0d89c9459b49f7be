package com.solrotra.nmr.database.H2.bean.login;

/**
 * Row of the permissiongroup table (Global database); groups nest through parentid.
 */
public class PermissionGroup {
  public int id;
  public String groupName;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }
}
