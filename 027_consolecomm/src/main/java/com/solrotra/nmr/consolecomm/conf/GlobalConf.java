/*
 * Process-wide flags created lazily on the first getInstance call: isUI, which makes
 * ConfigFileManager.logbackConfig skip its work, plus useMoc and processOnly, all false until set.
 */
package com.solrotra.nmr.consolecomm.conf;

import com.solrotra.nmr.logging.LoggerFactory;

import org.slf4j.Logger;

public class GlobalConf {
	
	final Logger logger = LoggerFactory.getLogger(GlobalConf.class);
	
	private boolean isUI = false;    
	private boolean useMoc = false;
	
	private static GlobalConf instance = null;
	
	private boolean processOnly = false;

	/**
	 * The private constructor leaves getInstance as the only way to obtain the shared object.
	 */
	private GlobalConf() {} 

	public static GlobalConf getInstance() { 
		if(null == instance) {
			instance = new GlobalConf();
		}
		
		return instance;
	}
	
	public boolean isUI() {
		return isUI;
	}

	public boolean useMoc() {
		return useMoc;
	}

	public void setIsUI(boolean isUI) {
		this.isUI = isUI;
	}

	public void setUseMoc(boolean useMoc) {
		this.useMoc = useMoc;
	}
	
	public boolean isProcessOnly() {
		return processOnly;
	}
	
	public void setProcessOnly( boolean processOnly ) {
		this.processOnly = processOnly;
	}
}
