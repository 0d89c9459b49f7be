/*
 * Holds, in one lazily created shared instance, the settings of the 3D gradient shim feature: the
 * parameter map read from the console configuration XML, the named shim channel combinations,
 * field map state and the choice lists shown in its view. initParams finds or installs the
 * parameter file for the current console and overwrites the built-in choice lists from it.
 * initShimChannels rebuilds the channel map and writes it back. The instance also reacts to shim
 * channel change events by rerunning initShimChannels on the SWT UI thread, and tells one
 * registered listener when map measurement status or view parameters change.
 */
package com.solrotra.nmr.instrument.smartshim3d.param;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.instrument.smartshim3d.Activator;
import com.solrotra.nmr.instrument.smartshim3d.view.listener.ISmartShim3DIsMakeMapListener;
import com.solrotra.nmr.logging.LoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

public class SmartShim3DParamManager implements PropertyChangeListener{
	
	private static Logger log = LoggerFactory.getLogger(SmartShim3DParamManager.class);
	
	/**
	 * This is created on first getInstance call. The constructor is private, so this is the only
	 * instance.
	 */
	private static SmartShim3DParamManager instance = null;
	
	/**
	 * Keyed by the SmartShim3DContants parameter names. It stays null until initParams parses the
	 * file, so getShimParams can return null.
	 */
	private Map<String, Parameter> shimParams = null;
	
	// 当前选中的通道名称
	private String channelName = SmartShim3DContants.DEFAULT_CHANNEL_NAME;
	// 当前选中的通道
	private String  shimChannels = "z1_z2_z3_z4_z5_z6";
	// 所有可用的shim通道组合
	private Map<String,String> channels = new LinkedHashMap<String, String>();
	
    // 是否正在测量map
	private boolean isMakeMap = false;
	
	// 优化后是否保留梯度
	private boolean isOptimize = true;
	
	// 优化前的状态
	private String beforeGshimParams = "off";
	// 优化后的状态
	private String afterGshimParams = "off";
	
	private String evalMethod = "FIDArea";
	
	private String currFieldMapPath = SmartShim3DContants.DEFAULT_MAP_PATH;
	
	private boolean isAutoLock = true;
	
	/**
	 * These are built-in field-of-view choices. initParams replaces both only when the file has
	 * both the fovx and fovy entries; if either is missing, both keep these defaults.
	 */
	private String[] fovxs = new String[]{ "3.0", "3.5", "4.0", "4.5", "5.0", "5.5", "6.0" };
	 
	private String[] fovys = new String[]{ "3.0", "3.5", "4.0", "4.5", "5.0", "5.5", "6.0" };
	
	/**
	 * By position, the defaults pair "iteration" with "10" and "delta" with "0.12". The two
	 * setters replace each array on its own, and nothing checks that their lengths match.
	 */
	private String[] params = new String[]{ "iteration", "delta" };
	private String[] values = new String[]{ "10", "0.12" };
	
	// 测量map的核
	private String nucleus = "D";
	/**
	 * The default 4 by 4 grid agrees with the default phasecode "4x4". setNx, setNy and
	 * setPhasecode are independent, so nothing here keeps them consistent.
	 */
	private int nx = 4;
	private int ny = 4;
	// 相位
	private static String[] phasecodes = null;
	private String phasecode = "4x4";
	
	/**
	 * Holds at most one listener. setMakeMapListener replaces any earlier one, and when this is
	 * null the notifications are skipped.
	 */
	private ISmartShim3DIsMakeMapListener listener = null;
	
	/**
	 * These are fallback choice lists. Each one is replaced in initParams only if its key is
	 * present in the parameter file.
	 */
	String[] deltaCombox = new String[] {"0.15", "0.12", "0.1", "0.09",
			"0.08", "0.07", "0.06", "0.05", "0.04", "0.03", "0.02", "0.01"};

	String[] gzwinCombox = new String[] {"80", "75", "70", "65", "60", "55", "50",
			"45", "40", "35", "30", "20", "15", "10"};

	String[] iterationCombox = new String[] {"10", "9", "8", "7", "6", "5", "4", "3",
			"2", "1"};
	
	private String mapChannels = "";
	
	private boolean availableMap = false;
	
	private boolean isUpdateMapData = false;
	
	private float[][] currFiledDatas = null;
	
	private Map<String,String> shimcoilField = new LinkedHashMap<String, String>();
	
	private boolean showShimcoilFieldMap = true;
	
