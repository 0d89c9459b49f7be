/*
 * Lets the user drag a horizontal range across a 2D FID display and export the selected points as
 * a new experiment file. Mouse listeners on the target diagram figure draw a red selection figure
 * on the feedback layer while the user drags. They keep the selection inside one block of pointNum
 * data indices, and on release they store the start and end, relative to that block, in static
 * fields of ExportTraceUtils. execute then loads template parameters, shows the export dialog,
 * cuts or joins the FID data using those shared indices, writes an HDF5 file and announces it as a
 * new experiment. A press must come before the drag and release, because the press sets the start
 * index that the other two compare against.
 */
package com.solrotra.nmr.analysis.traceshow.handlers;

import com.solrotra.nmr.analysis.traceshow.helper.ExportTraceUtils;
import com.solrotra.nmr.analysis.traceshow.ui.ExportFidFigure;
import com.solrotra.nmr.analysis.traceshow.ui.ExportFid_Dialog;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.experiment.template.util.TemplateProvider;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.navigator.common.util.NMRDataChangeListener;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram2d.others.EditPart2DUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.LayerConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class ExportFid2DHander implements MouseListener,
		MouseMotionListener {

	/**
	 * Edit part whose primary figure receives the listeners, fetched once in the constructor; the
	 * listener helpers and getFeedback return early or return null when it is null, but the mouse
	 * handlers use it directly.
	 */
	private DiagEditPart targetEditPart;
	/**
	 * Feedback layer, looked up lazily by getFeedback and cached after the first call.
	 */
	private IFigure feedback;
	private ExportFidFigure figure;
	
	private int AbsoluteStartIndex; //进行index归一化之前，记录原始startIndex
	private int AbsoluteEndIndex;	//同上，结束的index
	private WorkSpace currentWS; //记录当前工作区
	/**
	 * Set only by mouseDragged and cleared by press and release, so a click without a drag never
	 * starts an export.
	 */
	private boolean canExec;
	
	public ExportFid2DHander(WorkSpace ws) {
		currentWS = ws;
		targetEditPart = EditPart2DUtils.getTargetDiagEditPart();
		figure = new ExportFidFigure(ColorConstants.red);
		// Listeners are attached here at construction, so dispose is what detaches them again.
		addListeners();
	}

	/**
	 * add figure listener
	 */
	public void addListeners() {
		if (getTargetEditPart() == null)
			return;
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		df.addMouseListener(this);
		df.addMouseMotionListener(this);
	}

	/**
	 * dispose
	 */
	public void dispose() {
		removeListeners();
		// Iterates over an array copy of the layer's children, so removing a child inside the loop
		// does not disturb the iteration.
		for (Object figure : getFeedback().getChildren().toArray()) {
			if (figure == this.figure) {
				getFeedback().remove((IFigure) figure);
			}
		}
	}

	/**
	 * 获取反馈层面板
	 * 
	 * @return
	 */
	private IFigure getFeedback() {
		if (getTargetEditPart() != null) {
			// 获取Feddback Layer
			if (feedback == null)
				feedback = getTargetEditPart().getLayer(
						LayerConstants.FEEDBACK_LAYER);
			return feedback;
		} else
			return null;
	}

	/**
	 * remove figure listener
	 */
	public void removeListeners() {
		if (getTargetEditPart() == null)
			return;
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		df.removeMouseListener(this);
		df.removeMouseMotionListener(this);
	}

	public DiagEditPart getTargetEditPart() {
		return targetEditPart;
	}

	@Override
	public void mouseDoubleClicked(MouseEvent me) {
	}

	@Override
	public void mouseEntered(MouseEvent me) {
	}

	@Override
	public void mouseExited(MouseEvent me) {
	}

	@Override
	public void mouseHover(MouseEvent me) {
	}

	@Override
	public void mouseMoved(MouseEvent me) {
	}

	@Override
	public void mousePressed(MouseEvent me) {
		// Clears any info figure left on the feedback layer by an earlier action; any exception is
		// swallowed so the press still goes on.
		try{
			DiagEditPart fidEditPart = EditPart2DUtils
					.getTargetDiagEditPart();
			IFigure fidFeedBack = fidEditPart
					.getLayer(LayerConstants.FEEDBACK_LAYER);
			IFigure infoFigure = ExportTraceUtils.infoFigure;
			fidFeedBack.remove(infoFigure);
		}
		catch(Exception ex){
			
		}
		canExec = false;
		// Only button 1 starts a selection; start and end begin at the same pixel, so the figure
		// has zero width until the mouse is dragged.
		if (me.button == 1) {
			DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
			Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
			getFeedback().translateToRelative(rect);
			figure.setBounds(df.getBounds());
			figure.setStartIndex(rect.x);
			figure.setEndIndex(rect.x);
			
			int pointNum = currentWS.getFidData().getPointNum();

			// The pixel x is mapped back to a data index, and the remainder by pointNum is the
			// index inside its block, e.g. pointNum 1024 and data index 1500 give 476, while
			// AbsoluteStartIndex keeps 1500 for block comparisons.
			ExportTraceUtils.startIndexX_ExportFid = (Math.round(df
					.getCoordinateTf().inverseTransformX(rect.x)))
					% pointNum;
			AbsoluteStartIndex =  (Math.round(df
                    .getCoordinateTf().inverseTransformX(rect.x)));
			// Consumed so that other listeners on the figure do not handle the same press.
			me.consume();
		}

	}

	@Override
	public void mouseDragged(MouseEvent me) {
		canExec = true;
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		getFeedback().translateToRelative(rect);

		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		int pointNum = currentWS.getFidData().getPointNum();

		// When the mouse is in the same block as the start (same integer quotient by pointNum),
		// the feedback simply follows the mouse.
		if (Math.round(df.getCoordinateTf()
				.inverseTransformX(rect.x))
				/ pointNum == AbsoluteStartIndex / pointNum) {
			updateFeedback(rect.x);
		} else {
			// Otherwise the feedback stops at an edge of the start's block: with pointNum 1024 and
			// start 1500, dragging left clamps to data index 1024 and dragging right to 2048, each
			// converted back to pixels by transformX.
			if (Math
					.round(df.getCoordinateTf().inverseTransformX(
							rect.x)) < AbsoluteStartIndex) {//删除左半
				int temp =(AbsoluteStartIndex + 1) / pointNum
				* pointNum;
				updateFeedback(df.getCoordinateTf()
						.transformX((
								temp)));
			} else {//删除右半
				int temp = ((AbsoluteStartIndex + 1)/ pointNum + 1)* pointNum;
				updateFeedback(df.getCoordinateTf()
						.transformX((
								temp)));
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		// The selection figure leaves the layer on every release, whether or not an export
		// follows.
		removeFeedbackFigure(figure);
		if(!canExec || figure.getWidth()<3){//连宽度小于3的选中区都不要了
			canExec = false;
			return;
		}
		canExec = false;
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		getFeedback().translateToRelative(rect);
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		int pointNum = currentWS.getFidData().getPointNum();

		AbsoluteEndIndex = (Math.round(df.getCoordinateTf()
					.inverseTransformX(rect.x)));
		// In the same block the end is the index inside the block; a release in another block is
		// clamped to the first (0) or last (pointNum - 1) point, e.g. start 1500 and a release at
		// data index 2100 give end 1023.
		if(AbsoluteEndIndex / pointNum == AbsoluteStartIndex/ pointNum) {
			ExportTraceUtils.endIndexX_ExportFid = (Math.round(df.getCoordinateTf()
					.inverseTransformX(rect.x)))
					% pointNum;
		}
		else{
			if(AbsoluteEndIndex < AbsoluteStartIndex)//删除左半部分
				ExportTraceUtils.endIndexX_ExportFid = 0;
			else
				ExportTraceUtils.endIndexX_ExportFid = pointNum -1;
		}
		// Swapped so that start never exceeds end, because a leftward drag yields an end below the
		// start.
		if(ExportTraceUtils.endIndexX_ExportFid < ExportTraceUtils.startIndexX_ExportFid){
			int temp = ExportTraceUtils.endIndexX_ExportFid;
			ExportTraceUtils.endIndexX_ExportFid = ExportTraceUtils.startIndexX_ExportFid;
			ExportTraceUtils.startIndexX_ExportFid = temp;
		}
		execute();		
	}

	/**
	 * Builds the exported experiment from the template file, the dialog choices and the indices
	 * held in ExportTraceUtils, and returns without writing anything if the dialog is cancelled.
	 */
	public  void execute(){
        String fileName = "PROTON1.jar";
        String relativePath = "/2dTo1dTemplate";
        String destPath= SystemPathManager.getDataPath().getAbsolutePath();
        // The template resources are copied into the data path first, so that file_template points
        // at the copied PROTON1.jar.
        ConfigFileManager.copyPathToSystem(getClass(), relativePath,new File(destPath));  
        String path_template = SystemPathManager.getDataPath().getAbsolutePath()+relativePath;
        File file_template = new File(path_template, fileName);
        boolean isExportToArray = false;
        //保存参数
        Map<String, NmrData> map = TemplateProvider.getInstance().getParameters(file_template);
        ParameterSet acquActiveParaSet = null; 
        ParameterSet procActiveParaSet = null;
        ParameterSet acquStatusParaSet = null;
        ParameterSet procStatusParaSet = null;
        WorkSpace newExp = null;
        
        //获取trace、pulsecode等默认的参数脉冲代码等
        File file1=null;
		String pulseSequence = TemplateProvider
				.getInstance().getPulseSequence(file_template);
		try{
		    // Template parameter sets are cloned so that the edits below do not touch the
		    // template's map; the status copies are renamed acquparas and procparas.
		    acquActiveParaSet = ((ParameterSet)(map.get("acqupara"))).clone();
	        procActiveParaSet = ((ParameterSet)(map.get("procpara"))).clone();
	        acquStatusParaSet = acquActiveParaSet.clone();
	        acquStatusParaSet.setName("acquparas");
	        procStatusParaSet = procActiveParaSet.clone();
	        procStatusParaSet.setName("procparas");
            
	        // Trace and point counts minus one are the highest valid indices, handed to the dialog
	        // through ExportTraceUtils.
	        int traceNum = currentWS.getFidData().getTraceNum()-1;
	        int pointNum = currentWS.getFidData().getPointNum()-1;
			ExportTraceUtils.maxIndex_ExportFid = pointNum;
			ExportTraceUtils.maxTraceNum_ExportFid = traceNum;
			ExportFid_Dialog dialog = new ExportFid_Dialog(Display.getCurrent().getActiveShell());
	        int ret = dialog.open();
	        // Cancelling writes nothing.
	        if (ret == Window.CANCEL) {
				return;
			}
	        isExportToArray = dialog.isExportToArray();  
	        file1 = new File(ExportTraceUtils.exportFidDir, ExportTraceUtils.exportName_AreaJoint);
	        newExp= new WorkSpace("temp",acquActiveParaSet,acquStatusParaSet, procActiveParaSet, procStatusParaSet);

		}
		catch (Exception e) {
		    NmrDPLog.proLogger().warn("");
		}
		
		ExportTraceUtils.matchUpPara(currentWS, newExp,
				"outparaDirectDim.ini");

		// Holds two entries per trace, start then end, filled outside this class; a pair whose
		// start equals its end marks a trace that contributes nothing.
		int[] start_end_indexs = ExportTraceUtils.start_end_indexs;

		// 转化获得新的date—List
		int currChannel = currentWS.getCurrchannel();
		String swAppend_1 = ParameterManager.getSpecialAcquName(currChannel, CommonStruct.DimensionType.D1);
		// The old acquisition time is read from the status set under the channel-specific
		// direct-dimension name.
		double oldacqtime = (double) currentWS.getParameterSet(
				"acquparas").getParameter("acqtime" + swAppend_1)
				.getValue();
		double newacqtime = 0;
		// 根据start_end_indexs将索引拼接
		List<Trace> list = currentWS.getFidData().getTraceList();
		// Each trace adds acqtime scaled by its kept points, counted like np below, e.g. 0.5 s
		// with 0..511 (512 of 1024 points) gives 0.25 s.
		for (int i = 0; i < list.size(); i++) {
			int length = list.get(i).getRealData().length;
			int start = start_end_indexs[i * 2];
			int end = start_end_indexs[i * 2 + 1];
			if (start != end)
				newacqtime += (oldacqtime * (Math.abs(end - start) + 1)
						/ length);
		}
		// 更新acqtime
		newExp.getParameterSet("acqupara").getParameter("acqtime")
				.setValue(newacqtime);
		newExp.getParameterSet("acquparas").getParameter("acqtime")
				.setValue(newacqtime);

		List<Trace> fidTraces = new CopyOnWriteArrayList<Trace>();
		// A 1D export joins the chosen segments of all traces into a single trace; np is their
		// total point count, the same length that jointFidData builds.
		if (!isExportToArray) {//export to 1d
			float[] real = jointFidData(currentWS, 1);
			float[] image = jointFidData(currentWS, 0);
			fidTraces.add(new Trace(real, image));
			// 修改np参数;根据start_end_indexs获取np新值
			int np = 0;
			for (int i = 0; i < start_end_indexs.length / 2; i++) {
				int start = start_end_indexs[2 * i];
				int end = start_end_indexs[2 * i + 1];
				if (start == end)
					continue;
				np = np + Math.abs(end - start) + 1;

			}
			acquActiveParaSet.getParameter("np").setValue(np);
			acquStatusParaSet.getParameter("np").setValue(np);
		} 
		else {//export to 2d array
			// An array export cuts the same rectangle from each trace between the start and end
			// trace numbers, one trace per row; np is the column count, e.g. indices 476..1023
			// give 548.
			Point startIndex = new PrecisionPoint(ExportTraceUtils.startIndexX_ExportFid, ExportTraceUtils.startITraceNum_ExportFid);
			Point endIndex = new PrecisionPoint(ExportTraceUtils.endIndexX_ExportFid, ExportTraceUtils.endTraceNum_ExportFid);
			float[][] realArray = cutPartFidData(currentWS,
					startIndex, endIndex, 1);
			float[][] imageArray = cutPartFidData(currentWS,
					startIndex, endIndex, 0);
			for (int i = 0; i < realArray.length; i++) {
				float[] real = realArray[i];
				float[] imaginary = imageArray[i];
				fidTraces.add(new Trace(real, imaginary));
			}
			int np = endIndex.x - startIndex.x + 1;
			acquActiveParaSet.getParameter("np").setValue(np);
			acquStatusParaSet.getParameter("np").setValue(np);
		}
		
		// Stored as one-dimensional FID data even when several traces are kept.
		FidData fidData = new FidData("fid", CommonStruct.Dimension.DIM_1, fidTraces);
		newExp.setFidData(fidData);

		newExp.setPulseSequence(CommonStruct.ParaStatus.STATUS, pulseSequence);
		newExp.setPulseSequence(CommonStruct.ParaStatus.ACTIVE, pulseSequence);
		// 讲显示参数保存
		newExp.addParameterSet(currentWS
				.getParameterSet("procparas_ui"));
		newExp.addParameterSet(currentWS
				.getParameterSet("acquparas_ui"));

		// The file is written under the current user's name; a write failure is only printed, and
		// the new-experiment event below still fires.
		try {
			WnmrOut out = new WnmrOut();
			out.createHDF5File(file1, newExp,
                    NmrUser.username, null,false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Listeners learn of the new file through its absolute path and the root group.
		NmrDataID id = new NmrDataID(file1.getAbsolutePath(), "/");
		NMRDataChangeListener.getInstance()
				.firePropertyChange(NMRDataChangeListener.NEW_EXPERIMENT, null,
						id);
	
	}
	
	/**
	 * Copies traces startIndex.y..endIndex.y by points startIndex.x..endIndex.x, both ends
	 * inclusive, one row per trace; e.g. start (10,2) and end (19,4) give 3 rows of 10.
	 * realOrImage 0 reads imaginary data, 1 reads real data, and any other value returns the
	 * zero-filled array.
	 */
	private float[][] cutPartFidData(WorkSpace currentWS,Point startIndex,Point endIndex,int realOrImage){
		int length = endIndex.x - startIndex.x +1;
		int traceNum = endIndex.y - startIndex.y +1;
		float[][] resultData = new float[traceNum][length];
		if (realOrImage == 0) {
			for(int i =0; i < traceNum; i++ ){
				for(int j=0;j<  length; j++)
					resultData[i][j] = currentWS.getFidData().getTraces()[startIndex.y + i].getImagData()[startIndex.x + j];
			}
			return resultData;
		}
		else if (realOrImage == 1) {
			for(int i =0; i < traceNum; i++ ){
				for(int j=0;j<  length; j++)
					resultData[i][j] = currentWS.getFidData().getTraces()[startIndex.y + i].getRealData()[startIndex.x + j];
			}
			return resultData;
		}
		return resultData;
	}

	/**
	 * Concatenates, trace by trace, the |end-start|+1 values that begin at start, skipping pairs
	 * whose start equals end; e.g. pairs (0,511), (5,5), (100,199) give 612 values. Returns null
	 * unless start_end_indexs holds exactly two entries per trace; realOrImage 1 takes real data
	 * and any other value takes imaginary data.
	 */
	private float[] jointFidData(WorkSpace wks, int realOrImage) {
		int[] start_end_indexs = ExportTraceUtils.start_end_indexs;
		if (start_end_indexs.length / 2 != wks.getFidData().getTraceList()
				.size())
			return null;

		// 计算新的float数组长度
		int length = 0;
		for (int i = 0; i < start_end_indexs.length / 2; i++) {
			int start = start_end_indexs[2 * i];
			int end = start_end_indexs[2 * i + 1];
			if (start == end)
				continue;
			length = length + Math.abs(end - start) + 1;

		}
		float[] result = new float[length];
		int index = 0;
		for (int i = 0; i < start_end_indexs.length / 2; i++) {
			int start = start_end_indexs[2 * i];
			int end = start_end_indexs[2 * i + 1];
			Trace trace = wks.getFidData().getTraceList().get(i);
			float[] data = null;
			if (realOrImage == 1) {
				data = trace.getRealData();
			} else {
				data = trace.getImagData();
			}
			int copylen = 0;
			if (start == end)
				copylen = 0;
			else
				copylen = Math.abs(end - start) + 1;
			System.arraycopy(data, start, result, index, copylen);
			index = index + copylen;
		}
		return result;
	}

	/**
	 * Flattens the same rectangle as cutPartFidData row by row, so point j of the i-th trace lands
	 * at width*i+j; e.g. width 10 puts trace 1, point 3 at 13. A realOrImage other than 0 or 1
	 * leaves zeros.
	 */
	private float[] jointFidData(WorkSpace currentWS, Point startIndex,
			Point endIndex, int realOrImage) {
		int length = (endIndex.x - startIndex.x + 1)
				* (endIndex.y - startIndex.y + 1);
		float[] resultData = new float[length];
		if (realOrImage == 0)
			for (int i = 0; i <= endIndex.y - startIndex.y; i++)
				for (int j = 0; j <= endIndex.x - startIndex.x; j++)
					resultData[(endIndex.x - startIndex.x + 1) * i + j] = currentWS
							.getFidData().getTraces()[startIndex.y + i]
							.getImagData()[startIndex.x + j];
		else if (realOrImage == 1)
			for (int i = 0; i <= endIndex.y - startIndex.y; i++)
				for (int j = 0; j <= endIndex.x - startIndex.x; j++)
					resultData[(endIndex.x - startIndex.x + 1) * i + j] = currentWS
							.getFidData().getTraces()[startIndex.y + i]
							.getRealData()[startIndex.x + j];
		return resultData;
	}

	/**
	 * The figure is detached before its end moves and then re-added, so it is in the layer at most
	 * once and sits last among the layer's children.
	 */
	private void updateFeedback(int x) {
		removeFeedbackFigure(figure);
		figure.setEndIndex(x);
		addFeedbackFigure(figure);
	}

	private void addFeedbackFigure(IFigure figure) {
		if (figure != null && getFeedback() != null)
			getFeedback().add(figure);
	}

	/**
	 * 从反馈层移去feedbacFigure
	 * 
	 * @param figure
	 */
	private void removeFeedbackFigure(IFigure figure) {
		// Removes the figure only when it is a child of the feedback layer, so a release with no
		// visible selection does nothing here.
		if (figure != null && getFeedback() != null) {
			if (figure.getParent() == getFeedback()) {
				getFeedback().remove(figure);
			}
		}
	}
}
