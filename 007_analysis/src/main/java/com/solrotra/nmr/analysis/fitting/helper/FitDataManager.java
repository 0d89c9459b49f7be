/*
 * Collects fitting regions (FitElement) built from integrals or peaks picked across a series of
 * spectra, and writes fit results and the related peaks and integrals to storage. The add methods
 * take one y value per spectrum and pair them with x values read from the active workspace's
 * acquisition parameters. For T1 and T2 those x values come from the arrayed parameter, and for
 * DOSY from the gzcal list. The manager's current fitType picks which source is read and is
 * stamped on each new element; setFitType also pushes it onto every stored one. saveResult renders
 * elements as a CRLF text report, while savePeaks and saveIntegrations push editor peaks and
 * container integrals into the workspace and the active data file.
 */
package com.solrotra.nmr.analysis.fitting.helper;

import com.solrotra.nmr.analysis.fitting.model.CommonStruct.FitDataSource;
import com.solrotra.nmr.analysis.fitting.model.CommonStruct.FitType;
import com.solrotra.nmr.analysis.fitting.model.FitElement;
import com.solrotra.nmr.analysis.fitting.model.PeakForFit;
import com.solrotra.nmr.analysis.fitting.others.Messages;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.peak.others.PickPeakUtil1D;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.core.datacenter.IntegralData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.FormatUtil;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.osgi.util.NLS;

/**
 * 拟合数据管理类
 */
public class FitDataManager {
	/**
	 * Model formulas printed verbatim as the report's "Fit Model" line; the DOSY one contains
	 * non-ASCII symbols, so the bytes written depend on FileWriter's platform default charset.
	 */
	private final String T1Function = "I[t]=I[0]+P*exp(-t/T1)";
	private final String T2Function = "I[t]=P*exp(-t/T2)";
	private final String DosyFunction = "I[t]=I[0]*exp(-D*(2*PI*g*γ*δ)²*(△-δ/3)*1e4)";
	
	/**
	 * Copy-on-write list: each add or remove copies the backing array, so the loop in setFitType
	 * and any caller iterating the live list returned by getFitElements never see a
	 * ConcurrentModificationException.
	 */
	private List<FitElement> fitElements = new CopyOnWriteArrayList<FitElement>();

	/**
	 * Decides which acquisition parameter getX reads and is passed into every FitElement created
	 * afterwards.
	 */
	private FitType fitType = FitType.T1;

	public FitDataManager() {

	}

	public List<FitElement> getFitElements() {
		return fitElements;
	}

	public FitType getFitType() {
		return fitType;
	}

	/**
	 * 设置拟合类型
	 * @param type
	 */
	public void setFitType(FitType type) {
		this.fitType = type;
		// Keeps already collected regions consistent with the new type so a later report or fit
		// uses one model for all of them.
		for (FitElement fitElement : fitElements) {
			fitElement.setFitType(type);
		}
	}

	/**
	 * 将拟合结果保存至文件
	 * @param saveFile
	 * @param fitElements
	 * @param overWrite
	 */
	public void saveResult(File saveFile, List<FitElement> fitElements, boolean overWrite) {
		// An existing file without overWrite is only logged; nothing is written and the caller
		// gets no failure signal.
		if (saveFile.exists() && !overWrite) {
			NMRLog.error(Messages.FitView_fileExist);
			return;
		}

		String content = "";// 写入文本文件的内容

		// An empty or null list yields "", so an empty file is still created.
		content = getSaveContent(fitElements);

		// 校验路径，检查父路径是否存在，不存在就创建
		if (!saveFile.getParentFile().exists()) {
			// Creates any missing directories so the FileWriter below can open the file.
			saveFile.getParentFile().mkdirs();
		}

		// 将content数据写入文本文件
		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;
		try {
			// FileWriter truncates an existing file, which is how overWrite takes effect.
			fileWriter = new FileWriter(saveFile);
			bufferedWriter = new BufferedWriter(fileWriter);
			bufferedWriter.write(content);
			bufferedWriter.close();
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure; closing a writer that was already closed in the
			// try block does nothing further.
			try {
				if (fileWriter != null) {
					fileWriter.close();
				}
				if (bufferedWriter != null) {
					bufferedWriter.close();
				}
			} catch (Exception e) {
				NmrDPLog.proLogger().error("Close resource failed!");
			}
		}

	}

