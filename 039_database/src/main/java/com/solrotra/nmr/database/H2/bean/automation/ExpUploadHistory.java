/*
 * A plain holder for one experiment upload entry. It has public fields with matching accessors and
 * no checks. Unlike the all-text holders, it mixes types: hid is a boxed Long, while slot, status
 * and uploadstatus are primitive ints.
 */
package com.solrotra.nmr.database.H2.bean.automation;

/**
 * Row of the expuploadhistory table (Automation database).
 */
public class ExpUploadHistory {
  /**
   * hid is boxed, so an unset value is null. Unboxing it into a long, for example in arithmetic,
   * throws a NullPointerException.
   */
  public Long hid;
  public String expcode;
  /**
   * An unset int reads as 0, so an unset slot cannot be told apart from a real slot 0.
   */
  public int slot;
  /**
   * status is an int here but text in ExpHistory. Moving a value between them needs conversion,
   * for example String.valueOf(2) gives "2".
   */
  public int status;
  public String user;
  public String createdate;
  public String directory;
  public String name;
  public String file;
  public String solvent;
  public String experiment;
  /**
   * Start and end dates are text, and nothing checks that they are ordered.
   */
  public String startdate;
  public String enddate;
  public String hostid;
  /**
   * uploadstatus defaults to 0 when never set, the same as slot and status.
   */
  public int uploadstatus;

  public Long getHid() {
    return hid;
  }

  /**
   * The setter accepts null because the field is a Long. The int setters cannot take null.
   */
  public void setHid(Long hid) {
    this.hid = hid;
  }

  public String getExpcode() {
    return expcode;
  }

  public void setExpcode(String expcode) {
    this.expcode = expcode;
  }

  public int getSlot() {
    return slot;
  }

  public void setSlot(int slot) {
    this.slot = slot;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getCreatedate() {
    return createdate;
  }

  public void setCreatedate(String createdate) {
    this.createdate = createdate;
  }

  public String getDirectory() {
    return directory;
  }

  public void setDirectory(String directory) {
    this.directory = directory;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getFile() {
    return file;
  }

  public void setFile(String file) {
    this.file = file;
  }

  public String getSolvent() {
    return solvent;
  }

  public void setSolvent(String solvent) {
    this.solvent = solvent;
  }

  public String getExperiment() {
    return experiment;
  }

  public void setExperiment(String experiment) {
    this.experiment = experiment;
  }

  public String getStartdate() {
    return startdate;
  }

  public void setStartdate(String startdate) {
    this.startdate = startdate;
  }

  public String getEnddate() {
    return enddate;
  }

  public void setEnddate(String enddate) {
    this.enddate = enddate;
  }

  public String getHostid() {
    return hostid;
  }

  public void setHostid(String hostid) {
    this.hostid = hostid;
  }

  public int getUploadstatus() {
    return uploadstatus;
  }

  public void setUploadstatus(int uploadstatus) {
    this.uploadstatus = uploadstatus;
  }
}
