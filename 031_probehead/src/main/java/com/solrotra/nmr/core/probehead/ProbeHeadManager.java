package com.solrotra.nmr.core.probehead;

import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.Component;
import com.solrotra.nmr.consolecfg.components.Preamplifier;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.util.NMRUtil;
import com.solrotra.nmr.core.probehead.utils.ProbeHeadUtils;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.parameters.SysParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * ProbeHead manager that provides the probehead related information.
 *
 */
public class ProbeHeadManager {
	Logger logger = LoggerFactory.getLogger(ProbeHeadManager.class);
	
	private static ProbeHeadManager instance = null;

	private ProbeHeadParameters probeHeadParams = null;
	
	private BundleContext context = null;  
	private ServiceReference ref = null;
	private IExpCtrlInterf service = null;
	
	
	/**
	 * private constructor that cannot be instantiated directly from external caller.
	 */
	private ProbeHeadManager(){
		probeHeadParams = new ProbeHeadParameters();
	}
	
	
	/**
	 * This static method helps to create a singleton ProbeHeadManager instance.
	 * 
	 * @return The ProbeHeadManager instance.
	 */
	public static ProbeHeadManager getInstance(){
		// Created on the first call and reused afterwards, so the probe head parameters are built
		// only once.
		if(instance == null){
			instance = new ProbeHeadManager();
		}
		return instance;
	}

	/**
	 * This method helps to reload the probehead configure file.
	 * 
	 */
	public void reloadProbeHeadInfor(){
		if(probeHeadParams != null){
			probeHeadParams.reloadProbInforConfig();
		}
	}
	/**
	 * This method helps to get the probehead parameters to call.
	 * 
	 * @return The Probe Head Parameters object.
	 */
	public ProbeHeadParameters getProbeHeadParams(){
		return probeHeadParams;
	}
	
