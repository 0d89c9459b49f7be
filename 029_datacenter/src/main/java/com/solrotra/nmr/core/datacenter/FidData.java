package com.solrotra.nmr.core.datacenter;

import com.solrotra.nmr.common.struct.CommonStruct;

import java.util.List;

/**
 * FID图谱数据类 
 */
public class FidData extends AbstractFidSpectrumData {

	private static final long serialVersionUID = 20160201L;
	
	/**
	 * 默认构造函数
	 */
	public FidData() {
		// The default name equals IFidSpectrumData.FID_STRING. The dimension stays DIM_1 and no
		// traces are created.
		super("fid");
	}

	/**
	 * 有parent的名字+自己的名字 
	 * @param parent 
	 * @param name
	 */
	public FidData(INmrData parent, String name) {
		super(parent, name);
	}
	
	/**
	 * 只有名字（没有parent） 
	 * @param name
	 */
	public FidData(String name) {
		super(name);
	}	
	
	/**
	 * 名字、维度
	 * @param name
	 * @param dimension 维度
	 */
	public FidData(String name, CommonStruct.Dimension dimension) {
		super(name, dimension);
	}
	
	/**
	 * 名字、维度，谱线体
	 * @param name
	 * @param dimension 维度
	 * @param traces 谱线体
	 */
	public FidData(String name, CommonStruct.Dimension dimension, List<Trace> traces) {
		super(name, dimension, traces);
	}
	
	/**
	 * @param name 图谱名称
	 * @param dimension 维度
	 * @param pointNum 谱线点数
	 * @param traceNum 谱线数
	 */
	public FidData(String name, CommonStruct.Dimension dimension, int pointNum, int traceNum) {
		// Creates traceNum zeroed traces of pointNum points each.
		super(name, dimension, pointNum, traceNum);
	}
	
}
