/*
 * Plain holder of instrument timing limits and two flags, set by initialisers and the constructor.
 * It has no parser and does not extend BaseParam.
 */
package com.solrotra.nmr.consolecomm.params;

public class InsParamsQ2 {
    public InsParamsQ2(){
        // Both three-element arrays set only index 2 to 300, so indices 0 and 1 stay 0.
        mingradrising = new long[3];
        mingradrising[2] = 300;
        mingradfailing = new long[3];
        mingradfailing[2] = 300;
		mindeadtime = 2000;
		rfunblank = 2200;
		rfblank = 1;
		gradunblank = 4;
		gradblank = 4;
		b0holdrecover = 5000;
		specreverse = false;
		acqucheck = true;
    }

    public String instrumentid = "";
    public double clocktick = 4.17;//ns
	public long mingradtime = 600;//ns
	public long mindelay = 9;//ns
	public long minpulsewidth = 100;//ns
	public long[] mingradrising;//us
	public long[] mingradfailing;//us
	public long mindeadtime;//us
    public long rfunblank;//us
    public long rfblank;
	public long gradunblank;//us
	public long gradblank;
	public long b0holdrecover;//us
	public boolean specreverse;
	public boolean acqucheck;
}
