package com.solrotra.nmr.instrument.stm.exp;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.Component;
import com.solrotra.nmr.consolecfg.components.RfPwrAmplifier;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.instrument.tune.Activator;
import com.solrotra.nmr.instrument.tune.param.TuneParamManager;
import com.solrotra.nmr.instrument.tune.view.ViewsUtil;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Singleton that holds the STM tuning settings read from stm.xml. It also reacts to property
 * change events once addListener has been called.
 */
public class STMParamsManager implements PropertyChangeListener {
	private Logger logger = LoggerFactory.getLogger(STMParamsManager.class);

	/**
	 * which determine the probe tuning parameters should detect by the software
	 * or input Manually
	 */
	private boolean isAutoTune = true;

	/**
	 * initialize the auto tuning values or not
	 */
	private boolean isDefaultPosition = true;

	/**
	 * use cal phase the data(rel and img) or not
	 */
	private boolean doCalPhase = true;

	/**
	 * the tune sweep width
	 */
	private double tunesw = 2.0;

	/**
	 * the initial tune sweep width
	 */
	private double tuneInitialsw = 2.0;

	/**
	 * the tune sweep items
	 */
	private String[] tuneSwItems = { "1.0", "2.0", "3.0", "4.0", "5.0" };

	/**
	 * the tune points
	 */
	private int tunepoint = 200;

	/**
	 * the tune points items
	 */
	private String[] tunePointItems = { "200", "400", "800" };

	/**
	 * the tune nucleus
	 */
	private String nucleus = "H1";

	/**
	 * the tune frequency
	 */
	private double tuneFreq = 399.72;

	/**
	 * the save type which contains the index of open, short, load and calphase
	 */
	private int saveType = 0;

	/**
	 * the item of save type which contains the items of open, short, load and
	 * calphase
	 */
	private String[] saveTypeItems = { "open", "short", "load", "calphase" };

	/**
	 * which display rel data or img data and both of them
	 */
	private int showType = 0;

	/**
	 * the calibrate parameter
	 */
	private CalibrateParam calibrateParam = new CalibrateParam();

	/**
	 * The rel of measure data
	 */
	private double[] relData = null;

	/**
	 * The img of measure data
	 */
	private double[] imgData = null;

	/**
	 * is start tune for the first time?
	 */
	private boolean firstTime = true;

	/**
	 * is display stm view for the first time?
	 */
	private boolean isFirstShow = true;
	
	/**
	 * Whether to use OPC UA
	 */
	private boolean useOpcUa = false;
	/**
	 * use Network Analyze with extent version(Extent stm version)
	 */
	private boolean isExtentVNA = false;
	
	/**
	 * the probe manufacture
	 */
	private int probeManufacture = 1;
	
	/**
	 * the horizontal Actuator default position values
	 */
	private int[] HActuatorPosition = new int[2];
	
	/**
	 * the x actuators default position 
	 * array 0,1 is store the position of x actuator without coarse
	 * array 0,1,2,3,4,5,6 is store the position of x actuator with coarse
	 */
	private int[] XActuatorPosition = new int[7];
	
	/**
	 * whether init the Bluker manufacture actuator default position
	 */
	private boolean isInitBlukerActsPosition = false;
	
	/**
	 * the default channel no for the tune frequency
	 */
	private int channelNo = 1;
	
	/**
	 * the thrid manufacture stm configuration
	 */
	private ThirdManufSTMConfig thirdSTMConfig = new ThirdManufSTMConfig();
	
	/**
	 * Actuator number to position, filled by the position setters and setActuatorLaps.
	 */
	private Map<Integer, Integer> actuatorLaps = new HashMap<Integer, Integer>();
	
	/**
	 * Labels for the three coarse tuning steps, while matching has only two.
	 */
	private List<String>coarseTuningBtnFct = new ArrayList<String>();
	
	private List<String>coarseMatchingBtnFct = new ArrayList<String>();
	
	private int method = 0;

	/**
	 * Stays at this default until stm.xml supplies a Version.
	 */
	String stmVersion = "V1(Tuning by console with PLC)";
	/**
	 * the STMParamsManager instance
	 */
	private static STMParamsManager instance = null;

