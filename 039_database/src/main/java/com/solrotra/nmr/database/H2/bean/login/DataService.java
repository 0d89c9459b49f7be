package com.solrotra.nmr.database.H2.bean.login;

/**
 * Row of the dataservice table (Global database), a name/value setting.
 */
public class DataService {
  public String value;

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