	private boolean optConvcompensate = false;
	
	private float[][] testData = null;
	
	
	public boolean isAvailableMap() {
		return availableMap;
	}
	public void setAvailableMap(boolean availableMap) {
		this.availableMap = availableMap;
	}
	
	private SmartShim3DParamManager(){}
	
	/**
	 * The method is synchronized so that concurrent first calls cannot create two instances.
	 */
	public synchronized static SmartShim3DParamManager getInstance(){
		if(instance == null){
			instance = new SmartShim3DParamManager();
		}
		return instance;
	}
	
	public void setMakeMapListener(ISmartShim3DIsMakeMapListener listener){
		this.listener = listener;
	}
	
	/**
	 * If the console's parameter file is missing, this copies the bundled Q1 or Q2 copy into the
	 * console config path and looks it up again. It then parses the file and overwrites the choice
	 * lists. Any exception is only logged, so fields assigned before the failure keep their new
	 * values and the later ones keep their old values.
	 */
	public void initParams(){
		try{
			String filename = SmartShim3DContants.SMARTSHIM3D_PARAM_FILENAME;
			String consoleVersion = NMRGlobal.getInstance().getConsoleVersion();
			File confFile = ConfigFileManager.getConsoleConfigFilePath(consoleVersion, filename);
			// "Q1" is used unless NMRGlobal reports a Q2 console, which selects the
			// "/resources/Q2/config/" copy instead.
			if(confFile == null){
				String consoleType = "Q1";
				if(NMRGlobal.getInstance().isQ2ConsoleVersion()){
					consoleType = "Q2";
				}
				
				ConfigFileManager.copyFileToSystemPath(Activator.class, 
						"/resources/" + consoleType + "/config/" + filename,
						SystemPathManager.getConsoleConfigPath(consoleVersion).getAbsolutePath(), false) ;
				
				confFile = ConfigFileManager.getConsoleConfigFilePath(consoleVersion, filename);
				// If the file is still missing after the copy, the method returns with shimParams
				// null and all lists at their defaults.
				if(confFile == null){
					log.error("init 3D Grad Shim file failed. ");
					return;
				}
			}
			
			
			// The file is always read with nucleus "D" and phasecode "4x4" here, whatever the
			// nucleus and phasecode fields currently hold.
			shimParams = SmartShim3DParamUtil.getNmrShimParam(confFile.getAbsolutePath(), "D", "4x4");
			if(shimParams == null){
				log.error("init 3D Grad Shim Parameters failed. ");
				return;
			}
			
			// The FOV entries supply their values through the "list" attribute, while delta, gzwin
			// and iteration below use "items". All of them are comma-separated.
			if(shimParams.containsKey(SmartShim3DContants.PARAM_FOVX)
					&& shimParams.containsKey(SmartShim3DContants.PARAM_FOVY)){
				String[] arrFovx = shimParams.get(SmartShim3DContants.PARAM_FOVX).
						getAttribute("list").split(",");
				String[] arrFovy = shimParams.get(SmartShim3DContants.PARAM_FOVY).
						getAttribute("list").split(",");
					
				fovxs = SmartShim3DParamUtil.getDouble2String(arrFovx);
				fovys = SmartShim3DParamUtil.getDouble2String(arrFovy);
			} 
			
			
			if(shimParams.containsKey(SmartShim3DContants.PARAM_DELTATIME)){
				 String[] deltatimes = shimParams.get(SmartShim3DContants.PARAM_DELTATIME).
				 getAttribute("items").split(",")  ;
				 deltaCombox = SmartShim3DParamUtil.getDouble2String(deltatimes);
			}
			
			if(shimParams.containsKey(SmartShim3DContants.PARAM_GZLEVEL)){
				 String[] gzwins = shimParams.get(SmartShim3DContants.PARAM_GZLEVEL).
				 getAttribute("items").split(",")  ;
				 gzwinCombox = SmartShim3DParamUtil.getDouble2String(gzwins);
			}
			 
			
			if(shimParams.containsKey(SmartShim3DContants.PARAM_ITERATION)){
				 String[] iterations = shimParams.get(SmartShim3DContants.PARAM_ITERATION).
				 getAttribute("items").split(",")  ;
				 // Iteration values go through getInt2String, while the other lists use
				 // getDouble2String.
				 iterationCombox = SmartShim3DParamUtil.getInt2String(iterations);
			}
			 
			phasecodes = SmartShim3DParamUtil.getPhasecodes("D");
		}catch(Exception e){
			log.error(e.getMessage());
			log.error("Failed to init smart shim 3d parameters.");
		}
	}
	
