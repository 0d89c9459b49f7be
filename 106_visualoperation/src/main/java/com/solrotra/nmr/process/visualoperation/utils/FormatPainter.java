/*
 * Holds the format-brush state in a single shared instance: a display parameter set, a dimension,
 * a flag for whether a source diagram has been chosen, and that diagram's x and y start and end
 * range. Callers write the values through setters and read them back from the same instance via
 * getInstance.
 */
package com.solrotra.nmr.process.visualoperation.utils;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

public class FormatPainter {

	private static FormatPainter formatPainter = null;
	private ParameterSet specShowParams = null;
	private CommonStruct.Dimension dimension = null;
	private boolean flag=false; //刷子图状态，false表示未选择刷子图
	//刷子按钮选定的那幅图的范围
	private float x_Start;
	private float x_End;
	private float y_Start;
	private float y_End;
	
	/**
	 * 单例模式，返回刷子的唯一实例
	 */
	public static FormatPainter getInstance(){
		// Creates the instance lazily on first use; after dispose, the next call creates a fresh
		// one with all fields reset to null, false or 0.
		if(formatPainter==null)
			formatPainter=new FormatPainter();
		return formatPainter;
	}
	
	public ParameterSet getSpecShowParams(){
		return specShowParams;
	}
	
	public void setSpecShowParams(ParameterSet specShowParams){
		this.specShowParams=specShowParams;
	}
	
	public CommonStruct.Dimension getDimension(){
		return dimension;
	}

	public void setDimension(CommonStruct.Dimension dimension){
		this.dimension=dimension;
	}
	
	public float getX_Start() {
		return x_Start;
	}

	public void setX_Start(float x_Start) {
		this.x_Start = x_Start;
	}

	public float getX_End() {
		return x_End;
	}

	public void setX_End(float x_End) {
		this.x_End = x_End;
	}

	public float getY_Start() {
		return y_Start;
	}

	public void setY_Start(float y_Start) {
		this.y_Start = y_Start;
	}

	public float getY_End() {
		return y_End;
	}

	public void setY_End(float y_End) {
		this.y_End = y_End;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * 销毁对象，在编辑器结束时一定要执行此方法
	 */
	public void dispose(){
		// Only the static reference is cleared; callers that still hold the old instance keep
		// seeing its values.
		if(formatPainter!=null){
			formatPainter=null;
		}
	}
	
}
