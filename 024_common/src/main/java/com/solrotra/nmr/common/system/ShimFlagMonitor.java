/*
 * Delays turning NmrGlobal's compare-shim flag back on. setTime clears the flag and records a
 * deadline as an absolute time in milliseconds. run, polling every 20 ms until setRunning(false),
 * sets the flag back to true once the clock passes that deadline.
 */
package com.solrotra.nmr.common.system;

public class ShimFlagMonitor implements Runnable {
	private static ShimFlagMonitor instance = null;
	public static ShimFlagMonitor getInstance(){
		if(instance == null){
			instance = new ShimFlagMonitor();
		}
		return instance;
	}
	
	private long time = 0l;
	private boolean isCompare = false;
	private volatile boolean running = true;
	
	private ShimFlagMonitor() {}
	
	@Override
	public void run() {
		System.out.println("ShimFlagMonitor starting");
		while(running){
			synchronized(this){
				if(isCompare && System.currentTimeMillis() > time && !NmrGlobal.getInstance().isCompareShimValue()){
					NmrGlobal.getInstance().setCompareShimValue(true);
					time = 0l;
					isCompare = false;
				}
			}
			try {
				Thread.sleep(20l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		System.out.println("ShimFlagMonitor exiting");
	}

	public synchronized void setTime(long time) {
		NmrGlobal.getInstance().setCompareShimValue(false);
		isCompare = true;
		// Keeps the latest deadline: setTime(500) followed by setTime(300) leaves 500, until run
		// resets it to zero.
		if(this.time < time){
			this.time = time;
		}
	}
	
	public void setRunning(boolean running){
		this.running = running;
	}

}
