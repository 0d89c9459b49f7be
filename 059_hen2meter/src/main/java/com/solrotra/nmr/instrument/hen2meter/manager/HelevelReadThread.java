/*
 * Performs one He level reading whenever the shared reading flag is set. The run loop polls the
 * flag every 100 ms and sends the prepared HeParam through the manager. It then waits up to
 * maxMeterTime plus 20 one-second polls for a result in the parameter manager, and posts that
 * result to the UI thread to be saved. Each completed or failed attempt resets the shared request,
 * result and flag, so the scheduler can raise the next request.
 */
package com.solrotra.nmr.instrument.hen2meter.manager;

import com.solrotra.nmr.consolecomm.params.HeCorParam;
import com.solrotra.nmr.consolecomm.params.HeParam;
import com.solrotra.nmr.instrument.hen2meter.param.HeN2MeterParamManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

public class HelevelReadThread extends Thread {
	private static Logger log = LoggerFactory.getLogger(HelevelReadThread.class);
	/**
	 * Volatile so the flag set by stopThread on another thread is seen by the loops.
	 */
	private volatile boolean isThreadStopped = false;
	private HeCorParam heParamResSec = null;
	
	@Override
	public void run() {
		System.out.println("start HelevelReadThread");
		boolean read = false;

		while (!isThreadStopped) {
			read = HeN2MeterParamManager.getInstance().getReadingHelevelFlag();
			if (read) {
				// Clears any stale result before sending, so an earlier reply cannot be taken as
				// this reading's answer.
				HeN2MeterParamManager.getInstance().setHeParamRes(null);
				readHelevel();
			}

			try {
				Thread.sleep(100);
			} catch (Exception e) {
				log.error("Failed to sleep " + e.getMessage());
			}
		}

		System.out.println("stop HelevelReadThread");
	}
	
	private void readHelevel() {
		System.out.println("-------------Start Read Helevel------------------");
		log.debug("Start Read Helevel");
		
		HeParam heParam = HeN2MeterParamManager.getInstance().getHeParam();
		if(heParam == null) {
			log.error("Failed to get heParam, heParam == null");
			initialStatus();
			return;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

			
			if( !HeN2MeterManager.getInstance().controlHe(heParam) ) {
				log.error("Failed to read He level. controlHe error 2");
				initialStatus();
				return;
			}
			
			// Wait budget in seconds. For example, a maxMeterTime of 60 allows 80 polls one second
			// apart.
			int time = heParam.maxMeterTime + 20;
			heParamResSec = null;

			while (time > 0) {
				try {
					// Checked on every poll, so stopping the bundle ends the wait within about a
					// second. It returns at once, without resetting the shared state.
					if (isThreadStopped) {
						return;
					}

					heParamResSec = HeN2MeterParamManager.getInstance().getHeParamRes();

					if (heParamResSec != null) {
						break;
					}

					Thread.sleep(1000);
					time--;
				} catch (Exception e) {
					log.error("Failed to sleep " + e.getMessage());
				}
			}

			// Timeout: no result arrived within the budget.
			if (heParamResSec == null) {
				log.error("Failed to get He level for the second time. heParamResSec == null");
				initialStatus();
				return;
			}

			// Consumes the result so the next reading starts from an empty slot.
			HeN2MeterParamManager.getInstance().setHeParamRes(null);
			System.out.println("Reading Result. level=" + heParamResSec.level + ", resistor=" + heParamResSec.resistor + ", " + sdf.format(new Date()));
			log.debug("Reading Result: He level=" + heParamResSec.level + " resistor=" + heParamResSec.resistor);

			// reading finished, set parameters
			final HeCorParam result = heParamResSec;
			// Saving runs on the UI thread, like the other parameter-manager updates.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					HeN2MeterParamManager.getInstance().setAndSaveHelevel(result);
				}
			});

		initialStatus();		
		log.info("End Read Helevel");
		System.out.println("-------------End Read Helevel------------------");
	}
	
	public void stopThread() {
		isThreadStopped = true;
	}
	
	/**
	 * Resets the request, result and reading flag so the scheduler may start another reading.
	 */
	private void initialStatus() {

		HeN2MeterParamManager.getInstance().setHeParam(null);
		HeN2MeterParamManager.getInstance().setHeParamRes(null);
		HeN2MeterParamManager.getInstance().setReadingHelevelFlag(false);
	}
}
