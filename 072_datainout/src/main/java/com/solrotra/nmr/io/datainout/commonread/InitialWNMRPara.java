/*
 * Supplies default WNMR acquisition and processing parameter sets for 1D, 2D and 3D data through a
 * lazily created single instance. Each of the six dimension/type pairs is read from its XML file
 * on first request and cached in a field. Before reading, the file is copied from the packaged
 * resources into the system data directory. Callers receive a clone of the cached set rather than
 * the set itself, so the cache is not handed out. Unmatched combinations are logged and give null.
 */
package com.solrotra.nmr.io.datainout.commonread;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

/**
 * 初始化wnmr参数
 *
 */
public class InitialWNMRPara {

	/**
	 * Cached originals, one per dimension and parameter type, each null until its pair is first
	 * requested.
	 */
	ParameterSet acqu1D,acqu2D,acqu3D,proc1D,proc2D,proc3D;
	private static InitialWNMRPara initialWNMRPara = null;
	
	public static InitialWNMRPara getInstance() {
		if (initialWNMRPara == null)
			initialWNMRPara = new InitialWNMRPara();
		return initialWNMRPara;
	}
	
	private InitialWNMRPara() {
		acqu1D = null;
		acqu2D = null;
		acqu3D = null;
		proc1D = null;
		proc2D = null;
		proc3D = null;
	}
	
	/**
	 * Each branch follows the same steps: read on first use, keep the result in its field, then
	 * return a clone, or null if cloning is refused. For example, DIM_2 with PROC fills proc2D
	 * from WNMR_para_2D/wnmrproc.
	 */
	public ParameterSet getInitialWNMRPara(CommonStruct.Dimension dimension,CommonStruct.ParaType type){
		ParameterSet outParaSet = null;
		if(dimension == CommonStruct.Dimension.DIM_1 && type == CommonStruct.ParaType.ACQU){
			if(acqu1D == null){
				acqu1D = readInitialWNMRPara(dimension, type);
			}
			try {
				outParaSet = acqu1D.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
		else if(dimension == CommonStruct.Dimension.DIM_2 && type == CommonStruct.ParaType.ACQU){
			if(acqu2D == null){
				acqu2D = readInitialWNMRPara(dimension, type);
			}
			try {
				outParaSet = acqu2D.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
		else if(dimension == CommonStruct.Dimension.DIM_3 && type == CommonStruct.ParaType.ACQU){
			if(acqu3D == null){
				acqu3D = readInitialWNMRPara(dimension, type);
			}
			try {
				outParaSet = acqu3D.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
		else if(dimension == CommonStruct.Dimension.DIM_1 && type == CommonStruct.ParaType.PROC){
			if(proc1D == null){
				proc1D = readInitialWNMRPara(dimension, type);
			}
			try {
				outParaSet = proc1D.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
		else  if(dimension == CommonStruct.Dimension.DIM_2 && type == CommonStruct.ParaType.PROC){
			if(proc2D == null){
				proc2D = readInitialWNMRPara(dimension, type);
			}
			try {
				outParaSet = proc2D.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
		else  if(dimension == CommonStruct.Dimension.DIM_3 && type == CommonStruct.ParaType.PROC){
			if(proc3D == null){
				proc3D = readInitialWNMRPara(dimension, type);
			}
			try {
				outParaSet = proc3D.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
		else{
			// Reached for any pair not matched above, including when either argument is null.
			NmrLog4j.log().error("Get initinal wnmr paras failed!");
			return null;
		}
		
		return outParaSet;
	}
	
	/**
	 * 读取XML的参数,首次解析。
	 */
	private ParameterSet readInitialWNMRPara(CommonStruct.Dimension dimension,CommonStruct.ParaType type) {
		// The path points at the copy in the system data directory, not at the packaged resource.
		String WNMRParaPathName = getWNMRParaFileName(dimension,type);
		WNMRParamReader wnmrParaReader = new WNMRParamReader(WNMRParaPathName);
		ParameterSet WNMRParaSet = wnmrParaReader.GetParameterSet();

		return WNMRParaSet;
	}
	
	private String getWNMRParaFileName(CommonStruct.Dimension dim, CommonStruct.ParaType type) {
		String paraDir = "";
		String paraFile = "";
		
		if (dim == CommonStruct.Dimension.DIM_1)
			paraDir = "WNMR_para_1D";
		else if (dim == CommonStruct.Dimension.DIM_2)
			paraDir = "WNMR_para_2D";
		else if (dim == CommonStruct.Dimension.DIM_3)
			paraDir = "WNMR_para_3D";

		if (type == CommonStruct.ParaType.ACQU)
			paraFile = "wnmracqu";
		else if (type == CommonStruct.ParaType.PROC)
			paraFile = "wnmrproc";

		String relativePath = "/data/" + paraDir + "/" + paraFile;
		String sysDataPath = SystemPathManager.getDataPath().getAbsolutePath() + "/dataio/" + paraDir;
		// This ConfigFileManager is the one imported from com.solrotra.nmr.common.system, a
		// different class from the same-named one in this module's common package.
		ConfigFileManager.copyFileToSystemPath(getClass(), relativePath, sysDataPath, false);

		String destFilePath = sysDataPath + "/" + paraFile;

		return destFilePath;
	}
}
