/*
 * Holds one Global permission row as three strings, with no checks or conversion in any accessor.
 */
package com.solrotra.nmr.database.H2.bean.login;

/**
 * Row of the permissions table (Global database).
 */
public class Permissions {
  /**
   * The database fills ids as counting numbers, as the test shows with "1" for the first seeded
   * row, yet the bean keeps them as text.
   */
  public String id;
  public String permissionName;
  public String description;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getPermissionName() {
    return permissionName;
  }

  public void setPermissionName(String permissionName) {
    this.permissionName = permissionName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
