/*
 * Base for pluggable processing steps: a subclass implements execute to turn one FID/spectrum data
 * object into another, using the parameter sets held here. The active and status sets always
 * travel together through the constructors and setParams, while the acquisition status set is
 * optional. The dimension type defaults to one-dimensional until changed.
 */
package com.solrotra.nmr.process.custom.extensions.interfaces;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

/**
 * 频谱数据的处理抽象类
 *
 */
public abstract class AbstractNmrProcess {
	
	/**
	 * 处理一维图谱数据使用的ProcessParams集合
	 */
	protected ParameterSet procActiveParams;
	/**
	 * Paired with procActiveParams in every constructor and setParams overload, so both are
	 * replaced together.
	 */
	protected ParameterSet procStatusParams;
	
	/**
	 * 处理二维图谱数据使用的ProcessParams集合
	 */
	protected ParameterSet acquStatusParams;
	
	/**
	 * Stays D1 unless setDimensionType is called; nothing here derives it from the parameter sets.
	 */
	protected CommonStruct.DimensionType dimensionType = CommonStruct.DimensionType.D1;
	
	/**
	 * Leaves all three parameter sets null until setParams is called, which is the state of an
	 * instance built by the extension registry.
	 */
	public AbstractNmrProcess() {
		
	}
	
	public AbstractNmrProcess(ParameterSet procActiveParams, ParameterSet procStatusParams) {
		
		this.procActiveParams = procActiveParams;
		this.procStatusParams = procStatusParams;
	}
	
	public AbstractNmrProcess(ParameterSet procActiveParams, ParameterSet procStatusParams, 
							  ParameterSet acquStatusParams) {
		this.procActiveParams = procActiveParams;
		this.procStatusParams = procStatusParams;
		this.acquStatusParams = acquStatusParams;
	}
	
	public ParameterSet getActiveParams() {
		return procActiveParams;
	}
	
	public ParameterSet getStatusParams() {
		return procStatusParams;
	}
	
	public void setParams(ParameterSet procActiveParams, ParameterSet procStatusParams) {
		
		this.procActiveParams = procActiveParams;
		this.procStatusParams = procStatusParams;
	}
	
	public void setParams(ParameterSet procActiveParams, ParameterSet procStatusParams, ParameterSet acquStatusParams) {
		// Delegates to the two-argument overload first, so the active and status sets are replaced
		// before the acquisition set.
		setParams(procActiveParams, procStatusParams);
		this.acquStatusParams = acquStatusParams;
	}
	
	public CommonStruct.DimensionType getDimensionType() {
		return dimensionType;
	}

	public void setDimensionType(CommonStruct.DimensionType dimensionType) {
		this.dimensionType = dimensionType;
	}

	/**
	 * 根据设定的ProcessParams对fid数据进行处理
	 * 
	 */
	public abstract AbstractFidSpectrumData execute(AbstractFidSpectrumData inData) throws Exception;
}
