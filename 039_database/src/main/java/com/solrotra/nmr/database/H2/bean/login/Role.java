/*
 * Holds one role as five strings: identity, description, a gxpRole value and the permission list;
 * no field is checked or parsed here, so a caller sees exactly what the row stored.
 */
package com.solrotra.nmr.database.H2.bean.login;

/**
 * Row of the role table (Global database). permissions holds permission ids joined by commas.
 */
public class Role {
  public String id;
  public String roleName;
  public String roleDesc;
  public String gxpRole;
  /**
   * A test row stores "1,2"; splitting it and matching the parts against permission ids is left to
   * the caller.
   */
  public String permissions;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getRoleName() {
    return roleName;
  }

  public void setRoleName(String roleName) {
    this.roleName = roleName;
  }

  public String getRoleDesc() {
    return roleDesc;
  }

  public void setRoleDesc(String roleDesc) {
    this.roleDesc = roleDesc;
  }

  public String getGxpRole() {
    return gxpRole;
  }

  public void setGxpRole(String gxpRole) {
    this.gxpRole = gxpRole;
  }

  public String getPermissions() {
    return permissions;
  }

  public void setPermissions(String permissions) {
    this.permissions = permissions;
  }
}
