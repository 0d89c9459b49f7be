/*
 * Turns integration regions into quantitative NMR results. Integrations become numbered rows, and
 * updateHNumOfEveryArea writes per-row proton totals into them. Internal reports compare the
 * samples with each other, choosing assay or relative percentages from the report method held by
 * QuantifyParamsManager. External reports scale by a CCF entry and the active workspace's ns and
 * gain. Report lists are converted to and from string matrices so IOUtil can store them.
 */
package com.solrotra.nmr.qnmr.quantify.utils;

import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.QnmrIntegralData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.qnmr.quantify.entity.CCFParam;
import com.solrotra.nmr.qnmr.quantify.entity.ReportParam;
import com.solrotra.nmr.qnmr.quantify.entity.SingleSampleParam;
import com.solrotra.nmr.qnmr.quantify.manager.QuantifyParamsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CalculateUtils {
	
	/**
	 * Rows follow the order of the Integration children. Each region's start and end indices
	 * become ppm positions, its label value is kept as the reference and its absolute integral as
	 * the value, and 0 is passed as the last field.
	 */
	public static List<QnmrIntegralData> generateQnmrInteralList(DiagData dd){
		List<Integration> integrations = dd.getChildren(Integration.class);
		List<QnmrIntegralData> qnmrInteralList = new ArrayList<QnmrIntegralData>();
		QnmrIntegralData integralData;
		int index = 0;
		for (Integration integration : integrations) {
			// Incremented before use, so the first row is numbered 1.
			index++;
			float from = DiagDataUtils.getXValueByIndex(dd, integration.getStartIndex(), SpecXUnit.ppm.toString());
			float to = DiagDataUtils.getXValueByIndex(dd, integration.getEndIndex(), SpecXUnit.ppm.toString());
			float refValue = integration.getLabelValue();
			float absValue = integration.getAbsValue();
			integralData = new QnmrIntegralData(index, from, to, absValue, refValue, 0);
			qnmrInteralList.add(integralData);
		}
		
		return qnmrInteralList;
	}
	
	
	/**
	 * Returns null if either list is null. Each sample's hNumOfEveryArea needs at least as many
	 * entries as integralList, or get(i) throws. Areas with 0 protons are skipped, and a sample
	 * with no protons in any area gets 0 / 0 totals, i.e. NaN.
	 */
	public static List<ReportParam> generateInternalReports(List<SingleSampleParam> editParams, List<QnmrIntegralData> integralList){
		if (editParams == null || integralList == null) {
			return null;
		}
		List<ReportParam> reportList = new ArrayList<ReportParam>();
		int method = QuantifyParamsManager.getInstance().getReportMethod();
		boolean isAllWeighed = false;
		if (method == 8) {
			isAllWeighed = true;
		}
		float sum1 = 0;
		float sum2 = 0;
		List<Float> massTerms = new ArrayList<Float>();
		List<Float> moleTerms = new ArrayList<Float>();
		List<Integer> hNumOfEveryArea = null;
		if(isAllWeighed){
			for (SingleSampleParam param : editParams) {
				List<Float> calcuInput = new ArrayList<Float>();
				int numberOfAllH = 0;
				float integralOfAll = 0.0f;
				hNumOfEveryArea = param.gethNumOfEveryArea();
				for (int i = 0; i < integralList.size(); i++) {
					if (hNumOfEveryArea.get(i) == 0) {
						continue;
					}
					numberOfAllH += hNumOfEveryArea.get(i);
					integralOfAll += integralList.get(i).getAbsValue();
					// Per-area mass term, integral per proton times molecular weight; these feed
					// the SD and RSD of the sample's result.
					calcuInput.add((float)(integralList.get(i).getAbsValue() / hNumOfEveryArea.get(i) * param.getMoleWeight()));
				}
				// Whole-sample mass term: e.g. integrals 4 and 2 over 2 and 1 protons with MW 100
				// give 6 / 3 * 100 = 200.
				massTerms.add(integralOfAll / numberOfAllH * param.getMoleWeight());
				ReportParam reP = new ReportParam(param.getSampleName(), param.getMoleWeight(), param.getCompWeight(), integralOfAll, numberOfAllH);
				reP.sethNumOfEveryArea(hNumOfEveryArea);
				reP.setPurity(param.getPurity());
				reP.setCalculateTempValue(calcuInput);
				reportList.add(reP);
			}	
			// The first sample is the standard, and an empty editParams throws here. Purity is
			// entered as a percentage, so 99.5 becomes 0.995.
			float stanadadCW = editParams.get(0).getCompWeight();
			float stanadadPurity = editParams.get(0).getPurity()/100;
			float stanadadTemp = massTerms.get(0);
			int count = 0;
			for (ReportParam param : reportList) {
				List<Float> inputData = new ArrayList<Float>();
				for(Float data : param.getCalculateTempValue()){
					// Each area term goes through the same assay formula as the total, so the
					// spread shows how far the areas disagree.
					inputData.add(data * stanadadCW * stanadadPurity /stanadadTemp /param.getCompWeight() * 100);
				}
				param.calculateSDAndRSD(inputData);
				// Assay = massTerms_i * CWstd * Pstd / massTerms_std / CW_i * 100.
				// With massTerms_i = massTerms_std,
				// CW_i = CWstd and purity 100, the assay is 100. A compound weight of 0 yields
				// Infinity or NaN.
				param.setAssayValue(massTerms.get(count) * stanadadCW * stanadadPurity /stanadadTemp /param.getCompWeight() *100);
				count++;
			}
		}else{
			for (SingleSampleParam param : editParams) {
				List<Float> calcuInput = new ArrayList<Float>();
				int numberOfAllH = 0;
				float integralOfAll = 0.0f;
				hNumOfEveryArea = param.gethNumOfEveryArea();
				for (int i = 0; i < integralList.size(); i++) {
					if (hNumOfEveryArea.get(i) == 0) {
						continue;
					}
					numberOfAllH += hNumOfEveryArea.get(i);
					integralOfAll += integralList.get(i).getAbsValue();
					calcuInput.add((float)(integralList.get(i).getAbsValue() / hNumOfEveryArea.get(i) * param.getMoleWeight()));
				}
				massTerms.add(integralOfAll / numberOfAllH * param.getMoleWeight());
				moleTerms.add(integralOfAll / numberOfAllH);
				// sum1 and sum2 total the mass and mole terms of all samples; the percentages
				// below are each sample's share of them.
				sum1 += integralOfAll / numberOfAllH * param.getMoleWeight();
				sum2 += integralOfAll / numberOfAllH;
				ReportParam reP = new ReportParam(param.getSampleName(), param.getMoleWeight(), integralOfAll, numberOfAllH);
				reP.sethNumOfEveryArea(hNumOfEveryArea);
				reP.setPurity(param.getPurity());
				reP.setCalculateTempValue(calcuInput);
				reportList.add(reP);
			}
			int count = 0;
			for (ReportParam param : reportList) {
				List<Float> inputData = new ArrayList<Float>();
				for(Float data : param.getCalculateTempValue()){
					// For one area, this sample's own total mass term (rebuilt from the report's
					// integral, H count and MW) is swapped for the area's term. E.g. mass terms
					// 200 and 300 give sum1 500, and an area term of 210 gives 210 / (500 - 200 +
					// 210) * 100, about 41.2.
					inputData.add(data / (sum1 - param.getIntegrationValue()/param.getNumberofH()*param.getMoleWeight()+ data) *100);
				}
				param.calculateSDAndRSD(inputData);
				// count pairs each report with massTerms and moleTerms by position; both were appended in
				// the same sample order.
				param.setMassValue(massTerms.get(count)/sum1 * 100);
				param.setMoleValue(moleTerms.get(count)/sum2 *100);
				count++;
			}
		}
		
		return reportList;
	}
	
	
	/**
	 * Sets each integral row's proton count to the sum over all samples of their count at that
	 * index, skipping samples whose list is too short. E.g. samples [3, 0] and [0, 2] give rows 3
	 * and 2. Null input changes nothing.
	 */
	public static void updateHNumOfEveryArea(List<SingleSampleParam> editParams, List<QnmrIntegralData> integralList){
		if (editParams == null || integralList == null) {
			return;
		}
		List<Integer> hNumOfEveryArea = null;
		for (int i = 0; i < integralList.size(); i++) {
			int num = 0;
			for (SingleSampleParam param : editParams) {
				hNumOfEveryArea = param.gethNumOfEveryArea();
				if (i < hNumOfEveryArea.size()) {
					num += hNumOfEveryArea.get(i);
				}
			}
			integralList.get(i).setNumberOfH(num);
		}
	}
	
	
	/**
	 * True only if every sample has a nonzero compound weight; null gives false and an empty list
	 * gives true.
	 */
	private static boolean checkWhetherAllWeighed(List<SingleSampleParam> editParams){
		if (editParams == null) {
			return false;
		}
		for (SingleSampleParam param : editParams) {
			if (param.getCompWeight() == 0) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Null or empty input gives null; otherwise there is one row per report, in list order.
	 */
	public static String[][] reportListToStringArray(List<ReportParam> reportList){
		if (reportList == null || reportList.isEmpty()) {
			return null;
		}
		String[][] reportArray = new String[reportList.size()][];
		for (int i = 0; i < reportList.size(); i++) {
			reportArray[i] = reportList.get(i).reportParamToStringArray();
		}
		return reportArray;
	}
	
	
	/**
	 * Never returns null: null or empty input gives an empty list, otherwise there is one parsed
	 * report per row.
	 */
	public static List<ReportParam> StringArrayToReportList(String[][] stringArray){
		List<ReportParam> reportList = new ArrayList<ReportParam>();
		if (stringArray == null || stringArray.length <= 0) {
			return reportList;
		}
		for (String[] element : stringArray) {
			ReportParam param = new ReportParam();
			reportList.add(param.StringArrayToReportParam(element));
		}
		return reportList;
	}
	
	
	/**
	 * ccfParam must not be null. ns and gain come from the active workspace's acquisition status
	 * parameters. Any failure reading them, including having no active workspace, prints the
	 * message and returns the empty list.
	 */
	public static List<ReportParam> generateExternalReports(List<SingleSampleParam> editParams, List<QnmrIntegralData> integralList, CCFParam ccfParam){
		List<ReportParam> reportList = new ArrayList<ReportParam>();
		int standardNs = ccfParam.getNs();
		double standardGain = ccfParam.getGain();
		double ccf = ccfParam.getCcf();
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		int ns = 0;
		double gain = 0.0f;
		try {
			ns = workSpace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "ns").getIntValue();
			gain = workSpace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "gain").getDoubleValue();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return reportList;
		}
		if(ns != standardNs || standardGain != gain){
			NmrDPLog.doubleProWarn("Calculated concentrations may be incorrect: experimental data and reference data are different in the use of the ns or gain parameter");
		}
		List<Integer> hNumOfEveryArea = null;
		for (SingleSampleParam param : editParams) {
			List<Float> calcuInput = new ArrayList<Float>();
			int numberOfAllH = 0;
			float integralOfAll = 0.0f;
			hNumOfEveryArea = param.gethNumOfEveryArea();
			for (int i = 0; i < integralList.size(); i++) {
				if (hNumOfEveryArea.get(i) == 0) {
					continue;
				}
				numberOfAllH += hNumOfEveryArea.get(i);
				integralOfAll += integralList.get(i).getAbsValue();
				// The scaling is ccf * (standardNs / ns) * 10^((standardGain - gain) / 20). With
				// standardNs 16, ns 32 and equal gains the factor is 0.5 * ccf, and a gain 20
				// below the standard multiplies it by 10. An ns of 0 gives Infinity.
				calcuInput.add((float)(integralList.get(i).getAbsValue()/ hNumOfEveryArea.get(i) *ccf * (standardNs*1.0 / ns)* Math.pow(10, (standardGain-gain)/20)));
			}
			
			ReportParam reP = new ReportParam(param.getSampleName(), param.getMoleWeight(), param.getCompWeight(), integralOfAll, numberOfAllH);
			reP.sethNumOfEveryArea(hNumOfEveryArea);
			reP.calculateSDAndRSD(calcuInput);
			reP.setMoleValue((float)(integralOfAll / numberOfAllH *ccf * (standardNs*1.0 / ns)* Math.pow(10, (standardGain-gain)/20)));
			reportList.add(reP);
		}
		return reportList;
	}
	
	
	/**
	 * Rounds to 16 fractional digits. Locale.ROOT keeps a point as the decimal separator so
	 * Double.valueOf can parse the text back, and the result is Double's default string form: 0.1
	 * stays 0.1, and very small or large values still come out in E notation.
	 */
	public static String getDecimalNumber(double ccf){
		double newCCF = Double.valueOf(String.format(Locale.ROOT, "%.16f", ccf));
		return String.valueOf(newCCF);
	}
}
