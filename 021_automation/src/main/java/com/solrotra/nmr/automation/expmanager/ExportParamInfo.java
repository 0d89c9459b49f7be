/*
 * Plain holder of sixteen text values for one exported row, each set and read through accessors
 * with no conversion, check or default. Every field starts null, and a setter stores whatever
 * reference it is given, null included. Money, times, counts and the payment flag are all kept as
 * strings, so any formatting or arithmetic happens in the code that fills or reads the object.
 */
package com.solrotra.nmr.automation.expmanager;

/**
 * One exported row of the history or accounting table: the checked row's cell texts, written
 * by AutomationFileUtil to CSV or TXT in the order of the selected columns.
 */
public class ExportParamInfo {
	private String userName;
	private String realName;
	private String groupName;
	private String solvent;
	private String slotNo;
	private String nmrPath;
	private String experiment;
	/**
	 * Start and end times are stored as given with no date parsing, so their format is whatever
	 * the caller supplied.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Kept as text like the rest, so no numeric range is enforced here.
	 */
	private String expTimes;
	/**
	 * Charge and both prices are strings, so values such as "12.50" or "" pass through unchanged
	 * and no rounding happens here.
	 */
	private String charge;
	private String dayPrice;
	private String nightPrice;
	/**
	 * Creation and payment times are stored as plain text too.
	 */
	private String createTime;
	/**
	 * Despite its name this is a String, not a boolean, so getIsPayment returns whatever text the
	 * cell held.
	 */
	private String isPayment;
	private String payTime;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getSolvent() {
		return solvent;
	}

	public void setSolvent(String solvent) {
		this.solvent = solvent;
	}

	public void setSlotNo(String slotNo) {
		this.slotNo = slotNo;
	}

	public String getNmrPath() {
		return nmrPath;
	}

	public void setNmrPath(String nmrPath) {
		this.nmrPath = nmrPath;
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

	public String getExpTimes() {
		return expTimes;
	}

	public void setExpTimes(String expTimes) {
		this.expTimes = expTimes;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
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
}
