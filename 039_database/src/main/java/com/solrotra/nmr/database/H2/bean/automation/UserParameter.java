package com.solrotra.nmr.database.H2.bean.automation;

/**
 * Row of the t_user_parameter table (Automation database): parameter names joined by commas.
 */
public class UserParameter {
  public String userid;
  public String parameter;

  public String getUserid() {
    return userid;
  }

  public void setUserid(String userid) {
    this.userid = userid;
  }

  public String getParameter() {
    return parameter;
  }

  public void setParameter(String parameter) {
    this.parameter = parameter;
  }
}
