/*
 * Holds the traces of an NMR FID or spectrum dataset, each a Trace with real and imaginary sample
 * arrays. The list starts as a CopyOnWriteArrayList, so the scanning loops iterate over a
 * snapshot. Constructors, createTraces, setData, extendDataTrace and the add and remove methods
 * reshape the list. Readers take the point count from the first trace and combine per-trace
 * extremes into whole-dataset min and max values. toArray, getDatas and getAllDatas export samples
 * in trace-major arrays, clone gives a copy with its own traces, and only setTraces fires a
 * property change.
 */
package com.solrotra.nmr.core.datacenter;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 图谱数据
 */
public abstract class AbstractFidSpectrumData extends NmrData {
	
	private static final long serialVersionUID = 20160201L;

	/**
	 * Cache filled by toArray and handed back to callers; it is reused while its length matches
	 * the trace count, and clone resets it to null.
	 */
	private float[][][] data = null;
	
	/**
	 * Shared by every method here; setTraces and the list constructor can swap in any List, while
	 * removeAllTraces installs a fresh CopyOnWriteArrayList.
	 */
	private List<Trace> traces = new CopyOnWriteArrayList<Trace>();
	
	/**1D,2D*/
	private CommonStruct.Dimension dimension = CommonStruct.Dimension.DIM_1;
	
	/**
	 * 当且仅当堆叠图时，记录当前图来自哪个二维堆叠图
	 */
	private String planeInfoFor3D = ""; 
	
	/**
	 * 默认构造函数
	 */
	public AbstractFidSpectrumData() {
	}
	
	/**
	 * 有parent的名字+自己的名字 
	 * @param parent 
	 * @param name
	 */
	public AbstractFidSpectrumData(INmrData parent, String name) {
		super(parent, name);
	}
	
	/**
	 * 只有名字（没有parent） 
	 * @param name
	 */
	public AbstractFidSpectrumData(String name) {
		super(name);
	}
	
	/**
	 * 名字、维度
	 * @param name
	 * @param dimension 维度
	 */
	public AbstractFidSpectrumData(String name, CommonStruct.Dimension dimension) {
		super(name);
		this.dimension = dimension;
	}
	
	/**
	 * 名字、维度，谱线体
	 * @param name
	 * @param dimension 维度
	 * @param traces 谱线体
	 */
	public AbstractFidSpectrumData(String name, CommonStruct.Dimension dimension, List<Trace> traces) {
		super(name);
		this.dimension = dimension;
		// Keeps the caller's list itself, so later edits through either reference affect the
		// other.
		this.traces = traces;
	}
	
	/**
	 * 名字、维度，并创建traceNum条点数为pointNum的空谱线
	 * @param name
	 * @param dimension 维度
	 * @param pointNum 谱线点数
	 * @param traceNum 谱线数
	 */
	public AbstractFidSpectrumData(String name, CommonStruct.Dimension dimension, int pointNum, int traceNum) {
		super(name);
		this.dimension = dimension;
		
		// Each trace gets zero-filled arrays of pointNum samples; for example pointNum 1024 and
		// traceNum 2 yields two traces, each with 1024 real and 1024 imaginary zeros.
		for (int i = 0; i < traceNum; i++) {
			float[] real = new float[pointNum];
			float[] imag = new float[pointNum];
			
			Trace trace = new Trace(real, imag);
			traces.add(trace);
		}
	}


	/**
	 * 创建谱线体，并设置谱线数
	 * @param pointNum 谱线点数
	 * @param traceNum 谱线数
	 */
	public void createTraces(int pointNum, int traceNum) {
		int oldPointNum = this.getPointNum();
		int oldTraceNum = this.getTraceNum();
		
		// The same shape keeps the existing samples rather than zeroing them: after a 1024-point,
		// 2-trace layout, createTraces(1024, 2) leaves values untouched, while createTraces(2048,
		// 2) replaces every trace with zeros.
		if ((pointNum == oldPointNum) && (traceNum == oldTraceNum)) {
			return;
		}

		traces.clear();
		for (int i = 0; i < traceNum; i++) {
			float[] real = new float[pointNum];
			float[] imag = new float[pointNum];
			
			Trace trace = new Trace(real, imag);
			traces.add(trace);
		}
	}
	
