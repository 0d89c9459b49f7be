/*
 * Data holder for an index, a trace range, counts, a save flag and path, and two float arrays
 * starting null.
 */
package com.solrotra.nmr.consolecomm.params;

public class MultiFidInfoParam extends BaseParam{
    public int drxIndex = 0;
    public int startTraceIndex = 0;
    public int endTraceIndex = 0;
    public int pointNum = 6000;
    public int traceNum = 1;
    public boolean saveFlag = true;
    public String fidPath = "";
    public float[] realData = null;
    public float[] imagData = null;
}
