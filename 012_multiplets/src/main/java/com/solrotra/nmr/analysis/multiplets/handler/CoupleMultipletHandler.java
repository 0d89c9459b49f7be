/*
 * Implements a rubber-band selection that merges every multiplet inside a dragged range into one.
 * A press records the start in both pixel and data coordinates, each drag redraws a
 * CoupleMultipletFigure on the feedback layer, and the release computes the end index. On release
 * the two ends are ordered and the multiplets in range are collected; when there are at least two,
 * they are deleted through MultipletAnalysisUI and passed to
 * MultipletAnalysisUtil1D.coupleMultiplet to build the combined multiplet. Mouse and mouse-motion
 * listeners both live on the target's primary figure, and dispose removes them together with any
 * leftover range figure.
 */
package com.solrotra.nmr.analysis.multiplets.handler;

import com.solrotra.nmr.analysis.multiplets.figures.CoupleMultipletFigure;
import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisUtil1D;
import com.solrotra.nmr.analysis.multiplets.ui.MultipletAnalysisUI;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.tool.CursorTool;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

/**
 * 框选响应器，用以将框选内的多重峰耦合为一个新的多重峰
 */
public class CoupleMultipletHandler implements MouseListener, MouseMotionListener{
	
	//活动编辑器
	private DiagCommonEditor part = null;
	//target editPart
	private DiagEditPart targetEditPart = null;
	//feedback layer
	private IFigure feedback = null;
	//起始x
	private int startIndex = -1;
	//终点x
	private int endIndex = -1;
	//框选起止range figure
	private CoupleMultipletFigure figure = null;
	
	//cursor for coupling multiplets
	private static final Cursor CoupleMultipletCursor = new Cursor(Display.getCurrent(),
            ResourcesBuffer.getImageData("com.solrotra.nmr.analysis.multiplets",
                    "/resource/icons/" + "mergeMultipletTool25.png"), 0, 0);

	/**
	 * default construction function
	 */
	public CoupleMultipletHandler(DiagCommonEditor part) {
		//activate editor
		this.part = part;
		if (this.part != null) {
            EditDomain editDomain = this.part.getEditDomain();
            //activate the cursor tool
            editDomain.setActiveTool(new CursorTool());
            CursorTool tool = (CursorTool) editDomain.getActiveTool();
            tool.setShowType(UIStruct.Type.Both);
            //set cursor
            tool.setDefaultCursor(CoupleMultipletCursor);
            //get target edit part
            this.targetEditPart = EditPartUtils.getTargetDiagEditPart(this.part);
            //create figure
            figure = new CoupleMultipletFigure();
            // The range figure is sized to the whole feedback layer, so it can draw its start and
            // end markers anywhere on the plot.
            figure.setBounds(getFeedback().getBounds());
            addListeners();
		}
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
		if(this.targetEditPart == null || !this.targetEditPart.equals(targetEditPart)){
			removeListeners();
			this.targetEditPart = targetEditPart;
			// When the target changes, listeners move from the old figure to the new one and the
			// cached feedback layer is replaced.
			this.feedback = getTargetEditPart().getLayer("Feedback Layer");
			addListeners();
		}
	}
	
	/**
	 * 移除监听函数
	 */
	private void removeListeners(){
		if(getTargetEditPart() == null)
			return;
		DiagFigure df = (DiagFigure)getTargetEditPart().getPrimaryFigure();
        df.removeMouseListener(this);
        df.removeMouseMotionListener(this);
	}
	
	/**
	 * 增加监听函数
	 */
	private void addListeners(){
		if(getTargetEditPart() == null)
			return;
		DiagFigure df = (DiagFigure)getTargetEditPart().getPrimaryFigure();
        df.addMouseListener(this);
        df.addMouseMotionListener(this);
	}
	
	/**
	 * 返回反馈图层
	 * @return
	 */
	public IFigure getFeedback(){
		if(this.getTargetEditPart() == null)
			return null;
		if(this.feedback == null)
			this.feedback = this.getTargetEditPart().getLayer("Feedback Layer");
		return this.feedback;
	}
	
