/*
 * Pairs one ExpData with a remark and a numeric type, and builds its export row of user,
 * experiment, start, end and run duration.
 */
package com.solrotra.nmr.automation.expmanager;

import com.solrotra.nmr.automation.util.AutomationUtil;

import java.util.LinkedList;
import java.util.List;

public class ExpRecord {

	private ExpData expData;
	private String Remark;
	private int expType = 0;

	public ExpData getExpData() {
		return expData;
	}

	public void setExpData(ExpData expData) {
		this.expData = expData;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public int getExpType() {
		return expType;
	}

	public void setExpType(int expType) {
		this.expType = expType;
	}

	public List<String> getExportColumnValues() {
		List<String> values = new LinkedList<String>();
		values.add(expData.getUser());
		values.add(expData.getExperiment());
		values.add(expData.getStartDateString());
		values.add(expData.getEndDateString());
		// Duration is end minus start in milliseconds, divided by 1000 with truncation: 90500 ms
		// gives 90 seconds. Both times must be non-null.
		values.add(AutomationUtil.changeSecond2String((expData.getEndTime().getTime() - expData.getStartTime().getTime()) / 1000L));
		return values;
	}
}