	/**
	 * 获取要保存到文件的所有内容
	 * @param fitElements
	 * @return
	 */
	private String getSaveContent(List<FitElement> fitElements) {
		// Guards the get(0) calls below, which take model, extract mode and unit from the first
		// element only.
		if (fitElements == null || fitElements.size() == 0) {
			return "";
		}

		StringBuffer stringBuffer = new StringBuffer();
		// The first element's type picks the model line, header and parameter indexes for every
		// row, so the list is expected to hold one fit type.
		FitType resultFitType = fitElements.get(0).getFitType();

		String fitModel = "";
		if (resultFitType == FitType.T1) {
			fitModel = T1Function;
		} else if (resultFitType == FitType.T2) {
			fitModel = T2Function;
		} else if (resultFitType == FitType.DOSY) {
			fitModel = DosyFunction;
		}

		stringBuffer.append("Fit Model: " + fitModel);
		stringBuffer.append("\r\n\r\n");
		FitDataSource fitDataSource = fitElements.get(0).getFitDataSource();
		String mode = fitDataSource.toString();
		// Adjusts the first character code of the source's toString() before it is printed as the
		// extract mode.
		char[] cs = mode.toCharArray();
		if (cs.length > 0) {
			cs[0] -= 32;
		}

		stringBuffer.append("Y Extract Mode: "  + String.valueOf(cs));
		stringBuffer.append("\r\n\r\n");
		stringBuffer.append("Fit Result:\r\n");

		String xunit = fitElements.get(0).getXUnit();

		if (resultFitType == FitType.T1) {
			stringBuffer.append("     Region(" + xunit + ")            T1(s)              Error(s)");
		} else if (resultFitType == FitType.T2) {
			stringBuffer.append("     Region(" + xunit + ")            T2(s)              Error(s)");
		} else if (resultFitType == FitType.DOSY) {
			stringBuffer.append("     Region(" + xunit + ")            I0              D");
		}

		stringBuffer.append("\r\n");
		for (int i = 0; i < fitElements.size(); i++) {
			FitElement currFitElement = fitElements.get(i);

			// 如果该区域拟合不成功，则直接跳过
			if (!currFitElement.getFitSuccess()) {
				// Failed regions get no result row, but numbering below uses the list index, so if
				// the second of three regions failed the rows read "1." and "3.".
				continue;
			}

			String rangeStart = FormatUtil.doubleToString(currFitElement.getRangeStart(), 3);
			String rangeEnd = FormatUtil.doubleToString(currFitElement.getRangeEnd(), 3);

			// Defaults to the last two fit parameters; the known types override this with fixed
			// indexes.
			double[] fitParas = currFitElement.getFitParas();
			String result1 = FormatUtil.doubleToString(fitParas[fitParas.length - 2], 6);
			String result2 = FormatUtil.doubleToString(fitParas[fitParas.length - 1], 8);

			// T1 prints parameters 2 and 3, T2 parameters 1 and 2, DOSY parameters 0 and 1,
			// matching the column headers written above.
			if (resultFitType == FitType.T1) {
				result1 = FormatUtil.doubleToString(fitParas[2], 6);
				result2 = FormatUtil.doubleToString(fitParas[3], 8);
			} else if (resultFitType == FitType.T2) {
				result1 = FormatUtil.doubleToString(fitParas[1], 6);
				result2 = FormatUtil.doubleToString(fitParas[2], 8);
			} else if (resultFitType == FitType.DOSY) {
				result1 = FormatUtil.doubleToString(fitParas[0], 1);
				result2 = FormatUtil.doubleToString(fitParas[1], "0.000E0");
			}

			stringBuffer
					.append(i + 1 + ". [" + rangeStart + "," + rangeEnd + "]       " + result1 + "         " + result2);
			stringBuffer.append("\r\n");
		}

		stringBuffer.append("\r\n");
		stringBuffer.append("Region List:\r\n");

		// Second pass lists the raw and fitted points of each successful region, numbered the same
		// way as the result rows.
		for (int i = 0; i < fitElements.size(); i++) {
			FitElement currFitElement = fitElements.get(i);
			if (!currFitElement.getFitSuccess()) {
				continue;
			}

			String rangeStart = FormatUtil.doubleToString(currFitElement.getRangeStart(), 3);
			String rangeEnd = FormatUtil.doubleToString(currFitElement.getRangeEnd(), 3);

			stringBuffer.append(i + 1 + ". [" + rangeStart + xunit + "," + rangeEnd + xunit + "]   ");
			stringBuffer.append("\r\n");
			String xTitle = "DeltaTime(s)";
			// Uses the manager's own fitType rather than the first element's type to title the x
			// column.
			if (fitType == FitType.DOSY) {
				xTitle = "Gradient";
			}
			if (fitDataSource == FitDataSource.Peak) {
				stringBuffer.append(xTitle);
				stringBuffer.append("     PeakPosition(ppm)     PeakHeight          Fit");
				stringBuffer.append("\r\n");

				double[] x = currFitElement.getX();
				double[] peakPositon = currFitElement.getPeakPosition();
				double[] yReal = currFitElement.getYReal();
				double[] yFit = currFitElement.getYFit();
				// Walks the x array, so peakPosition, yReal and yFit must each hold at least
				// x.length values.
				for (int j = 0; j < x.length; j++) {
					String strX = FormatUtil.doubleToString(x[j], 3);
					String strpp = FormatUtil.doubleToString(peakPositon[j], 3);
					String strYReal = FormatUtil.doubleToString(yReal[j], 1);
					String strYFit = FormatUtil.doubleToString(yFit[j], 1);

					stringBuffer.append(strX + "             " + strpp + "             " + strYReal + "             " + strYFit);
					stringBuffer.append("\r\n");
				}
			} else if (fitDataSource == FitDataSource.Integration) {
				stringBuffer.append(xTitle);
				stringBuffer.append("      Integral           Fit");
				stringBuffer.append("\r\n");

				double[] x = currFitElement.getX();
				double[] yReal = currFitElement.getYReal();
				double[] yFit = currFitElement.getYFit();
				// Same per-point layout as the peak case, without the peak position column.
				for (int j = 0; j < x.length; j++) {
					String strX = FormatUtil.doubleToString(x[j], 3);
					String strYReal = FormatUtil.doubleToString(yReal[j], 1);
					String strYFit = FormatUtil.doubleToString(yFit[j], 1);

					stringBuffer.append(strX + "            " + strYReal + "            " + strYFit);
					stringBuffer.append("\r\n");
				}
			}
			stringBuffer.append("\r\n");
		}

		return stringBuffer.toString();
	}

