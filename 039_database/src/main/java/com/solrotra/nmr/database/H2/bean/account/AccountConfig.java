/*
 * A plain holder for one account setting. It has eleven public String fields, each with a getter
 * and a setter. Because the fields are public, code can read or write them directly or through the
 * accessors with the same effect. Nothing is checked or converted, so null or any text is stored
 * as given.
 */
package com.solrotra.nmr.database.H2.bean.account;

/**
 * Row of the accountconfig table (Accounting database). Prices and dates are kept as text.
 */
public class AccountConfig {
  /**
   * The id is text, so ids compare as strings. For example, "10" sorts before "9".
   */
  public String id;
  public String accountFor;
  public String userId;
  public String groupId;
  public String accountMode;
  /**
   * Period bounds are text, so comparing them as strings orders them correctly only if both use
   * one fixed-width form such as yyyy-MM-dd HH:mm:ss.
   */
  public String periodStart;
  public String periodEnd;
  /**
   * A price such as "12.5" is held as given. Malformed text is found only by the code that later
   * parses it.
   */
  public String dayPrice;
  public String nightPrice;
  /**
   * Nothing here ties the currency to the two prices.
   */
  public String currency;
  public String createTime;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getAccountFor() {
    return accountFor;
  }

  public void setAccountFor(String accountFor) {
    this.accountFor = accountFor;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public String getAccountMode() {
    return accountMode;
  }

  public void setAccountMode(String accountMode) {
    this.accountMode = accountMode;
  }

  public String getPeriodStart() {
    return periodStart;
  }

  public void setPeriodStart(String periodStart) {
    this.periodStart = periodStart;
  }

  public String getPeriodEnd() {
    return periodEnd;
  }

  public void setPeriodEnd(String periodEnd) {
    this.periodEnd = periodEnd;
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

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public String getCreateTime() {
    return createTime;
  }

  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }
}
