/*
 * Schedules automatic He level readings. After a start-up delay of about 30 seconds, it checks on
 * each pass of the inner loop whether the configured interval, in hours, has passed since the last
 * automatic read time. When it has and no reading is in progress, it stores a fresh HeParam, marks
 * the read as automatic and raises the flag that HelevelReadThread polls.
 */
package com.solrotra.nmr.instrument.hen2meter.manager;

import com.solrotra.nmr.consolecomm.params.HeParam;
import com.solrotra.nmr.instrument.hen2meter.param.HeN2MeterParamManager;
import com.solrotra.nmr.instrument.hen2meter.param.HeN2MeterParamUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;

public class LevelMeterThread extends Thread {

	private static Logger logger = LoggerFactory.getLogger(LevelMeterThread.class);
	private volatile boolean isThreadStopped = false;
	
	public void stopThread(){
		isThreadStopped = true;
	}
	
	@Override
	public void run() {
		
		int timer = 0;
		while(true) {
			try {
				// timer rises by one per second of the outer loop. On the 31st pass control enters
				// the inner loop, which leaves only when the thread is stopped.
				if (timer++ >= 30) {
					while(true) {
						if (isThreadStopped) {
							return;
						}
						try {
			
							// A missing or non-numeric interval throws here; the catch logs it and
							// the loop retries on the next pass.
							double intervalHeTime = Double.parseDouble(HeN2MeterParamManager.getInstance().getParamValue("heautomeasureinterval"));
							String heLastReadTime = HeN2MeterParamManager.getInstance().getLastAutoReadTime();
							// With no stored time, the current time is stored, so the first
							// automatic reading comes one full interval later.
							if (heLastReadTime.isEmpty()) {
								SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date date = new Date();
								heLastReadTime = dateFormater.format(date);

								HeN2MeterParamManager.getInstance().setLastAutoReadTime(heLastReadTime);
							}
			
							// Converts hours to seconds: an interval of 2 means more than 7200
							// seconds. Zero or a negative value turns automatic reading off.
							if (intervalHeTime > 0 && HeN2MeterParamUtil.secondesBetween(heLastReadTime) > intervalHeTime * 60 * 60) {
								logger.debug("Auto read Helevel " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
								System.out.println("Auto read Helevel " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
							
								HeParam heParam = HeN2MeterParamUtil.getHeParam(0);
								boolean readingFlag = HeN2MeterParamManager.getInstance().getReadingHelevelFlag();
								if (!readingFlag) {
									// lastReadTime updates here.
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									// The time is stored before the request is raised, so a slow
									// or failed reading does not trigger another one right away.
									HeN2MeterParamManager.getInstance().setLastAutoReadTime(sdf.format(new Date()));
									
									HeN2MeterParamManager.getInstance().setHeParam(heParam);
									HeN2MeterParamManager.getInstance().setAutoReading(true);
									HeN2MeterParamManager.getInstance().setReadingHelevelFlag(true);
								} else {
									logger.debug("HelevelReadThread is working. readingFlag = " + readingFlag);
								}						
							}
	
							// Together with the sleep in finally, one pass takes about two
							// seconds, or about one second after an exception.
							Thread.sleep(1000);
						} catch (Exception e) {
							logger.error(e.getMessage());
						} finally {
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
								logger.error(e.getMessage());
							}
						}
					}
				}
	
				if (isThreadStopped) {
					return;
				}
	
				Thread.sleep(1000);
			} catch (Exception e) {
				logger.error("failed to sleep "+e.getMessage());
			}			
		}
	}
}