	/**
	 * 获取x值或tau或梯度
	 * @return
	 */
	private double[] getX() {
		// 获取当前工作空间
		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (ws == null) {
			NmrDPLog.doubleProError(Messages.FitView_getWksFailed);
			return null;
		}
		// The acquisition parameter set holds the "array" entry naming which parameter was arrayed
		// across the spectra.
		ParameterSet parameterSet = ws.getParameterSet("acquparas");
		if (parameterSet == null) {
			NmrDPLog.proLogger().error("Get parameter set failed :acquparas");
			return null;
		}

		double[] x = null;

		// For T1 and T2 the x values are the arrayed parameter's list, looked up in two steps: the
		// name first, then the parameter itself.
		if (fitType == FitType.T1 || fitType == FitType.T2) {
			String arrayParName = ParamSetUtils.getStrParamter(parameterSet, "array");
			if (arrayParName == null) {
				NMRLog.error(Messages.FitView_getArrayParamFailed);
				return null;
			}

			// 获取array参数的参数名以后，继续获取该参数对象
			ParameterDouble arrayPara = (ParameterDouble) ws.getParameter(ParaStatus.STATUS, ParaType.ACQU, arrayParName);
			// A missing parameter or one without array values ends up here as an exception and is
			// reported as a null result.
			try {
				x = arrayPara.getArrayDoubleValue();
			} catch (Exception e) {
				NmrDPLog.doubleProError(Messages.FitView_getXValuesFiled);
				return null;
			}
		} else if (fitType == FitType.DOSY) {
			// 获取梯度参数gzcal
			Parameter gzcalPara = ws.getParameter(ParaStatus.STATUS, ParaType.ACQU, "gzcal");
			// DOSY uses the gradient calibration list as x.
			if (gzcalPara == null) {
				NmrDPLog.doubleProError(NLS.bind(Messages.FitDataManager_GetParaFailed, "gzcal"));
				return null;
			}

			try {
				x = gzcalPara.getArrayDoubleValue();
			} catch (Exception e) {
				NmrDPLog.doubleProError(Messages.FitView_getXValuesFiled);
				return null;
			}
		}

		// Negative entries are turned into their absolute values in place; a fit type other than
		// T1, T2 or DOSY leaves x null and callers treat that as failure.
		if (x != null) {
			for (int i = 0; i < x.length; i++) {
				x[i] = Math.abs(x[i]);
			}
		}

		return x;
	}

