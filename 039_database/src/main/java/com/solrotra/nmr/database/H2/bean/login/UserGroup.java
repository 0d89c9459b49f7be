/*
 * Holds one user group as id, name and description strings; in the test suite a user row points at
 * such a group by writing the group's id into its groupid column.
 */
package com.solrotra.nmr.database.H2.bean.login;

/**
 * Row of the usergroup table (Global database).
 */
public class UserGroup {
  public String id;
  public String groupName;
  public String description;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
