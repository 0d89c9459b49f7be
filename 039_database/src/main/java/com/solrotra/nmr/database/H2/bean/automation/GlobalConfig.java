package com.solrotra.nmr.database.H2.bean.automation;

/**
 * Row of the t_global_config table (Automation database), a name/value setting.
 */
public class GlobalConfig {
  public String name;
  public String value;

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
