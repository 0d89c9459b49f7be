/*
 * Lazily creates one shared holder for the default Varian parameter set, read from the bundled
 * "/Varian_para" directory after it is copied into the dataio folder under the data path. The
 * first VARIAN request loads and caches the set together with the reader's attribute map, and
 * every call returns a clone. Changing the 2D/qf flag discards the cache, so the next request
 * rereads the set using the new flag.
 */
package com.solrotra.nmr.io.vnmrdatain.convert;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.datainout.common.ConfigFileManager;
import com.solrotra.nmr.io.vnmrdatain.VnmrDataIn;
import com.solrotra.nmr.io.vnmrdatain.common.VarianPara;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class InitialVarianPara {
	private ParameterSet procpar = null;
	private static InitialVarianPara initialVarianPara = null;
	/**
	 * Empty until the first load, then replaced by the reader's map on each reload; getAttrMap
	 * returns this map itself.
	 */
	private Map<String,VarianPara> attrMap = new HashMap<String,VarianPara>();
	private boolean is2DAndQfMode = false;
	private InitialVarianPara(){}
	
	public static InitialVarianPara getInstance() {
		if(initialVarianPara == null){
			initialVarianPara = new InitialVarianPara();
		}
		
		return initialVarianPara;
	}
	
    /**
     * Returns null for any vendor other than VARIAN and on any exception; exceptions are logged by
     * type.
     */
    public ParameterSet getInitialVarianPara(CommonStruct.DataVendor dataVendor){
    	try {
    		if(dataVendor != CommonStruct.DataVendor.VARIAN){
    			return null;
    		}
    		if(procpar == null){
        		procpar = readInitialVnmrPara(dataVendor);
        	}
        	
        	return procpar.clone();
		} catch (Exception e) {
			if(e instanceof NullPointerException){
				NmrLog4j.log().error("Get initinal BS paras failed!");
			}else if(e instanceof CloneNotSupportedException){ //callers get a clone so they can edit it
				NmrLog4j.log().error("Clone error.");
			}else {
				NmrLog4j.log().error(e.getMessage());
			}
		}
		
		return null;
    }
    
	private ParameterSet readInitialVnmrPara(CommonStruct.DataVendor dataVendor){
		
		String relativePath = "";
		
		if(dataVendor == CommonStruct.DataVendor.VARIAN){
			relativePath = "/Varian_para";
		}
			
		File destPath = new File(SystemPathManager.getDataPath() + "/dataio");
		File absPath = ConfigFileManager.copyPathToSystem(this.getClass(),relativePath,destPath);
		
		VnmrDataIn dataReader = new VnmrDataIn();
		dataReader.setDataVendor(dataVendor);
		ParameterSet initialParaSet = dataReader.importOriginalParams(absPath,is2DAndQfMode);
		attrMap = dataReader.getAttrMap();
		
		return initialParaSet;
	}

	public Map<String,VarianPara> getAttrMap() {
		return attrMap;
	}

	public boolean isIs2DAndQfMode() {
		return is2DAndQfMode;
	}

	public void setIs2DAndQfMode(boolean is2dAndQfMode) {
		is2DAndQfMode = is2dAndQfMode;
		
		//'procpar' depends on this mode, so it has to be read again.
		procpar = null;
	}
}