	/**
	 * Joins all shim coils with underscores into the default combination and selects it. It merges
	 * any combinations stored in ShimChannel.xml into channels, then saves them. If the config
	 * path is null, the method returns before the channel name or channels change.
	 */
	public void initShimChannels(){
		String filename = SmartShim3DContants.SMARTSHIM3D_SHIMCHANNEL_FILENAME;
		File configPath = SystemPathManager.getConsoleConfigPath(CompManager.getInstance().getConsoleVersion());
		if(configPath == null){
			log.error("failed to get system path");
			return;
		}
		
		String[] shimCoils = SmartShim3DParamUtil.getShimCoils();
		StringBuffer sb = new StringBuffer();
		// The last coil gets no trailing separator. For example, coils z1, z2 and z3 give
		// "z1_z2_z3", and an empty coil array gives "".
		for(int i = 0; i < shimCoils.length; i++){
			if(i == shimCoils.length -1){
				sb.append(shimCoils[i]);
			}else{
				sb.append(shimCoils[i] + "_");
			}
		}
		
		// 如果加载不到ShimChannel.xml，默认启用所有的Shim通道
		getInstance().setChannelName(SmartShim3DContants.DEFAULT_CHANNEL_NAME);
		getInstance().setShimChannels(sb.toString());
		
		File shimChannelPath = new File(configPath, filename);
		if(shimChannelPath.exists()){
			// Entries are added to the existing channels map, which is not cleared first. Names
			// that are already present are overwritten, and names missing from the file are kept.
			SmartShim3DParamUtil.getShimChannels(channels, shimChannelPath.getAbsolutePath());
		}
		
		// This is put after the file entries, so a "Default" entry read from the file gets the
		// all-coils value. In the LinkedHashMap, an existing key keeps its position.
		channels.put(SmartShim3DContants.DEFAULT_CHANNEL_NAME, sb.toString());
		// 保存通道组合到ShimChannel.xml
		SmartShim3DParamUtil.saveChannels2File();
	}

	public Map<String, Parameter> getShimParams() {
		return shimParams;
	}

	public void setShimParams(Map<String, Parameter> shimParams) {
		this.shimParams = shimParams;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getShimChannels() {
		return shimChannels;
	}

	public void setShimChannels(String shimChannels) {
		this.shimChannels = shimChannels;
	}

	public Map<String, String> getChannels() {
		return channels;
	}

	public void setChannels(Map<String, String> channels) {
		this.channels = channels;
	}

	public boolean isMakeMap() {
		return isMakeMap;
	}

	/**
	 * The flag is stored before the listener is notified, so a listener that calls isMakeMap sees
	 * the new value.
	 */
	public void setMakeMap(boolean isMakeMap) {
		this.isMakeMap = isMakeMap;
		if(listener != null){
			listener.updateMakeMapStatus(isMakeMap);
		}
	}
	
	public void updateSmartShim3DViewParams(){
		if(listener != null){
			listener.updateViewParams();
		}
	}
	
	public boolean isOptimize() {
		return isOptimize;
	}
	public void setOptimize(boolean isOptimize) {
		this.isOptimize = isOptimize;
	}

	public String getBeforeGshimParams() {
		return beforeGshimParams;
	}

	public void setBeforeGshimParams(String beforeGshimParams) {
		this.beforeGshimParams = beforeGshimParams;
	}

	public String getAfterGshimParams() {
		return afterGshimParams;
	}

	public void setAfterGshimParams(String afterGshimParams) {
		this.afterGshimParams = afterGshimParams;
	}

	public String getEvalMethod() {
		return evalMethod;
	}

	public void setEvalMethod(String evalMethod) {
		this.evalMethod = evalMethod;
	}

	public String getCurrFieldMapPath() {
		return currFieldMapPath;
	}

	public void setCurrFieldMapPath(String currFieldMapPath) {
		this.currFieldMapPath = currFieldMapPath;
	}

	public boolean isAutoLock() {
		return isAutoLock;
	}

	public void setAutoLock(boolean isAutoLock) {
		this.isAutoLock = isAutoLock;
	}

	public String[] getFovxs() {
		return fovxs;
	}

	public void setFovxs(String[] fovxs) {
		this.fovxs = fovxs;
	}

	public String[] getFovys() {
		return fovys;
	}

	public void setFovys(String[] fovys) {
		this.fovys = fovys;
	}

	public String[] getParams() {
		return params;
	}
	
	public String[] getValues() {
		return values;
	}
	
	public void setParams(String[] params) {
		this.params = params;
	}
	
	public void setValues(String[] values) {
		this.values = values;
	}
	
	public int getNx() {
		return nx;
	}

	public void setNx(int nx) {
		this.nx = nx;
	}

	public int getNy() {
		return ny;
	}

	public void setNy(int ny) {
		this.ny = ny;
	}

	public String getNucleus() {
		return nucleus;
	}

	public void setNucleus(String nucleus) {
		this.nucleus = nucleus;
	}

	public String[] getPhasecodes() {
		return phasecodes;
	}

	public String getPhasecode() {
		return phasecode;
	}

	/**
	 * An empty string is ignored and the previous phasecode is kept.
	 */
	public void setPhasecode(String phasecode) {
		if(!phasecode.isEmpty()){
			this.phasecode = phasecode;
		}
	}

	public String[] getDeltaCombox() {
		return deltaCombox;
	}

	public void setDeltaCombox(String[] deltaCombox) {
		this.deltaCombox = deltaCombox;
	}

	public String[] getGzwinCombox() {
		return gzwinCombox;
	}

	public void setGzwinCombox(String[] gzwinCombox) {
		this.gzwinCombox = gzwinCombox;
	}

	public String[] getIterationCombox() {
		return iterationCombox;
	}

	public void setIterationCombox(String[] iterationCombox) {
		this.iterationCombox = iterationCombox;
	}
	
	public String getMapChannels() {
		return mapChannels;
	}
	
	public void setMapChannels(String mapChannels) {
		this.mapChannels = mapChannels;
	}
	
	/**
	 * Registers under shimChannelChanged. removeListener must use the same id to unregister.
	 */
	public void addListener(){
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.shimChannelChanged, this);	
	}
	