	private double getShapeFactor(String gshapeName) {
		if (gshapeName == null) {
			return 1;
		}
		if ("hard.grd".equals(gshapeName)) {
			return 0.8;
		}
		if ("hsine.grd".equals(gshapeName)) {
			return 0.63656674;
		}
		return 1;
	}

	/**
	 * 从积分列表中选择离散点，加入拟合分组
	 */
	public boolean addIntegrationFitGroup(List<DiagData> diagDatas, List<Integration> integrations) {
		// 获取选择的积分，并取出相应的y值
		if (integrations == null || integrations.isEmpty()) {
			NmrDPLog.proLogger().error("Input integrations is empty");
			return false;
		}

		// One point per integration, in list order, which is expected to follow the spectrum order
		// of the x values.
		int pointNum = integrations.size();
		double[] yReal = new double[pointNum];
		float startValue = 0;
		float endValue = 0;
		String xUnit = diagDatas.get(0).getxUnit();

		for (int i = 0; i < pointNum; i++) {
			Integration integration = integrations.get(i);
			float[] integralValues = integration.getValues();
			// The last entry of an integration's values array is taken as its total.
			yReal[i] = integralValues[integralValues.length - 1];

			// The region bounds come only from the first integration and first spectrum, converted
			// to the first spectrum's x unit.
			if (i == 0) {
				startValue = DiagDataUtils.getXValueByIndex(diagDatas.get(i), integration.getStartIndex(), xUnit);
				endValue = DiagDataUtils.getXValueByIndex(diagDatas.get(i), integration.getEndIndex(), xUnit);
			}
		}

		// 获取acqupara.set中设置的离散点x值 的参数名，再拿着参数名去遍历获取x值
		double[] xData = getX();
		// Without x values the region is discarded and nothing is added.
		if (xData == null) {
			NmrDPLog.proLogger().error("Get x for fitting failed.");
			return false;
		}

		// Integration regions carry no peak positions and are appended at the end rather than
		// sorted.
		FitElement fitElement = new FitElement(fitType, xData, yReal, null, startValue, endValue, diagDatas.get(0).getxUnit(),
				FitDataSource.Integration);

		fitElements.add(fitElement);

		return true;
	}