	/**
	 * 添加一组trace数据的方法
	 * @param real 实部
	 * @param imag 虚部
	 */
	public boolean addTrace(float[] real, float[] imag) {
		// Delegates to the Trace overload so a failed add is logged in one place.
		if (!addTrace(new Trace(real, imag))) {
			return false;
		}
		return true;
	}
	
	/**
	 * @param trace 谱线 
	 */
	public boolean addTrace(Trace trace) {
		if (!traces.add(trace)) {
			NmrLog4j.log().error("Add trace  failed!");
			return false;
		}
		return true;
	}
	
	/**
	 * @param traces 谱线
	 */
	public boolean addTraces(List<Trace> traces) {
		if(!this.traces.addAll(traces)){
			NmrLog4j.log().error("Add trace list failed!");
			return false;
		}
		return true;
	}

	/**
	 * 返回谱图维度
	 * @return dimension 维度
	 */
	public CommonStruct.Dimension getDimension() {
		return dimension;
	}

	public float getMaxImag() {
		// Starts at the lowest finite float so any trace maximum replaces it; if there is no
		// non-null trace, the sentinel survives and is reported as 0, as is a true maximum equal
		// to that sentinel.
		float maxImag = -Float.MAX_VALUE;
		
		if(traces != null && traces.size() > 0) {
			for (Trace trace : traces) {
				if (trace == null) {
					continue;
				}
				
				float maxImagCurr = trace.getMaxImag();
				if (maxImag < maxImagCurr) {
					maxImag = maxImagCurr;
				}
			}
		}
		
		if(Float.compare(maxImag, (-Float.MAX_VALUE)) == 0) {
			maxImag = 0;
		}
		
		return maxImag;
	}
	
	public float getMaxReal() {
		// Same sentinel scheme as getMaxImag, applied to the real parts.
		float maxReal = -Float.MAX_VALUE;
		
		if(traces != null && traces.size() > 0) {
			for (Trace trace : traces) {
				if (trace == null) {
					continue;
				}
				
				float maxRealCurr = trace.getMaxReal();
				if (maxReal < maxRealCurr) {
					maxReal = maxRealCurr;
				}
			}
		}
		
		if(Float.compare(maxReal, (-Float.MAX_VALUE)) == 0) {
			maxReal = 0;
		}
		
		return maxReal;
	}

	public float getMinImag() {
		// Mirrors the max scheme: starts at the largest float, and an unchanged sentinel is
		// reported as 0.
		float minImag = Float.MAX_VALUE;
		
		if(traces != null && traces.size() > 0) {
			for (Trace trace : traces) {
				if (trace == null) {
					continue;
				}
				
				float minImagCurr = trace.getMinImag();
				if (minImag > minImagCurr) {
					minImag = minImagCurr;
				}
			}
		}
		
		if(Float.compare(minImag, Float.MAX_VALUE) == 0){
			minImag = 0;
		}
		
		return minImag;
	}

	public float getMinReal() {
		// Same scheme as getMinImag, applied to the real parts.
		float minReal = Float.MAX_VALUE;
		
		if(traces != null && traces.size() > 0) {
			for (Trace trace : traces) {
				if(trace == null) {
					continue;
				}
				
				float minRealCurr = trace.getMinReal();
				if (minReal > minRealCurr) {
					minReal = minRealCurr;
				}
			}
		}
		
		if(Float.compare(minReal, Float.MAX_VALUE) == 0){
			minReal = 0;
		}
		
		return minReal;
	}
	
