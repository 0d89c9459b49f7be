/*
 * A plain holder for one experiment history entry. Its 36 fields are all public Strings, each with
 * a getter and a setter. Because every field is text, numbers, flags, dates and prices all arrive
 * unparsed, and nothing here checks or converts them. Nine field names (dayPrice, nightPrice,
 * charge, isPayment, payTime, isRemove, removeTime, expTimes, realName) match AccountingRecord's
 * with the same type. groupName and experiment also match, so those fields copy across without
 * conversion.
 */
package com.solrotra.nmr.database.H2.bean.automation;

/**
 * Row of the exphistory table (Accounting database). Flags and numbers are kept as text.
 */
public class ExpHistory {
  /**
   * id is text, unlike ExpUploadHistory's Long hid, so the two cannot be compared without parsing.
   */
  public String id;
  public String code;
  public String number;
  /**
   * status is text here but an int in ExpUploadHistory. Copying "2" across needs Integer.parseInt,
   * which throws on text that is not a number.
   */
  public String status;
  /**
   * user holds text only. The holder does not tie it to groupName or realName.
   */
  public String user;
  public String groupName;
  /**
   * createdate, startdate and enddate are text. Nothing checks that startdate comes before
   * enddate, and string comparison orders them only in a fixed-width format.
   */
  public String createdate;
  public String directory;
  public String name;
  public String file;
  public String solvent;
  public String experiment;
  public String title;
  public String instctrl;
  public String tune;
  public String shim;
  public String lock;
  public String gain;
  /**
   * The three flag fields are text with no enforced encoding. Callers must agree on their values
   * themselves.
   */
  public String shimflag;
  public String dataprocflag;
  public String instctrlflag;
  public String startdate;
  public String enddate;
  public String remark;
  public String exptype;
  /**
   * Both day/night markers are text. Boolean.valueOf reads only "true", ignoring case, as true, so
   * "1" would come out false.
   */
  public String isDayTimeExp;
  public String isDayNightModeExp;
  /**
   * Prices and charge are unparsed text, for example "12.5". Arithmetic requires parsing, and a
   * null or empty value fails at that step rather than here.
   */
  public String dayPrice;
  public String nightPrice;
  public String charge;
  /**
   * isPayment and payTime are set independently, and nothing keeps them consistent. The same
   * applies to isRemove and removeTime.
   */
  public String isPayment;
  public String payTime;
  public String isRemove;
  public String removeTime;
  /**
   * expTimes is text, so a count such as "3" must be parsed before it can be summed.
   */
  public String expTimes;
  public String realName;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getNumber() {
    return number;
  }

  public void setNumber(String number) {
    this.number = number;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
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

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getInstctrl() {
    return instctrl;
  }

  public void setInstctrl(String instctrl) {
    this.instctrl = instctrl;
  }

  public String getTune() {
    return tune;
  }

  public void setTune(String tune) {
    this.tune = tune;
  }

  public String getShim() {
    return shim;
  }

  public void setShim(String shim) {
    this.shim = shim;
  }

  public String getLock() {
    return lock;
  }

  public void setLock(String lock) {
    this.lock = lock;
  }

  public String getGain() {
    return gain;
  }

  public void setGain(String gain) {
    this.gain = gain;
  }

  public String getShimflag() {
    return shimflag;
  }

  public void setShimflag(String shimflag) {
    this.shimflag = shimflag;
  }

  public String getDataprocflag() {
    return dataprocflag;
  }

  public void setDataprocflag(String dataprocflag) {
    this.dataprocflag = dataprocflag;
  }

  public String getInstctrlflag() {
    return instctrlflag;
  }

  public void setInstctrlflag(String instctrlflag) {
    this.instctrlflag = instctrlflag;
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

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public String getExptype() {
    return exptype;
  }

  public void setExptype(String exptype) {
    this.exptype = exptype;
  }

  public String getIsDayTimeExp() {
    return isDayTimeExp;
  }

  public void setIsDayTimeExp(String isDayTimeExp) {
    this.isDayTimeExp = isDayTimeExp;
  }

  public String getIsDayNightModeExp() {
    return isDayNightModeExp;
  }

  public void setIsDayNightModeExp(String isDayNightModeExp) {
    this.isDayNightModeExp = isDayNightModeExp;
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
