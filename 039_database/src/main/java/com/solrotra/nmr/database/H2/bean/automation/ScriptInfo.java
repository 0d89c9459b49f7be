/*
 * Holds one script setting row: an enable switch, the script file and save directory, an
 * executeAfter value, and the pieces used to name printed output. The class only stores values;
 * how the naming switches combine is decided by whoever reads them.
 */
package com.solrotra.nmr.database.H2.bean.automation;

/**
 * Row of the scriptinfo table (Automation database).
 */
public class ScriptInfo {
  public String id;
  /**
   * Primitive boolean, so a new instance starts disabled.
   */
  public boolean enable;
  /**
   * Stored as text, not as a parsed time or event.
   */
  public String executeAfter;
  public String scriptFile;
  public String saveDir;
  /**
   * useExpName4PrintFileName, useDate and useNum are independent switches; nothing here stops
   * several being true at once or all being false.
   */
  public boolean useExpName4PrintFileName;
  /**
   * Free text; no pattern check happens when it is set.
   */
  public String customFormat4PrintName;
  public boolean useDate;
  public String customString;
  public boolean useNum;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public boolean isEnable() {
    return enable;
  }

  public void setEnable(boolean enable) {
    this.enable = enable;
  }

  public String getExecuteAfter() {
    return executeAfter;
  }

  public void setExecuteAfter(String executeAfter) {
    this.executeAfter = executeAfter;
  }

  public String getScriptFile() {
    return scriptFile;
  }

  public void setScriptFile(String scriptFile) {
    this.scriptFile = scriptFile;
  }

  public String getSaveDir() {
    return saveDir;
  }

  public void setSaveDir(String saveDir) {
    this.saveDir = saveDir;
  }

  public boolean isUseExpName4PrintFileName() {
    return useExpName4PrintFileName;
  }

  public void setUseExpName4PrintFileName(boolean useExpName4PrintFileName) {
    this.useExpName4PrintFileName = useExpName4PrintFileName;
  }

  public String getCustomFormat4PrintName() {
    return customFormat4PrintName;
  }

  public void setCustomFormat4PrintName(String customFormat4PrintName) {
    this.customFormat4PrintName = customFormat4PrintName;
  }

  public boolean isUseDate() {
    return useDate;
  }

  public void setUseDate(boolean useDate) {
    this.useDate = useDate;
  }

  public String getCustomString() {
    return customString;
  }

  public void setCustomString(String customString) {
    this.customString = customString;
  }

  public boolean isUseNum() {
    return useNum;
  }

  public void setUseNum(boolean useNum) {
    this.useNum = useNum;
  }
}
