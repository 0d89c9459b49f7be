package com.solrotra.nmr.analysis.integration.algorithm;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.core.datacenter.IntegralData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.model.helper.IntegratAlgorithm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class BatchIntegrateProcess {

	/**
	 * Batch integration
	 * @param 
	 *   sourcePath NMR folder
	 *   exportFile Integration table
	 *   regionRange Integration region
	 *   excludeRanges Exclusion area
	 *   spacing Segment range
	 *   normalizeValue Normalization value
	 * @throws Exception
	 */
	public static void batchIntegration(String sourcePath, 
			String exportFile, 
			float[] regionRange, 
			float[][] excludeRanges, 
			float spacing, 
			float normalizeValue) throws Exception {
		
		// 1.Get NMR files
		File sourcePathFile = new File(sourcePath);
		// Only names ending exactly in ".nmr" (case-sensitive) are taken. listFiles returns null
		// when sourcePath is not a readable directory.
		File[] nmrFiles = sourcePathFile.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".nmr");
			}
		});
		
		if(nmrFiles == null || nmrFiles.length == 0){
			// no nmr files
			NmrDPLog.doubleProError("No nmr files in " + sourcePath);
			return;
		}
	
		String filePath = null;
		// expName and integralValues are appended together, one entry per processed file.
		// getXLSString relies on their sizes matching.
		List<String> expName = new ArrayList<String>(); // Experiment Name
		float[] ppmValues = null; // PPM
		List<float[]> integralValues = new ArrayList<float[]>(); // Refintegrals
		
		WorkSpace ws = null;
		for(int i = 0; i < nmrFiles.length; i++) {
			File nmrFile = nmrFiles[i];
			
			filePath = nmrFile.getAbsolutePath();
			if(Util.isNmrFile(nmrFiles[i], true)) {
				// WnmrIn read data
				try {
					ws = new WnmrIn().readWorkSpaceInNmrFile(nmrFiles[i], "", "", false, false);
				}catch(HDFException e) {
					e.printStackTrace();
					NmrDPLog.doubleProError("Batch integration failed: " + filePath);
					continue;
				}
				
				// not support multi-dimension nmr files
				if(Util.isDataLock(filePath, new boolean[] {true})
					|| Util.hasPassWord(filePath, true)
					|| !Util.hasSpectrumData(filePath, ws, true)
					|| Util.isProcessing(filePath, true)
					|| Util.isRepacking(filePath, true)
					|| !Util.supporDim1NoArray(filePath, ws)) {
					continue;
				}
				
				// 2.2 Get the file name
				String fileName = nmrFiles[i].getName();
				expName.add(fileName.substring(0, fileName.lastIndexOf(".nmr")));
				// 2.3 Integration
				segmentIntegration(ws, nmrFile.getAbsolutePath(), regionRange, excludeRanges, spacing, normalizeValue);
				
				// 2.4 Obtain Integral information
				integralValues.add(getRefValueOfIntegrals(ws));
				// The ppm column comes from the first processed file only. Files with fewer
				// integrals are padded with 0 in the table.
				if(ppmValues == null) {
					ppmValues = getCenterFreqOfIntegrals(ws);
				}
				NmrDPLog.doubleProInfo("Integration : " + nmrFile.getAbsolutePath());
			}
		}
		
		// 3.Generate integration table 
		String xlsStr = getXLSString(expName, ppmValues, integralValues);
		
		FileOutputStream fos = null;
		OutputStreamWriter ops = null;
		
		try {
			fos = new FileOutputStream(exportFile);
			ops = new OutputStreamWriter(fos, "UTF-8");
			
			// 4.write
			ops.write(xlsStr);
		} catch (IOException e) {
			throw e;			
		} finally {
			// free resource
			if(ops != null) {
				try {
					ops.close();
				}catch(IOException e) {
					NmrDPLog.proLogger().error(e.getMessage());
				}
			}
			
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					NmrDPLog.proLogger().error(e.getMessage());
				}
			}
		}
	}
	
	/****
	 * Key segment integration
	 * @param ws
	 *   WorkSpace
	 * @param filePath
	 *   Save the integral information to this file
	 * @param regionRange
	 *   Whole integral
	 * @param excludeRanges
	 *   Exclusion area
	 * @param spacing
	 *   Segment range
	 * @param calibrationValue
	 *   Normalization value
	 * @throws Exception
	 */
	public static void segmentIntegration(
			WorkSpace ws,
			String filePath,
			float[] regionRange, 
			float[][] excludeRanges, 
			float spacing,
			float calibrationValue) throws Exception {
		
		// 1.Check input
		checkInput(ws, regionRange, excludeRanges);
		
		// 2.From a ppm range, the average value is taken from the side of the division. 
		float[][] ppmRanges = avgDistributionIntegralRange(regionRange, excludeRanges, spacing);
		
		// 3.ppm to index, to segment integral
		int[][] integrationRanges = transformToIndexRanges(ws, ppmRanges);
		
		// 4.Integration
		NmrDPLog.proLogger().debug("begin"); 
		// Only trace 0 is integrated.
		Trace trace = ws.getSpectrumData().getTrace(0);
		
		float[] values = new float[integrationRanges.length];
		float sumAll = 0f;
		
		for(int i = 0; i < integrationRanges.length; i++) {
			int startIndex = integrationRanges[i][0];
			int endIndex = integrationRanges[i][1];
			
			try {
				// Ranges run from high to low index. A segment with a negative start index or an
				// end index past the data gets 0, which still counts toward sumAll.
				if(startIndex >= 0 && endIndex <= trace.getRealData().length - 1) {
					float[] data = IntegratAlgorithm.integrat(trace, startIndex, endIndex);
					// The last element of the integration result is taken as the segment's total.
					values[i] = data[data.length - 1];
				}else {
					values[i] = 0f;
				}
				
				sumAll += values[i];
			} catch (Exception e) {
				throw e;
			}
		}
		// Normalization		
		float stride = sumAll != 0f ? calibrationValue / sumAll : 0f;
		
		// 5.Save
		saveIntegrations(ws, filePath, ppmRanges, values, stride);
		NmrDPLog.proLogger().debug("end");
	}
	
	/**
	 * Save the integral information to the file
	 * 
	 * @param ws
	 * @param filePath
	 * @param ppmRanges
	 * @param values
	 * @param stride
	 */
	private static void saveIntegrations(WorkSpace ws, String filePath, 
			float[][] ppmRanges, float[] values, float stride) {
		// To generate IntegralList
		IntegralList integralList = new IntegralList();
		for(int i=0; i<values.length; i++) {
			float fromF1 = ppmRanges[i][0];
			float toF1 = ppmRanges[i][1];
			
			// Each pair is stored with fromF1 as the larger ppm.
			if(fromF1 < toF1) {
				float temp = toF1;
				toF1 = fromF1;
				fromF1 = temp;
			}
			
			double absValue = values[i];
			float ref = (float)absValue * stride;
			
			IntegralData integral = new IntegralData(0, i, fromF1, toF1, absValue, ref);
			integralList.addIntegral(integral);
		}
		
		// Save file
		ws.setIntegralList(integralList);
		try {
			WnmrOut wnmrOut = new WnmrOut();
			wnmrOut.writeIntegralListInNmrFile(new File(filePath),
					"/" + integralList.getName(), integralList, false);
			
			DPLog.write(filePath, "", DPLog.getConsole(ws), "define integrals:" , integralList.getRangeInfo() );
		} catch (HDFException e) {
			NmrDPLog.proLogger().error("Save IntegralList error. " + e.getMessage());			
		}
	}
	
	/**
	 * Split ppm range by average
	 * 
	 * @param regionRange
	 * @param excludeRanges
	 * @param singleRange
	 * @return
	 * @throws Exception
	 */
	private static float[][] avgDistributionIntegralRange(float[] regionRange, 
			float[][] excludeRanges, float singleRange) throws Exception {
		
		// Segments of width singleRange are laid end to end from regionRange[0]. A segment whose
		// start or end lies strictly inside an exclude range is dropped, but the position still
		// advances. A segment that fully contains an exclude range is kept.
		List<Float[]> integrationRanges = new ArrayList<Float[]>();
		
		float start = 0f;
		float end = 0f;
		
		int count = 0; // Iteration count
		boolean isCross = false;
		float lastEnd = 0f;
		
		while(true) {
			if(count == 0) {
				start = regionRange[0]; // From the beginning
			}else {
				start = lastEnd;
			}
			
			end = start + singleRange;
			if(isCross) {
				isCross = false;
			}
			
			// 有交叉
			if(excludeRanges != null && excludeRanges.length > 0) {
				for(int i=0; i< excludeRanges.length; i++) {
					if(start > excludeRanges[i][0] && start < excludeRanges[i][1]) {
						isCross = true;
						break;
					}else if(end> excludeRanges[i][0] && end < excludeRanges[i][1]) {
						isCross = true;
						break;
					}
				}
			}
			 
			lastEnd = end;
			count++;
			
			if(isCross) {
				continue;
			}
			
			// The first segment ending past regionRange[1] stops the loop, so a final partial
			// segment is never kept. For example, region [0, 1] with width 0.3 gives [0, 0.3],
			// [0.3, 0.6] and [0.6, 0.9], and 1.2 ends it.
			if(end > regionRange[1]) {
				// End of the integral
				float[][] ppmRanges = new float[integrationRanges.size()][2];
				for(int i = 0; i < ppmRanges.length; i++) {
					ppmRanges[i][0] = (float) integrationRanges.get(i)[0];
					ppmRanges[i][1] = (float) integrationRanges.get(i)[1];
				}
				return ppmRanges;
			}else {
				Float[] range = new Float[2];
				range[0] = start;
				range[1] = end;
				
				// 将start和end加到范围集合中
				integrationRanges.add(range);
			}
		}
	}
	
	/****
	 * Transform range from ppm to index
	 * 
	 * @param ws
	 *      WorkSpace
	 * @param regionRanges
	 *      ppm
	 * @return
	 *      index
	 * @throws Exception
	 */
	private static int[][] transformToIndexRanges(WorkSpace ws, float[][] regionRanges) 
		throws Exception {
		
		ParameterSet acqParamSet = ws.getParameterSet("acquparas");
		ParameterSet proParamSet = ws.getParameterSet("procparas");
		
		double sw = acqParamSet.getParameter("sw").getDoubleValue(); // For 1 NMR file	
		double reffrq = proParamSet.getParameter("reffrq").getDoubleValue();
		int si = proParamSet.getParameter("si").getIntValue(); // 1 Dimensional
		
		double stride = sw / si; // The interval between adjacent dots		
		
		// 1.Get indexs range
		int[][] integrationRanges = new int[regionRanges.length][2];
		
		int i =0;
		for(i=0; i<integrationRanges.length; i++) {
			float start = regionRanges[i][0];
			float end = regionRanges[i][1];					
			
			// Index = round((reffrq - ppm) / (sw / si)). For example, reffrq 10, sw 20 and si 1000
			// give stride 0.02, so ppm 5 maps to index 250. Higher ppm maps to a lower index, so
			// element 0 is larger than element 1.
			integrationRanges[i][0] = (int) Math.round((reffrq - start) / stride); // From large to small
			integrationRanges[i][1] = (int) Math.round((reffrq - end) / stride);
		}
		
		return integrationRanges;
	}
	
	/**
	 * This normalises the caller's arrays in place. regionRange and each exclude pair are put in
	 * ascending order, and exclude ranges are clipped to regionRange. Later files in a batch
	 * therefore see already-normalised arrays.
	 */
	private static void checkInput(
			WorkSpace ws,
			float[] regionRange, 
			float[][] excludeRanges) throws Exception{
		
		// Exactly two bounds are required. Anything else throws.
		if(regionRange == null || regionRange.length != 2) {
			NmrLog4j.log().error("Input is null");
			throw new Exception("Input is null");
		}
		
		// check
		if(regionRange[0] > regionRange[1]) {
			float temp = regionRange[0];
			regionRange[0] = regionRange[1];
			regionRange[1] = temp;
		}
		
		// Get the parameters
		ParameterSet acqParamSet = ws.getParameterSet("acquparas");
		ParameterSet proParamSet = ws.getParameterSet("procparas");

		double sw = acqParamSet.getParameter("sw").getDoubleValue();
		double reffrq = ParamSetUtils.getParamter(proParamSet, "reffrq").floatValue();
		
		if(excludeRanges == null || excludeRanges.length == 0) {
			return;
		}
		
		for(int i=0; i<excludeRanges.length; i++) {
			if(excludeRanges[i].length != 2) {
				// format is wrong
				NmrLog4j.log().error("The format of input is wrong");
				throw new Exception("The format of input is wrong");
			}
			
			// check the value
			if(excludeRanges[i][0] > excludeRanges[i][1]) {
				float temp = excludeRanges[i][0];
				excludeRanges[i][0] = excludeRanges[i][1];
				excludeRanges[i][1] = temp;
			}
			
			if(excludeRanges[i][0] < regionRange[0]) {
				excludeRanges[i][0] = regionRange[0];
			}
			
			if(excludeRanges[i][1] > regionRange[1]) {
				excludeRanges[i][1] = regionRange[1];
			}
		}
	}
	
	/**
	 * Get xls String
	 * 
	 * @param expName
	 *      Experiment Name (e.g. Trace1, Trace2, Trace3)
	 * @param ppmValues
	 *      PPM(e.g. 0.01, 0.02, 0.03, 0.04, 0.05)
	 * @param integralValues
	 *      Corresponding to the PPM interval of <exp1, exp2>
	 *      [[1, 2, 3, 4, 5], [1, 2, 3, 4, 5], [1, 2, 3, 4, 5]]
	 * @return XLS String
	 */
	private static String getXLSString(List<String> expName, float[] ppmValues, List<float[]> integralValues) {
		if(expName == null || expName.size() == 0 || ppmValues == null || ppmValues.length == 0 ||
				integralValues == null || expName.size() != integralValues.size()) {
			NmrDPLog.proLogger().error("Input is invalid！");  
			return "";
		}
		
		StringBuffer sb = new StringBuffer();
		
		// 1.The first row: PPM Trace1 Trace2...
		sb.append("ppm" + "\t"); // first column
		// Trace1 Trace2...
		for(int i = 0; i< expName.size(); i++) {
			sb.append(expName.get(i) + "\t"); 
		}
		sb.append("\r\n");
		
		// 2.Start
		// 2.1 First dimensional size: integral number
		// 2.2 Second dimension size: NMR file number
		int expNum = integralValues.size();
		int integralNum = ppmValues.length;
		
		for(int i = 0; i < integralNum; i++) {
			// ppm
			sb.append(ppmValues[i] +"\t");
			
			// integralValues: exp3 * integral5
			for(int j = 0; j < expNum; j++) {
				// A file with fewer integrals than the ppm column, or with a null array, gets "0".
				if(integralValues.get(j) != null && i < integralValues.get(j).length) {
					sb.append(integralValues.get(j)[i] +"\t");
				}else {
					sb.append("0" +"\t");
				}
			}
			
			sb.append("\r\n");
		}
		
		return sb.toString();
	}
	
	/**
	 * NMR file ppm
	 * 
	 * @param ws
	 *         WorkSpace
	 * @return
	 * @throws Exception
	 */
	public static float[] getCenterFreqOfIntegrals(WorkSpace ws) throws Exception {
		IntegralList list = ws.getIntegralList();
		float[] data = new float[list.getIntegrals().size()];
		for(int i = 0; i < data.length; i++) {
			// The ppm label is the midpoint of the integral, so from 1.2 and to 1.0 give 1.1.
			data[i] = (list.getIntegrals().get(i).getFromF1()
					+ list.getIntegrals().get(i).getToF1()) / 2f;
		}
		return data;
	}
	
	/**
	 * The normalized value of the integral
	 * 
	 * @param ws
	 *      WorkSpace
	 * @return The normalized value of the integral
	 * @throws Exception
	 */
	public static float[] getRefValueOfIntegrals(WorkSpace ws) throws Exception {
		IntegralList list = ws.getIntegralList();
		float[] data = new float[list.getIntegrals().size()];
		
		for(int i = 0; i < data.length; i++) {
			data[i] = list.getIntegrals().get(i).getRefValue();
		}
		
		return data;
	}
	
}
