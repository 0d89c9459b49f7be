/*
 * Resubmits finished automation experiments and reports whether any experiment is still in
 * progress. CycleSubmitExp holds AutoExpManager.lockCycle while it walks every slot and experiment
 * of the AutoExpManager singleton. Each experiment in done status gets its time fields reset and
 * is handed to the SubmitDequeue singleton, and a refusal is logged. isExpDequeFinished walks the
 * same structure without taking that lock.
 */
package com.solrotra.nmr.automation.expmanager;

import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.logging.LoggerFactory;

import org.slf4j.Logger;

public class AutoExpCycler {
	private static Logger logger = LoggerFactory
			.getLogger(AutoExpCycler.class);

	public void CycleSubmitExp() {
		synchronized (AutoExpManager.lockCycle) {
			logger.info("Submit cycle exp..");

			AutoExpManager autoExpManager = AutoExpManager.getInstance();
			int slotCnt = autoExpManager.getSlotCount();
			boolean submited = false;

			for (int slot = 0; slot < slotCnt; slot++) {
				autoExpManager.getSlot(slot);
				int expCnt = autoExpManager.getExpCount(slot);
				submited = false;
				for (int exp = 0; exp < expCnt; ++exp) {
					ExpData expData = autoExpManager.getExp(slot, exp);
					if (expData.getStatus() == IAutomationConstants.EXP_STATUS_DONE) {
						// The value -1 marks both times as not yet estimated. CalExpTimeThread
						// recomputes the acquiring time only when it reads -1, and
						// AutoExpTimeManager treats an exp time of -1 as zero seconds.
						expData.setExpTime(-1);
						expData.setAcquringTime(-1);
						submited = SubmitDequeue.getInst().addExpData(expData);
						if (!submited) {
							String sData = "failed to cycle submit experiment! Exp:"
									+ expData.getDir()
									+ "/"
									+ expData.getName()
									+ "/"
									+ expData.getExpno()
									+ ","
									+ expData.getPath();
							logger.error(sData);
						}
					}
				}
			}
		}
	}

	public boolean isExpDequeFinished() {
		AutoExpManager autoExpManager = AutoExpManager.getInstance();
		int slotCnt = autoExpManager.getSlotCount();

		for (int slot = 0; slot < slotCnt; slot++) {
			autoExpManager.getSlot(slot);
			int expCnt = autoExpManager.getExpCount(slot);
			for (int exp = 0; exp < expCnt; ++exp) {
				ExpData expData = autoExpManager.getExp(slot, exp);
				// A status strictly between cancelled and done counts as pending or running, so
				// the result depends on the numeric order of the status constants. The first such
				// experiment makes the method return false.
				if (expData.getStatus() > IAutomationConstants.EXP_STATUS_CANCELLED
						&& expData.getStatus() < IAutomationConstants.EXP_STATUS_DONE) {
					return false;
				}
			}
		}
		return true;
	}
}