	/**
	 *
	 * @return return the unique instance of STMParamsManager
	 */
	public static STMParamsManager getInstance() {
		// The instance is created on the first call.
		if (instance == null)
			instance = new STMParamsManager();

		return instance;
	}

	/**
	 * the private constructor to new the STMParamsManager instance
	 */
	private STMParamsManager() {

		// The third-party config must be loaded before isCoarseAvailable is asked. Without coarse
		// tuning only two X positions are kept, instead of seven.
		if(!thirdSTMConfig.loadThirdManufSTMConfig()){
			logger.error("failed to load thirdManfSTMConfig");
		}
		if(!thirdSTMConfig.isCoarseAvailable()) {
			XActuatorPosition = new int[2];
		}
		this.coarseTuningBtnFct.add("Coarse tuning of maximum step");
		this.coarseTuningBtnFct.add("Coarse tuning of medium step");
		this.coarseTuningBtnFct.add("Coarse tuning of minimum step");
		this.coarseMatchingBtnFct.add("Coarse tuning of maximum step");
		this.coarseMatchingBtnFct.add("Coarse tuning of minimum step");


	}
	
	/**
	 * read the stm config file, set the size of tune sweep values and 
	 * tune points values for the require
	 */
	@SuppressWarnings("unchecked")
	public void readSTMConfig() {
		try {
			
			String probeVersion =CompManager.getInstance().getHardwareModel("probe");
			
			/**
			 * get the probe configure path of the console version and probe version
			 */
			File configFile = SystemPathManager.getProbePath(NMRGlobal
					.getInstance().getConsoleVersion(), probeVersion);
			 
			if (configFile == null) {
				logger.error("system config path is not exist");
				return;
			}
			
			String fileName="stm.xml";
			File stmFile = new File(configFile, fileName);
			// Copies the bundled default when the file is absent. The copy may fail, so existence
			// is checked again below.
			if(!stmFile.exists()){
				ConfigFileManager.copyFileToSystemPath(Activator.class,"/resources/params/stm.xml", configFile.getAbsolutePath());
			}
			
			if (!stmFile.exists()) {
				logger.error("stm config file not exist");
				return;
			}
			
			String stmfilepath = stmFile.getAbsolutePath();
			
			ParameterSet params = SysParameters.getInstance().
					readParaSetFromFile("stm", stmFile.getAbsolutePath(),"stm.xml");
			
			// If the file exists but cannot be parsed, it is deleted, replaced by the bundled copy
			// and read once more. A second failure stops the read.
			if (params == null) {
				if(stmFile.exists()){
					stmFile.delete();
					
					ConfigFileManager.copyFileToSystemPath(Activator.class,"/resources/params/stm.xml", configFile.getAbsolutePath());
					
					params = SysParameters.getInstance().
							readParaSetFromFile("stm", stmfilepath,"stm.xml");
					
					if (params == null) {
						logger.error("Failed to read stm parameters.");
						return;
					}
				}
			}

			/**
			 * the parameter of tune points
			 */
			if (params.contains("Tuning point")) {
				Parameter pointParam = params.getParameter("Tuning point");
				
				setTunepoint(pointParam.getIntValue());
				
				if (pointParam.getAttribute("items") != null) {
					
					String points = pointParam.getAttribute("items");
					String[] pointItems = points.split(",");
					
					setTunePointItems(pointItems);
				}
			}
			
			/**
			 * the parameter of if use caclphase the data(real and img)
			 */
			if (params.contains("doCalPhase")) {
				Parameter calPhaseParam = params.getParameter("doCalPhase");
				if (calPhaseParam != null) {
					int calPhase = calPhaseParam.getIntValue();
					
					// Any nonzero value turns phase calculation on.
					setDoCalPhase(calPhase != 0);
				}
			}
			
			/**
			 * the parameter of tune spectrum width
			 */
			if (params.contains("Tuning sw(MHz)")) {
				Parameter swParam = params.getParameter("Tuning sw(MHz)");
				
				// Both the current and the initial sweep width take the file value.
				setTunesw(swParam.getDoubleValue());
				setTuneInitsw(swParam.getDoubleValue());
				
				if (swParam.getAttribute("items") != null) {
					
					String sws = swParam.getAttribute("items");
					String[] swItems = sws.split(",");
					// Normalises the items to Double text, for example "1,2.5" becomes
					// "1.0","2.5". A non-numeric item is logged and the items keep their
					// previous values, so the remaining settings are still read.
					try {
						swItems = getDouble2String(swItems);
						
						setTuneSwItems(swItems);
					} catch (NumberFormatException e) {
						logger.error("invalid tune sweep items in stm config: " + sws, e);
					}
				}
			}
			if (params.contains("Version")) {
				Parameter swParam = params.getParameter("Version");
				String version = swParam.getStringValue();
				stmVersion = version;
				// "V3..." uses neither OPC UA nor the extent VNA. "V2..." uses both. Any other
				// prefix, including the default "V1...", uses OPC UA without the extent VNA.
				if (version.startsWith("V3")) {
					setUseOpcUa(false);
					setExtentVNA(false);
				} else {
					setUseOpcUa(true);
					if (version.startsWith("V2")) {
						setExtentVNA(true);
					} else {
						setExtentVNA(false);
					}
				}
			}
			if (params.contains("Method")) {
			    Parameter methodParam = params.getParameter("Method");
			    int method = 0;
			    // Only the exact text "Multiple points" selects method 1; everything else gives 0.
			    if("Multiple points".equals(methodParam.getStringValue())){
			        method=1;
                }
                setTuneMethod(method);
            }

			/*
			 * with the extent VNA version of the system we should use the
			 * spectrum width of 10M
			 */
			if (isExtentVNA()) {
				setTuneInitsw(10);
				setTunesw(10);
				setTunepoint(201);
				setDefaultPosition(false);
			}
			
		} catch (Exception e) {
			logger.error("read stm config file failed", e);
		}
	}
	
