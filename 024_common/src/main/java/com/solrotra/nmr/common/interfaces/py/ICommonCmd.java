/*
 * Declares the shared command surface around workspaces. It covers choosing the active or a target
 * workspace, reading and writing parameters by key, and exchanging FID and spectrum data as
 * three-dimensional float arrays. It also covers loading data files from paths, icoshift2
 * alignment and leveled logging. Most operations come in a short form plus forms that name the
 * workspace, either by a target Object or by a String id.
 */
package com.solrotra.nmr.common.interfaces.py;

import com.solrotra.nmr.common.exception.jy.StopException;

import java.util.ArrayList;

public interface ICommonCmd {
	/**
	 * Takes no argument, so the implementation alone decides which workspace becomes active; setWs
	 * is the form that names one explicitly.
	 */
	public void setActiveWs() throws Exception;

	public Object getActiveWs() throws Exception;

	/**
	 * Returns the workspace as a plain Object, the type that the target overloads of setPara,
	 * getPara, getFid, getSpec, setFid and setSpec accept.
	 */
	public Object getTargetWs(String id) throws Exception;

	// [workspaceHandle]:[workspaceName]
	public void setWs(String id) throws Exception;

	public void setPara(String key, Object val) throws Exception;

	public void setPara(Object target, String key, Object val) throws Exception;

	public Object getPara(String key) throws Exception;

	public Object getPara(Object target, String key) throws Exception;

	public float[][][] getFid() throws Exception;

	public float[][][] getFid(Object target) throws Exception;

	public void setFid(ArrayList<?> data1, ArrayList<?> data2) throws Exception;

	/**
	 * Raw byte buffers carry no shape of their own, so rowCnt and columnCnt travel alongside data1
	 * and data2; the byte overloads of setSpec follow the same pattern.
	 */
	public void setFid(byte[] data1, byte[] data2, int rowCnt, int columnCnt) throws Exception;

	public void setFid(String id, byte[] data1, byte[] data2, int rowCnt, int columnCnt) throws Exception;

	public void setFid(Object target, ArrayList<?> data1, ArrayList<?> data2) throws Exception;

	public float[][][] getSpec() throws Exception;

	public float[][][] getSpec(Object target) throws Exception;

	public void setSpec(ArrayList<?> data1, ArrayList<?> data2) throws Exception;

	public void setSpec(byte[] data1, byte[] data2, int rowCnt, int columnCnt) throws Exception;

	public void setSpec(String id, byte[] data1, byte[] data2, int rowCnt, int columnCnt) throws Exception;

	public void setSpec(Object target, ArrayList<?> data1, ArrayList<?> data2) throws Exception;

	// 读取某个ws的FID
	public float[][][] getFid(String id) throws Exception;

	// 配合前两个接口完成传入FID的功能，如果需要保存到另一个ws，在接口中填写ws名称即可，若不需要则跟上面的setFid()一样即可
	public void setFid(String id, ArrayList<?> data1, ArrayList<?> data2) throws Exception;

	// 读取某个ws的SPEC
	public float[][][] getSpec(String id) throws Exception;

	// 配合前两个接口完成传入SPEC的功能，如果需要保存到另一个ws，在接口中填写ws名称即可，若不需要则跟上面的setSpec()一样即可
	public void setSpec(String id, ArrayList<?> data1, ArrayList<?> data2) throws Exception;

	// 读取变分FID(用于共享内存)
	public float[][][] readVarianFid(String path) throws StopException;

	// 读取metabolicdata.txt文件(用于共享内存)
	public double[][] loadmetabolicdata(String path, int column, int row) throws Exception;

	// 读取metaclass数据
	public int[] loadmetaclass(String path, int row, int col) throws Exception;

	// 读取metabolicdata.txt文件(用于共享内存)
	public String[] loadmetasample(String path, int row, int col, int length) throws Exception;
	
	//读取非均匀采样原始数据文件
	public float[][][] getNUSFid(String path) throws Exception;
	
	//写入非均匀采样变分后的数据文件
	public boolean setNUSFid(String id, float[][][] data, int[] schedule) throws Exception;
	
	// 读取非均匀采样3D 变分FID(用于共享内存)
    public float[][][] readNUS3DFid(String path) throws Exception;
    
    
	//传入一个二维数组，先按行进行size(x,2)排序,排序完成后再对前size(x,1)行进行相应的位移，返回数据也是二维数组
    public double[][] icoshift2(int[] xaxis, double[][] data, int size, int[] call) throws Exception; 
    /**
     * Differs from the overload above only in taking call as a two-dimensional int array.
     */
    public double[][] icoshift2(int[] xaxis, double[][] data, int size, int[][] call) throws Exception;
    
    //日志
	public void printDebug(String info) throws Exception;
	/**
	 * printDebug through printError share one signature and differ only by the level in their
	 * names; each declares Exception.
	 */
	public void printInfo(String info) throws Exception;
	public void printWarn(String info) throws Exception;
	public void printError(String info) throws Exception;    
	
    
}