	/**
	 * 更新feedback层，当鼠标拖动时，更新figure
	 * @param endX
	 */
	private void UpdateFeedback(int endX){
		//remove the previous figure and add the figure again
		this.removeFeedbackFigure(figure);
		// The figure is removed, updated and re-added, and addFeedbackFigure resets its bounds to
		// the current feedback layer bounds on every drag step.
		this.figure.setEndX(endX);
		this.addFeedbackFigure(figure);
	}
	
	/**
	 * 增加figure，并设置其bounds
	 * @param figure
	 */
	private void addFeedbackFigure(IFigure figure){
		if(figure == null || this.getFeedback() == null)
			return;
		this.getFeedback().add(figure);
		Rectangle bounds = getFeedback().getBounds();
		figure.setBounds(bounds);
	}
	
	/**
	 * 移除figure
	 * @param figure
	 */
	private void removeFeedbackFigure(IFigure figure){
		if(figure == null || this.getFeedback() == null)
			return;
		// Draw2d throws when asked to remove a figure that is not a child, so removal happens only
		// when the feedback layer is the parent.
		if(figure.getParent() == this.getFeedback())
			this.getFeedback().remove(figure);
	}
	
	/**
	 * 释放handler
	 */
	public void dispose(){
		//移除监听函数
		removeListeners();
		if(this.getFeedback() == null)
			return;
		//遍历获取并删除框选figure
		for(Object figure : this.getFeedback().getChildren().toArray()){
			if(figure == this.figure)
				this.getFeedback().remove((IFigure) figure);
		}
	}
	
	@Override
	public void mouseDoubleClicked(MouseEvent me) {
	}

	@Override
	public void mousePressed(MouseEvent me) {
		//只处理左键单击
		if(me.button != 1)
			return;
		DiagFigure df = (DiagFigure)getTargetEditPart().getPrimaryFigure();
		//定义一个Rectangle
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		//转换到相对坐标
		getFeedback().translateToRelative(rect);
		// The figure keeps pixel coordinates for drawing, while startIndex is converted to data
		// coordinates through the inverse x transform.
		figure.setStartX(rect.x);
		this.startIndex = (int)df.getCoordinateTf().inverseTransformX(rect.x);
		// The press is consumed so other listeners do not act on the same event.
		me.consume();
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		// The range figure is cleared before the button check, so any release removes the rubber
		// band.
		removeFeedbackFigure(figure);
		if(me.button != 1)
			return;
		DiagFigure df = (DiagFigure)getTargetEditPart().getPrimaryFigure();
		//定义一个Rectangle
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		//转换到相对坐标
		getFeedback().translateToRelative(rect);
		this.endIndex = (int)df.getCoordinateTf().inverseTransformX(rect.x);
		// The ends are ordered so start is never after end: a drag from 500 back to 300 becomes
		// the range 300 to 500; a release at the press point does nothing.
		if(this.startIndex > this.endIndex){
			int temp = this.endIndex;
			this.endIndex = this.startIndex;
			this.startIndex = temp;
		}else if(this.startIndex == this.endIndex)
			return;
		//处理框选
		//框选部分DiagData
		DiagData dd = (DiagData)getTargetEditPart().getModel();
		//先找出包含的多重峰
		List<Multiplet> multipletListInRange = MultipletAnalysisUtil1D.getMultipletListInRange(dd, this.startIndex, this.endIndex);
		// With fewer than two multiplets in range there is nothing to merge.
		if(multipletListInRange == null || multipletListInRange.size() <= 1)
			return;
		//处理耦合，框选符合范围内的所有multiplet进行转换
		//取出editor的AnalysisUI
		MultipletAnalysisUI multipletAnalysisUI = (MultipletAnalysisUI)part.getProcessUI();
		//删除掉框选内的multiplet
		multipletAnalysisUI.deleteMultiplets(multipletListInRange);
		// The originals are deleted before coupling, so the combined multiplet replaces them
		// rather than sitting beside them.
		MultipletAnalysisUtil1D.coupleMultiplet(dd, multipletListInRange, multipletAnalysisUI.getmParaSet());
	}

	@Override
	public void mouseDragged(MouseEvent me) {
		//定义一个Rectangle
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		//转换到相对坐标
		getFeedback().translateToRelative(rect);
		// Dragging only moves the end marker; the start was fixed at press time.
		UpdateFeedback(rect.x);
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

}
