/*
 * A plain holder linking a user id to an allowed experiment. It has three public String fields
 * with matching accessors and no checks.
 */
package com.solrotra.nmr.database.H2.bean.automation;

/**
 * Row of the t_user_allowexp table (Automation database).
 */
public class AllowExp {
  public String id;
  public String userid;
  public String exp;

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

  public String getExp() {
    return exp;
  }

  public void setExp(String exp) {
    this.exp = exp;
  }
}
