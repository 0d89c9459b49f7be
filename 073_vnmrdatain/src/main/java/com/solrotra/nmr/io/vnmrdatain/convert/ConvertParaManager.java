/*
 * Lazily creates one shared manager that loads and caches two conversion rule sets: Varian to
 * SPINSTUDIOJ, and the reverse. On the first request for a direction, the bundled XML file is
 * copied into the global config directory and parsed. Later requests return the same cached
 * ParameterSet object, not a copy.
 */
package com.solrotra.nmr.io.vnmrdatain.convert;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.datainout.common.ConfigFileManager;
import com.solrotra.nmr.io.datainout.commonread.ConvertParaXMLReader;
import com.solrotra.nmr.io.vnmrdatain.Activator;

import java.io.File;

public class ConvertParaManager {
	
	private ParameterSet varianToWnmr;
	private ParameterSet wnmrToVarian;
	private static ConvertParaManager convertParaManager = null;
	
	public static ConvertParaManager getInstance() {
		if(convertParaManager == null){
			convertParaManager = new ConvertParaManager();
		}
		
		return convertParaManager;
	}
	
	private ConvertParaManager(){
		varianToWnmr = null;
		wnmrToVarian = null;
	}
	
	/**
	 * Only the two Varian/SPINSTUDIOJ pairings are handled; any other pair logs an error and
	 * returns null with nothing cached.
	 */
	public ParameterSet getConvertPara(CommonStruct.DataVendor inVendor,CommonStruct.DataVendor outVendor){
		
		String ConvertParaPathName = "";
		
		//1.从jar包中复制并读取VarianToWNMR.xml配置文件		
		if(inVendor == CommonStruct.DataVendor.VARIAN && outVendor == CommonStruct.DataVendor.SPINSTUDIOJ){
			if (varianToWnmr == null){
				ConvertParaPathName = "/config/VarianToWNMR.xml";
				varianToWnmr = readConvertParaSet(ConvertParaPathName);
			}
			return varianToWnmr;
		}else if(inVendor == CommonStruct.DataVendor.SPINSTUDIOJ && outVendor == CommonStruct.DataVendor.VARIAN){  

			if (wnmrToVarian == null){
				ConvertParaPathName = "/config/WNMRToVarian.xml";
				wnmrToVarian = readConvertParaSet(ConvertParaPathName);
			}
			
			return wnmrToVarian;
		}
		NmrLog4j.log("DataIO").error("Get convert paraset failed!");
		return null;
	}
	

	/**
	 * fileName is a resource path inside the bundle of Activator; the reader parses the copy
	 * placed under destPath, not the bundled resource itself.
	 */
	private ParameterSet readConvertParaSet(String fileName){
		File destPath = SystemPathManager.getGlobalConfigPath();
		//从jar包中复制并读取配置文件
		File convertParaFile = ConfigFileManager.copyFileToSystem(Activator.class,fileName,destPath);
		ConvertParaXMLReader convertParaReader = new ConvertParaXMLReader(convertParaFile.getAbsolutePath());
		return convertParaReader.GetParameterSet();
	
	}

}
