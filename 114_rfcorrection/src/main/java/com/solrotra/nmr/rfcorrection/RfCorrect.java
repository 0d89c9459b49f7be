/*
 * Static helpers over RF correction data laid out as rfCorrPath/nucleus/frequency directories
 * holding XML files named by two underscore-separated integers. A nucleus directory is matched by
 * exact name and a frequency directory by nearest numeric value, then Amp records are read through
 * RfConfigUtils. getCorrectedAmp interpolates a corrected amplitude from the two records nearest a
 * target. correctAll rewrites each XML file with corrected amplitudes taken from a fixed-slope
 * line through a reference point. Failures are logged and reported as null or false.
 */
package com.solrotra.nmr.rfcorrection;

import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.rfcorrection.model.Amp;
import com.solrotra.nmr.rfcorrection.util.RfConfigUtils;
import com.solrotra.nmr.rfcorrection.util.RfCorrPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;

public class RfCorrect {
	private static Logger logger = LoggerFactory.getLogger(RfCorrect.class);

	/** 跟进用户期望的maxAmp,找到理论上实际的maxAmp*/
	public static List<Integer> getMaxAmpAfterCorr(Map<Integer, Integer> rfCorrXmlNameSplitMap, Integer originMaxAmp){
		// Returns two elements: the smallest map value not below originMaxAmp, then the key of the
		// first entry holding it. With {1=50, 2=80, 3=100} and 70, 50 is skipped and 80 beats 100
		// on difference, giving [80, 2]. A null originMaxAmp takes the last entry's value instead.
		// An empty map, or no value qualifying, returns null.
		logger.info(" rfcorrXmlNameSplitMap " +  rfCorrXmlNameSplitMap + " originMaxAmp " + originMaxAmp);
		List<Integer> maxAmpAftercorr = new ArrayList<Integer>();
		int maxAmpAfterCorrDiff = Integer.MAX_VALUE;
		int nearestMaxAmpAfterCorr = -1;
		/* 从rfCorrXmlNameSplitMap中找到不小于originMaxAmp且最接近的值－>为了找到nearestMaxAmpAfterCorr */
		for(Map.Entry<Integer, Integer> entry : rfCorrXmlNameSplitMap.entrySet()){
			if(originMaxAmp == null){	// 没有期望值时，取最后一个条目的值
				nearestMaxAmpAfterCorr = entry.getValue();
				continue;
			}
			int temp = entry.getValue() - originMaxAmp;
			if((temp > 0  || temp == 0) && temp < maxAmpAfterCorrDiff){
				maxAmpAfterCorrDiff = temp;
				nearestMaxAmpAfterCorr = entry.getValue();
			}
		}
		if(nearestMaxAmpAfterCorr < 0){
			logger.error("failed to find nearest maxAmpAfterCorr for " + nearestMaxAmpAfterCorr);
			return null;
		}
		maxAmpAftercorr.add(nearestMaxAmpAfterCorr);
		
		/* 根据nearestMaxAmpAfterCorr找到对应的key，既为了找到是根据哪个rfcorr文件生成的 */
		for(Map.Entry<Integer, Integer> entry : rfCorrXmlNameSplitMap.entrySet()){
			if(entry.getValue().equals(nearestMaxAmpAfterCorr)){
				maxAmpAftercorr.add(entry.getKey());
				break;
			}
		}
		return maxAmpAftercorr;
	}
	
