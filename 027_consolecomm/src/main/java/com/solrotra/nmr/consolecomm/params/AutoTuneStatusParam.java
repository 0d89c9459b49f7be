/*
 * Public status fields, all zero by default, serialized by BaseParam's ParamUtility methods.
 */
package com.solrotra.nmr.consolecomm.params;

public class AutoTuneStatusParam  extends BaseParam{
	public int motNum=0;
	public int successfull=0;
	public int rolls=0;
	public int errorNo = 0;
}
