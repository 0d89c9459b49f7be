/*
 * Holds program-wide NMR settings in one lazily created shared instance: lock frequency and
 * nucleus, solvent, sample, languages, UI and system state, Varian and Bruker conversion and
 * upload flags with their paths, and the GxP and process-only modes. Callers reach it through
 * getInstance and the plain accessors. getGlobalXml turns a subset of the current values into an
 * XML parameters text. Only the solvent, lock nucleus and lock frequency setters are synchronized
 * on the instance; the getters and the other setters are not.
 */
package com.solrotra.nmr.common.system;

import com.solrotra.nmr.common.interfaces.IExpDequeue;

public class NmrGlobal {
	/**
	 * Fixed for the whole run; getVersion is its only reader here and there is no setter.
	 */
	private final String version = "SpinStudioJ_3.2.1_20251217";
	private String sample = "";
	private String solvent = "D2O";
	//@ 锁频值
	private double lockFreq = 76.1234567;
	private String lockNucleus = "D";
	/**
	 * Created on the first getInstance call and kept for the rest of the run.
	 */
	private static NmrGlobal instance = null;
	
	/**
	 * Stays null until setExpDequeue is called, so callers of getExpDequeue must allow for null.
	 */
	private IExpDequeue expDequeue = null;
	private String expCtrlRelativePath = ".";
	private String defaultLanguage = "en";
	/**
	 * Null until the first addLanguage call; getLanguages hands out this same list, not a copy.
	 */
	private java.util.List<String> languages = null;
	private boolean ui = true;
	//@ 系统状态
	private int sysStatus = 0;
	private boolean useFTP = true;
	//@ 是不是将NMR文件转换成Varian文件
	private boolean isConvert2Varian = false;
	//@ 是不是上述NMR转换的Varian 可以上传到FTP上
	private boolean isUploadNMRFile = false;
	
	//@ 是不是上传Varian文件
	private boolean isUploadVarianFile = false;
	//@ 上传NMR转换的Varian文件的路径
	private String convertVarianPath = "D:/Data/Global/Data1";
	//@ 是不是将NMR文件转换成Bruker文件
	private boolean isConvert2Bruker = false;
	//@ 是不是上述NMR转换的Bruker 可以上传到FTP上
	private boolean isUploadBruker = false;
	//@ 上传NMR转换的Bruker文件的路径
	private String convertBrukerPath = "D:/Data/Global/Bruker";
	//@ 是不是GxP模式
	private boolean isGxPMode = false;
	
	private boolean isCompareShimValue = false;
	
	public Object lock = new Object();
	
	//@ 上次软件操作的时间
	public long lastSoftwareOperatorTime = System.currentTimeMillis();
	
	//@ UI是否锁定
	public boolean isUILocked = false;
	//@ 溶剂抑制类型
	private int solventSuppressionType = 0;
	//@ Example Data
	private boolean isInstallExampleData = true;
	//@ 是否只做处理
	private boolean isProcessOnly = false; 
	private NmrGlobal(){}
	
	public static NmrGlobal getInstance()
	{
		// The instance is built on the first call only; every later call returns that same object,
		// so a value set anywhere is seen by all callers.
		if (instance == null)
			instance = new NmrGlobal();
		return instance;
	}

	public String getSolvent() {
		return solvent;
	}
	/**
	 * Synchronized on the instance, as are setLockNucleus and setLockFreq, while getSolvent and
	 * the other getters read without locking.
	 */
	public synchronized void setSolvent(String solvent) {
		this.solvent = solvent;
	}
	public String getLockNucleus(){
		return lockNucleus;
	}

	public synchronized void setLockNucleus(String lockNuc) {
		this.lockNucleus = lockNuc;
	}

	public double getLockFreq() {
		return lockFreq;
	}

	public synchronized void setLockFreq(double lockFreq) {
		this.lockFreq = lockFreq;
	}
	public IExpDequeue getExpDequeue() {
		return expDequeue;
	}

	public void setExpDequeue(IExpDequeue expDequeue) {
		this.expDequeue = expDequeue;
	}

	public String getSample() {
		return sample;
	}

	public void setSample(String sample) {
		this.sample = sample;
	}

	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	public void setDefaultLanguage(String defaultLanguage) {
		this.defaultLanguage = defaultLanguage;
	}

	public java.util.List<String> getLanguages() {
		return languages;
	}

	/**
	 * The list stays null until the first call, so getLanguages can return null; a language
	 * already present is not added a second time.
	 */
	public void addLanguage(String language) {
		if (languages == null)
			languages = new java.util.ArrayList<String>();
		if (languages != null && !languages.contains(language))
			languages.add(language);
	}

	public boolean isUi() {
		return ui;
	}

	public void setUi(boolean ui) {
		this.ui = ui;
	}
	
	public int getSysStatus() {
		return sysStatus;
	}
	
	public void setSysStatus(int sysStatus) {
		this.sysStatus = sysStatus;
	}

	public boolean isUseFTP() {
		return useFTP;
	}

	public void setUseFTP(boolean useFTP) {
		this.useFTP = useFTP;
	}
	
	/**
	 * 返回是不是把NMR文件生成Varian结构的文件
	 */
	public boolean isConvert2Varian() {
		return isConvert2Varian;
	}

	public void setConvert2Varian(boolean isConvert2Varian) {
		this.isConvert2Varian = isConvert2Varian;
	}
	
