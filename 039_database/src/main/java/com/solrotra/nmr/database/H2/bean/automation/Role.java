/*
 * Carries the settings of one Automation role: text fields for its identity, defaults and allowed
 * lists, and boolean switches for single actions. Every accessor only stores or returns its field,
 * with no checks, so any rule on these values lives in the code that reads them. A new instance
 * has every string null and every switch false until set.
 */
package com.solrotra.nmr.database.H2.bean.automation;

/**
 * Row of the t_role table (Automation database).
 */
public class Role {
  public String id;
  public String roleName;
  public String roleDesc;
  /**
   * Kept as free text; nothing here limits which values it may hold.
   */
  public String editParamsType;
  /**
   * The accessors follow this spelling, so the property reads as enablePerference to anything that
   * maps columns through getters and setters.
   */
  public boolean enablePerference;
  /**
   * Primitive, so an unset switch reads as false rather than null; the same holds for every
   * boolean switch below.
   */
  public boolean enablePriority;
  public boolean enableDelExps;
  public boolean enableClearDone;
  public boolean startAllExps;
  public boolean stopAllExps;
  public boolean enablePause;
  public boolean enableAccountRecord;
  /**
   * defaultExp and defaultSolvent are plain names; nothing here checks that a matching experiment
   * or solvent row exists.
   */
  public String defaultExp;
  public String defaultSolvent;
  /**
   * A single string, not a list; any splitting into separate entries is left to the caller.
   */
  public String allowExps;
  public String allowEditParams;
  public boolean enableOpenAllExps;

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

  public String getEditParamsType() {
    return editParamsType;
  }

  public void setEditParamsType(String editParamsType) {
    this.editParamsType = editParamsType;
  }

  public boolean isEnablePerference() {
    return enablePerference;
  }

  public void setEnablePerference(boolean enablePerference) {
    this.enablePerference = enablePerference;
  }

  public boolean isEnablePriority() {
    return enablePriority;
  }

  public void setEnablePriority(boolean enablePriority) {
    this.enablePriority = enablePriority;
  }

  public boolean isEnableDelExps() {
    return enableDelExps;
  }

  public void setEnableDelExps(boolean enableDelExps) {
    this.enableDelExps = enableDelExps;
  }

  public boolean isEnableClearDone() {
    return enableClearDone;
  }

  public void setEnableClearDone(boolean enableClearDone) {
    this.enableClearDone = enableClearDone;
  }

  public boolean isStartAllExps() {
    return startAllExps;
  }

  public void setStartAllExps(boolean startAllExps) {
    this.startAllExps = startAllExps;
  }

  public boolean isStopAllExps() {
    return stopAllExps;
  }

  public void setStopAllExps(boolean stopAllExps) {
    this.stopAllExps = stopAllExps;
  }

  public boolean isEnablePause() {
    return enablePause;
  }

  public void setEnablePause(boolean enablePause) {
    this.enablePause = enablePause;
  }

  public boolean isEnableAccountRecord() {
    return enableAccountRecord;
  }

  public void setEnableAccountRecord(boolean enableAccountRecord) {
    this.enableAccountRecord = enableAccountRecord;
  }

  public String getDefaultExp() {
    return defaultExp;
  }

  public void setDefaultExp(String defaultExp) {
    this.defaultExp = defaultExp;
  }

  public String getDefaultSolvent() {
    return defaultSolvent;
  }

  public void setDefaultSolvent(String defaultSolvent) {
    this.defaultSolvent = defaultSolvent;
  }

  public String getAllowExps() {
    return allowExps;
  }

  public void setAllowExps(String allowExps) {
    this.allowExps = allowExps;
  }

  public String getAllowEditParams() {
    return allowEditParams;
  }

  public void setAllowEditParams(String allowEditParams) {
    this.allowEditParams = allowEditParams;
  }

  public boolean isEnableOpenAllExps() {
    return enableOpenAllExps;
  }

  public void setEnableOpenAllExps(boolean enableOpenAllExps) {
    this.enableOpenAllExps = enableOpenAllExps;
  }
}