	/* ============ for the getter and setter method ========================= */
	/**
	 * @return the isAutoTune
	 */
	public boolean isAutoTune() {
		return isAutoTune;
	}

	/**
	 * @param isAutoTune
	 *            the isAutoTune to set
	 */
	public void setAutoTune(boolean isAutoTune) {
		this.isAutoTune = isAutoTune;
	}

	/**
	 * @return the isDefaultPosition
	 */
	public boolean isDefaultPosition() {
		return isDefaultPosition;
	}

	/**
	 * @param isDefaultPosition
	 *            the isDefaultPosition to set
	 */
	public void setDefaultPosition(boolean isDefaultPosition) {
		this.isDefaultPosition = isDefaultPosition;
	}

	/**
	 * @return the tunesw
	 */
	public double getTunesw() {
		return tunesw;
	}

	/**
	 * @param tunesw
	 *            the tunesw to set
	 */
	public void setTunesw(double tunesw) {
		this.tunesw = tunesw;
	}

	/**
	 * @return the tune initial sw
	 */
	public double getTuneInitsw() {
		return tuneInitialsw;
	}

	/**
	 * @param tuneInitialsw
	 *            the tune initial sw to set
	 */
	public void setTuneInitsw(double tuneInitialsw) {
		this.tuneInitialsw = tuneInitialsw;
	}

	/**
	 * @return the tunepoint
	 */
	public int getTunepoint() {
		return tunepoint;
	}

	/**
	 * @param tunepoint
	 *            the tunepoint to set
	 */
	public void setTunepoint(int tunepoint) {
		this.tunepoint = tunepoint;
	}

	/**
	 * @return the nucleus
	 */
	public String getNucleus() {
		return nucleus;
	}

	/**
	 * @param nucleus
	 *            the nucleus to set
	 */
	public void setNucleus(String nucleus) {
		this.nucleus = nucleus;
	}

	/**
	 * @return the saveType
	 */
	public int getSaveType() {
		return saveType;
	}

	/**
	 * @param saveType
	 *            the saveType to set
	 */
	public void setSaveType(int saveType) {
		this.saveType = saveType;
	}

