/*
 * Holds process-wide console state in one lazily created instance: solvent, lock frequency and
 * nucleus, default language, spectrum direction, console version and per-channel RF initialisation
 * flags. GlobalConfigIO fills several of these from global.xml while holding lock.
 */
package com.solrotra.nmr.consolecomm.system;

import java.util.HashMap;
import java.util.Map;

public class NMRGlobal {
	
	private String solvent = "CDCL3";
    public double lockFreq=76.1234567;
    private String defaultLanguage = "en";//默认语言选项
    private boolean isSpecReverse = false;//频谱是否反转
    private Map<String, Boolean> rfInitMap = new HashMap<String, Boolean>();//标识射频板是否初始化
    private int F19ChannNo4MultiAvailable = 1;//19F同时观察的通道
    private String lockNucleus = "D";//锁场核
    private String nmrConsoleVersion = "Quantum-I-Plus";//NMR控制台版本
    
    private static NMRGlobal instance = null;
    /**
     * Plain monitor shared with GlobalConfigIO to serialise access to global.xml; the synchronized
     * setters use the instance's own monitor, not this one.
     */
    public Object lock= new Object();
    
    public NMRGlobal(){
    	rfInitMap.clear();
    }
    
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized NMRGlobal getInstance() {
		if(instance==null){
			instance = new NMRGlobal();
		}
		return instance;
	}
	
	public synchronized void setSolvent(String solvent) {
		this.solvent = solvent;
	}
	
	public String getSolvent(){
		return this.solvent;
	}
	
	public double getLockFreq() {
		return lockFreq;
	}

	public synchronized void setLockFreq(double lockFreq) {
		this.lockFreq = lockFreq;
	}

	public String getLockNucleus(){
		return lockNucleus;
	}
 
	public synchronized void setLockNucleus(String lockNuc){
		lockNucleus = lockNuc;
	}
	
	public String getDefaultLanguage() {
		return defaultLanguage;
	}
	
	public void setDefaultLanguage(String defaultLanguage) {
		this.defaultLanguage = defaultLanguage;
	}
	
	public boolean isSpecReverse() {
		return isSpecReverse;
	}
	
	public void setSpecReverse(boolean isSpecReverse) {
		this.isSpecReverse = isSpecReverse;
	}
	
	public int getF19Channel4MultiAvailable() {
		return F19ChannNo4MultiAvailable;
	}
	
	public void setF19Channel4MultiAvailable(int F19ChannelNo) {
		this.F19ChannNo4MultiAvailable = F19ChannelNo;
	}

	public String getConsoleVersion(){
		return nmrConsoleVersion;
	}

	public void setConsoleVersion(String version){
		this.nmrConsoleVersion = version;
	}
	
	/**
	 * Exact, case-sensitive match; the default Quantum-I-Plus or any other string gives false.
	 */
	public boolean isQ2ConsoleVersion() {
		if ("Quantum-II".equals(nmrConsoleVersion)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * A channel never passed to setRFInitialized reads as not initialised.
	 */
	public boolean isRFInitialized(String probeChannel) {
		if (rfInitMap.containsKey(probeChannel)) {
			return rfInitMap.get(probeChannel);
		} else {
			return false;
		}
	}
	
	public void setRFInitialized(String probeChannel, boolean rfInitialized) {
		rfInitMap.put(probeChannel, rfInitialized);
	}
}