	/** 获取指定的ampMap下目标的correctAmp */
	public static Double getCorrectedAmp(String nucleus, double frequency, int originMaxAmp, double targetAmp){
		// Every step logs and returns null on failure. getFrequencyFilePath here only confirms
		// that a nearest frequency directory exists; the XML path itself comes from
		// RfCorrPathUtils using nucleus, frequency and originMaxAmp.
		logger.info(" nucleus " + nucleus + " frequency " + frequency + " targetAmp " + targetAmp + " originMaxAmp " + originMaxAmp);
		// 1 找到nucleusFileNames,找到在nucleusFileNames中的nucleus
		if(RfCorrPathUtils.getRfCorrPath() == null){
			logger.info("RfCorrPath is null");
			return null;
		}
		List<String> nucleusNames = getNucleusFileNames(RfCorrPathUtils.getRfCorrPath());
		if(nucleusNames == null){
			logger.error("nucleusNames is null");
			return null;
		}
		if(!isNucleusExists(nucleusNames, nucleus)){
			logger.error("failed to find nucleus Directory for " + nucleus);
			return null;
		}
		
		// 2 获取nearstFrequency下的rfcorrFile的路径
		String frequencyFilePath = getFrequencyFilePath(RfCorrPathUtils.getRfCorrPath(), nucleus, frequency);
		if(frequencyFilePath == null){
			logger.info("frequencyFilePath is null");
			return null;
		}
		
		// 3 并得到改频率下originMaxAmp对应的rfcorr文件
		String rfCorrXmlFilePath = RfCorrPathUtils.getRfCorrXmlFilePath(nucleus, frequency, originMaxAmp);
		if(rfCorrXmlFilePath == null){
			logger.info("rfCorrXmlFilePath is null");
			return null;
		}
		
		// 4 读取此文件中的AmpData
		Map<Integer, Object> rfcorrAmpData = RfConfigUtils.getRfcorrAmpData(rfCorrXmlFilePath);
		if(rfcorrAmpData == null){
			logger.info("rfcorrAmpData is null");
			return null;
		}
		
		// 5 找到ampMap中hold targetAmp的AmpInstance，按比率计算correctAmp
		Double correctedAmp = getCorrTargetAmp(rfcorrAmpData, targetAmp);
		if(correctedAmp == null){
			logger.info("targetAftercorr is null");
			return null;
		}
		logger.info("" + Double.valueOf(String.format(Locale.ROOT, "%.3f", correctedAmp)));
		// Rounds to three decimals through a Locale.ROOT string so the separator is a dot that
		// Double.valueOf can parse; 27.2 becomes "27.200" and back 27.2.
		return Double.valueOf(String.format(Locale.ROOT, "%.3f", correctedAmp));
	}
	
