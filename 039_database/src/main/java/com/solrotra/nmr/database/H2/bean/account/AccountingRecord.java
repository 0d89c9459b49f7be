/*
 * A plain holder for one accounting entry. It has seventeen public String fields, each with a
 * getter and a setter, and does no checking or conversion. It has no id field, unlike
 * AccountConfig. Several of its names (dayPrice, nightPrice, charge, isPayment, payTime, isRemove,
 * removeTime, expTimes, realName) also appear in ExpHistory with the same String type. Values can
 * therefore be copied across those fields directly.
 */
package com.solrotra.nmr.database.H2.bean.account;

/**
 * Row of the accountingrecord table (Accounting database). Prices and flags are kept as text.
 */
public class AccountingRecord {
  /**
   * userName and realName are held side by side and are set independently.
   */
  public String userName;
  public String groupName;
  public String nmrpath;
  public String experiment;
  public String startTime;
  public String endTime;
  /**
   * Day and night prices and the charge are text. Any arithmetic needs parsing first, for example
   * "3.5" to 3.5.
   */
  public String dayPrice;
  public String nightPrice;
  public String charge;
  public String createTime;
  /**
   * isPayment and payTime are separate fields, and nothing keeps them consistent. The same holds
   * for isRemove and removeTime.
   */
  public String isPayment;
  public String payTime;
  public String isRemove;
  public String removeTime;
  /**
   * slotNo is text here, while ExpUploadHistory keeps its slot as an int. Moving a value between
   * them needs a conversion such as Integer.parseInt("4").
   */
  public String slotNo;
  public String expTimes;
  public String realName;

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public String getNmrpath() {
    return nmrpath;
  }

  public void setNmrpath(String nmrpath) {
    this.nmrpath = nmrpath;
  }

  public String getExperiment() {
    return experiment;
  }

  public void setExperiment(String experiment) {
    this.experiment = experiment;
  }

  public String getStartTime() {
    return startTime;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public String getEndTime() {
    return endTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public String getDayPrice() {
    return dayPrice;
  }

  public void setDayPrice(String dayPrice) {
    this.dayPrice = dayPrice;
  }

  public String getNightPrice() {
    return nightPrice;
  }

  public void setNightPrice(String nightPrice) {
    this.nightPrice = nightPrice;
  }

  public String getCharge() {
    return charge;
  }

  public void setCharge(String charge) {
    this.charge = charge;
  }

  public String getCreateTime() {
    return createTime;
  }

  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }

  public String getIsPayment() {
    return isPayment;
  }

  public void setIsPayment(String isPayment) {
    this.isPayment = isPayment;
  }

  public String getPayTime() {
    return payTime;
  }

  public void setPayTime(String payTime) {
    this.payTime = payTime;
  }

  public String getIsRemove() {
    return isRemove;
  }

  public void setIsRemove(String isRemove) {
    this.isRemove = isRemove;
  }

  public String getRemoveTime() {
    return removeTime;
  }

  public void setRemoveTime(String removeTime) {
    this.removeTime = removeTime;
  }

  public String getSlotNo() {
    return slotNo;
  }

  public void setSlotNo(String slotNo) {
    this.slotNo = slotNo;
  }

  public String getExpTimes() {
    return expTimes;
  }

  public void setExpTimes(String expTimes) {
    this.expTimes = expTimes;
  }

  public String getRealName() {
    return realName;
  }

  public void setRealName(String realName) {
    this.realName = realName;
  }
}
