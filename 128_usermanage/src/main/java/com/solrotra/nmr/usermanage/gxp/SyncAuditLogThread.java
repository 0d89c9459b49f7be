/*
 * Background thread that repeats the incremental audit sync about every ten minutes until it is
 * told to stop.
 */
package com.solrotra.nmr.usermanage.gxp;

import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.logging.LoggerFactory;

import org.slf4j.Logger;

public class SyncAuditLogThread extends Thread {
	Logger log = LoggerFactory.getLogger(SyncAuditLogThread.class);
	/**
	 * volatile, so a stop flag set from another thread is seen by the loop.
	 */
	private volatile boolean isStop = false;

	public void run() {
		System.out.println("SyncAuditLogThread start");
		log.debug("SyncAuditLogThread start");
		while (!isStop) {
			try {
				SyncAuditLogService.getInstance().syncAuditlog();				
			} catch (Exception e) {
				UILogs.error("SyncAuditLogThread error, please restart the SpinStudioJ");
			} finally {
				try {
					// Waits 600 seconds in one-second steps, so setStop(true) ends the thread
					// within about a second instead of after the full interval.
					int time = 10 * 60;
					while (time > 0 && !isStop) {
						time--;
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					log.error("SyncAuditLogThread sleep error, " + e.getMessage());
				}				
			}
		}
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
	
}