	public void removeListener(){
		 NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.shimChannelChanged, this);
	}

	@Override
	public void propertyChange(final PropertyChangeEvent arg0) {
		// The work is queued with asyncExec, so initShimChannels runs later on the SWT UI thread
		// rather than on the thread that fired the event, and propertyChange returns first.
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				// Only this property name triggers a rebuild; events with other names do nothing.
				if (arg0.getPropertyName().equals("addShimChangedListener"))
				{
					initShimChannels();
				}
			}
		});
	}
	
	public boolean isUpdateMapData() {
		return isUpdateMapData;
	}
	
	public void setUpdateMapData(boolean isUpdateMapData) {
		this.isUpdateMapData = isUpdateMapData;
	}
	
	public float[][] getCurrFiledDatas() {
		
		return currFiledDatas;
	}
	
	public void setCurrFiledDatas(float[][] currFiledDatas) {
		this.currFiledDatas = currFiledDatas;
	}
	
	/**是否优化对流补偿
	 * @return
	 */
	public boolean isOptConvcompensate() {
		return optConvcompensate;
	}
	
	/******
	 * 设置是否优化对流补偿
	 *@param optConvcompensate
	 */
	public void setOptConvcompensate(boolean optConvcompensate) {
		this.optConvcompensate = optConvcompensate;
	}
	
	/**获取shimCoil场分布信息
	 * @return
	 */
	public Map<String,String> getShimcoilField(){
		return this.shimcoilField;
	}
	
	public void setShimcoilField(Map<String,String> shimcoilField){
		this.shimcoilField = shimcoilField;
	}
	
	public boolean isShowShimcoilFieldMap(){
		return this.showShimcoilFieldMap;
	}
	
	public void setShowShimcoilFieldMap(boolean showShimcoilFieldMap){
		this.showShimcoilFieldMap = showShimcoilFieldMap;
	}
	
	public float[][] getTestData(){
		return this.testData;
	}
	
	/**
	 * Copies each element by narrowing from double to float, so it stores a new array and keeps
	 * ragged row lengths. Values lose precision in the cast; for example, 0.1 becomes the nearest
	 * float. A null row or a null argument throws.
	 */
	public void setTestData(double[][] testData){
		this.testData = new float[testData.length][];
		for(int i = 0 ; i < testData.length ; i++){
			this.testData[i] = new float[testData[i].length];
			for(int j = 0 ; j < testData[i].length ; j++){
				this.testData[i][j] = (float)testData[i][j];
			}
		}
	}
}