	/** 校准所有的intensity*/
	public static boolean correctAll(String nucleus, double frequency, double standardDB, double standardIntensity){

		if(RfCorrPathUtils.getRfCorrPath() == null){
			logger.info("RfCorrPath is null");
			return false;
		}
		String frequencyFilePath = getFrequencyFilePath(RfCorrPathUtils.getRfCorrPath(), nucleus, frequency);
		if(frequencyFilePath == null){
			logger.info("frequencyFilePath is null");
			return false;
		}
		Map<Integer, Integer> rfCorrXmlNameSplitMap = getRfCorrXmlNameSplitMap(frequencyFilePath);
		if(rfCorrXmlNameSplitMap == null){
			logger.info("rfCorrXmlNameSplitMap is null");
			return false;
		}
		
		// The reference line has slope k and passes through (standardDB, standardIntensity): with
		// 10 and 2, b = 2 - 0.05*10 = 1.5.
		double k = 0.05;
		double b = standardIntensity - k * standardDB;
		Map<String,Amp> maxIntensityAmp = new LinkedHashMap<String, Amp>();
		// First pass: for each split-map value the XML file from RfCorrPathUtils is read, and the
		// Amp chosen by RfConfigUtils.getMaxAmp gets an ideal intensity on the line and a
		// corrected amp shifted by its intensity excess over the slope.
		for(Map.Entry<Integer, Integer> entry: rfCorrXmlNameSplitMap.entrySet()){
			Integer maxAmp = entry.getValue();
			String rfCorrXmlFilePath = RfCorrPathUtils.getRfCorrXmlFilePath(nucleus, frequency, maxAmp);
			Map<Integer,Object> rfcorrAmpData = RfConfigUtils.getRfcorrAmpData(rfCorrXmlFilePath);
			if(rfcorrAmpData == null){
				logger.info("rfcorrAmpData is null");
				// A missing data file ends this pass, but the files already collected are still
				// rewritten below.
				break;
			}
			Amp maxIntensityInstance = RfConfigUtils.getMaxAmp(rfcorrAmpData);
			double lineMaxIntensity = k * maxIntensityInstance.getAmp() + b;
			Amp corrAmp = new Amp();//校准后的最大幅值数据
			corrAmp.setAmp(maxIntensityInstance.getAmp());
			corrAmp.setOriginIntensity(maxIntensityInstance.getOriginIntensity());
			corrAmp.setIdealIntensity(lineMaxIntensity);
			double subIntensity = maxIntensityInstance.getOriginIntensity() - lineMaxIntensity;
			double k3 = 0.05;
			// Amp 100 with origin intensity 7 gives ideal 0.05*100 + 1.5 = 6.5, excess 0.5, and
			// corrected amp 0.5/0.05 + 100 = 110.
			double correctedAmp = subIntensity / k3 + maxIntensityInstance.getAmp();
			corrAmp.setCorrectedIntensity(corrAmp.getIdealIntensity());
			corrAmp.setCorrectedAmp(correctedAmp);
			maxIntensityAmp.put(rfCorrXmlFilePath, corrAmp);
		}
		// Second pass rereads each file and corrects every entry against the same line; b2 rebuilt
		// from the stored ideal point equals b.
		for(Map.Entry<String, Amp> entry : maxIntensityAmp.entrySet()){
			String rfCorrXmlFilePath = entry.getKey();
			Map<Integer,Object> rfcorrAmpData = RfConfigUtils.getRfcorrAmpData(rfCorrXmlFilePath);
			Amp corrAmp = entry.getValue();
			double k2 = 0.05;
			double b2 = corrAmp.getIdealIntensity() - k2 * corrAmp.getAmp();
			//LinkedHashMap，保证有序
			LinkedHashMap<Integer, Object> ampMap = new LinkedHashMap<Integer,Object>();//ampMap的maxamp里边，存储的是校准后的最大幅值数据
			Map<String, LinkedHashMap<Integer, Object>> rfCorrData = new LinkedHashMap<String, LinkedHashMap<Integer, Object>>();
			for(Map.Entry<Integer, Object> rfcorrAmpEntry : rfcorrAmpData.entrySet()){
				Amp ampInstance = (Amp)rfcorrAmpEntry.getValue();
				double lineIntensity = k2 * ampInstance.getAmp() + b2;
				double subIntensity = ampInstance.getOriginIntensity() - lineIntensity;
				double k3 = 0.05;
				double correctedAmp = subIntensity / k3 + ampInstance.getAmp();
				ampInstance.setCorrectedAmp(correctedAmp);
				ampInstance.setIdealIntensity(lineIntensity);
				double corrIntensity = ampInstance.getIdealIntensity();
				ampInstance.setCorrectedIntensity(corrIntensity);
				// The entry at the max amplitude is replaced by the first-pass Amp; keys are
				// amplitudes inserted in rfcorrAmpData's iteration order.
				if(ampInstance.getAmp().equals(corrAmp.getAmp())){
					ampMap.put(corrAmp.getAmp(), corrAmp);
				}else{
					ampMap.put(ampInstance.getAmp(), ampInstance);
				}
			}
			// A write failure is logged, and the method returns false.
			try {
				rfCorrData.put("amp", ampMap);
				// Files written before a failing one stay rewritten, and later ones are left
				// untouched.
				if(!RfConfigUtils.writeRfCorrConfig(rfCorrXmlFilePath,rfCorrData)){
					logger.error("failed to write rfCorrXmlFilePath: " + rfCorrXmlFilePath);
					return false;
				}
			} catch (Exception e) {
				logger.error("rfCorrXmlFilePath: " + rfCorrXmlFilePath + "rfCorrData :" + rfCorrData, e);
				return false;
			}
		}
		return true;
	}
	
