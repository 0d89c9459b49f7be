/*
 * A plain holder for a user's directory settings. It has eight public String fields, each with a
 * getter and a setter, and no conversion.
 */
package com.solrotra.nmr.database.H2.bean.automation;

/**
 * Row of the t_user_dir table (Automation database). The flags are "1"/"0" text, isdefault "true"/"false".
 */
public class Directory {
  /**
   * The flags are text, so Boolean.valueOf("1") would give false. The "1"/"0" flags must be
   * compared as strings, and only isdefault suits Boolean.valueOf.
   */
  public String id;
  public String userid;
  public String customizeddir;
  public String timedir;
  public String slotdir;
  public String isdefault;
  public String groupdir;
  public String useLoginName;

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

  public String getCustomizeddir() {
    return customizeddir;
  }

  public void setCustomizeddir(String customizeddir) {
    this.customizeddir = customizeddir;
  }

  public String getTimedir() {
    return timedir;
  }

  public void setTimedir(String timedir) {
    this.timedir = timedir;
  }

  public String getSlotdir() {
    return slotdir;
  }

  public void setSlotdir(String slotdir) {
    this.slotdir = slotdir;
  }

  public String getIsdefault() {
    return isdefault;
  }

  /**
   * The setter stores any text, so a value outside "true"/"false" is kept as it is.
   */
  public void setIsdefault(String isdefault) {
    this.isdefault = isdefault;
  }

  public String getGroupdir() {
    return groupdir;
  }

  public void setGroupdir(String groupdir) {
    this.groupdir = groupdir;
  }

  public String getUseLoginName() {
    return useLoginName;
  }

  public void setUseLoginName(String useLoginName) {
    this.useLoginName = useLoginName;
  }
}
