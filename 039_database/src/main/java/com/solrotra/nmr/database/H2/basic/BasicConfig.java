package com.solrotra.nmr.database.H2.basic;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.database.H2.H2Jdbc;
import com.solrotra.nmr.database.H2.bean.dataconvert.DataConvert;

/**
 * Loads the basic settings kept in the Global database into the program's globals.
 */
public class BasicConfig {

	/**
	 * Copies the 'global' row of dataconvertconf into NmrGlobal. Without that row the globals keep
	 * their values.
	 */
	public void initDataConvertConfig() {
		DataConvert convert = new H2Jdbc().selectOne("select * from dataconvertconf where type='global'",
				DataConvert.class.getName(), "Global");
		if (convert == null) {
			return;
		}
		NmrGlobal global = NmrGlobal.getInstance();
		global.setConvert2Varian(Boolean.valueOf(convert.getIsConvert2Varian()));
		global.setUploadNMRFile(Boolean.valueOf(convert.getIsUploadNMRData()));
		global.setUploadVarianFile(Boolean.valueOf(convert.getIsUploadVarianData()));
		global.setConvertVarianPath(convert.getConvertvarianpath());
		global.setConvert2Bruker(Boolean.valueOf(convert.getIsConvert2Bruker()));
		global.setUploadBruker(Boolean.valueOf(convert.getIsUploadBrukerData()));
		global.setConvertBrukerPath(convert.getConvertbrukerpath());
	}
}
