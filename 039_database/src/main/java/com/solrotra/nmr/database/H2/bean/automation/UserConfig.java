/*
 * Holds one per-user setting as four strings; the test suite writes such a row with userid
 * matching a t_user id and reads its updated value back through this bean.
 */
package com.solrotra.nmr.database.H2.bean.automation;

/**
 * Row of the t_user_config table (Automation database), a name/value setting of one user.
 */
public class UserConfig {
  public String id;
  public String userid;
  public String name;
  /**
   * Kept as text whatever the setting holds.
   */
  public String value;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getUserid() {
    return userid;
  }

  public void setUserid(String userid) {
    this.userid = userid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
