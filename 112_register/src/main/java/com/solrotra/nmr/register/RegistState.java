/*
 * A background thread that, on each cycle, rechecks every module listed in the license info for
 * the current software version and records each result in InfoProceUtil.moduleState. It refreshes
 * network time every seventh cycle and writes the last-check time back to the info file about once
 * a minute. The static stopFlag, set by close, is shared with RegistManager and ends both the loop
 * and the waits.
 */
package com.solrotra.nmr.register;

import com.solrotra.nmr.logging.LoggerFactory;

import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;

public class RegistState extends Thread {
	private static Logger log = LoggerFactory
			.getLogger(RegistState.class);
	public static boolean stopFlag = false;
	public void close(){
		stopFlag = true;
	}
	public void run(){
		
		int count = 0;
		while (!stopFlag) {
			String time = InfoProceUtil.getTime();

			if(stopFlag) return;
			Map<String, Map<String, String>> modules = InfoProceUtil.getInfoFromFile(InfoProceUtil.getSoftVsersion());

			if (modules != null) {
				// The encrypted module names are kept so that changeLastTime can recover the
				// module keys between cycles.
				InfoProceUtil.modulesEncry = modules.keySet().toArray(
						new String[modules.keySet().size()]);
				for (int i = 0; i < InfoProceUtil.modulesEncry.length; i++){
					InfoProceUtil.modulesEncry[i] = InfoProceUtil
							.encryptString(InfoProceUtil.modulesEncry[i]);
				}

				Iterator<String> iterator = modules.keySet().iterator();
				while (iterator.hasNext()) {
					String module = iterator.next();
					int ret = -1;
					try {
						ret = InfoProceUtil.checkModule(module, time);
					} catch (SecurityException e) {
						ret = 7;
					}
					InfoProceUtil.moduleState.put(module, ret);
					InfoProceUtil.getModuleInfo(module, ret);
				}

			}

			// count 0 triggers a fetch and resets to 1, then rises one per cycle. At 7 it fetches
			// again, so cycles 1, 8, 15 and so on fetch.
			if (count == 0 || count >= 7) {
				try {
					String netTime = InfoProceUtil.getNetTime();
					if (netTime != null && !netTime.trim().isEmpty())
					InfoProceUtil.setEmcTime(InfoProceUtil.netTime);
					count = 1;
				} catch (Exception e) {
					log.error("get netTime failed.",e);
					count = 1;
				}
			} else {
				count++;
			}

			try {
				// 6000 sleeps of 100 ms give up to a 10-minute wait. changeLastTime runs when i is
				// 0, 600, up to 5400, which is once a minute starting at once.
				// InfoProceUtil.active ends the wait early and is reset.
				for (int i = 0; i < 6000; i++) 
				{
					Thread.sleep(100);
					if(i % 600 == 0){
						changeLastTime();
					}
					if (InfoProceUtil.active) 
					{
						InfoProceUtil.active = false;
						break;
					}
					else if(stopFlag)
						break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Decrypts the uppercase form of each stored name, rereads that module's entry from the info
	 * file, sets lasttime and, when netTime is positive, nettime, then writes it back. It returns
	 * false only before the first module list is built.
	 */
	public boolean changeLastTime() {
		String time = InfoProceUtil.getTime();
		if(InfoProceUtil.modulesEncry == null)
			return false;
		for (int i = 0; i < InfoProceUtil.modulesEncry.length; i++) {
			String module = InfoProceUtil
					.decryptString(InfoProceUtil.modulesEncry[i].toUpperCase());
			Map<String, String> modulesTemp = InfoProceUtil
					.getInfoFromFile(InfoProceUtil.getSoftVsersion()).get(module);
			modulesTemp.put("lasttime", time);
			if (InfoProceUtil.netTime > 0) {
				modulesTemp.put("nettime", String.valueOf(InfoProceUtil.netTime));
			}
			InfoProceUtil.setInfoToFile(InfoProceUtil.getSoftVsersion(), module,
					modulesTemp);
			if(stopFlag) break;
		}
		return true;
	}
}