	/**
	 * 获得最大值和最小值,返回顺序为：RealMin,RealMax,ImagMin,ImagMax
	 */
	public float[] getMinMax() {
		float minReal = Float.MAX_VALUE;
		float maxReal = -Float.MAX_VALUE;
		float minImag = Float.MAX_VALUE;
		float maxImag = -Float.MAX_VALUE;
		
		if(traces != null && traces.size() > 0)
		{
			for(Trace trace : traces){
				if (trace == null) {
					continue;
				}
				
				// The per-trace result is read in the order minReal, maxReal, minImag, maxImag,
				// matching the returned array; one trace with real -3..5 and imag 0..2 gives {-3,
				// 5, 0, 2}, and no traces gives {0, 0, 0, 0}.
				float[] minMax = trace.getMinMax();
				minReal = minReal < minMax[0] ? minReal : minMax[0];
			    maxReal = maxReal > minMax[1] ? maxReal : minMax[1];
			    minImag = minImag < minMax[2] ? minImag : minMax[2];
			    maxImag = maxImag > minMax[3] ? maxImag : minMax[3];
			}
		}
		
		if(Float.compare(minReal, Float.MAX_VALUE) == 0){
			minReal = 0;
		}
		if(Float.compare(maxReal, (-Float.MAX_VALUE)) == 0) {
			maxReal = 0;
		}
		if(Float.compare(minImag, Float.MAX_VALUE) == 0){
			minImag = 0;
		}
		if(Float.compare(maxImag, (-Float.MAX_VALUE)) == 0) {
			maxImag = 0;
		}
		
		return new float[]{minReal,maxReal,minImag,maxImag};
	}
	
	/**
	 * Same effect as computeMaxMin; setValue and setData do not call either of them.
	 */
	public void refreshMinMax() {
		for (Trace trace : traces) {
			trace.computeMinMax();
		}
	}

	/**
	 * 根据索引获得谱线（对于一维来说是获得Trace对象）
	 * @param index 所在图中的序列号
	 * @return trace index号谱线，失败时返回null
	 */
	public Trace getTrace(int index) {
		// An out-of-range index is caught and logged, giving null instead of an exception.
		Trace trace;
		try {
			trace=traces.get(index);
		} catch (Exception e) {
			trace=null;
			NmrLog4j.log().error("Get trace failed!");
		}
		
		return trace;
	}

	/**
	 * 
	 * @return traces 图中所有的谱线数组
	 */
	public Trace[] getTraces() {
		// Returns a new array on each call, but the Trace objects in it are the list's own.
		return traces.toArray(new Trace[traces.size()]);
	}

	/**
	 * 重新计算所有谱线的最大值和最小值
	 */
	public void computeMaxMin() {
		if (traces != null && traces.size() > 0) {
			for (Trace trace : traces) {
				trace.computeMinMax();
			}
		}
	}

	/**
	 * 删除第i条 谱线 
	 * @param i 谱线序列号
	 */
	public boolean removeTrace(int i) {
		try {
			// The index error is caught so a bad index returns false; later traces shift down by
			// one.
			traces.remove(i);
		} catch (Exception e) {
			NmrLog4j.log().error("Remove trace failed!");
			return false;
		}
		return true;
	}

	/**
	 * 删除某个trace数组
	 * @param trace 已有的trace
	 */
	public boolean removeTrace(Trace trace) {
		// Removal matches by equals and removes only the first match.
		if(!traces.remove(trace)){
			NmrLog4j.log().error("Remove trace failed!");
			return false;
		}
		return true;	
	}

	/**
	 * 清空所有谱线 
	 */
	public void removeAllTraces() {
		// Replaces the list instead of clearing it, so a list previously returned by getTraceList
		// or passed to setTraces keeps its contents.
		traces = new CopyOnWriteArrayList<Trace>();
	}

	public AbstractFidSpectrumData setDimension(CommonStruct.Dimension dimension) {
		this.dimension = dimension;
		return this;
	}