	/**根据指定路径获取子目录名,非Directory的内容不计入*/
	public static List<String> getNucleusFileNames(String rfCorrFilePath){
		// Returns null only when the path does not exist; plain files are skipped, so a directory
		// without subdirectories gives an empty list.
		File rfCorrFile = new File(rfCorrFilePath);
		if(!rfCorrFile.exists()){
			return null;
		}
		File[] nucleusFiles = rfCorrFile.listFiles();

		List<String> nucleusNames = new ArrayList<String>();
		for(int i=0; i<nucleusFiles.length; i++){
			File nucleusFile = nucleusFiles[i];
			if(nucleusFile.isDirectory()){
				nucleusNames.add(nucleusFile.getName());
			}
		}
		return nucleusNames;
	}
	
	/**根据路径获取频率值，非数字时报错*/
	public static List<Double> getFrequencyFileNames(String nucleusFilePath){
		File nucleusFile = new File(nucleusFilePath);
		if(!nucleusFile.exists()){
			logger.error("nucleusFile is not exists");
			return null;
		}
		File[] frequencyFiles = nucleusFile.listFiles();
		List<Double> frequencyValues = new ArrayList<Double>();
		// Each subdirectory name must parse as a double, such as "400" or "400.5"; any other name
		// makes Double.valueOf throw NumberFormatException out of this method.
		for(int i=0; i<frequencyFiles.length; i++){
			File frequencyFile = frequencyFiles[i];
			if(frequencyFile.isDirectory())
				frequencyValues.add(Double.valueOf(frequencyFile.getName()));
		}
		return frequencyValues;
	}
	
	/**获取指定频率目录下的属于rfCorr的xml文件*/
	public static Map<Integer, Integer> getRfCorrXmlNameSplitMap(String frequencyFilePath){
		// Maps names like "3_120.xml" to key 3 and value 120 in listing order; a repeated key
		// keeps its first position but takes the later value.
		File frequencyFile = new File(frequencyFilePath);
		if(!frequencyFile.exists()){
			logger.error("frequencyFile is not exists");
			return null;
		}
		File[] rfCorrXmlFiles = frequencyFile.listFiles();
		Map<Integer, Integer> rfCorrXmlNameValues = new LinkedHashMap<Integer, Integer>();
		for(int i=0; i<rfCorrXmlFiles.length; i++){
			File rfCorrXmlFile = rfCorrXmlFiles[i];
			if(rfCorrXmlFile.isFile()){								// xml文件可能有多个
				String rfCorrXmlFileName = rfCorrXmlFile.getName();
				if(!rfCorrXmlFileName.endsWith("xml")){
					logger.error("rfCorrXmlFileName is not xml file for " + rfCorrXmlFileName);
					continue;
				}
				if(!rfCorrXmlFileName.split("\\.")[0].contains("_")){
					logger.error("rfCorrXmlFileName is not  correct for " + rfCorrXmlFileName);
					continue;
				}
				// Only the part before the first dot is split, and names that do not yield exactly
				// two underscore parts are dropped without a log.
				String[] rfCorrXmlNameSplitMap = rfCorrXmlFileName.split("\\.")[0].split("_");
				if(rfCorrXmlNameSplitMap.length == 2){		// 第0部分和第1部分都必须是整数
					if(rfCorrXmlNameSplitMap[0].contains(".") || rfCorrXmlNameSplitMap[1].contains(".")){
						logger.warn("");
						continue;
					}
					try {
						rfCorrXmlNameValues.put(Integer.valueOf(rfCorrXmlNameSplitMap[0]), Integer.valueOf(rfCorrXmlNameSplitMap[1]));
					} catch (Exception e) {
						logger.error("rfCorrXmlNameSplitMap[0] or rfCorrXmlNameSplitMap[1] is not integer for " + rfCorrXmlNameSplitMap[0] + " or" + rfCorrXmlNameSplitMap[1]);
						continue;
					}
				}
			}
		}
		return rfCorrXmlNameValues;
	}
	
	/**判断指定的naucleus Name是否存在*/
	public static boolean isNucleusExists(List<String> nucleusFileNames, String nucleus){
		for(String nucleusFileName : nucleusFileNames){
			if(nucleusFileName.equals(nucleus)){
				return true;
			}
		}
		logger.error("nucleus is not exists");
		return false;
	}
	
