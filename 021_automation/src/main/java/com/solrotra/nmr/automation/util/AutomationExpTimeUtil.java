/*
 * Estimates how long an automated NMR experiment will take by adding an acquisition time to
 * configured durations for sample change, temperature or spin control, tuning, locking, shimming
 * and gain. The acquisition part comes from one of two sources: a formula over the template's
 * "acqupara" parameters, used for sequences whose name starts with "s1pul", or an IExpCommand OSGi
 * service that times the pulse sequence from serialized parameters. Configured durations come from
 * the AutomationConfig singleton, and templates come from TemplateProvider. The class keeps no
 * state beyond its logger. Most methods return -1 when the acquisition time cannot be found.
 */
package com.solrotra.nmr.automation.util;

import com.solrotra.nmr.automation.Activator;
import com.solrotra.nmr.automation.configmanager.AutomationConfig;
import com.solrotra.nmr.automation.expmanager.AutoExpManager;
import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.expmanager.SubmitDequeue;
import com.solrotra.nmr.common.interfaces.IExpCommand;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.WorkspaceManager;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class AutomationExpTimeUtil {
	private static Logger logger = LoggerFactory.getLogger(AutomationExpTimeUtil.class);
	/**
	 * Loads the template jar named after the experiment, takes its "acqupara" set, and lets each
	 * value in expData.getParam() replace the template value of the same name. For 1D, with no
	 * array, ns 8, dummyscan 2, acqtime 2 and d1 1, the sequence time is 3 and the ratio is 10, so
	 * the result is 30. Returns -1 if the template directory, the parameter map, "acqupara" or any
	 * required read fails, and also for any dimension other than 1 or 2.
	 */
	public static int getAcquireEstimateTime(ExpData expData){
		 int estimateTime = -1;
		 ParameterSet acquPara = null;
		 File file = AutomationConfig.GetInstance().getTemplateDirectory();
		 if(file == null){
			 logger.error("failed to get template file");
			 return estimateTime;
		 }
		 file = new File(file,expData.getExperiment() + ".jar");
		 Map<String, NmrData> templateParamSet= TemplateProvider.getInstance().getParameters(file);
		 if(templateParamSet == null){
			 logger.error("failed to get template param set.");
			 return estimateTime;
		 }
		 NmrData nmrData = templateParamSet.get("acqupara");
		 if(nmrData == null){
			 logger.error("get acquActiveParaSet param fail.");
			 return estimateTime; 
		 }
		 if(nmrData instanceof ParameterSet){
			 acquPara =(ParameterSet)nmrData;
		 }else{
			 logger.error("NmrData is not ParameterSet.");
			 return estimateTime; 
		 }
		 
		 // These defaults are used only for optional delays that the template lacks; the required
		 // values below always replace them or cause a return of -1.
		 int dimension = 1;
		 double ns = 1;
		 double d1 = 1;
		 double d2 = 0;
		 double d3 = 0;
		 double satdelay1 = 0;
		 double birddelay = 0;
		 double wgdelay = 0;
		 double diffdelay = 0;
		 double ecdelay = 0;
		 double mixingtime = 0;
		 double acquTime = 0;
		 double fidPoints1 = 128;
		 int dummyScan = 0;
		 // dimension, ns, d1, acqtime and array are read without a contains check, so any
		 // exception while reading them is caught below and gives -1.
		 Parameter dimPara = acquPara.getParameter("dimension");
		 Parameter nsPara = acquPara.getParameter("ns");
		 Parameter d1Para = acquPara.getParameter("d1");
		 Parameter acquTimePara = acquPara.getParameter("acqtime");
		 Parameter arrayPara = acquPara.getParameter("array");
		 Map<String, String> expParamList = expData.getParam();
		 String array = "";
		 try {
			 dimension = dimPara.getIntValue();
			 ns = nsPara.getDoubleValue();
			 // An override string that is not a number makes Double.valueOf throw, which also ends
			 // in the catch and returns -1.
			 if(expParamList != null && expParamList.containsKey("ns")) {
				 String nsString = expParamList.get("ns");
				 ns = Double.valueOf(nsString);			 
			 }
			 d1 = d1Para.getDoubleValue();
			 if(expParamList != null && expParamList.containsKey("d1")) {
				 String d1String = expParamList.get("d1");
				 d1 = Double.valueOf(d1String);			 
			 }			 
			 acquTime = acquTimePara.getDoubleValue();
			 if(expParamList != null && expParamList.containsKey("acqtime")) {
				 String acquTimeString = expParamList.get("acqtime");
				 acquTime = Double.valueOf(acquTimeString);			 
			 }	
			 // An optional delay is read only when the template defines it, so an override for a
			 // delay the template lacks is ignored.
			 if(acquPara.contains("d2")){
				 d2 = acquPara.getParameter("d2").getDoubleValue();
				 if(expParamList != null && expParamList.containsKey("d2")) {
					 String d2Param = expParamList.get("d2");
					 d2 = Double.valueOf(d2Param);
				 }
			 }	
			 if(acquPara.contains("d3")){
				 d3 = acquPara.getParameter("d3").getDoubleValue();
				 if(expParamList != null && expParamList.containsKey("d3")) {
					 String d3Param = expParamList.get("d3");
					 d3 = Double.valueOf(d3Param);
				 }
			 }	
			 if(acquPara.contains("satdelay1")){
				 satdelay1 = acquPara.getParameter("satdelay1").getDoubleValue();
				 if(expParamList != null && expParamList.containsKey("satdelay1")) {
					 String satdelay1Param = expParamList.get("satdelay1");
					 satdelay1 = Double.valueOf(satdelay1Param);
				 }
			 }	
			 if(acquPara.contains("birddelay")){
				 birddelay = acquPara.getParameter("birddelay").getDoubleValue();
				 if(expParamList != null && expParamList.containsKey("birddelay")) {
					 String birddelayParam = expParamList.get("birddelay");
					 birddelay = Double.valueOf(birddelayParam);
				 }
			 }	
			 if(acquPara.contains("wgdelay")){
				 wgdelay = acquPara.getParameter("wgdelay").getDoubleValue();
				 if(expParamList != null && expParamList.containsKey("wgdelay")) {
					 String wgdelayParam = expParamList.get("wgdelay");
					 wgdelay = Double.valueOf(wgdelayParam);
				 }
			 }
			 if(acquPara.contains("diffdelay")){
				 diffdelay = acquPara.getParameter("diffdelay").getDoubleValue();
				 if(expParamList != null && expParamList.containsKey("diffdelay")) {
					 String diffdelayParam = expParamList.get("diffdelay");
					 diffdelay = Double.valueOf(diffdelayParam);
				 }
			 }
			 if(acquPara.contains("ecdelay")){
				 ecdelay = acquPara.getParameter("ecdelay").getDoubleValue();
				 if(expParamList != null && expParamList.containsKey("ecdelay")) {
					 String ecdelayParam = expParamList.get("ecdelay");
					 ecdelay = Double.valueOf(ecdelayParam);
				 }
			 }
			 if(acquPara.contains("mixingtime")){
				 mixingtime = acquPara.getParameter("mixingtime").getDoubleValue();
				 if(expParamList != null && expParamList.containsKey("mixingtime")) {
					 String mixingtimeParam = expParamList.get("mixingtime");
					 mixingtime = Double.valueOf(mixingtimeParam);
				 }
			 }
			 array = arrayPara.getStringValue();
			 // np1 is read only for 2D; in 1D the default of 128 is never used.
			 if(dimension == 2){
				 Parameter fidPoints1Para = acquPara.getParameter("np1");
				 fidPoints1 = fidPoints1Para.getDoubleValue();
				 if(expParamList != null && expParamList.containsKey("np1")) {
					 String fidPoint1String = expParamList.get("np1");
					 fidPoints1 = Double.valueOf(fidPoint1String);			 
				 }
			 }
			 if(acquPara.contains("dummyscan")){
				 Parameter dummyPara = acquPara.getParameter("dummyscan");
				 if(dummyPara != null)
					 dummyScan = dummyPara.getIntValue();
				 if(expParamList != null && expParamList.containsKey("dummyscan"))
					 dummyScan = Integer.parseInt(expParamList.get("dummyscan"));
			 }		 
		} catch (Exception e) {
			logger.error("get dimension fail!" + e.getMessage());
			return estimateTime;
		}
		 // In 1D, each name in the comma-separated array parameter multiplies the scan count by
		 // that parameter's number of values. Arrays of 3 and 4 values give a ratio of 12 before
		 // scans are counted.
		 if(dimension == 1){
			 int ratio = 1;
			 if(!array.isEmpty()){
				 try {
					 String[] arrayList = array.split(",");
					 for(String arrayExp : arrayList){
						 Parameter arrayExpPara = acquPara.getParameter(arrayExp);
						 double[] paraValue = arrayExpPara.getArrayDoubleValue();
						 ratio *= paraValue.length;
					 }
				} catch (Exception e) {
					// If parsing fails, the ratio built from the earlier array names is kept and
					// the estimate still goes on.
					logger.error("failed to parse array para." + e.getMessage());
				}
			}
			 // The compound assignment narrows the double product back to int, so a fractional ns
			 // is truncated here.
			 ratio *= (ns + dummyScan);
			 double seqTime = acquTime + d1 + d2 + d3 + satdelay1 + birddelay + wgdelay + diffdelay + ecdelay + mixingtime;
			 double totalTime = seqTime*ratio;
			 // Adding 0.5 before the int cast rounds non-negative totals to the nearest whole
			 // unit.
			 estimateTime = (int)(totalTime + 0.5);
		 }else if(dimension == 2){
			 double seqTime = acquTime + d1 + d2 + d3 + satdelay1 + birddelay + wgdelay + diffdelay + ecdelay + mixingtime;
			 double totalTime = seqTime*fidPoints1*ns;
			 estimateTime = (int)(totalTime + 0.5);
		 }
	     return estimateTime;
	}
	/**
	 * Builds a workspace from the template, adjusts it to the system for the experiment's solvent,
	 * and writes the ns, d1, acqtime and (for 2D) np1 overrides into the parameters with setValue.
	 * The local copies are used only for that write-back. The serialized parameters and the
	 * template's pulse sequence then go to the IExpCommand service, and its result is divided by
	 * 1000.
	 */
	public static int getAcquireEstimateTimeUsePS(ExpData expData){
		long totalpulseqTime = -1;
		int estimateTime = -1;
		 File templateFile = AutomationConfig.GetInstance().getTemplateDirectory();
		 if(templateFile == null){
			 logger.error("failed to get template file");
			 return estimateTime;
		 }
		 File file = new File(templateFile,expData.getExperiment() + ".jar");
		 // The workspace is looked up by directory string, experiment name and expData path, while
		 // the pulse sequence later comes from the jar file built on the line above.
		 WorkSpace templateExp = TemplateProvider.getInstance().getWorkSpace(templateFile.toString(), expData.getExperiment(),expData.getPath());
		 if(templateExp == null){
			 logger.error("failed to get template workspace");
			 return -1;
		 }
		 // The listener is added and the workspace adjusted before any override is written, so the
		 // setValue calls below act on the adjusted workspace with the listener in place.
		 WorkspaceManager.getInstance().addJSListenerForActivePara(templateExp);
		 ParameterManager.adjustWsToSystem(templateExp, expData.getSolvent());
		 
		 
		 ParameterSet acquPara = templateExp.getParameterSet("acqupara");
		 if(acquPara == null){
			 logger.error("Failed to get acquire active parameterset.");
			 return -1; 
		 }
		 
		 int dimension = 1;
		 double ns = 1;
		 double d1 = 1;
		 double acquTime = 1;
		 double fidPoints1 = 128;
		 Parameter dimPara = acquPara.getParameter("dimension");
		 Parameter nsPara = acquPara.getParameter("ns");
		 Parameter d1Para = acquPara.getParameter("d1");
		 Parameter acquTimePara = acquPara.getParameter("acqtime");
		 Map<String, String> expParamList = expData.getParam();
		 try {
			 dimension = dimPara.getIntValue();
			 ns = nsPara.getDoubleValue();
			 if(expParamList != null && expParamList.containsKey("ns")) {
				 String nsString = expParamList.get("ns");
				 ns = Double.valueOf(nsString);	
				 nsPara.setValue(ns);
			 }	
			 d1 = d1Para.getDoubleValue();
			 if(expParamList != null && expParamList.containsKey("d1")) {
				 String d1String = expParamList.get("d1");
				 d1 = Double.valueOf(d1String);	
				 d1Para.setValue(d1);
			 }			
			 acquTime = acquTimePara.getDoubleValue();
			 if(expParamList != null && expParamList.containsKey("acqtime")) {
				 String acquTimeString = expParamList.get("acqtime");
				 acquTime = Double.valueOf(acquTimeString);	
				 acquTimePara.setValue(acquTime);
			 }			
			 if(dimension == 2){
				 Parameter fidPoints1Para = acquPara.getParameter("np1");
				 fidPoints1 = fidPoints1Para.getDoubleValue();
				 if(expParamList != null && expParamList.containsKey("np1")) {
					 String fidPoint1String = expParamList.get("np1");
					 fidPoints1 = Double.valueOf(fidPoint1String);	
					 fidPoints1Para.setValue(fidPoints1);
				 }
			 }
			 // The parameter text must be built after the setValue calls so that it carries the
			 // overrides.
			 String paraText = getAcquParas(acquPara);
			 String psText = TemplateProvider.getInstance().getPulseSequence(file);
			 totalpulseqTime = getPulseqTime(paraText,psText);
			 // A -1 from the service passes through; any other value is divided by 1000 in long
			 // arithmetic, which truncates. For example, 3,600,500 becomes 3600.
			 if(totalpulseqTime != -1)
				 totalpulseqTime = totalpulseqTime/1000; 
			 // For non-uniform sampling, the time is scaled by the samplingrate percentage,
			 // multiplying before dividing. For example, 3600 at rate 25 becomes 900. Without a
			 // samplingrate parameter the time is left unscaled.
			 if(totalpulseqTime != -1 && AutoExpManager.getInstance().isNonUniform(expData)){
				 if(acquPara.contains("samplingrate")){
					 int sampledrate = acquPara.getParameter("samplingrate").getIntValue();
					 totalpulseqTime = totalpulseqTime*sampledrate/100;
				 }
			 }
			 
		} catch (Exception e) {
			logger.error("get dimension fail!" + e.getMessage());
			return estimateTime;
		}
	
	     // The long result is cast to int; a -1 from the service is returned as -1.
	     return (int)totalpulseqTime;
	}
	/**
	 * Serializes every parameter as one line of the form <param name="" type="" value="" .../>,
	 * with each attribute appended as key="value". The LinkedHashMap keeps first-seen order, and a
	 * later parameter with the same name replaces the earlier one in that earlier position. An
	 * empty set gives an empty string.
	 */
	private static String getAcquParas(ParameterSet acquPara){
		Map<String, Parameter>  paraMap = new LinkedHashMap<String, Parameter>();
		for(int i=0;i<acquPara.getParameters().size();i++){
			paraMap.put((acquPara.getParameters().get(i).getName()), acquPara.getParameters().get(i));
		}
		String acqParameter = "";
		for(String paraName : paraMap.keySet()){
			Parameter parameter = paraMap.get(paraName);
			acqParameter += ("<param name=\"" + parameter.getName() + "\" type=\"" + parameter.getType()
					+ "\" value=\"" + parameter.getValue() + "\""); 
			Map<String,String> attrs = parameter.getAttributes();
			for(String key : parameter.getAttributes().keySet()) {
				acqParameter += (" " + key + "=\"" + attrs.get(key) + "\"");
			}
			acqParameter += "/>\n";
		}
		if(acqParameter.isEmpty()){
			return "";
		}
		return acqParameter;
	}
	
	 public static int getAutoSampleTime(){
		 return AutomationConfig.GetInstance().getEstimateAutoSampleTime();
	 }
	private static int getAutoLockTime(){
		return AutomationConfig.GetInstance().getEstimateLockTime();
	}
	/**
	 * Sums the configured tuning time once per distinct nucleus in the template. H1 adds the H
	 * time and any other nucleus adds the X time, so H1, C13, H1 gives one H time plus one X time.
	 * A null expData, an empty experiment name or no nuclei gives 0.
	 */
	public static int getStmTime(ExpData expData){
		if(expData == null || expData.getExperiment().isEmpty())
			return 0;
		List<String> nucleus = ExpDefaultOptionUtil.getNucleusFromTemplate(expData.getExperiment());
		if(nucleus == null || nucleus.isEmpty())
			return 0;
		nucleus = nucleus.stream().distinct().collect(Collectors.toList());
		int stmTime = 0;
		for(String nuc: nucleus){
			if(nuc.equals("H1")){
				int stmHTime = AutomationConfig.GetInstance().getStmHTime();
				stmTime += stmHTime;
			}else{
				int stmXTime = AutomationConfig.GetInstance().getStmXTime();
				stmTime += stmXTime;
			}
		}
		return stmTime;
	}
	/**
	 * The first '|'-separated flag decides between the gradient-map shim time and the plain shim
	 * time. Either one is increased when the solvent's configured "d1,ns" pair has a product above
	 * 2. A map time of 60 with d1 1.5 and ns 4 gives 60 × (1 + 6/2/6) = 90. A plain time of 100
	 * with d1 2 and ns 5 gives 100 × (1 + 10/2/10) = 150. A solvent entry that does not hold
	 * exactly two comma-separated values is ignored, and a non-numeric value throws to the caller.
	 */
	private static int getAutoShimTime(ExpData expData){
		String[] flags = expData.getAfterGradShimFlags().trim().split("\\|");
		boolean needMakeMap = Boolean.parseBoolean(flags[0]);
		int gMapAndShimTime = 0;
		String solvent = expData.getSolvent();
		Map<String,String> solventParams = AutomationConfig.GetInstance().getD1nsParams();
		if(needMakeMap){
			int shimMapTime = AutomationConfig.GetInstance().getShimMapTime();

			//增加因为d1*ns过大而带来的时间增加
			double d1 = 0;
			int ns = 0;
			if(!solventParams.isEmpty() && solventParams.containsKey(solvent)){
				String[] values = solventParams.get(solvent).split(",");
				if(values.length == 2){
					d1 = Double.parseDouble(values[0]);
					ns = Integer.parseInt(values[1]);
					if(d1*ns > 2){
						shimMapTime = (int)(shimMapTime * (1 + ns*d1/2 * 1.0/6));
					}
				}
			}
			gMapAndShimTime += shimMapTime;	
		}else{
			int estimateShimTime = AutomationConfig.GetInstance().getEstimateShimTime();
			//增加因为d1*ns过大而带来的时间增加
			double d1 = 0;
			int ns = 0;
			if(!solventParams.isEmpty() && solventParams.containsKey(solvent)){
				String[] values = solventParams.get(solvent).split(",");
				if(values.length == 2){
					d1 = Double.parseDouble(values[0]);
					ns = Integer.parseInt(values[1]);
					if(d1*ns > 2){
						estimateShimTime = (int)(estimateShimTime * (1 + d1*ns/2 * 1.0/10));
					}
				}
			}
			gMapAndShimTime += estimateShimTime;
		}
		
		// String.split drops trailing empty fields, so search-shim time is added only when seven
		// fields survive the split.
		if(flags.length == 7){
			int searchshimTime = AutomationConfig.GetInstance().getAutoSearchShimTime();
			gMapAndShimTime += searchshimTime;
		}
		return gMapAndShimTime;
		 
	}
	private static int getAutoGainTime(){
		 return AutomationConfig.GetInstance().getEstimateGainTime();
	 }
	/**
	 * Picks the acquisition method by pulse-sequence name and returns -1 for an empty name or a
	 * failed acquisition estimate. Otherwise it stores the acquisition time on expData and returns
	 * it plus the stabilization time.
	 */
	public static int calExpTime(ExpData expData){
		int estimateTime = -1;
		String psName = AutomationUtil.getPSName(expData);
		if(psName.isEmpty()){
			return  estimateTime;
		}
		int acquireTime = -1;
		if(!psName.startsWith("s1pul")) {
			acquireTime = getAcquireEstimateTimeUsePS(expData);
		}else {
			acquireTime =  getAcquireEstimateTime(expData);
		}
		if(acquireTime == -1)
			return -1;
		estimateTime = calSTMLockShimAndGainTime(expData);
		expData.setAcquringTime(acquireTime);
		estimateTime += acquireTime;
		logger.info("calExpTime total time:" + estimateTime + ", acquireTime:" + acquireTime);
		return estimateTime;
	}
	
	/**
	 * 算进样时间
	 */
	public static int calSampleInTime(ExpData preExp, ExpData expData){
		int sampleInTime = 0;
		if(preExp != null && preExp.getSlot() != expData.getSlot()){
			sampleInTime = getAutoSampleTime();
		}
		return sampleInTime;

	}
	
	/**
	 * 按实验状态算实验剩余的估计时间
	 * @param expStatus：expData在实验状态机中的状态
	 */
	public static int calRunningExpTime(ExpData expData, int expStatus){
		int estimateTime = 0;
		try {
			int tuneTime = getStmTime(expData);
			int shimTime = getAutoShimTime(expData);
			int lockTime = getAutoLockTime();
			int gainTime = getAutoGainTime();
			int acquireTime = getAcquireEstimateTime(expData);
			String psName = AutomationUtil.getPSName(expData);
			if(!psName.isEmpty() && !psName.startsWith("s1pul")) {
				acquireTime = getAcquireEstimateTimeUsePS(expData);
			}
			switch(expStatus){
				case IAutomationConstants.EXP_STATUS_SPIN:
					if(expData.getInstCtrl()){
						estimateTime += getTempSpinTime(true,expData);
					}
					if(expData.isTune()){
						estimateTime += tuneTime;
					}
					if(expData.isShim()){
						estimateTime += shimTime;
					}
					if(expData.isLock()){
						estimateTime += lockTime;
					}
					if(expData.isGain()){
						estimateTime += gainTime;
					}
					estimateTime += acquireTime;
					break;
				// From tuning onward the start temperature or spin time is dropped, and each later
				// case drops one more stage; the locking case leaves out shim even though shim
				// comes before lock in the tuning order.
				case IAutomationConstants.EXP_STATUS_TUNING:
					if(expData.isTune()){
						estimateTime += tuneTime;
					}
					if(expData.isShim()){
						estimateTime += shimTime;
					}
					if(expData.isLock()){
						estimateTime += lockTime;
					}
					if(expData.isGain()){
						estimateTime += gainTime;
					}
					estimateTime += acquireTime;
					break;
				case IAutomationConstants.EXP_STATUS_LOCKING:
					if(expData.isLock()){
						estimateTime += lockTime;
					}
					if(expData.isGain()){
						estimateTime += gainTime;
					}
					estimateTime += acquireTime;
					break;
				case IAutomationConstants.EXP_STATUS_SHIMMING:
					if(expData.isShim()){
						estimateTime += shimTime;
					}
					if(expData.isLock()){
						estimateTime += lockTime;
					}
					if(expData.isGain()){
						estimateTime += gainTime;
					}
					estimateTime += acquireTime;
					break;
				case IAutomationConstants.EXP_STATUS_GAINING:
					if(expData.isGain()){
						estimateTime += gainTime;
					}
					estimateTime += acquireTime;
					break;
				case IAutomationConstants.EXP_STATUS_ACQUIRING:
					estimateTime += acquireTime;
					break;
				// Any unlisted status is treated like the spin status, so the full remaining
				// sequence is counted.
				default:
					if(expData.getInstCtrl()){
						estimateTime += getTempSpinTime(true,expData);
					}
					if(expData.isTune()){
						estimateTime += tuneTime;
					}
					if(expData.isShim()){
						estimateTime += shimTime;
					}
					if(expData.isLock()){
						estimateTime += lockTime;
					}
					if(expData.isGain()){
						estimateTime += gainTime;
					}
					estimateTime += acquireTime;
					break;
			}
			
			return estimateTime;			
		} catch (Exception e) {
			logger.error(e.getMessage());
			return estimateTime;
		}
		
	
	}
	/**
	 * Looks up the IExpCommand service in the bundle context, asks it for the sequence time and
	 * releases the reference with ungetService. Returns -1 when the context, the reference or the
	 * service is missing; the reference is released even when getService gives null.
	 */
	private static  long getPulseqTime(String paraText, String psText) {
		if(Activator.getOsgiContext() == null) 
			return -1;
		ServiceReference expCommandRef = Activator.getOsgiContext().getServiceReference(IExpCommand.class.getName());
		if(expCommandRef == null) {
			return -1;
		}
		
		IExpCommand expCommandService = (IExpCommand)Activator.getOsgiContext().getService(expCommandRef);
		if(expCommandService == null) {
			
			Activator.getOsgiContext().ungetService(expCommandRef);
			return -1;
		}
		long pulseqTime = expCommandService.getPulseqTime(paraText,psText);
		Activator.getOsgiContext().ungetService(expCommandRef);
		return pulseqTime;
	}
	/**
	 * 用于算每一个exp的稳定时间
	 */
	public static int calSTMLockShimAndGainTime(ExpData expData){
		
				int estimateTime = 0;
				//start tempture ctrl
				int startTempSpinTime = getTempSpinTime(true,expData);
				estimateTime+=startTempSpinTime;
				if(expData.isTune()){
					int tuneTime = getStmTime(expData);
					logger.debug("exp: " + expData.getNmrFilePath() + ", tune time is :" + tuneTime);
					estimateTime += tuneTime;
				}
				if(expData.isLock()){
					int lockTime = getAutoLockTime();
					logger.debug("exp: " + expData.getNmrFilePath() + ", lock time is :" + lockTime);
					estimateTime += lockTime;
				}
				if(expData.isShim()){
					int shimTime = getAutoShimTime(expData);
					logger.debug("exp: " + expData.getNmrFilePath() + ", shim time is :" + shimTime);
					estimateTime += shimTime;
				}
				if(expData.isGain()){
					int gainTime = getAutoGainTime();
					logger.debug("exp: " + expData.getNmrFilePath() + ", again time is :" + gainTime);
					estimateTime += gainTime;
				}
				//stop tempture ctrl
				int stopTempSpinTime = getTempSpinTime(false,expData);
				estimateTime+=stopTempSpinTime;
				return estimateTime;
			
	}
	/**
	 * Always uses the pulse-sequence service, whatever the sequence name. It returns -1 on
	 * failure, and otherwise stores the acquisition time on expData before adding the
	 * stabilization time.
	 */
	public static int getExpTimeByPS(ExpData expData){
		int expTime = -1;
		int acquTime = getAcquireEstimateTimeUsePS(expData);
		if(acquTime == -1)
			return expTime;
		expData.setAcquringTime(acquTime);
		int otherTime = calSTMLockShimAndGainTime(expData);
		expTime = acquTime + otherTime;
		return expTime;
	}
	/**
	 * Returns the entry just before expData in the submit queue. When that queue is empty or
	 * expData's index is below 1, it falls back to the last queued experiment in AutoExpManager,
	 * or else the running experiment, which may be null.
	 */
	public static ExpData getPreExp(ExpData expData){
		int index = SubmitDequeue.getInst().getExpIndex(expData);
		ExpData preData = null;
		if(SubmitDequeue.getInst().isEmpty() || index < 1){
			List<ExpData> queueList = AutoExpManager.getInstance().getQueuedExpList();
			if(queueList != null && !queueList.isEmpty()){
				preData = queueList.get(queueList.size()-1);
			}else{
				preData = AutoExpManager.getInstance().getRunningExp();
			}
		}else{
			preData = SubmitDequeue.getInst().getExpDataByIndex(index-1);
		}
		return preData;
	}
	/**
	 * Only the start phase counts. With instrument control on, a first flag of "true" gives the
	 * temperature control time; otherwise a second flag of "true" gives the spin control time. So
	 * "false|true" yields the spin time, and a flag string whose first field is not "true" must
	 * have at least two fields.
	 */
	public static int getTempSpinTime(boolean isStart,ExpData expData){
		int tempSpinTime = 0;
		if(expData == null ||(!expData.getInstCtrl())){
			return tempSpinTime;
		}
		String instCtrlFlags = expData.getInstCtrlFlags();
		if(instCtrlFlags.isEmpty())
			return tempSpinTime;
		String[] flags = instCtrlFlags.split("\\|");
		if(isStart){
			if(flags[0].equals("true")){
				tempSpinTime = AutomationConfig.GetInstance().getTempCtrlTime();
			}else if(flags[1].equals("true")){
				tempSpinTime = AutomationConfig.GetInstance().getSpinCtrlTime();
			}
		}
		return tempSpinTime;
	}
	
	/**
	 * Uses the same sequence-name dispatch as calExpTime but returns only the acquisition time,
	 * without storing it or adding stabilization time; a null expData or an empty name gives -1.
	 */
	public static int getExpAcquireEstimateTime(ExpData expData) {
		int acquireTime = -1;
		if(expData == null) {
			logger.error("expData == null");
			return acquireTime;
		}
		String psName = AutomationUtil.getPSName(expData);
		if(psName.isEmpty()){
			logger.error("psName.isEmpty()");
			return acquireTime;
		}
		if(psName.startsWith("s1pul")) {
			acquireTime = getAcquireEstimateTime(expData);
		}else {
			acquireTime = AutomationExpTimeUtil.getAcquireEstimateTimeUsePS(expData);
		}
		return acquireTime;
	}

}