	/**
	 * This method helps to get a nucleus parameter value.
	 * 
	 * @param configFileName The configuration file name.
	 * @param nucleus
	 * @param param
	 * @param types The array of sub elements below the nucleus element.
	 * @return The parameter value.
	 * @throws Exception e if get failed, throw exception with detail message.
	 */
	public double getNucParam(String configFileName, String nucleus, String param, String[] types) throws Exception{
		// The file is checked first so that a missing file fails with its own message before any
		// parsing. The first param whose name matches wins.
		File confProbeHeadFile = ProbeHeadUtils.getConsoleProbeFile(configFileName);
		if (confProbeHeadFile == null) {
			throw new Exception("the probe configure file not exist.");
		}
		List<Element> paramElements = getParamElements(configFileName, nucleus, types);
		for (Element paramElement : paramElements) {
			if(paramElement.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME).equals(param)){
				return getParamValue(paramElement);
			}
		}
		throw new Exception("can not get value of " + nucleus);
	}
	
	/**
	 * This method helps to get decouple pulse parameter value.
	 * 
	 * @param configFileName decouple pulse configure file.
	 * @param nucleus
	 * @param dectype
	 * @param param
	 * @return The parameter value.
	 * @throws Exception e if get failed, throw exception with detail message.
	 */
	public double getDecPulseParam(String configFileName, String nucleus, String dectype, String param) throws Exception{
		// Serializes decoupling lookups on the shared Probe_Param_File monitor. getParamElements
		// takes the same monitor again, which is allowed because Java monitors are reentrant.
		synchronized (ProbeConstants.Probe_Param_File) {
			logger.debug("begin");
			File confProbeHeadFile = ProbeHeadUtils.getConsoleProbeFile(configFileName);
			if (confProbeHeadFile == null) {
				throw new Exception("the probe configure file not exist.");
			}
			List<Element> paramElements = getParamElements(configFileName, nucleus, new String[] {"decoupling", dectype});
			for (Element paramElement : paramElements) {
				if(paramElement.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME).equals(param)){
					double value = getParamValue(paramElement);
					logger.debug("end - " + param + "'s value is " + value);
					return value;
				}
			}
			throw new Exception("can not get value of " + nucleus);
		}
	}

	/**
	 * This method helps to get a root element.
	 * 
	 * @param configFileName The configuration file name.
	 * @return The Element object.
	 */
	private Element getRootElement(String configFileName) {
		File file = ProbeHeadUtils.getConsoleProbeFile(configFileName);
		if (file == null || !file.isFile()){
			logger.error("Failed to get " + configFileName + ".");
			return null;
		}
		SAXBuilder builder;
		try {
			builder = new SAXBuilder();
			Document document = builder.build(file);
			return document.getRootElement();
		} catch (JDOMException | IOException e) {
			logger.error(e.getClass().getName() + ": " + e.getMessage());
			return null;
		}
	}
	
	/**
	 * This method helps to get some param type element.
	 * 
	 * @param configFileName
	 * @param nucleus
	 * @param types The array of sub elements that should be fetched.
	 * @return The param elements; none if the file cannot be read or the path is missing.
	 */
	private List<Element> getParamElements(String configFileName, String nucleus, String[] types){
		logger.debug("begin");
		synchronized(ProbeConstants.Probe_Param_File){
			Element rootElement = getRootElement(configFileName);
			if(rootElement == null){
				return new ArrayList<Element>();
			}
			String currNucleus = ProbeHeadUtils.convertNucleus(nucleus);
			List<String> elementNames = new ArrayList<String>();
			elementNames.addAll(Arrays.asList(types));
			// The path is nucleus/<converted nucleus>/<types...>, and the "param" children of its
			// last element are returned. For example, types {"decoupling", "x"} reads
			// nucleus/<nuc>/decoupling/x. Empty types gives the params directly under the nucleus
			// element.
			elementNames.add(0, "nucleus");
			elementNames.add(1, currNucleus);
			logger.info("Path: " + elementNames.toString());
			Element parent = rootElement;
			Element child = null;
			List<Element> children = null;
			int length = elementNames.size();
			for(int i=0; i<length; i++) 
			{
				child = parent.getChild(elementNames.get(i));
				if(child == null){
					return new ArrayList<Element>();
				}
				if(i != length-1){
					parent = child;
				}else{
					children = child.getChildren("param");
				}
			}
			logger.debug("end");
			return children;
		}
	}
	
	/**
	 * This method helps to get parameter value.
	 * 
	 * @param paramElement
	 * @return The parameter value.
	 * @throws Exception
	 */
	private double getParamValue(Element paramElement) throws Exception{
		String name = paramElement.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME);
		double min = Double.parseDouble(paramElement.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_MIN));
		double max = Double.parseDouble(paramElement.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_MAX));
		double value = Double.parseDouble(paramElement.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE));
		// Both bounds are inclusive: with min 0 and max 100, a value of 100 is returned and 100.5
		// throws. A missing attribute makes Double.parseDouble throw before the check.
		if(value >= min && value <= max){
			return value;
		}
		throw new Exception("can not get value of parameter " + name + ". the range is [" + min +", " + max + "].");
	}
	
	
	/**
	 * This method helps to get parameter min and max value.
	 * 
	 * @param confFileName Configure file name
	 * @param nucleus
	 * @param pulseType Pulse type
	 * @param param Parameter name
	 * @return The minimal value and maximum value of parameter.
	 * @throws Exception e if get failed, throw exception with detail message.
	 */
	public int[] getMinMaxValue(String confFileName, String nucleus, String pulseType, String param) throws Exception{
		File confProbeHeadFile = ProbeHeadUtils.getConsoleProbeFile(confFileName);
		if (confProbeHeadFile == null) {
			throw new Exception("the probe configure file not exist.");
		}
		// Every failure inside this block, including the invalid-file and not-found cases, is
		// rethrown with the same "can not get value of" message, so the detail is not passed on.
		try {
			String absConfFile  = confProbeHeadFile.getAbsolutePath();
			Document doc;
			try (FileInputStream fileStream = new FileInputStream(absConfFile)) {
				SAXBuilder sb = new SAXBuilder();
				doc = sb.build(fileStream);
			}
			Element root = doc.getRootElement();
			Element nucRoot = root.getChild("nucleus");
			if(null == nucRoot)
			{
				throw new Exception("the probe configure file is invalid.");
			}
			// Unlike getParamElements, the nucleus name is used as given, without
			// ProbeHeadUtils.convertNucleus. All children of the pulse type element are checked,
			// not only "param" elements.
			Element nucleusElement = nucRoot.getChild(nucleus);
			Element pulseTypeElem = nucleusElement.getChild(pulseType);
			
			List<?> paramList = pulseTypeElem.getChildren();
			Iterator<?> paramItor = paramList.iterator();
			while(paramItor.hasNext()){  
				Element nucParam = (Element) paramItor.next();
				String name = nucParam.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME);
				int[] minMax = new int[2];
				if(name.equals(param)){
					// Min and max must be integer text here. A value like "1.5" fails parsing and
					// surfaces as the generic exception below.
					minMax[0] = Integer.parseInt(nucParam.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_MIN));
					minMax[1] = Integer.parseInt(nucParam.getAttributeValue(ProbeConstants.PARAM_TAG_ATTRIBUTE_MAX));
					return minMax;
				}
			}
			throw new Exception("can not get " + param + "from configuration file.");
		} catch (Exception e) {
			throw new Exception("can not get value of " + nucleus);
		} 
		
	}
	

	/**
	 * This method helps to get the tune type.
	 * 
	 * @return The tune type.
	 */
	public int getTuneType(){
		return probeHeadParams.getTuneType();
	}
	
	/**
	 * This method helps to get the lock nucleus.
	 * 
	 * @return The lock nucleus string.
	 */
	public String getLockNucleus(){
		return NMRGlobal.getInstance().getLockNucleus();
	}
	
	/**
	 * This method helps to get the rf coil length.
	 * 
	 * @param probeID The probe ID, this is ignored in this class.
	 * @return Rf coil length.
	 */
	public double getRfCoilLength(String probeID){
		// probeID is ignored. The coil length passes through float, so it carries float precision.
		return probeHeadParams.getH2coillength().floatValue();
	}
	
	/**
	 * This method helps to get the channel number.
	 * 
	 * @return The channel number.
	 */
	public int getProbeChannelNum(){
		return probeHeadParams.getChannelNum();
	}
	
	/**
	 * This method helps to get all channel names.
	 * 
	 * @return A string array of all channel names.
	 */
	public String[] getAllChannelNames() {
		List<ProbeHeadChannel> channelInfo = probeHeadParams.getChannelInfo();
		List<String> names = new ArrayList<String>();
		String descrip = "";
		for (ProbeHeadChannel channel : channelInfo) {
			descrip = channel.getDescription();
			// The name is the description text before "freqrange", upper-cased, so "hbfreqrange"
			// gives "HB". A description without "freqrange" makes indexOf return -1, and substring
			// then throws.
			descrip = descrip.substring(0, descrip.indexOf("freqrange"));
			names.add(descrip.toUpperCase());
		}
		return names.toArray(new String[0]);
	}
	
	/**
	 * This method helps to get channel name by the channel number.
	 * 
	 * @param channelNo The channel number.
	 * @return The channel name.
	 */
	public String getChannelNameByChannelNo( int channelNo){
		List<ProbeHeadChannel> channelInfo = probeHeadParams.getChannelInfo();
		String descrip = "";
		for (ProbeHeadChannel channel : channelInfo) {
			if(channelNo == channel.getChannelNo()){
				descrip = channel.getDescription();
				return  descrip.substring(0,descrip.indexOf("freqrange")).toUpperCase();
			}
		}
		return "";
	}

	/**
	 * This method helps to get channel number by channel name.
	 * 
	 * @param channelName Channel name.
	 * @return Channel number.
	 */
	public Integer getChannelNoByChannelName(String channelName){
		List<ProbeHeadChannel> list = probeHeadParams.getChannelInfo();
		for (ProbeHeadChannel singleChannelInfo : list) {
			// Matches the whole description, case-insensitively, against the name plus
			// "freqrange". So "BB" matches "bbFreqRange" but not "bb2freqrange". Returns null, not
			// -1, when nothing matches.
			String name = (channelName + "freqrange").toLowerCase();
			if(name.equals(singleChannelInfo.getDescription().toLowerCase())){
				return singleChannelInfo.getChannelNo();
			}
		}
		return null;
	}

	/**
	 * This method helps to get frequency range by channel name.
	 * 
	 * @param channelName Channel name.
	 * @return The array list of float values which represent the frequency range.
	 * @see {@link ProbeHeadChannel#getFreqRange()}
	 */
	public List<float[]> getChannelFreqRange(String channelName) {
		List<ProbeHeadChannel> list = probeHeadParams.getChannelInfo();
		for (ProbeHeadChannel singleChannelInfo : list) {
			String name = (channelName + "freqrange").toLowerCase();
			if (name.equals(singleChannelInfo.getDescription().toLowerCase())) {
				return singleChannelInfo.getFreqRange();
			}
		}
		return null;
	}

	/**
	 * This method helps to get the channel number by nucleus name.
	 * If F19 fits multiple channels, the BB or HB channel is chosen.
	 * 
	 * @param nuc Nucleus name.
	 * @param isH1F19BB true to choose the BB channel for F19, false to choose the HB channel.
	 * @return Channel number, -1 if none fits.
	 */
	public int getChannelNoByNuc(String nuc, boolean isH1F19BB){
		// The lock nucleus always maps to the lock channel. Every other nucleus is matched against
		// channels 1 to the channel count, with the lock channel left out.
		int lockChannelNo = getLockChannelNo();
		String lockNuc = NMRGlobal.getInstance().getLockNucleus();
		if(nuc.equals(lockNuc))
		{
			return lockChannelNo;
		}
		int channNum = getProbeChannelNum();
		List<Integer> channelList = new ArrayList<Integer>();
		float[] range = null;
		double frq = NMRUtil.getNuclearFrq(nuc, NMRGlobal.getInstance().lockFreq);
		max :
		for(int i=1; i<=channNum; i++)
		{
			//skip lock channel no
			if(i == lockChannelNo)
			{
				continue max;
			}
			
			List<float[]> freqRanges = getChannelFreqRange(i);
			if(freqRanges != null)
			{
				for(int k = 0; k<freqRanges.size(); k++)
				{
					range = freqRanges.get(k);
					// Range ends are exclusive. A channel is added once for each of its ranges
					// that contains the frequency, so it can appear more than once in channelList.
					if(frq > range[0] && frq < range[1]){
						channelList.add(i);
					}
				}
			}
		}
		if(channelList.size() == 0)
		{
			return -1;
		}
		//just one channel is valid
		if(channelList.size() == 1)
		{
			return channelList.get(0);
		}
		//multiple channels are valid, only F19 is chosen by channel type
		if(!nuc.equals("F19") && !nuc.equals("19F"))
		{
			return channelList.get(0);
		}
		ProbeHeadChannel singleChannelInfo = null;
		List<ProbeHeadChannel> channelInfoList = probeHeadParams.getChannelInfo();
		// F19 takes the first candidate whose description contains "BB", or "HB" when isH1F19BB is
		// false, compared case-insensitively. The result is -1 if none does.
		for (Integer channel : channelList) {
			for(int i=0; i<channelInfoList.size(); i++)
			{
				singleChannelInfo = channelInfoList.get(i);
				if(singleChannelInfo.getChannelNo() == channel)
				{
					if(isH1F19BB)
					{
						if(singleChannelInfo.getDescription().toUpperCase().contains("BB"))
						{
							return channel;
						}
					}
					else if(singleChannelInfo.getDescription().toUpperCase().contains("HB"))
					{
						return channel;
					}
				}
			}
		}
		return -1;
	}	
	
	/**
	 * This method helps to get the channel number by nucleus name.
	 * 
	 * @param nuc Nucleus name.
	 * @return Channel number.
	 */
	public int getChannelNoByNuc(String nuc){
		int lockChannelNo = getLockChannelNo();
		String lockNuc = NMRGlobal.getInstance().getLockNucleus();
		if(nuc.equals(lockNuc))
		{
			return lockChannelNo;
		}
		int channNum = getProbeChannelNum();
		List<Integer> channelList = new ArrayList<Integer>();
		float[] range = null;
		double frq = NMRUtil.getNuclearFrq(nuc, NMRGlobal.getInstance().lockFreq);
		max :
		for(int i=1; i<=channNum; i++)
		{
			//skip lock channel no
			if(i == lockChannelNo)
			{
				continue max;
			}
			
			List<float[]> freqRanges = getChannelFreqRange(i);
			if(freqRanges != null)
			{
				for(int k = 0; k<freqRanges.size(); k++)
				{
					range = freqRanges.get(k);
					if(frq > range[0] && frq < range[1]){
						channelList.add(i);
					}
				}
			}
		}
		if(channelList.size() == 0)
		{
			return -1;
		}
		//just one channel is valid
		if(channelList.size() == 1)
		{
			return channelList.get(0);
		}
		//multiple channels are only valid for F19
		if(!nuc.equals("F19") && !nuc.equals("19F"))
		{
			logger.error("multiple channels are invalid for nucleus " + nuc);
			return -1;
		}
		// F19 is resolved through the preamp layer configured in NMRGlobal. The result is -1 if no
		// preamplifier has that layer.
		int preampLayer = NMRGlobal.getInstance().getF19Channel4MultiAvailable();
		return getProbeChanNoByPreampLayerNo(preampLayer);
	}	
	
	/**
	 * get all STM channel numbers
	 * @param nuc the nucleus to get
	 * @param listNucs the expected list of nuclei
	 * @return the probe channel no
	 */
	public int getSTMChannelNo4Wks(String nuc, List<String> listNucs) {
		// The lock nucleus goes straight to the lock channel without reading listNucs. The lock
		// channel is excluded for every other nucleus.
		int lockChannelNo = getLockChannelNo();
		String lockNuc = NMRGlobal.getInstance().getLockNucleus();
		if (nuc.equals(lockNuc)) {
			return lockChannelNo;
		}
		int channNum = getProbeChannelNum();
		List<Integer> channelList = new ArrayList<Integer>();
		Map<String, Boolean> mapMultiAvailable = new LinkedHashMap<>();
		Map<String, Integer> mapSelectedNucs = new LinkedHashMap<>();
		List<Integer> listSelProbeChanns = new LinkedList<>();
		float[] range = null;
		// only select those with one available probe channel
		for (int k =0;k<listNucs.size();k++) {
			channelList.clear();
			for (int i = 1; i <= channNum; i++) {
				// skip lock channel no
				if (i == lockChannelNo) {
					continue;
				}
				double nucFrq = NMRUtil.getNuclearFrq(listNucs.get(k), NMRGlobal.getInstance().lockFreq);
				List<float[]> freqRanges = getChannelFreqRange(i);
				
				if (freqRanges != null && freqRanges.size()>=0) {
					for (int j = 0; j < freqRanges.size(); j++) {
						range = freqRanges.get(j);
						if (nucFrq > range[0]
								&& nucFrq < range[1] && !mapSelectedNucs.containsKey(listNucs.get(k))
								&& !listSelProbeChanns.contains(i)) {
							channelList.add(i);
						}
					} 
				} else {
					logger.error("freqRange value is null");
					return -1;
				}
			}
			
			if (channelList.size() > 1) {
				mapMultiAvailable.put(listNucs.get(k), true);
			} else if (channelList.size() == 1) {
				mapSelectedNucs.put(listNucs.get(k), channelList.get(0));
				listSelProbeChanns.add(channelList.get(0));
			} else {
				logger.error("no valid channel for nucleus " + listNucs.get(k));
				return -1;
			}
			
		}
		// only select those with multiple available probe channel
		String f19Nuc = "F19";
		// Deferred nuclei are resolved in the order they first appear in listNucs, because the map
		// keeps insertion order. Each one skips channels already claimed, so earlier nuclei take
		// the lower free channels.
		for(String nucName : mapMultiAvailable.keySet()){
			channelList.clear();
			for (int i = 1; i <= channNum; i++) {
				if (i == lockChannelNo) {
					continue;
				}
				double tempFrq = NMRUtil.getNuclearFrq(nucName, NMRGlobal.getInstance().lockFreq);
				List<float[]> freqRanges = getChannelFreqRange(i);
				if (freqRanges != null) {
					for (int k = 0; k < freqRanges.size(); k++) {
						range = freqRanges.get(k);
						if (tempFrq > range[0]
								&& tempFrq < range[1] && !mapSelectedNucs.containsKey(nucName)
								&& !listSelProbeChanns.contains(i)) {
							channelList.add(i);
						}
					}
				}
			}
			if (channelList.size() > 1) {
				if (nucName.equals(f19Nuc)) {// select a channel according to this F19 preamp layer channel no
					int F19Channel = NMRGlobal.getInstance()
							.getF19Channel4MultiAvailable();

					// get F19 preamp layer channel no
					int probeChannel = getProbeChanNoByPreampLayerNo(F19Channel);
					if (probeChannel < 0) {
						logger.error("Failed to find probe channel for F19");
						return -1;
					}
					// F19 with several free candidates takes the probe channel wired to the preamp
					// layer set in NMRGlobal, not the lowest free one. A -1 from that lookup
					// aborts the whole assignment.
					mapSelectedNucs.put("F19", probeChannel);
					listSelProbeChanns.add(probeChannel);
				} else {// select first available probe channel
					
					for (int i = 1; i <= channNum; i++) {
						if (i == lockChannelNo) {
							continue;
						}
						double tempFrq = NMRUtil.getNuclearFrq(nucName, NMRGlobal.getInstance().lockFreq);
						List<float[]> freqRanges = getChannelFreqRange(i);
						if (freqRanges != null) {
							for (int k = 0; k < freqRanges.size(); k++) {
								range = freqRanges.get(k);
								if (tempFrq > range[0]
										&& tempFrq < range[1] && !mapSelectedNucs.containsKey(nucName)
										&& !listSelProbeChanns.contains(i)) {
									mapSelectedNucs.put(nucName, i);
									listSelProbeChanns.add(i);
									// This break leaves only the range loop. The outer channel
									// loop keeps running, but the containsKey check stops a second
									// claim for the same nucleus.
									break;
								}
							}
						}
					}
				}
			} else if (channelList.size() == 1) {
				mapSelectedNucs.put(nucName, channelList.get(0));
				listSelProbeChanns.add(channelList.get(0));
			}

		}
		// Gives -1 for a nucleus not in listNucs, or for one left without a channel, such as a
		// deferred nucleus whose candidates were all claimed.
		if (mapSelectedNucs.containsKey(nuc)) {
			return mapSelectedNucs.get(nuc);
		} else {
			return -1;
		}
	}
	
	/**
	 * According channel No to judge if the probehead channel is HB channel
	 * @param channelNo
	 * @return
	 */
	public Object judgeHBchannelByChannelNo( int channelNo){
		// Returns a Boolean: true for an HB channel, false for BB. Null means the number is beyond
		// the channel count, no entry has that number, or the description has neither marker.
		if(channelNo > probeHeadParams.getChannelNum()){
			return null;
		}
		ProbeHeadChannel singleChannelInfo = null;
		List<ProbeHeadChannel> channelInfoList = probeHeadParams.getChannelInfo();
		for(int i=0; i<channelInfoList.size(); i++)
		{
			singleChannelInfo = channelInfoList.get(i);		
			if(singleChannelInfo.getChannelNo() == channelNo)
			{
				// "BB" is tested first, so a description containing both markers gives false.
				if(singleChannelInfo.getDescription().toUpperCase().contains("BB"))
				{
					return false;
				}
				else if(singleChannelInfo.getDescription().toUpperCase().contains("HB"))
				{
					return true;
				}
				
			}
		}
		return null;
	}
	
	/**
	 * According to number to get corresponding channel frequency range
	 * @param channelNo The channel number.
	 * @return A list of float values that hold frequency range.
	 * @see {@link ProbeHeadChannel#getFreqRange()}
	 */
	public List<float[]> getChannelFreqRange(int channelNo){
		List<ProbeHeadChannel> list = probeHeadParams.getChannelInfo();
		// Assumes channel numbers run from 1 up to the list size. A larger number gives null
		// without searching.
		if (list == null || list.size() < channelNo) 
		{
			return null;
		}
		for (ProbeHeadChannel singleChannelInfo : list) {
			if (singleChannelInfo.getChannelNo() == channelNo) {
				return singleChannelInfo.getFreqRange();
			}
		}
		return null;
	}
	
	/**
	 * According to frequency list of all channels
	 * @return
	 */
	public List<float[]> getAllFreqRange(){
		List<ProbeHeadChannel> list = probeHeadParams.getChannelInfo();
		List<float[]> ranges = new ArrayList<>();
		if(list == null)
		{
			return ranges;
		}
		else 
		{
			for (ProbeHeadChannel singleChannelInfo : list) 
			{
				// Flattens the ranges of all channels, lock channel included, in channel-list
				// order. Gives an empty list when there is no channel info.
				List<float[]> fs = singleChannelInfo.getFreqRange();
				for(int i=0; i<fs.size(); i++)
				{
					ranges.add(fs.get(i));
				}
			}
			return ranges;
		}
	}
	
	/**
	 * Get channel number that stands for lock channel.
	 * @return channel number.
	 */
	public int getLockChannelNo(){
		return probeHeadParams.getLockChannelNo();
	}
	
	/**
	 * judge whether the F19 frequency is valid for more than one channel
	 * @param F19Freq the F19 nuclear frequency
	 * @return true if F19 can work in more than one channel, otherwise return false
	 */
	public boolean doesF19SupportMultipleChannel(double F19Freq){
		int counts = 0;
		int channelNum = getProbeChannelNum();
		for(int i=1; i<channelNum+1; i++)
		{
			List<float[]> freqRanges = getChannelFreqRange(i);
			if(freqRanges == null)
			{
				logger.debug("invalid frequency range with " + i + " channel");
				continue;
			}
			else
			{
				//skip lock channel
				if (i == probeHeadParams.getLockChannelNo())
				{
					continue;
				}
				for(int k = 0; k<freqRanges.size(); k++)
				{
					// Counts matching ranges, not channels, so a single channel with two ranges
					// containing the frequency already gives true.
					if(F19Freq > freqRanges.get(k)[0] && F19Freq < freqRanges.get(k)[1]){
						counts++;
					}
				}
			}
		}

		if (counts > 1)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * judge if the STM version starts with V2
	 * @return true if VNA
	 */
	public boolean isExtentVNA() {
		boolean isExtentVNA = false;
		try {
			String fileName = "stm.xml";
			File stmFile = ProbeHeadUtils.getConsoleProbeFile(fileName);
			if (stmFile == null) {
				logger.warn("stm config file not exist");
			} else {
				Map<String, Parameter> acquMap = SysParameters.getInstance().readParaSetFromFile(
						stmFile.getAbsolutePath());
				if (acquMap.containsKey("Version")) {
					String stmVersion = (String) acquMap.get("Version").getValue();
					if (stmVersion.startsWith("V2")) {
						isExtentVNA = true;
					}
				}
			}
			// Only a Version value starting with "V2" gives true. A missing file, a missing
			// Version, or any exception while reading gives false.
			return isExtentVNA;
		} catch (Exception e) {
			logger.error("failed to read stm config file");
			return false;
		}

	}
	/**
	 * judge if the STM version starts with V3
	 * @return
	 */
	public boolean isSTMVersionV3(){
		boolean isSTMVersionV3 = false;
		try {
			String fileName = "stm.xml";
			File stmFile = ProbeHeadUtils.getConsoleProbeFile(fileName);
			if (stmFile == null) {
				logger.warn("stm config file not exist");
			} else {
				Map<String, Parameter> acquMap = SysParameters.getInstance().readParaSetFromFile(
						stmFile.getAbsolutePath());
				if (acquMap.containsKey("Version")) {
					String stmVersion = (String) acquMap.get("Version").getValue();
					if (stmVersion.startsWith("V3")) {
						isSTMVersionV3 = true;
					}
				}
			}
			return isSTMVersionV3;
		} catch (Exception e) {
			logger.error("failed to read stm config file");
			return false;
		}

	}
	/**
	 * Get the probe head manufacturer number.
	 * @return
	 */
	public int getProbeManufacture(){
		return probeHeadParams.getManufacture();
	}
	
	/**
	 * Get the actuator swith description and position value according to channel number.
	 * @param channelNo
	 * @return
	 */
	public Map<String, Integer> getSwitchPositionByChanel(int channelNo){
		List<ProbeHeadChannel> list = probeHeadParams.getChannelInfo();
		if(list == null || list.size() < channelNo){
			return null;
		}
		for (ProbeHeadChannel singleChannelInfo : list) {
			if (singleChannelInfo.getChannelNo() == channelNo) {
				List<ProbeHeadSwitchPosition> posiList = singleChannelInfo.getSwitchPosiInfor();
				if(posiList == null || posiList.isEmpty()){
					return null;
				}
				Map<String,Integer> map = new LinkedHashMap<>();
				ProbeHeadSwitchPosition posConfi = null;
				for(int i=0; i<posiList.size(); i++){
					String description = null;
					posConfi = posiList.get(i);
					// A nonzero max frequency makes the key a "min-maxMHz" label; otherwise the
					// configured description is the key. An equal key overwrites the value but
					// keeps its first position in the map.
					if(posConfi.getMaxFreq() != 0){
						description = posConfi.getMinFreq()+"-"+posConfi.getMaxFreq()+"MHz";	
					}else{
						description= posConfi.getDescription();
					}
					map.put(description, posConfi.getPosValue());
				}
				return map;
			}
		}
		return null;
	}
	
	/**
	 * Get DB Channel No from get Layer No.
	 * @param preampLayerNo
	 * @return -1: error   
	 *          >0: success
	 */
	public int getProbeChanNoByPreampLayerNo(int preampLayerNo){
		Map<String, Component> preamp = CompManager.getInstance().getPreamp();
		if(preamp == null){
			return -1;
		}
		for(String it: preamp.keySet()){
			Preamplifier pre = (Preamplifier) preamp.get(it);
			// The first preamplifier in map iteration order with this layer wins. Every entry in
			// the map is cast to Preamplifier.
			if(pre.layerno == preampLayerNo){
				return pre.probechann;
			}
		}
		return -1;
	}
	
	/**
	 * Get preampNo from DbNo.
	 * @param probeChanNo Preamplifier channel number
	 * @return Preamplifier number
	 */
	public int getPreampNoByProbeChanNo(int probeChanNo){
		Map<String, Component> preamp = CompManager.getInstance().getPreamp();
		if(preamp == null){
			return -1;
		}
		for(String it: preamp.keySet()){
			Preamplifier pre = (Preamplifier) preamp.get(it);
			if(pre.probechann == probeChanNo){
				return pre.layerno;
			}
		}
		return -1;
	}
	


	/**
	 * Get recvno from DbNo.
	 * @param probeChanNo
	 * @return -1: error   
	 *          >0: success
	 */
	public int getRecvNoByProbeChanNo(int probeChanNo){
		Map<String, Component> preamp = CompManager.getInstance().getPreamp();
		if(preamp == null){
			return -1;
		}
		for(String it: preamp.keySet()){
			Preamplifier pre = (Preamplifier) preamp.get(it);
			if(pre.probechann == probeChanNo){
				return pre.recvno;
			}
		}
		return -1;
	}
	
	
	/**
	 * Get lock recvno from lock channel no.
	 * @return
	 */
	public int getLockRecvNo(){
		int lockChannelNo = getLockChannelNo();
		// Gives -1 when no preamplifier is mapped to the lock channel.
		return getRecvNoByProbeChanNo(lockChannelNo);
	}
	
	/**
	 * This method helps to get RF Amplifier number. 
	 * 
	 * @param probeChannNo
	 * @return RF Amplifier number.
	 */
	public int getRfAmpChannelNo(int probeChannNo){
		// auto-match: preamp 1 ~ 4 - dB 1 ~ 4 - rfamp 0 ~ 3
		if(probeChannNo == 1)
			return 0; // HB
		// With the check above, this is a fixed table: probe channel 1 maps to amp 0, 2 to 3, 3 to
		// 1, and 4 to 2. Any other channel number falls back to 1.
		if(probeChannNo == 3)
			return 1; // BB
		if(probeChannNo == 2)
			return 3; // LOCK
		if(probeChannNo == 4)
			return 2; // BB2
		
		// the default value is 1 -- the BB channel number
		return 1;
	}
	
	/**
	 * This method helps to get the RF Amplifier number by the RF Amplifier ID.
	 * 
	 * @param rfAmpID
	 * @return RF Amplifier number.
	 */
	public int getRfAmpChannelNoByID(String rfAmpID){
		// manual-match: preamp 1~4 - rfamp HB, BB, BB2, Lock
		if(rfAmpID.equals("rfamp_HB"))
			return 0;
		else if(rfAmpID.equals("rfamp_BB"))
			return 1;
		else if(rfAmpID.equals("rfamp_Lock"))
			return 3;
		else if(rfAmpID.equals("rfamp_BB2"))
			return 2;
		else
			return 1; // the default value - BB channel
	}
	
	
	/**
	 * This method helps to get Tuner number and DB number.
	 * 
	 * @param channelNo The channel number.
	 * @return
	 */
	public int[] getTuneActNoAndDB(int channelNo){
		return getActuatorNoAndDB(channelNo, "tune");
	}
	
	/**
	 * This method helps to get Matcher number and DB number.
	 * 
	 * @param channelNo The channel number.
	 * @return
	 */
	public int[] getMatchActNoAndDB(int channelNo){
		return getActuatorNoAndDB(channelNo, "match");
	}
	
	/**
	 * This method helps to get the Actuator number and DB number.
	 * 
	 * @param channelNo The channel number.
	 * @param actName The actuator name. Exp: tune, match etc.
	 * @return
	 */
	public int[] getActuatorNoAndDB(int channelNo, String actName){
		List<ProbeHeadChannel> list = probeHeadParams.getChannelInfo();
		if(list == null || list.isEmpty()){
			return null;
		}
		for (ProbeHeadChannel singleChannelInfo : list) {
			if (singleChannelInfo.getChannelNo() == channelNo) {
				List<ProbeActuatorParam> actuatorList = singleChannelInfo.getActuatorList();
				if(actuatorList == null || actuatorList.isEmpty()){
					// A matching channel without actuators does not end the search. A later entry
					// with the same channel number may still match.
					continue;
				}
				for (ProbeActuatorParam actParam : actuatorList) {
					if(actName.equals(actParam.getFuncName())){
						// The actuator number becomes zero-based, so actNo 1 is returned as 0. The
						// group is returned unchanged as the DB number.
						return new int[] {actParam.getActNo()-1, actParam.getGroup()};
					}
				}
			}
		}
		return null;
	}
	
	public boolean askProbeParams(){
		checkExpCtrlService();
		// ref and service were just refreshed by checkExpCtrlService. Every path past this point
		// releases the reference with ungetService, balancing the getService call.
		if(ref == null){
			logger.error("ref == null");
			return false;
		}
		
		if(service == null){
			context.ungetService(ref);
			logger.error("service == null");
			return false;
		}
		
		if(!service.askProbeParams()){
			logger.error("failed saveCalibrateInfo.");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}
	
	public boolean askNewProbe(){
		checkExpCtrlService();
		if(ref == null){
			logger.error("ref == null");
			return false;
		}
		
		if(service == null){
			context.ungetService(ref);
			logger.error("service == null");
			return false;
		}
		
		if(!service.askNewProbe()){
			logger.error("failed to ask newProbe");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}
	
	/**
	 * send the read QOT Motor Driver freq command
	 *  
	 * */
	public boolean sendReadQOTActFreq(Integer actNo, Integer db){
		checkExpCtrlService();
		if(ref == null){
			logger.error("ref == null");
			return false;
		}
		
		if(service == null){
			context.ungetService(ref);
			logger.error("service == null");
			return false;
		}
		
		if(!service.sendQOTReadMotorDriverFreq(actNo, db)){
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}

	/**
	 * send the set QOT Motor Driver freq command
	 * 
	 * */
	public boolean sendSetQOTActFreq(Integer actNo, Integer db,  Integer freq){
		checkExpCtrlService();
		if(ref == null){
			logger.error("ref == null");
			return false;
		}
		
		if(service == null){
			context.ungetService(ref);
			logger.error("service == null");
			return false;
		}
		
		if (!service.sendQOTSetMotorDriverFreq(actNo, db, freq)) {
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}
	

	private void checkExpCtrlService(){
		if(context == null){
			// The context is fetched from Activator on first use and kept. The reference and
			// service are looked up again on every call.
			context = Activator.getContext();
		}
		
		ServiceReference expRef = context.getServiceReference(IExpCtrlInterf.class.getName());
		if(expRef == null){
			ref = null;
			service = null;
			logger.error("ref == null");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(expRef);
		// When getService yields null, ref is cleared too, so callers stop at their ref check.
		if(expCtrlService == null){
			ref = null;
			service = null;
			logger.error("expCtrlService == null");
			return;
		}
		else{
			ref = expRef;
			service = expCtrlService;
		}
	}
}