	public AbstractFidSpectrumData setTraces(List<Trace> traces) {
		List<Trace> oldValue = this.traces;
		this.traces = traces;
		// Listeners receive the old and new list objects under the property name "Trace".
		firePropertyChange("Trace", oldValue, traces);
		return this;
	}

	public int getTraceNum() {
		return traces.size();
	}

	public int getPointNum() {
		int pointNum = 0;
		// The point count comes from the first trace's real array alone, so all traces are taken
		// to share that length; no traces, or a null first trace, gives 0.
		if(this.getTraceNum() > 0 && traces.get(0) != null) {
			pointNum = traces.get(0).getRealData().length;
		}
		
		return pointNum;
	}

	/**
	 * 将所有谱线转换为数组
	 * @return 每条谱线的数组形式，无数据或转换失败时返回null
	 */
	public float[][][] toArray() {
		int nTraces = traces.size();
		if (nTraces < 1) {
			return null;
		}
		
		int nPoints = this.getPointNum();
		if (nPoints < 1) {
			return null;
		}
		
		// Reallocates only when the trace count changed, so the same outer array is returned
		// across calls and every caller shares it.
		if(data == null || data.length != nTraces) {
			data = new float[nTraces][][];
		}
		
		try {
			for (int i = 0; i < nTraces; i++) {
				data[i] = traces.get(i).toArray();
			}
		} catch (Exception e) {
			data = null;
			NmrLog4j.log().error("Change to array failed! Please check the size of traces!");
		}

		return data;
	}

	/**
	 * 设置谱图的数据
	 * @param datas [trace][2][point] data[0][0][]为实部数据,data[0][1][]为虚部数据
	 */
	public boolean setData(float[][][] datas){
		// Only the first entry's shape is checked; each datas[i] must hold real then imaginary,
		// e.g. float[3][2][512] becomes three 512-point traces.
		if(datas[0].length != 2){
			NmrLog4j.log().error("Input data is invalid!");
			return false;
		}
		
		// The old traces are cleared before adding, so a failure part way through leaves only the
		// traces added so far.
		traces.clear();
		int traceNum = datas.length;
		
		for(int i=0; i< traceNum; i++) {
			if (!addTrace(datas[i][0], datas[i][1])) {
				return false;
			}
		}

		return true;
	}

	@Override
	public AbstractFidSpectrumData clone() throws CloneNotSupportedException {
		AbstractFidSpectrumData cloned = (AbstractFidSpectrumData)super.clone();
		
		// Traces are deep-copied through serialization, so the clone does not share Trace objects.
		// The clone gets its own cached data array.
		cloned.traces = (List<Trace>) serialClone(this.traces);
		cloned.data = null;
		
		return cloned;
	}

	/**
	 * 获得全谱的数据（每条谱线一个数组）
	 * @param real 是否获得实部数据 
	 */
	public float[][] getDatas(boolean real) {
		// Puts each trace's own real or imaginary array into the result in trace order; a null
		// trace makes this throw, because getTrace returns null for it.
		float[][] datas = new float[this.getTraceNum()][];
		if (real) {
			for (int i = 0; i < this.getTraceNum(); i++) {
				datas[i] = this.getTrace(i).getRealData();
			}
			return datas;
		} else {
			for (int i = 0; i < this.getTraceNum(); i++) {
				datas[i] = this.getTrace(i).getImagData();
			}
			return datas;
		}
	}

	/**
	 * 复制所有谱线的实部和虚部数据
	 * @return [trace][2][point]
	 */
	public float[][][] getAllDatas() {
		// Copies values into fresh arrays sized by the first trace; each trace's data must have at
		// least that many points per row, with row 0 real and row 1 imaginary.
		int pointNum = this.getPointNum();
		int traceNum = this.getTraceNum();
		float[][][] datas = new float[traceNum][2][pointNum]; 
		for (int i = 0; i < this.getTraceNum(); i++) {
			Trace trace = this.getTrace(i);
			float[][] traceData = trace.getTraceData();
			for (int j = 0; j < pointNum; j++) {
				datas[i][0][j] = traceData[0][j];
				datas[i][1][j] = traceData[1][j];
			}
		}
		return datas;
	}
	
