/*
 * Bundles the inputs of an automated run: a slot (-1 by default), solvent, nucleus, four flags
 * named tune, shim, lock and gain, and an ExpInfoParam. The constructor sets all of them once, and
 * all stay public for direct change.
 */
package com.solrotra.nmr.consolecomm.params;

public class AutoExpParam {
	/**转子位置*/
	public int slot = -1;
	/**溶剂*/
	public String solvent = "";
	/**锁场核*/
	public String nucleus = "";
	/**匹配*/
	public boolean tune = false;

	/**匀场*/
	public boolean shim = false;
	/**锁场*/
	public boolean lock = false;
	/**增益*/
	public boolean gain = false;
	
	/**实验操作信息*/
	public ExpInfoParam exp = null;
	
	public AutoExpParam(int slot, String solvent, String nucleus, boolean tune, boolean shim, boolean lock,boolean gain,  ExpInfoParam exp) {
		this.slot = slot;
		this.solvent = solvent;
		this.nucleus = nucleus;

		this.tune = tune;
		this.shim = shim;
		this.lock = lock;
		this.gain = gain;

		this.exp = exp;
	}
	
}
