/*
 * Keeps an ordered list of traces, each a real and an imaginary float array, and offers adding,
 * index lookup, removal and conversion of the whole set into a float[M][2][N] array. Index-based
 * calls catch exceptions and report failure as null or false instead of throwing. The point count
 * N is taken from the first trace only.
 */
package com.solrotra.nmr.consolecomm.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FidSpecData {
	/**
	 * Starts as a CopyOnWriteArrayList, but the list constructor and setTraces replace it with the
	 * caller's list, so that list's type then decides thread behaviour.
	 */
	private List<Trace> traces = new CopyOnWriteArrayList<Trace>();

	public FidSpecData() {

	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes made through either reference
	 * appear in both.
	 */
	public FidSpecData(List<Trace> traces) {
		this.traces = traces;
	}

	public boolean addTrace(float[] realData, float[] imagData) {
		if (!this.addTrace(new Trace(realData, imagData))) {
			return false;
		}
		return true;
	}

	public boolean addTrace(Trace trace) {
		if (!this.traces.add(trace)) {
			return false;
		}
		return true;
	}

	public boolean addTraces(List<Trace> traces) {
		if (!this.traces.addAll(traces)) {
			return false;
		}
		return true;
	}

	public Trace getTrace(int traceIndex) {
		try {
			// An out-of-range index, e.g. 2 on a two-trace list, makes get throw, and the catch
			// returns null.
			return traces.get(traceIndex);
		} catch (Exception e) {
			return null;
		}
	}

	public Trace[] getTraces() {
		return traces.toArray(new Trace[traces.size()]);
	}

	public boolean removeTrace(int traceIndex) {
		try {
			traces.remove(traceIndex);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean removeTrace(Trace trace) {
		if (!this.traces.remove(trace)) {
			return false;
		} else {
			return true;
		}
	}

	public void removeAllTraces() {
		// Swaps in a new empty list rather than clearing the old one, so a list passed in earlier
		// is left unchanged.
		this.traces = new CopyOnWriteArrayList<Trace>();
	}

	public FidSpecData setTraces(List<Trace> traces) {
		this.traces = traces;
		return this;
	}

	/**
	 * 获取所设置的数据曲线数量
	 * 
	 * @return traceNum 该数组的长度为数组中数据曲线数量
	 */
	public int getTraceNum() {
		return traces.size();
	}

	/**
	 * 获取数据曲线长度
	 * 
	 * @return len 该数组的长度为数组中数据曲线长度
	 */
	public int getPointNum() {
		int pointNum = 0;
		if (this.getTraceNum() > 0) {
			// With no traces pointNum stays 0, and toArray then returns null.
			pointNum = traces.get(0).getRealData().length;
		}
		return pointNum;
	}

	/**
	 * 该函数是将float[M][2][N]转化为存储数据的函数。 输入：FidSpecData对象 输出：float[M][2][N]的数组
	 * M表示数组中数据曲线的数量 N表示数据曲线的长度
	 * 
	 * @return float[M][2][N]数组
	 * */
	public float[][][] toArray() {
		int traceNum = traces.size();
		if (traceNum < 1) {
			return null;
		}
		int pointNum = this.getPointNum();
		if (pointNum < 1) {
			return null;
		}
		float[][][] FidSpecDataArray = new float[traceNum][2][pointNum];
		try {
			for (int i = 0; i < traceNum; i++) {
				// Each row is replaced by the trace's own [2][N] array, so the rows share the
				// traces' data arrays.
				FidSpecDataArray[i] = traces.get(i).toArray();
			}
		} catch (Exception e) {
			// Any failure, such as a trace whose arrays were never set, makes the whole result
			// null.
			FidSpecDataArray = null;
		}
		return FidSpecDataArray;
	}
}
