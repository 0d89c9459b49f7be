/*
 * A 3D shimming contract. smartshim3d and smartmapshim3d each have a void no-argument form, plus
 * boolean forms on a data path that may throw. The map form adds width and height, and both forms
 * can add a domain int. Field data come back in two shapes: flat from the send method and
 * two-dimensional from the getter.
 */
package com.solrotra.nmr.common.interfaces;

import java.util.Map;

/**
 * 在python中提供的3d匀场接口
 */
public interface IGradShim3DCommand {

	 void smartshim3d();
	 
	 public boolean smartshim3d(String dataPath) throws Exception;
	 
	 public boolean smartshim3d(String dataPath, int domain) throws Exception;
	 
	 public void smartmapshim3d();
	 
	 public boolean smartmapshim3d(String dataPath, int width, int height) throws Exception;
	 
	 public boolean smartmapshim3d(String datapath, int width, int height, int domain) throws Exception;
	 
	 public float[] sendGetGMap3DCurrFieldDatasCommand() throws Exception;
	 
	 //GMAPSHIM3D数据落盘
	 public float[][] getGMap3DCurrFieldDatas() throws Exception;
	 
	/**
	 * @return 采点方案
	 */
	public int[] getCurrPhaseCodes();
	 
	 /**
	  * The coil field map has a send method and a separate getter that returns name-value string
	  * pairs.
	  */
	 public void sendGetShimCoilFieldMapCommand() throws Exception;
	 
	 Map<String, String> getShimCoilFieldMap() throws Exception;//获取匀场线圈的数据
	 
	 void showxyimage();
}