	/**
	 * 按谱线倒序获得全谱的数据（每条谱线一个数组）
	 * @param real 是否获得实部数据 
	 */
	public float[][] getReverseDatas(boolean real) {
		float[][] datas = new float[this.getTraceNum()][];
		// Fills the result from the last trace backwards, e.g. three traces give [t2, t1, t0].
		int index = 0;
		if (real) {
			for (int i = this.getTraceNum() - 1; i >= 0; i--) {
				datas[index] = this.getTrace(i).getRealData();
				index++;
			}
			return datas;
		} else {
			for (int i = this.getTraceNum() - 1; i >= 0; i--) {
				datas[index] = this.getTrace(i).getImagData();
				index++;
			}
			return datas;
		}
	}

	/**
	 *  获得值
	 * @param real 是否为实部
	 * @param traceNum 谱线NUM
	 * @param colIndex 第几列
	 * @return
	 */
	public float getValue(boolean real, int traceNum, int colIndex) {
		float value = 0;
		// On an empty list this returns 0; on a non-empty list, a bad traceNum or colIndex throws
		// from list or array indexing.
		if (traces.size() != 0 && traces.get(traceNum) != null) {
			if (real) {
				value = traces.get(traceNum).getRealData()[colIndex];
			} else {
				value = traces.get(traceNum).getImagData()[colIndex];
			}
		}

		return value;
	}

	/**
	 * 设置值
	 * @param real
	 * @param traceNum
	 * @param colIndex
	 * @param value
	 */
	public void setValue(boolean real, int traceNum, int colIndex, float value) {
		// Writes into the array returned by getRealData or getImagData; the trace's extremes are
		// not recomputed here.
		if (traces.size() != 0 && traces.get(traceNum) != null) {
			if (real) {
				traces.get(traceNum).getRealData()[colIndex] = value;
			} else {
				traces.get(traceNum).getImagData()[colIndex] = value;
			}
		} else {
			NmrLog4j.log().error("Set value failed!");
		}
		
	}

	/**
	 * Returns the live list, so edits through it change this object's traces directly.
	 */
	public List<Trace> getTraceList() {
		return traces;
	}
	
	/**
	 * 将traces调整为newTraceNum条（多余的删除，不足的补空谱线）
	 * 
	 * @param newTraceNum
	 */
	public void extendDataTrace(int newTraceNum) {
		int oldTraceNum = this.getTraceNum();
		if (newTraceNum == oldTraceNum) {
			return;
		}
		
		// Removes from the end backwards so the indexes stay valid; e.g. going from 5 to 3 removes
		// index 4, then index 3.
		if (newTraceNum < oldTraceNum) {
			for (int i = oldTraceNum - 1; i >= newTraceNum; i--) {
				traces.remove(i);
			}
		} else {
			for (int i = oldTraceNum; i < newTraceNum; i++) {
				// New traces are zero-filled with the first trace's point count; if there were no
				// traces, this is 0 and the new traces are empty.
				int pointNum = this.getPointNum();
				
				Trace newTrace = new Trace(new float[pointNum], new float[pointNum]);
				traces.add(newTrace);
			}
		}
	}

	/**
	 * 当且仅当堆叠图时，记录当前图来自哪个二维堆叠图
	 * 
	 * @return
	 */
	public String getPlaneInfoFor3D() {
		return planeInfoFor3D;
	}

	/**
	 * 当且仅当堆叠图时，记录当前图来自哪个二维堆叠图
	 * @param planeInfoFor3D
	 */
	public void setPlaneInfoFor3D(String planeInfoFor3D) {
		this.planeInfoFor3D = planeInfoFor3D;
	}

}