	/**
	 * 如果isConverVarian为真， 生成的Varian文件是不是上传到FTP上去
	 */
	public boolean isUploadNMRFile() {
		return isUploadNMRFile;
	}
	public void setUploadNMRFile(boolean isUploadNMRFile) {
		this.isUploadNMRFile = isUploadNMRFile;
	}
	/**
	 * 是不是上传Varian文件
	 */
	public boolean isUploadVarianFile() {
		return isUploadVarianFile;
	}
	
	public void setUploadVarianFile(boolean isUploadVarianFile) {
		this.isUploadVarianFile = isUploadVarianFile;
	}
	/**
	 * 获取把NMR文件转换成Varian文件的路径
	 */
	public String getConvertVarianPath() {
		return convertVarianPath;
	}

	public void setConvertVarianPath(String convertVarianPath) {
		this.convertVarianPath = convertVarianPath;
	}
	
	/**
	 * 返回是不是把NMR文件转换成Bruker文件
	 */
	public boolean isConvert2Bruker() {
		return isConvert2Bruker;
	}

	public void setConvert2Bruker(boolean isConvert2Bruker) {
		this.isConvert2Bruker = isConvert2Bruker;
	}
	
	public boolean isUploadBruker() {
		return isUploadBruker;
	}

	public void setUploadBruker(boolean isUploadBruker) {
		this.isUploadBruker = isUploadBruker;
	}
	
	public String getConvertBrukerPath() {
		return convertBrukerPath;
	}

	public void setConvertBrukerPath(String convertBrukerPath) {
		this.convertBrukerPath = convertBrukerPath;
	}
	public String getVersion() {
		return version;
	}
	public boolean isGxPMode() {
		return isGxPMode;
	}

	public void setGxPMode(boolean isGxPMode) {
		this.isGxPMode = isGxPMode;
	}

	public boolean isCompareShimValue() {
		return isCompareShimValue;
	}

	public void setCompareShimValue(boolean isCompareShimValue) {
		this.isCompareShimValue = isCompareShimValue;
	}

	public long getLastSoftwareOperatorTime() {
		return lastSoftwareOperatorTime;
	}

	public void setLastSoftwareOperatorTime(long lastSoftwareOperatorTime) {
		this.lastSoftwareOperatorTime = lastSoftwareOperatorTime;
	}

	public boolean isUILocked() {
		return isUILocked;
	}

	public void setUILocked(boolean isUILocked) {
		this.isUILocked = isUILocked;
	}

	public int getSolventSuppressionType() {
		return solventSuppressionType;
	}

	public void setSolventSuppressionType(int solventSuppressionType) {
		this.solventSuppressionType = solventSuppressionType;
	}

	/**
	 * Builds the text with CRLF line ends and tab indentation, joining current field values into
	 * the attribute text as they are, without escaping. With the defaults it gives isUI 1,
	 * lockfrqb 76.1234567, locknucleus D, processOnly false, solvent D2O and language default en.
	 */
	public String getGlobalXml()
	{
		StringBuffer sbf = new StringBuffer();
		sbf.append("<?xml version='1.0' encoding='UTF-8'?>")
			.append("\r\n<parameters>")
			.append("\r\n\t<global>");
		// The param is typed integer with range 0 to 1, so true becomes 1 and false becomes 0.
		int flag = ui ? 1: 0;
		sbf.append("\r\n\t\t<param name=\"isUI\" type=\"integer\" value=\"" + flag + "\" min=\"0\" max=\"1\" />");
		sbf.append("\r\n\t\t<param name=\"useMoc\" type=\"integer\" value=\"0\" min=\"0\" max=\"1\" />");
		// The value is written by Double.toString, so 76.1234567 stays 76.1234567 and 100.5
		// appears as 100.5; the digits attribute is fixed text and does not round it.
		sbf.append("\r\n\t\t<param name=\"lockfrqb\" type=\"real\" digits=\"7\" value=\"" + lockFreq + "\" min=\"0\" max=\"1000000\" />");
		sbf.append("\r\n\t\t<param name=\"locknucleus\" type=\"string\" value=\"" + lockNucleus + "\" />");
		// Written as true or false, unlike isUI, which is written as 1 or 0.
		sbf.append("\r\n\t\t<param name=\"processOnly\" type=\"bool\" value=\"" + isProcessOnly + "\" />");
		sbf.append("\r\n\t</global>");
		sbf.append("\r\n\t<sample>")
			.append("\r\n\t\t<param name=\"sample\" type=\"string\" value=\"\" />")
			.append("\r\n\t\t<param name=\"solvent\" type=\"string\" value=\"" + solvent + "\" />")
			.append("\r\n\t</sample>");
		
		// Only the default attribute comes from a field; the two support entries are fixed and do
		// not come from the languages list.
		sbf.append("\r\n\t<language default=\"" + defaultLanguage + "\">")
			.append("\r\n\t\t<support>zh_CN</support>")
			.append("\r\n\t\t<support>en</support>")
			.append("\r\n\t</language>");
		
		sbf.append("\r\n</parameters>");
		return sbf.toString();
	}

	/**
	 * @return the isInstallExampleData
	 */
	public boolean isInstallExampleData() {
		return isInstallExampleData;
	}

	/**
	 * @param isInstallExampleData the isInstallExampleData to set
	 */
	public void setInstallExampleData(boolean isInstallExampleData) {
		this.isInstallExampleData = isInstallExampleData;
	}

	/**
	 * @return the isProcessOnly
	 */
	public boolean isProcessOnly() {
		return isProcessOnly;
	}

	/**
	 * @param isProcessOnly the isProcessOnly to set
	 */
	public void setProcessOnly(boolean isProcessOnly) {
		this.isProcessOnly = isProcessOnly;
	}
	
}