	/**
	 * 从峰值列表中选择离散点，加入拟合分组
	 */
	public boolean addPeakFitGroup(List<DiagData> diagDatas, List<PeakForFit> peaks) {

		if (peaks == null || peaks.isEmpty()) {
			NmrDPLog.proLogger().error("Input integrations is empty");
			return false;
		}

		int pointNum = peaks.size();
		double[] yReal = new double[pointNum];
		double[] peakPosition = new double[pointNum];
		float startValue = 0;
		float endValue = 0;
		String xUnit = diagDatas.get(0).getxUnit();

		// peaks and diagDatas are read in parallel, so diagDatas needs at least as many entries as
		// peaks.
		for (int i = 0; i < pointNum; i++) {
			PeakForFit peak = peaks.get(i);
			DiagData diagData = diagDatas.get(i);

			Trace trace = diagData.getTrace();
			float[] value = trace.getRealData();
			// Reads the imaginary part when the spectrum is shown as imaginary, so the height
			// matches what is displayed.
			if (!diagData.isReal()) {
				value = trace.getImagData();
			}

			// The peak height is the raw trace value at the peak's index, and its position is that
			// index converted to the first spectrum's unit.
			yReal[i] = value[peak.getIndex()];
			peakPosition[i] = DiagDataUtils.getXValueByIndex(diagData, peak.getIndex(), xUnit);

			if (i == 0) {
				startValue = DiagDataUtils.getXValueByIndex(diagDatas.get(i), peak.getStartIndex(), xUnit);
				endValue = DiagDataUtils.getXValueByIndex(diagDatas.get(i), peak.getEndIndex(), xUnit);
			}
		}

		// 获取acqupara.set中设置的离散点x值 的参数名，再拿着参数名去遍历获取x值
		double[] xData = getX();

		if (xData == null) {
			NmrDPLog.proLogger().error("Get x for fitting failed.");
			return false;
		}

		FitElement fitElement = new FitElement(fitType, xData, yReal, null, startValue, endValue, xUnit, FitDataSource.Peak,
				peakPosition);
		// Peak regions are inserted in order instead of appended, unlike integration regions.
		addAndSortByPeak(fitElement);

		return true;
	}

	/**
	 * 按照峰位置从大到小排序
	 * @param fitElement 待排序的拟合组数据
	 */
	private void addAndSortByPeak(FitElement fitElement) {
		// Ordering uses only the peak position in the first spectrum of each region.
		double peakPositionInFirstBlock = fitElement.getPeakPosition()[0];

		for (int i = 0; i < fitElements.size(); i++) {
			FitElement element = fitElements.get(i);
			double currPeakPositionInFirstBlock = element.getPeakPosition()[0];

			// Inserts before the first element with a smaller position, giving descending order;
			// e.g. with [5.2, 3.1] stored, 4.0 lands at index 1 giving [5.2, 4.0, 3.1], and an
			// equal value goes after the existing one.
			if (peakPositionInFirstBlock > currPeakPositionInFirstBlock) {
				fitElements.add(i, fitElement);
				return;
			}
		}

		// Smallest so far, or the list is empty: append at the end.
		fitElements.add(fitElement);
	}

