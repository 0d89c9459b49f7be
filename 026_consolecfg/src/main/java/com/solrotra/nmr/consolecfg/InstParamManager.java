/*
 * Loads the instrument parameters for the current console version from an InsParam.xml in the
 * system config path into a name-to-Parameter map, copying the bundled default first when that
 * file is missing. The global Q2 flag in NMRGlobal decides which view of the map can be built:
 * typed InsParam (Q1) or InsParamsQ2 structures, or name-to-double maps; the builders for the
 * other console version return null. The map can be edited in place from strings, saved back, or
 * replaced by an "updateInstrument" property change that rewrites the file and reloads it. After
 * each load, setInstParam pushes b0holdrecover to the console service through OSGi.
 */
package com.solrotra.nmr.consolecfg;

import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.data.DataAdapter;
import com.solrotra.nmr.consolecomm.interfaces.IConsoleInterf;
import com.solrotra.nmr.consolecomm.interfaces.IExpManageInterf;
import com.solrotra.nmr.consolecomm.log.UILog;
import com.solrotra.nmr.consolecomm.parameter.ParaValueType;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.params.InsParam;
import com.solrotra.nmr.consolecomm.params.InsParamsQ2;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.system.NmrListeners;
import com.solrotra.nmr.consolecomm.util.FileUtil;
import com.solrotra.nmr.consolecomm.util.XMLUtil;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.parameters.SysParameters;
import com.solrotra.nmr.parameters.io.SysParamXMLIO;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class InstParamManager implements PropertyChangeListener {
	private Logger logger = LoggerFactory.getLogger(InstParamManager.class);
	
	/**
	 * Created lazily by getInstance on first call; construction itself reads the file, so the
	 * first call does file I/O.
	 */
	private static InstParamManager instance = null;
	/**
	 * Single store shared by every converter, updater and saver; it is reassigned whenever
	 * readInstParamConf runs and stays null if the file could not be found, so readers that
	 * iterate it need a successful load first.
	 */
	private Map<String, Parameter> instParaMap = null;
	
	public static InstParamManager getInstance(){
		if(instance == null){
			instance = new InstParamManager();
		}
		return instance;
	}
	
	/**
	 * Order matters: setInstParam reads instParaMap, so the file must be loaded before the B0
	 * hold-recover value can be pushed.
	 */
	public InstParamManager(){
		//读取参数文件
		readInstParamConf();
		setInstParam();
	}
	
	/**
	 * Walks every key and copies the known names into the matching InsParam field; unknown keys
	 * are ignored. The casts require the stored values to already have the listed type (Long,
	 * Integer, List), otherwise a ClassCastException is thrown.
	 */
	public InsParam getInsParamQ1(){
		if(NMRGlobal.getInstance().isQ2ConsoleVersion()){
			return null;
		}
		
		InsParam instParam = new InsParam();
		for(String key:instParaMap.keySet()){
			Parameter param = instParaMap.get(key);
			switch(key){
			case "minTimeOfEvents":
				instParam.eventtimemin = (Long) param.getValue();
				break;
			// Both minTimeOfDelay and minDeadTime write deadtimemin, so whichever of the two the
			// map yields later decides the final value.
			case "minTimeOfDelay":
				instParam.deadtimemin = (Long) param.getValue();
				break;
			case "minTimeOf256Events":
				instParam.con256eventstimemin = (Long) param.getValue();
				break;
			case "minTimeOfGradRising":
				// Copies exactly as many elements as the target array holds, so the configured
				// list must have at least that many entries or get(k) throws
				// IndexOutOfBoundsException.
				List<Long> gRising = (List)param.getArrayValue();
				for(int k = 0; k < instParam.gradrisingtimemin.length; k ++){
					instParam.gradrisingtimemin[k] = gRising.get(k);
				}
				break;
			case "minTimeOfGradFailing":
				List<Long> gFalling = (List)param.getArrayValue();
				for(int k = 0; k < instParam.gradrisingtimemin.length; k ++){
					instParam.gradfallingtimemin[k] = gFalling.get(k);
				}
				break;
			case "minTimeOfGradEvents":
				
				instParam.gradtimemin = (Long) param.getValue();
			break;
			case "minPreDelayTime":
				instParam.predelaymin = (Long) param.getValue();
				break;
			case "acqpthreshold":
				instParam.freq = (Integer) param.getValue();
				break;
			case "pointsthreshold":
				instParam.points = (Integer) param.getValue();
				break;
			case "lockllf":
				instParam.llfTime = (Integer) param.getValue();
				break;
			case "recoveryDelay":
				instParam.recovery = (Long) param.getValue();
				break;
			case "minDeadTime":
				instParam.deadtimemin = (Long) param.getValue();
				break;
			// Only the first 8 bytes of a fixed string are copied into hardtag, so hardtag never
			// receives more than 8 bytes; shorter text leaves the remaining bytes as they were.
			case "instrumentid":{
				byte[] bytParam = param.getStringValue().getBytes();
				if(bytParam != null){
					String s = "WPMR-HW";
					byte[] temp = s.getBytes();
					if(temp.length<=8){
						DataAdapter.copyBytes(instParam.hardtag, 0,temp, 0,temp.length);
					}else{
						DataAdapter.copyBytes(instParam.hardtag, 0,temp, 0,8);
					}
				}
				break;
			}
			// Each pre-emphasis case fills one gradient channel's array element by element from a
			// List of Double; as with the gradient timings, the list must be at least as long as
			// the array.
			case "xPreAmp":
				List<Double> xPreAmp = (List)param.getArrayValue();
				for(int k = 0; k < instParam.para_grad_x.preemph_amp.length; k ++){
					instParam.para_grad_x.preemph_amp[k] = xPreAmp.get(k);
				}
				break;
			case "yPreAmp":
				List<Double> yPreAmp = (List)param.getArrayValue();
				for(int k = 0; k < instParam.para_grad_y.preemph_amp.length; k ++){
					instParam.para_grad_y.preemph_amp[k] = yPreAmp.get(k);
				}
				break;
			case "zPreAmp":
				List<Double> zPreAmp = (List)param.getArrayValue();
				for(int k = 0; k < instParam.para_grad_z.preemph_amp.length; k ++){
					instParam.para_grad_z.preemph_amp[k] = zPreAmp.get(k);
				}
				break;
			case "b0PreAmp":
				List<Double> b0PreAmp = (List)param.getArrayValue();
				for(int k = 0; k < instParam.para_grad_b0.preemph_amp.length; k ++){
					instParam.para_grad_b0.preemph_amp[k] = b0PreAmp.get(k);
				}
				break;
			case "xPreTime":
				List<Double> xPreTime = (List)param.getArrayValue();
				for(int k = 0; k < instParam.para_grad_x.preemph_tmr.length; k ++){
					instParam.para_grad_x.preemph_tmr[k] = xPreTime.get(k);
				}
				break;
			case "yPreTime":
				List<Double> yPreTime = (List)param.getArrayValue();
				for(int k = 0; k < instParam.para_grad_y.preemph_tmr.length; k ++){
					instParam.para_grad_y.preemph_tmr[k] = yPreTime.get(k);
				}
				break;
			case "zPreTime":
				List<Double> zPreTime = (List)param.getArrayValue();
				for(int k = 0; k < instParam.para_grad_z.preemph_tmr.length; k ++){
					instParam.para_grad_z.preemph_tmr[k] = zPreTime.get(k);
				}
				break;
			case "b0PreTime":
				List<Double> b0PreTime = (List)param.getArrayValue();
				for(int k = 0; k < instParam.para_grad_b0.preemph_tmr.length; k ++){
					instParam.para_grad_b0.preemph_tmr[k] = b0PreTime.get(k);
				}
				break;
			case "xPreDcAdjust":
				List<Double> xPreAdjustDc = (List)param.getArrayValue();
				for(int k = 0; k < instParam.para_grad_x.preAdjust_dc.length; k ++){
					instParam.para_grad_x.preAdjust_dc[k] = xPreAdjustDc.get(k);
				}
				break;
			case "yPreDcAdjust":
				List<Double> yPreAdjustDc = (List)param.getArrayValue();
				for(int k = 0; k < instParam.para_grad_y.preAdjust_dc.length; k ++){
					instParam.para_grad_y.preAdjust_dc[k] = yPreAdjustDc.get(k);
				}
				break;
			case "zPreDcAdjust":
				List<Double> zPreAdjustDc = (List)param.getArrayValue();
				for(int k = 0; k < instParam.para_grad_z.preAdjust_dc.length; k ++){
					instParam.para_grad_z.preAdjust_dc[k] = zPreAdjustDc.get(k);
				}
				break;
			case "b0PreDcAdjust":
				List<Double> b0PreAdjustDc = (List)param.getArrayValue();
				for(int k = 0; k < instParam.para_grad_b0.preAdjust_dc.length; k ++){
					instParam.para_grad_b0.preAdjust_dc[k] = b0PreAdjustDc.get(k);
				}
				break;
			}
		}
		return instParam;
	}
	
	//获取Q2参数
	public InsParamsQ2 getInsParamQ2() {
		if(!NMRGlobal.getInstance().isQ2ConsoleVersion())
			return null;
		
		InsParamsQ2 instParam = new InsParamsQ2();
		for(String key:instParaMap.keySet()){
			Parameter param = instParaMap.get(key);
			switch(key){
			case "instid":
				instParam.instrumentid = param.getStringValue();
				break;
			case "minDeadTime":
				instParam.mindeadtime = (Long) param.getValue();
				break;
			case "mindelay":
				instParam.mindelay = (Long) param.getValue();
				break;
			case "minpulsewidth":
				instParam.minpulsewidth = (Long) param.getValue();
				break;
			case "rfblank":
				instParam.rfblank = (Long) param.getValue();
				break;
			case "rfunblank":
				instParam.rfunblank = (Long) param.getValue();
				break;
			case "gblank":
				instParam.gradblank = (Long) param.getValue();
				break;
			case "gunblank":
				instParam.gradunblank = (Long) param.getValue();
				break;
			case "clocktick":
				// Unlike the other timing fields, clocktick is read as a Double, so the file must
				// store it as a real value.
				instParam.clocktick = (Double) param.getValue();
				break;
			case "mingradfailing":
				List<Long> gfailing = (List)param.getArrayValue();
				for(int k = 0; k < instParam.mingradfailing.length; k ++){
					instParam.mingradfailing[k] = gfailing.get(k);
				}
				break;
			case "mingradrising":
				List<Long> gRising = (List)param.getArrayValue();
				for(int k = 0; k < instParam.mingradrising.length; k ++){
					instParam.mingradrising[k] = gRising.get(k);
				}
				break;
			case "mingradtime":
				instParam.mingradtime = (Long)param.getValue();
				break;
			case "b0holdrecover":
				instParam.b0holdrecover = (Long) param.getValue();
				break;
			case "specreverse":
				// The Boolean cases require the stored value to be a Boolean; a missing key leaves
				// the InsParamsQ2 default untouched.
				instParam.specreverse = (Boolean) param.getValue();
				break;	
			case "acqucheck":
				instParam.acqucheck = (Boolean) param.getValue();
				break;
			}
		}
		return instParam;
	}
	
	
	
	/**
	 * Builds a flat name-to-double view in map iteration order, using getStandardUnitedValue for
	 * measured values. Gradient rise and fall keys are always reported as 6000 and the x/y/z
	 * pre-emphasis keys as 0.0, whatever the file holds; instrumentid and the b0 pre-emphasis keys
	 * produce no entry.
	 */
	public Map<String, Double> getInstParam4Q1(){
		if(NMRGlobal.getInstance().isQ2ConsoleVersion())
			return null;
		
		Map<String, Double> instMap = new LinkedHashMap<String, Double>();
		//获取Q1的参数
		for(String key:instParaMap.keySet()){
			Parameter param = instParaMap.get(key);
			switch(key){
			case "minTimeOfEvents":
				double minTimeOfEvents = (Double) param.getStandardUnitedValue();
				instMap.put(key, minTimeOfEvents);
				break;
			case "minTimeOfDelay":
				double minTimeOfDelay = (Double) param.getStandardUnitedValue();
				instMap.put(key, minTimeOfDelay);
				break;
			case "minTimeOf256Events":
				double minTime256Events = (Double) param.getStandardUnitedValue();
				instMap.put(key, minTime256Events);
				break;
			case "minTimeOfGradRising":
				double minTimeOfGradRising = 6000;
				instMap.put(key, minTimeOfGradRising);
				break;
			case "minTimeOfGradFailing":
				double minTimeOfGradFailing = 6000;
				instMap.put(key, minTimeOfGradFailing);
				break;
			case "minTimeOfGradEvents":
				double minTimeOfGradEvents = (Double)param.getStandardUnitedValue();
				instMap.put(key, minTimeOfGradEvents);
				break;
				
			case "minPreDelayTime":
				double minPreDelayTime = (Double) param.getStandardUnitedValue();
				instMap.put(key, minPreDelayTime);
				break;
			case "acqpthreshold":
				double acqpthreshold = (Double) param.getStandardUnitedValue();
				instMap.put(key, acqpthreshold);
				break;
			case "pointsthreshold":
				// These two parameters hold Integer values, so they are unboxed and widened
				// instead of being cast to Double.
				double pointsthreshold =((Integer) param.getStandardUnitedValue()).doubleValue();
				instMap.put(key, pointsthreshold);
				break;
			case "lockllf":
				double lockllf = ((Integer) param.getStandardUnitedValue()).doubleValue();
				instMap.put(key, lockllf);
				break;
			case "recoveryDelay":
				double recoveryDelay = (Double) param.getStandardUnitedValue();
				instMap.put(key, recoveryDelay);
				break;
			case "minDeadTime":
				double mindeadtime = (Double) param.getStandardUnitedValue();
				instMap.put(key, mindeadtime);
				break;
			case "instrumentid":
				break;
			case "xPreAmp":
				double xPreAmp = 0.0;
				instMap.put(key, xPreAmp);
				break;
			case "yPreAmp":
				double yPreAmp = 0.0;
				instMap.put(key, yPreAmp);
				break;
			case "zPreAmp":
				double zPreAmp = 0.0;
				instMap.put(key, zPreAmp);
				break;
			case "xPreTime":
				double xPreTime = 0.0;
				instMap.put(key, xPreTime);
				break;
			case "yPreTime":
				double yPreTime = 0.0;
				instMap.put(key, yPreTime);
				break;
			case "zPreTime":
				double zPreTime = 0.0;
				instMap.put(key, zPreTime);
				break;
			case "xPreDcAdjust":
				double xPreDcAdjust = 0.0;
				instMap.put(key, xPreDcAdjust);
				break;
			case "yPreDcAdjust":
				double yPreDcAdjust = 0.0;
				instMap.put(key, yPreDcAdjust);
				break;
			case "zPreDcAdjust":
				double zPreDcAdjust = 0.0;
				instMap.put(key, zPreDcAdjust);
				break;
			case "specreverse":
				// Booleans are encoded as 1.0 for true and 0.0 for false so they fit the Double
				// map.
				double specreverse = (Boolean) param.getSingleValue() ? 1 : 0;
				instMap.put(key, specreverse);
				break;	
			}
		}
		return instMap;
	}
	
	/**
	 * Q2 flat view: instrumentid and the two gradient-slope arrays are skipped, so they never
	 * appear in the result; booleans are mapped to 1.0 or 0.0.
	 */
	public Map<String, Double> getInstParam4Q2(){
		if(!NMRGlobal.getInstance().isQ2ConsoleVersion())
			return null;
		
		Map<String, Double> instMap = new LinkedHashMap<String, Double>();
		
		for(String key:instParaMap.keySet()){
			Parameter param = instParaMap.get(key);
			switch(key){
			case "instrumentid":
				break;
			case "minDeadTime":
				double mindeadtime = (Double) param.getStandardUnitedValue();
				instMap.put(key, mindeadtime);
				break;
			case "mindelay":
				double mindelay = (Double) param.getStandardUnitedValue();
				instMap.put(key, mindelay);
				break;
			case "minpulsewidth":
				double minpulsewidth = (Double) param.getStandardUnitedValue();
				instMap.put(key, minpulsewidth);
				break;
			case "rfblank":
				double rfblank = (Double) param.getStandardUnitedValue();
				instMap.put(key, rfblank);
				break;
			case "rfunblank":
				double rfunblank = (Double) param.getStandardUnitedValue();
				instMap.put(key, rfunblank);
				break;
			case "gblank":
				double gradblank = (Double) param.getStandardUnitedValue();
				instMap.put(key, gradblank);
				break;
			case "gunblank":
				double gradunblank = (Double) param.getStandardUnitedValue();
				instMap.put(key, gradunblank);
				break;
			case "clocktick":
				double clocktick = (Double) param.getStandardUnitedValue();
				instMap.put(key, clocktick);
				break;
			case "mingradfailing":
				break;
			case "mingradrising":
				break;
			case "mingradtime":
				double mingradtime = (Double)param.getStandardUnitedValue();
				instMap.put(key, mingradtime);
				break;
			case "b0holdrecover":
				double b0holdrecover = (Double) param.getStandardUnitedValue();
				instMap.put(key, b0holdrecover);
				break;
			case "specreverse":
				double specreverse = (Boolean) param.getSingleValue() ? 1 : 0;
				instMap.put(key, specreverse);
				break;	
			case "acqucheck":
				double acqucheck = (Boolean) param.getSingleValue() ? 1 : 0;
				instMap.put(key, acqucheck);
				break;
			}
		}
		return instMap;
	}
	
	//读取仪器参数配置文件
	public void readInstParamConf(){
//		1.获取控制台的版本
		String consoleVersion = CompManager.getInstance().getConsoleVersion();
//		2.判断InsParam.xml文件是否存在
		String filePath = SystemPathManager.getConsoleConfigPath(consoleVersion).getAbsolutePath() + "/InsParam.xml";
		File file = new File(filePath);
		
//		3.如果不存在，则从插件内部复制对应的Param文件
		if(!file.exists()){
			// Copies the default bundled with the plugin for this console version into the system
			// config directory, so later edits go to the system copy rather than the bundle.
			ConfigFileManager.copyFileToSystemPath(Activator.class, 
					"/config/consoles/" + consoleVersion + "/InsParam.xml", 
					SystemPathManager.getConsoleConfigPath(consoleVersion).getAbsolutePath());
		}
		
		// Checked again because the copy may have failed; without the file there is nothing to
		// read.
		if(!file.exists()){
			logger.error("failed to copy instrument parameter to system,current console version:" + consoleVersion);
			return;
		}
//		4.读取参数
		instParaMap = SysParameters.getInstance().readParaSetFromFile(filePath);
		// A failed or empty read has already replaced the previous map, so callers see null or an
		// empty map afterwards.
		if(instParaMap == null || instParaMap.isEmpty()){
			logger.error("failed to read instrument parameter config file");
			UILog.error("Failed to read parameters of instrument!");
			return;
		}
		
		// Keeps the global spectrum-reverse flag in step with the file on every load, including
		// reloads triggered by propertyChange.
		if(instParaMap.containsKey("specreverse")){
			Parameter reverseParam = instParaMap.get("specreverse");
			boolean isSpecReverse = (Boolean) reverseParam.getSingleValue();
			NMRGlobal.getInstance().setSpecReverse(isSpecReverse);
		}
	}
	/**
	 * save instrument param file
	 */
	public void saveInstParamFile() {
		String consoleVersion = CompManager.getInstance().getConsoleVersion();
		String filePath = SystemPathManager.getConsoleConfigPath(consoleVersion).getAbsolutePath() + "/InsParam.xml";
		SysParamXMLIO xmlIO = new SysParamXMLIO();
		try {
			xmlIO.writeTo(filePath, instParaMap);
		} catch (IOException e) {
			logger.error("failed to write parameters of instrument to file");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the live map, so changes made through it are seen by every converter and by
	 * saveInstParamFile.
	 */
	public Map<String, Parameter> getInstParaMap() {
		return instParaMap;
	}
	
	public void setInstParaMap(Map<String, Parameter> instParaMap) {
		this.instParaMap = instParaMap;
	}
	
	/**
	 * Parses each string by the target parameter's type and sets it in place; names not in the map
	 * are ignored and nothing is saved to disk. Array values must be bracketed and comma
	 * separated: "[1,2,3]" drops the first and last character and splits into "1","2","3".
	 * Elements are not trimmed, so "[1, 2]" yields " 2" and parseInt throws NumberFormatException.
	 */
	public void updateParams(Map<String,String> instParamUpdateMap){
		
		if(instParamUpdateMap == null || instParamUpdateMap.isEmpty()){
			return;
		}
		
		for(String paramName : instParamUpdateMap.keySet()){
			if(instParaMap.containsKey(paramName)){
				Parameter parameter = instParaMap.get(paramName);
				String newValue = instParamUpdateMap.get(paramName);
				
				if(parameter.IsArray()){
					// Assumes the text is at least two characters long; a shorter string makes
					// substring throw.
					String value[] = newValue.substring(1, newValue.length()-1).split(",");
					// Array parameters whose type is not INTEGER, REAL or LONG are left unchanged.
					if(ParaValueType.INTEGER.equals(parameter.getType())){
						List<Integer> arrs = new CopyOnWriteArrayList<>();
						for(String element : value){
							arrs.add(Integer.parseInt(element));
						}
						parameter.setValue(arrs);
						
					}else if(ParaValueType.REAL.equals(parameter.getType())){
						List<Double> arrs = new CopyOnWriteArrayList<>();
						for(String element : value){
							arrs.add(Double.parseDouble(element));
						}
						parameter.setValue(arrs);
						
					}else if(ParaValueType.LONG.equals(parameter.getType())){
						List<Long> arrs = new CopyOnWriteArrayList<>();
						for(String element : value){
							arrs.add(Long.parseLong(element));
						}
						parameter.setValue(arrs);
					}
					
				}else{
					if(ParaValueType.INTEGER.equals(parameter.getType())){
						parameter.setValue(Integer.parseInt(newValue));
					}
					else if(ParaValueType.REAL.equals(parameter.getType())){
						parameter.setValue(Double.parseDouble(newValue));
					}
					else if(ParaValueType.LONG.equals(parameter.getType())){
						parameter.setValue(Long.parseLong(newValue));
					}
					else if(ParaValueType.BOOL.equals(parameter.getType())){
						// Boolean.parseBoolean gives true only for "true" in any case; any other
						// text, including "1", sets false.
						parameter.setValue(Boolean.parseBoolean(newValue));
					}
				}
			}
		}
		
	}
	
	//获取XML格式的String
	public String getXMLString() {
		// Serialises the current map, so it reflects unsaved in-memory updates.
		return XMLUtil.getXmlDoc(instParaMap);
	}
	
	/*
	 * 添加监听器，监听仪器参数更新的动作
	 */
	public void addListener(){
		NmrListeners.getInstance().addPropertyChangeListener(1, this);
	}
	
	public void removeListeners() {
		NmrListeners.getInstance().removePropertyChangeListener(1, this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("updateInstrument")){
			//接收到更新仪器参数的消息，则更新仪器配置文件
			String contents = String.valueOf(evt.getNewValue());
			if(contents.isEmpty())
			{
				logger.error("the instrument param is empty");
				return;
			}
			String consoleVersion = CompManager.getInstance().getConsoleVersion();
			String filePath = SystemPathManager.getConsoleConfigPath(consoleVersion).getAbsolutePath() + File.separator + "InsParam.xml";
			
			//更新到配置文件
			boolean isSucess = FileUtil.writeXml(filePath, contents);
			// If the write fails, the previous map and settings remain in effect.
			if (isSucess){
				readInstParamConf();
				setInstParam();
			}
		}
		
	}
	
	/**
	 * Returns false only when no map is loaded; a failed push of the B0 hold-recover time is
	 * logged but still yields true. On Q1 consoles nothing is sent.
	 */
	public boolean setInstParam(){
		if(instParaMap == null)
			return false;
		
		if(NMRGlobal.getInstance().isQ2ConsoleVersion() && instParaMap.containsKey("b0holdrecover")){
			Parameter b0holdParam = instParaMap.get("b0holdrecover");
			// The stored value must be a Long for this cast to succeed.
			long value = (Long)b0holdParam.getValue();
			boolean result = setB0holdRecoverTime(value);
			if(!result)
				logger.error("setB0holdRecoverTime error");
		}
		
		return true;
	}
	
	/**
	 * Looks up the console service in the OSGi registry, calls it, then releases the reference
	 * with ungetService; false means either the service is absent or the call reported failure.
	 */
	public boolean setB0holdRecoverTime(long time){
		ServiceReference ref = Activator.getContext().getServiceReference(IConsoleInterf.class.getName());
		if (ref == null) 
		{
			logger.error("ref == null");
			return false;
		}			
		IConsoleInterf consoleService = (IConsoleInterf) Activator.getContext().getService(ref);
		if (consoleService == null)
		{
			logger.error("consoleService == null");
			return false;
		}
			
		boolean ok = consoleService.setB0holdRecoverTime(time);
		Activator.getContext().ungetService(ref);
		return ok;
	}
	public boolean setAcquCheck(boolean acquCheck){
		// Uses the same lookup, call and release sequence as setB0holdRecoverTime, but with the
		// experiment-management service.
		ServiceReference ref = Activator.getContext().getServiceReference(IExpManageInterf.class.getName());
		if (ref == null) 
		{
			logger.error("ref == null");
			return false;
		}			
		IExpManageInterf consoleService = (IExpManageInterf) Activator.getContext().getService(ref);
		if (consoleService == null)
		{
			logger.error("consoleService == null");
			return false;
		}
			
		// only checks the smart shim state; acquCheck itself is not applied
		boolean ok = consoleService.isSmartShim();
		Activator.getContext().ungetService(ref);
		return ok;
	}
	
	/**
	 * Always false on Q1 consoles or when the file has no acqucheck entry; otherwise it returns
	 * the stored Boolean.
	 */
	public boolean getAcquCheck(){
		if(!NMRGlobal.getInstance().isQ2ConsoleVersion())
			return false;
		
		if(instParaMap.containsKey("acqucheck")){
			return (Boolean) instParaMap.get("acqucheck").getSingleValue();
		}
		return false;
	}

}
