/*
 * Turns a range-selection request into a command that places a fit peak marker on every 1D
 * spectrum in the host's parent container. Each spectrum's peak is the index with the largest
 * absolute intensity inside the selected range, taken from real or imaginary data. First the
 * host's own spectrum is checked: if a peak marker already sits at that index, a warning is shown
 * and no command is returned. The peak and spectrum lists go to the command and, at creation time,
 * to the active fit view.
 */
package com.solrotra.nmr.analysis.editpolicy;

import com.solrotra.nmr.analysis.fitting.model.PeakForFit;
import com.solrotra.nmr.analysis.fitting.others.Messages;
import com.solrotra.nmr.analysis.fitting.ui.FitView;
import com.solrotra.nmr.analysis.integration.request.IntegrationRequest;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.process.common.editor.editparts.WSContainerEditPart;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

/**
 * 
 * 添加峰拟合标志表现策略类，用于绘制峰拟合标志，并添加图像与谱图的父子关系
 * 
 *
 */

public class FitPeakPolicy extends AbstractEditPolicy {

	public static final String ROLE = "FitPeakPolicy";

	public Command getCommand(Request request) {
		// Only "IntegrationRequest" requests build a command; any other type yields null.
		if (request.getType().equals("IntegrationRequest")) {
			return createCommand(request);
		}
		return null;
	}

	private Command createCommand(Request request) {
		IntegrationRequest req = (IntegrationRequest) request;
		
		/*-获起始与终位索引*/
		int start = req.getStartIndex();
		int end = req.getEndIndex();

		/*-获取当前DiagContainerEditPart下的Model*/
		DiagContainerEditPart diagContainerEditPart = (DiagContainerEditPart) getHost();
		DiagContainer currDiagContainer = (DiagContainer) diagContainerEditPart.getModel();
		/*-获取当前DiagData对象*/
		DiagData currDiagData = (DiagData) currDiagContainer.getProperty(DPElementType.DiagData1D);
		/*-获取指定范围内的峰最大值索引*/
		int peakIndex = getPeak(currDiagData.getTrace(), Math.min(start, end), Math.max(start, end), currDiagData.isReal());
		
		if(containPeak(currDiagData, peakIndex)){
			NmrDPLog.doubleProWarn(Messages.PeakExist);
			return null;
		}
		/*-获取当前编辑部件*/
		WSContainerEditPart wsContainerEditPart = (WSContainerEditPart) getHost().getParent();
		/*-获取当前编辑部件下的子编辑部件*/
		List<DiagContainerEditPart> editParts = wsContainerEditPart.getChildren();
		/*-用于存储当前编辑部件下所有子编辑部件model的谱图列表*/
		List<DiagData> diagDatas = new CopyOnWriteArrayList<DiagData>();

		for (DiagContainerEditPart editPart : editParts) {
			DiagContainer dc = (DiagContainer) editPart.getModel();
			DiagData dd = (DiagData) dc.getProperty(DPElementType.DiagData1D);
			diagDatas.add(dd);
		}
		if (diagDatas.size() == 0) {
			return null;
		}
		//如果start > end,则需要将其交换
		if(start > end){
			int temp = end;
			end = start;
			start = temp;
		}
		/*-存放当前的峰拟合*/
		List<PeakForFit> peaks = new CopyOnWriteArrayList<PeakForFit>();
		for (int i = 0; i < diagDatas.size(); i++) {
			/*-获取当前谱图*/
			DiagData dd = diagDatas.get(i);
			// Each spectrum gets its own peak index within the shared range, so the markers may
			// sit at different positions across spectra.
			peakIndex = getPeak(dd.getTrace(), start, end, dd.isReal());
			
			/*-创建峰拟合对象*/
			PeakForFit peak = new PeakForFit();
			peak.setIndex(peakIndex);
			peak.setStartIndex(start);
			peak.setEndIndex(end);
			// The stored value is the peak index converted to this spectrum's x axis, not the
			// intensity.
			float xValue = DiagDataUtils.getXValueByIndex(peakIndex, dd);
			peak.setValue(xValue);
			peaks.add(peak);
		}
		/*-创建峰拟合命令*/
		FitPeakCommand cmd = new FitPeakCommand();
		cmd.setParent(diagDatas);
		cmd.setPeaks(peaks);

		// The fit view is handed the groups when the command is built, not when it runs.
		FitView fitView = (FitView) DPUtils.getActiveGraphicalEditor().getProcessUI();
		if(fitView != null){
			fitView.addPeakFitGroup(diagDatas,peaks);
		}
		return cmd;
	}


	public EditPart getTargetEditPart(Request request) {
		if ("IntegrationRequest".equals(request.getType())) {
			return getHost();
		}
		return super.getTargetEditPart(request);
	}
	
	/**
	 * 
	 * 
	 * 获取指定索引范围内的最大值索引
	 * 
	 * @param trace
	 * @param start
	 * @param end
	 * @param isReal
	 * 是否使用实部数据，否则使用虚部数据
	 * @return int 
	 * 最大值索引
	 */
	private int getPeak(Trace trace,int start,int end,boolean isReal){
		// The range is half-open, [start, end), and is checked only against the real data length.
		// When the check fails, or every value in range is zero, the result is index 0, because
		// both max and maxIndex start at 0. Example: values 1, -4, 3 over 0 to 3 give index 1,
		// since |-4| is the largest.
		if(start < 0 || end > trace.getRealData().length){
			NmrDPLog.proLogger().error("Input range for peak is invalid!");
			return 0;
		}
		int maxIndex = 0;
		float max = 0;
		float value[] = trace.getRealData();
		// When isReal is false, the search runs over the imaginary data instead.
		if(!isReal){
			value = trace.getImagData();
		}
		for(int i=start;i<end;i++){
			//如果当前识别的最大值(取绝对值)大于已经识别的最大值
			if(Math.abs(value[i]) > Math.abs(max)){
				max = Math.abs(value[i]);
				maxIndex = i;
			}
		}
		return maxIndex;
	}
	
	/***
	 * 
	 * 判断当前谱图中是否包含指定峰索引的峰标记
	 * 
	 * @param dd
	 * 指定谱图对象
	 * @param peakIndex
	 * 峰索引
	 * @return Boolean
	 * 是否包含相应的峰标记
	 */
	private boolean containPeak(DiagData dd, int peakIndex){
		// Only children of the Peak element type are compared, each cast to Peak; an equal index
		// alone counts as an existing peak, whatever its range.
		List<DPElement> peaks = dd.getChildren(DPElementType.Peak);
		if(peaks.size() <= 0){
			return false;
		}
		for(DPElement peak:peaks){
			if(((Peak)peak).getIndex() == peakIndex){
				return true;
			}
		}
		return false;
	}

}