	/**
	 * @return the tune sweep items
	 */
	public String[] getTuneSwItems() {
		return tuneSwItems;
	}

	/**
	 * @param tuneSwItems
	 *            the tune sweep items to set
	 */
	public void setTuneSwItems(String[] tuneSwItems) {
		this.tuneSwItems = tuneSwItems;
	}

	/**
	 * @return the tune point items
	 */
	public String[] getTunePointItems() {
		return tunePointItems;
	}

	/**
	 * @param tunePointItems
	 *            the tune point items to set
	 */
	public void setTunePointItems(String[] tunePointItems) {
		this.tunePointItems = tunePointItems;
	}

	/**
	 * @return the save type items
	 */
	public String[] getSaveTypeItems() {
		return saveTypeItems;
	}

	/**
	 * @param saveTypeItems
	 *            the save type items to set
	 */
	public void setSaveTypeItems(String[] saveTypeItems) {
		this.saveTypeItems = saveTypeItems;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public double getTuneFreq() {
		return tuneFreq;
	}

	public void setTuneFreq(double tuneFreq) {
		this.tuneFreq = tuneFreq;
	}

	/**
	 * Rewrites the array in place and returns the same array. An empty array comes back unchanged.
	 */
	private String[] getDouble2String(String[] arrs) {
		if (arrs.length > 0) {
			for (int i = 0; i < arrs.length; i++) {
				arrs[i] = String
						.valueOf((Double.parseDouble(arrs[i])));
			}
			return arrs;
		}
		return arrs;
	}

	/**
	 * @return the calibrateParam
	 */
	public CalibrateParam getCalibrateParam() {
		return calibrateParam;
	}

	/**
	 * @param calibrateParam
	 *            the calibrateParam to set
	 */
	public void setCalibrateParam(CalibrateParam calibrateParam) {
		this.calibrateParam = calibrateParam;
	}

	/**
	 * @return the relData
	 */
	public double[] getRelData() {
		return relData;
	}

	/**
	 * @param relData
	 *            the relData to set
	 */
	public void setRelData(double[] relData) {
		this.relData = relData;
	}

	/**
	 * @return the imgData
	 */
	public double[] getImgData() {
		return imgData;
	}

	/**
	 * @param imgData
	 *            the imgData to set
	 */
	public void setImgData(double[] imgData) {
		this.imgData = imgData;
	}

	/**
	 * @return the doCalPhase
	 */
	public boolean isDoCalPhase() {
		return doCalPhase;
	}

	/**
	 * @param doCalPhase
	 *            the doCalPhase to set
	 */
	public void setDoCalPhase(boolean doCalPhase) {
		this.doCalPhase = doCalPhase;
	}

	/**
	 * @return the firstTime
	 */
	public boolean isFirstTime() {
		return firstTime;
	}

	/**
	 * @param firstTime
	 *            the firstTime to set
	 */
	public void setFirstTime(boolean firstTime) {
		this.firstTime = firstTime;
	}

	/**
	 * @return the isFirstShow
	 */
	public boolean isFirstShow() {
		return isFirstShow;
	}

	/**
	 * @param isFirstShow
	 *            the isFirstShow to set
	 */
	public void setFirstShow(boolean isFirstShow) {
		this.isFirstShow = isFirstShow;
	}

	public boolean isUseOpcUa() {
		return useOpcUa;
	}

	public void setUseOpcUa(boolean useOpcUa) {
		this.useOpcUa = useOpcUa;
	}

	public boolean isExtentVNA() {
		return isExtentVNA;
	}

	public void setExtentVNA(boolean isExtentVNA) {
		this.isExtentVNA = isExtentVNA;
	}
	

	public int getProbeManufacture() {
		return probeManufacture;
	}

	public void setProbeManufacture(int probeManufacture) {
		this.probeManufacture = probeManufacture;
	}

	public int[] getHActuatorPosition() {
		return HActuatorPosition;
	}

    public void setTuneMethod(int tuneMeth) {
	    this.method = tuneMeth;
    }

    public int getMethod(){
	    return this.method;
    }

	public void setHActuatorPosition(int HActuatorPosition1, int HActuatorPosition2) {
		this.HActuatorPosition[0] = HActuatorPosition1;
		this.HActuatorPosition[1] = HActuatorPosition2;
		// The lower actuator number always receives the first position, whatever its role. For
		// example, turning 2 and matching 1 maps actuator 1 to position1 and actuator 2 to
		// position2.
		if(thirdSTMConfig.gethBTurningActNo() < thirdSTMConfig.gethBMatchingActNo()){
			this.actuatorLaps.put(thirdSTMConfig.gethBTurningActNo(), HActuatorPosition1);
			this.actuatorLaps.put(thirdSTMConfig.gethBMatchingActNo(), HActuatorPosition2);
		}else {
			this.actuatorLaps.put(thirdSTMConfig.gethBMatchingActNo(), HActuatorPosition1);
			this.actuatorLaps.put(thirdSTMConfig.gethBTurningActNo(), HActuatorPosition2);
		}

	}




	public int[] getXActuatorPosition() {
		return XActuatorPosition;
	}

	/**
	 * Takes exactly 8 strings and silently ignores any other length. Element 0 is skipped, so the
	 * positions start at index 1. With coarse tuning, 7 values go to actuator numbers 3 to 9.
	 * Without it, indexes 1 and 2 go to the configured turning and matching actuators, and the
	 * rest are ignored.
	 */
	public void setXActuatorPosition(String[] xActuatorPosition) {
		if(xActuatorPosition.length != 8){
			return;
		}
		if(thirdSTMConfig.isCoarseAvailable()){
			for(int i=0;i<this.XActuatorPosition.length;i++){
				// A non-integer string throws here, and entries written before it keep their new
				// values.
				this.XActuatorPosition[i] = Integer.parseInt(xActuatorPosition[i+1]);
				actuatorLaps.put(i+3, this.XActuatorPosition[i]);
			}
		}else{
			for(int i=0;i<this.XActuatorPosition.length;i++){
				this.XActuatorPosition[i] = Integer.parseInt(xActuatorPosition[i+1]);
			}
			actuatorLaps.put(thirdSTMConfig.getbBTurningActNo(), this.XActuatorPosition[0]);
			actuatorLaps.put(thirdSTMConfig.getbBMatchingActNo(), this.XActuatorPosition[1]);
		}

	}

	public boolean isInitBlukerActsPosition() {
		return isInitBlukerActsPosition;
	}

	public void setIsInitBlukerActsPosition(boolean isInitBlukerActsPosition) {
		this.isInitBlukerActsPosition = isInitBlukerActsPosition;
	}

	/**
	 * @return the thirdSTMConfig
	 */
	public ThirdManufSTMConfig getThirdSTMConfig() {
		return thirdSTMConfig;
	}

	/**
	 * Listens on three event ids, and removeListener must remove the same three.
	 */
	public void addListener(){
		NmrListeners.getInstance().addPropertyChangeListener(16, this);
		NmrListeners.getInstance().addPropertyChangeListener(18, this);
		NmrListeners.getInstance().addPropertyChangeListener(34, this);
	}

	public void removeListener(){
		NmrListeners.getInstance().removePropertyChangeListener(16, this);
		NmrListeners.getInstance().removePropertyChangeListener(18, this);
		NmrListeners.getInstance().removePropertyChangeListener(34, this);
	}

	public int getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}


	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("readstmparams")){
			readSTMConfig();
		} else if(evt.getPropertyName().equals("probechanged")){
			// stm.xml is reread before the third-party config reloads, so the coarse check below
			// sees the new probe's config.
			readSTMConfig();
			MagicalManager.getInstance().init();
			TuneParamManager.getInstance().initParams();
			if(!thirdSTMConfig.loadThirdManufSTMConfig()){
				logger.error("failed to load thirdManfSTMConfig");
			}
			// Replacing the array drops the stored X positions, so every slot reads 0 until
			// setXActuatorPosition is called again.
			if(thirdSTMConfig.isCoarseAvailable()){
				XActuatorPosition = new int[7];
			}else {
				XActuatorPosition = new int[2];
			}
		} else if(evt.getPropertyName().equals("updatetunetype")){
			String tunetype = (String)evt.getNewValue();
			// "0" closes the STM views, and any other value closes the tune views.
			if(tunetype.equals("0")){
				ViewsUtil.closeSTMView();
				ViewsUtil.closeSTMDisplayView();
				
			}else{
				ViewsUtil.closeTuneView();
				ViewsUtil.closeTuneDisplayView();
			}
		}
		
	}

	/**
	 * Keeps the sweep width if any amplifier is of type V1. An empty amplifier map counts as V2,
	 * and then 10 MHz is chosen only when it is one of the sweep items.
	 */
	public void resetTunesw() {

		Map<String,Component> rfPwrAmp =  CompManager.getInstance().getRfPwrAmp();
		if(rfPwrAmp==null){
			return;
		}
		String rfAmpType="V2";
		for(String key:rfPwrAmp.keySet()){
			
			RfPwrAmplifier comPowerAmp = (RfPwrAmplifier)rfPwrAmp.get(key);
			if(comPowerAmp.pwrtype.equalsIgnoreCase("V1")){
				rfAmpType = "V1";
				break;
			}
			
		}
		
		if(rfAmpType.equalsIgnoreCase("V2")){
			for(int i=0;i<this.tuneSwItems.length;i++){
				// The value is parsed before comparing, so both "10" and "10.0" match.
				if(Double.valueOf(this.tuneSwItems[i]) == 10.0){
					setTunesw(10);
					setTuneInitsw(10);
					break;
				}
			}
		}
	}

	/**
	 * update the channel no of the tuning frequency
	 */
	public void updateChannelNo(){
		int channelNum = ProbeHeadManager.getInstance().getProbeChannelNum();
		double freq = this.tuneFreq;
		int lockChanNo = ProbeHeadManager.getInstance().getLockChannelNo();
		// set lock
		if(nucleus.equals(NMRGlobal.getInstance().getLockNucleus()))
		{
			this.setChannelNo(lockChanNo);
		}
		else
		{
			//set observe
			int channelNo = 0;
			if(nucleus.equals("F19") && this.doesF19SupportMultipleChannel())
			{
				int F19PreampLayerNo = NMRGlobal.getInstance().getF19Channel4MultiAvailable();
				int probeChanNo = ProbeHeadManager.getInstance().getProbeChanNoByPreampLayerNo(F19PreampLayerNo);
				channelNo = probeChanNo;
			}
			else
			{
				for(int i=1;i<channelNum+1;i++)
				{
					if(i!=lockChanNo)
					{
						List<float[]> freqRanges =	ProbeHeadManager.getInstance().getChannelFreqRange(i);
						if(freqRanges!=null && freqRanges.size() != 0)
						{
							for(float[] freqRange : freqRanges)
							{
								// Both bounds are exclusive, so a frequency exactly on a range
								// edge does not select that channel.
								if(freq>freqRange[0] && freq<freqRange[1])
								{
									channelNo = i;
								}
							}
							// Stop at the first channel with a match, so lower channel numbers
							// win.
							if(channelNo != 0)
							{
								break;
							}
						}
						else
						{
							logger.debug("invalid frequency range with "+i+" channel");
						}
					}
				}
			}
			this.setChannelNo(channelNo);
		}
	}
	
	public boolean doesF19SupportMultipleChannel() {
		return ProbeHeadManager.getInstance().doesF19SupportMultipleChannel(tuneFreq);
	}
	
	public void setActuatorLaps(int actuatorNo, int position) {
		this.actuatorLaps.put(actuatorNo, position);
		
	}
	
	public Integer getLapsByActuatorId(int actuatorId) {
		return actuatorLaps.get(actuatorId);
	}

	public List<String> getCoarseTuningBtnFct() {
		return coarseTuningBtnFct;
	}

	public List<String> getCoarseMatchingBtnFct() {
		return coarseMatchingBtnFct;
	}

	
}