	/**获取最接近频率值*/
	public static Double getNearestFrequency(List<Double> frequencyValues, double frequency){
		// Differences of 100000 or more are never accepted, and on ties the earlier value wins:
		// for 500 with [400.0, 600.0] both differ by 100 and 400.0 is kept. A negative nearest
		// value counts as no match.
		double freqDiff = 100000;
		double nearestFreq = -1;
		for(int i=0; i<frequencyValues.size(); i++){
			double temp = Math.abs(frequencyValues.get(i) - frequency);
			if(temp < freqDiff){
				freqDiff = temp;
				nearestFreq = frequencyValues.get(i);
			}
		}
		if(nearestFreq < 0 ){
			logger.error("failed to find nearest frequency for " + frequency);
			return null;
		}
		return nearestFreq;
	}
	
	/** 获取校准后的ampMap中目标的corrTarget */
	public static Double getCorrTargetAmp(Map<Integer, Object> ampMap, Double targetAmp){
		if(ampMap.size() < 2){
			logger.info("ampMap only contains one ampInstace for " + ampMap);
			return null;
		}
		double bigAmp = 0.0, litAmp=0.0;
		double bigCorrAmp = 0.0, litCorrAmp = 0.0;
		double subBigAmp = Double.MAX_VALUE, subLitAmp = Double.MAX_VALUE; 
		// The big* fields hold the record closest to targetAmp and the lit* fields hold the
		// runner-up, so big and lit mean closest and second closest, not larger and smaller. When
		// a new closest record arrives, the old closest moves to second place.
		for(Map.Entry<Integer, Object> entry : ampMap.entrySet()){
			Amp ampInstance = (Amp) entry.getValue();
			double temp = Math.abs(ampInstance.getAmp() - targetAmp);
			if(temp < subBigAmp){
				subLitAmp = subBigAmp;
				litAmp = bigAmp;
				litCorrAmp = bigCorrAmp;
				bigAmp = ampInstance.getAmp();
				bigCorrAmp = ampInstance.getCorrectedAmp();
				subBigAmp = temp;
			}else if(temp <subLitAmp){
				litAmp = ampInstance.getAmp();
				litCorrAmp = ampInstance.getCorrectedAmp();
				subLitAmp = temp;
			}
		}
		// Two records at the same amplitude would divide by zero, so the runner-up's corrected amp
		// is returned directly.
		if(Math.abs(bigAmp - litAmp) < 0.00001 ) return litCorrAmp;
		// Interpolates or extrapolates along the line through the two records: amps 10, 20, 30
		// with corrected 12, 22, 35 and target 24 end with big 20 and lit 30, so k = 1.3 and
		// 1.3*(24-30)+35 = 27.2.
		double k = (bigCorrAmp - litCorrAmp) / (bigAmp - litAmp);
		return k * (targetAmp - litAmp) + litCorrAmp;
	}
	
	/**获取最接近的频率目录*/
	public static String getFrequencyFilePath(String rfCorrPath, String nucleus, double frequency){
		List<Double> frequencyValues = getFrequencyFileNames(rfCorrPath + "/" + nucleus);
		if(frequencyValues == null){
			logger.info("frequencyValues is null");
			return null;
		}
		Double nearestFrequency = getNearestFrequency(frequencyValues, frequency);
		if(nearestFrequency == null){
			logger.info("nearestFrequency is null");
			return null;
		}
		// The nearest value's string form can differ from the real directory name (400.0 against
		// "400"), so the listing is scanned for the directory whose parsed name equals it, and its
		// actual name is used.
		String frequencyFilePath = rfCorrPath + "/" + nucleus + "/" + nearestFrequency;
		for(File frequencyFile : new File(rfCorrPath + "/" + nucleus).listFiles()){
			if(frequencyFile.isDirectory() && Double.valueOf(frequencyFile.getName()).equals(nearestFrequency)){
				frequencyFilePath = rfCorrPath + "/" + nucleus + "/" + frequencyFile.getName();
				break;
			}
		}
		return frequencyFilePath;
	}
	
}
