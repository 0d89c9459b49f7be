/*
 * Lets a left click on the spectrum add one peak, at the clicked data point, to whichever
 * multiplet's range contains it. The constructor switches the editor's edit domain to a CursorTool
 * with a custom cursor, finds the target diagram edit part and registers this object as a mouse
 * listener on its primary figure; setTargetEditPart moves that registration and dispose removes
 * it. On a press, the click is turned into a data index through the feedback layer, and the peak
 * is inserted into the multiplet's sorted peak list with a matching intensity entry. The multiplet
 * is then re-analysed roughly, and the peak is also added to the diagram's own peak children.
 */
package com.solrotra.nmr.analysis.multiplets.handler;

import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.multiplets.others.Messages;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisAlgorithm;
import com.solrotra.nmr.analysis.multiplets.ui.MultipletAnalysisUI;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.tool.CursorTool;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

/**
 * 向多重峰中单独添加峰
 */
public class AddPeakToMultipletHandler implements MouseListener {

	//活动编辑器
	private DiagCommonEditor part = null;
	//target editPart
	private DiagEditPart targetEditPart = null;
	//feedback layer
	private IFigure feedback = null;
	
	private int currentMultipletIndex = 0;
	
	//cursor for adding a single peak
	private static final Cursor AddSinglePeakCursor = new Cursor(Display.getCurrent(),
            ResourcesBuffer.getImageData("com.solrotra.nmr.analysis.multiplets",
                    "/resource/icons/" + "multipletAddSingleTool25.png"), 0, 0);
	
	/**
	 * default construction function
	 */
	public AddPeakToMultipletHandler(DiagCommonEditor part) {
		//activate editor
		this.part = part;
		// With a null editor the handler stays inert: no tool is activated, no target is found and
		// no listener is registered.
		if (this.part != null) {
            EditDomain editDomain = this.part.getEditDomain();
            //activate the cursor tool
            editDomain.setActiveTool(new CursorTool());
            // The tool is read back from the edit domain right after being set, so the cast to
            // CursorTool holds.
            CursorTool tool = (CursorTool) editDomain.getActiveTool();
            tool.setShowType(UIStruct.Type.Both);
            //set cursor
            tool.setDefaultCursor(AddSinglePeakCursor);
            //get target edit part
            targetEditPart = EditPartUtils.getTargetDiagEditPart(this.part);
            // Registration runs only after the target edit part is looked up; addListeners returns
            // early if none was found.
            addListeners();
		}
	}

	/**
	 * add listeners for target edit part
	 */
	public void addListeners(){
		if(getTargetEditPart() == null)
			return;
		DiagFigure df = (DiagFigure)getTargetEditPart().getPrimaryFigure();
		df.addMouseListener(this);
	}
	
	/**
	 * remove listeners for target edit part
	 */
	public void removeListeners(){
		if(getTargetEditPart() == null)
			return;
		DiagFigure df = (DiagFigure)getTargetEditPart().getPrimaryFigure();
		df.removeMouseListener(this);
	}
	
	/**
	 * @return the targetEditPart
	 */
	public DiagEditPart getTargetEditPart() {
		return targetEditPart;
	}

	/**
	 * @param targetEditPart the targetEditPart to set
	 */
	public void setTargetEditPart(DiagEditPart targetEditPart) {
		// Acts only when the target actually changes, so the listener is detached from the old
		// figure before attaching to the new one and is never registered twice; the cached
		// feedback layer is refreshed for the new part.
		if(this.targetEditPart == null || !this.targetEditPart.equals(targetEditPart)){
			removeListeners();
			this.targetEditPart = targetEditPart;
			feedback = getTargetEditPart().getLayer("Feedback Layer");
			addListeners();
		}
	}

	/**
	 * 返回反馈图层
	 * @return
	 */
	private IFigure getFeedback(){
		if(this.getTargetEditPart() == null)
			return null;
		// The feedback layer is looked up lazily on first use and cached afterwards.
		if(feedback == null)
			feedback = this.getTargetEditPart().getLayer("Feedback Layer");
		return feedback;
	}
	
	/**
	 * @return the currentMultipletIndex
	 */
	public int getCurrentMultipletIndex() {
		return currentMultipletIndex;
	}

	/**
	 * @param multipletIndex the currentMultipletIndex to set
	 */
	public void setCurrentMultipletIndex(int multipletIndex) {
		this.currentMultipletIndex = multipletIndex;
	}
	
	@Override
	public void mouseDoubleClicked(MouseEvent me) {
	}

