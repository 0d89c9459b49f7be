package com.solrotra.nmr.instrument.stm.view;

import com.solrotra.nmr.instrument.stm.exp.MagicalManager;
import com.solrotra.nmr.instrument.stm.exp.STMManager;

/**
 * While magical runs, asks the console once a second for the values of the magical parameters;
 * the replies (info 151) reach MagicalManager and the magical view.
 */
public class MagicalThread extends Thread {

	private static final long INTERVAL = 1000;

	private volatile boolean stopThread = false;

	public MagicalThread() {
		super("MagicalThread");
		setDaemon(true);
	}

	public void setStopThread(boolean stopThread) {
		this.stopThread = stopThread;
	}

	@Override
	public void run() {
		while (!stopThread) {
			MagicalManager manager = MagicalManager.getInstance();
			if (manager.isRunning() && manager.getParamsIdentifier() != null) {
				STMManager.getInstance().getMagicalParamValue(manager.getParamsIdentifier());
			}
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
