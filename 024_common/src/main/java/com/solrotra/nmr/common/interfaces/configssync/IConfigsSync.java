/*
 * Pairs getSyncFileList, which lists SyncFileInfo entries, with executeSync, which takes a list
 * for an experiment and jdx id, returns a list and receives an errorMsg StringBuilder.
 */
package com.solrotra.nmr.common.interfaces.configssync;

import com.solrotra.nmr.common.param.SyncFileInfo;

import java.util.List;

public interface IConfigsSync {
	
	
	
	public List<SyncFileInfo> getSyncFileList();
	
	public List<SyncFileInfo> executeSync(String expId,String jdxId,List<SyncFileInfo> fileList,StringBuilder errorMsg);
	
	
	
}