	@Override
	public void mousePressed(MouseEvent me) {
		// Only button 1 is handled; other buttons leave the data untouched.
		if(me.button != 1)
			return;
		//活动diagFigure
		DiagFigure df = (DiagFigure)getTargetEditPart().getPrimaryFigure();
		//活动diagData
		DiagData dd = (DiagData)getTargetEditPart().getModel();
		//定义一个Rectangle
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		//转换到相对坐标
		getFeedback().translateToRelative(rect);
		// The 1x1 rectangle at the click is translated into the feedback layer's relative
		// coordinates before being mapped to a data index, and the cast truncates any fraction.
		int index = (int)df.getIndexByPoint(rect.getTopLeft());
		//判断index是否在peak list中，如果在，则直接返回
		if(this.contains(dd, index))
			return;
		//新建一个peak
		Peak newPeak = new Peak();
		// The duplicate check above ensures no second peak is created at an index that already
		// holds one.
		newPeak.setIndex(index);
		float xValue = DiagDataUtils.getXValueByIndex(index, dd);
		newPeak.setValue(xValue);//x轴单位值
		
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		if(multipletList == null || multipletList.isEmpty()){
			String message = Messages.MultipletAnalysisUI_message_noMultiplets;
			NmrDPLog.doubleProWarn(message);
			return;
		}
		//找到坐标落在哪个multiplet里
		Multiplet targetMultiplet = null;
		for(Multiplet multiplet : multipletList){
			// Multiplets whose index is -1 or -2 are never chosen as a target.
			if(multiplet.getIndex() == -1 || multiplet.getIndex() == -2)
				continue;
			int rangeLeft = multiplet.getRangeLeftX();
			int rangeRight = multiplet.getRangeRightX();
			int peakIndex = newPeak.getIndex();
			// The range test is inclusive and the first matching multiplet wins; with a range of
			// 100 to 120, a click mapped to index 120 still belongs to it.
			if(peakIndex >= rangeLeft && peakIndex <= rangeRight){
				targetMultiplet = multiplet;
				break;
			}
		}
		if(targetMultiplet == null){
			String message = Messages.MultipletAnalysisUI_message_noMultipletInCurrentArea;
			NmrDPLog.doubleProWarn(message);
			return;
		}
		
		
		//计算强度
		int newPeakIndex = newPeak.getIndex();
		// The intensity comes from whichever trace component the data currently shows, real or
		// imaginary.
		float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();
		float newPeakIntens = rawData[newPeakIndex];//实部或虚部强度
		//读取multiplet内的peak list，添加峰list，排序，重新定义multiplet
		targetMultiplet.getPeakList().add(newPeak);
		// Sorting by Peak's natural order and then inserting the intensity at the peak's new
		// position keeps the two lists parallel: with peaks at 10 and 30, a new peak at 20 lands
		// at position 1 and its intensity is inserted at position 1.
		Collections.sort(targetMultiplet.getPeakList());
		int newPeakIndexInList = targetMultiplet.getPeakList().indexOf(newPeak);
		targetMultiplet.getPeakIntensityList().add(newPeakIndexInList, newPeakIntens);
		//获取粗略分析参数
		MultipletAnalysisUI multipletAnalysisUI = (MultipletAnalysisUI)part.getProcessUI();
		Multiplet newMultiplet = MultipletAnalysisAlgorithm.defineMultipletByNewPeakListRoughly(dd, targetMultiplet.getPeakList(), targetMultiplet.getPeakIntensityList(),
				multipletAnalysisUI.getmParaSet().getNoiseMultiple(), multipletAnalysisUI.getmParaSet().getPeakDistThresHz());
		
		// A null result is treated like index -1, so the multiplet keeps its old coupling
		// constants, kind and displacement while still holding the new peak in its lists.
		int newMultipletIndex = newMultiplet == null ? -1 : newMultiplet.getIndex();
		if(newMultipletIndex != -1 && newMultipletIndex != -2){
			//根据新生成的multiplet更新原multiplet信息
			targetMultiplet.setCouplingConstantList(newMultiplet.getCouplingConstantList());
			targetMultiplet.setKind(newMultiplet.getKind());
			targetMultiplet.setDisplacement(newMultiplet.getDisplacement());
		}
		
		// The diagram's peak children are read, cleared and re-added with the new peak in sorted
		// position, so they stay ordered.
		List<Peak> peakList = dd.getChildren(Peak.class);
		dd.clearChildren(Peak.class);
		peakList.add(newPeak);
		Collections.sort(peakList);
		dd.addChildren(peakList);
	}
	
	/**
	 * 检测index是否在diagData上peaks列表中
	 * @param diagData
	 * @param index
	 * @return
	 */
	private boolean contains(DiagData diagData, int index){
		// A linear scan that matches on data index alone.
		List<Peak> peaks = diagData.getChildren(Peak.class);
		for(Peak peak : peaks){
			if(peak.getIndex() == index){
				return true;
			}
		}
		return false;
	}

	@Override
	public void mouseReleased(MouseEvent me) {
	}
	
	/**
	 * 释放handler
	 */
	public void dispose(){
		removeListeners();
	}

}