	/**
	 * 保存峰值
	 * @param diagContainers
	 * @return
	 */
	public boolean savePeaks(List<DiagContainer> diagContainers) {
		NmrDPLog.doubleProDebug(Messages.FitView_startSavePeaks);
		// 获取当前工作空间
		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		// Peaks are only read from a diagram editor page; any other active editor returns false
		// without touching the workspace.
		DiagCommonEditor diagCommonEditor = DPUtils.getActiveGraphicalEditor();
		if (diagCommonEditor != null && diagCommonEditor instanceof DiagEditorPage) {
			PeakList peaks = PickPeakUtil1D.getPeakListFromEditor((DiagEditorPage) diagCommonEditor);
			// The workspace copy is replaced before the file write, so it is updated even if the
			// write then fails.
			ws.setPeakList(peaks);

			// 如果峰存在，则将峰写入文件
			NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
			File file = new File(id.filePath);

			try {
				WnmrOut out = new WnmrOut();

				if (peaks.getPeaksNum() > 0) {
					// Stored under the data set's tree path plus the list name.
					out.writePeakListInNmrFile(file, id.treePath + "/" + peaks.getName(), peaks, true);
				} else {
					// With no peaks, the stored peaks object is deleted so the file holds no stale
					// peaks.
					out.deleteObjectInNmrFile(file, id.treePath + "/peaks");
				}

				NmrDPLog.doubleProDebug(Messages.FitView_finishSavePeaks);
				return true;

			} catch (HDFException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			NmrDPLog.proLogger().error("Get active graphical editor failed!");
			NmrDPLog.doubleProDebug(Messages.FitView_finishSavePeaks);
			return false;
		}
	}

	/**
	 * 保存积分
	 * @param diagContainers
	 * @return
	 */
	public boolean saveIntegrations(List<DiagContainer> diagContainers) {
		NmrDPLog.doubleProDebug(Messages.FitView_startSaveIntegrations);
		// 获取当前工作空间
		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		// Rebuilt from scratch on each call, so the saved list reflects only integrations
		// currently on the diagrams.
		IntegralList integrals = new IntegralList();

		for (Container container : diagContainers) {
			DiagContainer dc = (DiagContainer) container;
			DiagData dd = (DiagData) dc.getProperty(DPElementType.DiagData1D);
			List<DPElement> children = dd.getChildren();
			// Integral numbers restart at 1 in each container and are paired with the container
			// number in IntegralData.
			int i = 0;// 积分索引
			for (DPElement obj : children) {
				if (obj instanceof Integration) {
					i++;
					Integration inte = (Integration) obj;
					// 起止位置都是频率ppm
					float fromF1 = MathUtils
							.keepNDecimal(DiagDataUtils.getXValueByIndex(dd, inte.getStartIndex(), SpecXUnit.ppm.toString()), 4);
					float toF1 = MathUtils
							.keepNDecimal(DiagDataUtils.getXValueByIndex(dd, inte.getEndIndex(), SpecXUnit.ppm.toString()), 4);
					// 参考值
					float refValue = MathUtils.keepNDecimal(inte.getLabelValue(), 3);
					// 绝对值
					float absValue = MathUtils.keepNDecimal(inte.getAbsValue(), 4);
					IntegralData iData = new IntegralData(dc.getNo(), i, fromF1, toF1, absValue, refValue);
					integrals.addIntegral(iData);
				}
			}
		}

		// Set in the workspace before writing, so it is updated even when the file write fails.
		ws.setIntegralList(integrals);

		// 如果积分存在，则将积分写入文件
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		File file = new File(id.filePath);

		try {
			WnmrOut out = new WnmrOut();

			if (integrals.getIntegralsNum() > 0) {
				out.writeIntegralListInNmrFile(file, id.treePath + "/" + integrals.getName(), integrals, true);
				// A processing log entry records the defined ranges next to the file write.
				DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "define integrals:", integrals.getRangeInfo());
			} else {
				// An empty list deletes the stored integrals object and logs a clean entry instead
				// of writing.
				out.deleteObjectInNmrFile(file, id.treePath + "/integrals");
				DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws), "clean integrals", "");
			}

			NmrDPLog.doubleProDebug(Messages.FitView_finishSaveIntegrations);
			return true;

		} catch (HDFException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void clearFitElements() {
		// Drops every collected region; fitType keeps its value.
		fitElements.clear();
	}

	public void removeElement(int index) {
		// The index refers to the list's current order, which for peak regions is the sorted
		// order.
		fitElements.remove(index);
	}
}
