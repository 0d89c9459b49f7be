/*
 * Drag tool that either draws a selection rectangle or moves the selected atoms, depending on what
 * the press lands on. On a press, setRequestAction reads the target edit part and sets the
 * ElementMultipleSelectionRequest's action kind: 1 for the molecule container or a bond, 2 for a
 * chemical element. The press also records the start point, and for kind 2 the move preview
 * receives the layout of the container's selected elements. Dragging marks the request as a drag
 * and redraws the matching preview on the scaled feedback layer. Release removes both previews,
 * sets the end point, executes the target's command and resets the request.
 */
package com.solrotra.nmr.analysis.moleculestructure.tool;

import com.solrotra.nmr.analysis.moleculestructure.editpart.ChemicalBondAbstractEditPart;
import com.solrotra.nmr.analysis.moleculestructure.editpart.ChemicalElementEditPart;
import com.solrotra.nmr.analysis.moleculestructure.editpart.MoleculeStructureContainerEditPart;
import com.solrotra.nmr.analysis.moleculestructure.figure.ElementMoveFigure;
import com.solrotra.nmr.analysis.moleculestructure.figure.RectangleFigure;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;
import com.solrotra.nmr.analysis.moleculestructure.request.ElementMultipleSelectionRequest;
import com.solrotra.nmr.analysis.moleculestructure.util.ElementMultipleSelectionUtil;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.tool.DPAbstractDragTool;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.ScalableRootEditPart;

/**
 * 多选操作工具。
 */
public class ElementMultipleSelectionTool extends DPAbstractDragTool
{
	/**
	 * Resolved lazily from the target's root and then cached for the tool's lifetime.
	 */
	private Figure feedBackLayer = null;
	private RectangleFigure multipleChoiceRectangle = null;//多选矩形图像
	private ElementMoveFigure elementMoveFigure = null;//移动化学元素图像
	
	public ElementMultipleSelectionTool()
	{
		multipleChoiceRectangle = new RectangleFigure();
		elementMoveFigure = new ElementMoveFigure();
	}
	
	/**
	 * 添加一个图像到FeedBack层
	 * @param figure
	 */
	private void addFigureToFeedBack(Figure figure)
	{
		if(getFeedBackLayer() != null && figure != null)
		{
			getFeedBackLayer().add(figure);
			// Full-layer bounds let the preview paint anywhere on the canvas.
			figure.setBounds(getFeedBackLayer().getBounds());
		}
	}
	
	/**
	 * 从FeedBack层移除一个图像
	 * @param figure
	 */
	private void removeFigureFromFeedBack(Figure figure)
	{
		if(getFeedBackLayer() != null && figure != null)
		{
			if(figure.getParent() != null)
			{
				getFeedBackLayer().remove(figure);
			}
		}
	}
	
	/**
	 * 更新FeedBack层上的图像
	 * @param endPoint
	 * @param figureKind 1: 多选矩形图像, 2: 移动化学元素图像
	 */
	private void updateFigureInFeedBack(Point endPoint,int figureKind)
	{
		// A null point leaves the preview unchanged.
		if(endPoint == null)
		{
			return;
		}
		// Kinds other than 1 and 2 draw nothing.
		if(figureKind == 1)
		{
			removeFigureFromFeedBack(multipleChoiceRectangle);
			multipleChoiceRectangle.setEndPoint(endPoint);
			addFigureToFeedBack(multipleChoiceRectangle);
		}
		else if(figureKind == 2)
		{
			removeFigureFromFeedBack(elementMoveFigure);
			elementMoveFigure.setEndPoint(endPoint);
			addFigureToFeedBack(elementMoveFigure);
		}
	}
	
	/**
	 * 取得FeedBack层
	 * @return
	 */
	private Figure getFeedBackLayer()
	{
		if(feedBackLayer != null)
		{
			return feedBackLayer;
		}
		else
		{
			EditPart rootEditPart = getRootEditPart();
			if(rootEditPart != null)
			{
				feedBackLayer = (Figure)((ScalableRootEditPart)rootEditPart).
					getLayer(LayerConstants.SCALED_FEEDBACK_LAYER);
			}
		}
		return feedBackLayer;
	}
	
	/**
	 * 取得有效的根EditPart
	 * @return
	 */
	private EditPart getRootEditPart()
	{
		// With no target there is no root, so the layer lookup returns null.
		EditPart targetTmp = this.getTargetEditPart();
		if(targetTmp == null)
		{
			NmrDPLog.proLogger().error("TargetEditPart is null in getRootEditPart function!");
			return null;
		}
		// Every target, whether container, element, bond or the root itself, reaches the same
		// root; a part not attached to a viewer gives null.
		return targetTmp.getRoot();
	}
	
	@Override
	public void performHandleDown(int button)
	{
		// The request is built by createTargetRequest, so it is normally the multiple-selection
		// request.
		Request request = getTargetRequest();
		if(request != null && request instanceof ElementMultipleSelectionRequest)
		{
			// The kind must be chosen first because the branches below depend on it.
			setRequestAction(request);
			ElementMultipleSelectionRequest msRequest = (ElementMultipleSelectionRequest)request;
			//可以通过判定被点击的位置类型来具体处理
			Point startPoint = getLocation();
			// Translating into feedback-layer coordinates keeps the previews and the request in
			// one space, whatever the zoom.
			getFeedBackLayer().translateToRelative(startPoint);
			if(msRequest.getActionKind() == 1)
			{
				multipleChoiceRectangle.setStartPoint(startPoint);
			}
			else if(msRequest.getActionKind() == 2)
			{
				elementMoveFigure.setStartPoint(startPoint);
				EditPart targetEditPart = getTargetEditPart();
				if(targetEditPart != null && targetEditPart instanceof ChemicalElementEditPart)
				{
					// The cast requires the element's parent model to be a
					// MoleculeStructureContainer; that container's selected elements are drawn
					// moving together.
					MoleculeStructureContainer msContainer = (MoleculeStructureContainer)((ChemicalElement)targetEditPart.getModel()).getParent();
					elementMoveFigure.setElementLayoutList(ElementMultipleSelectionUtil.getSelectedElementLayout(msContainer));
				}
			}
			msRequest.setStartPoint(startPoint);
		}
		else
		{
			NmrDPLog.proLogger().error("TargetRequest is invalid in performHandleDown function!");
		}
	}

	@Override
	public void performDragInProgress()
	{
		Request request = getTargetRequest();
		if(request != null && request instanceof ElementMultipleSelectionRequest)
		{
			ElementMultipleSelectionRequest msRequest = (ElementMultipleSelectionRequest)request;
			// Within this tool, only drag steps set the drag flag.
			msRequest.setDrag(true);
			Point currentPoint = getLocation();
			getFeedBackLayer().translateToRelative(currentPoint);
			if(msRequest.getActionKind() == 1)
			{
				updateFigureInFeedBack(currentPoint, 1);
			}
			else if(msRequest.getActionKind() == 2)
			{
				updateFigureInFeedBack(currentPoint, 2);
			}
		}
		else
		{
			NmrDPLog.proLogger().error("TargetRequest is invalid in performDragInProgress function!");
		}
	}

	@Override
	public void performHandleUp()
	{
		// Both previews are removed whatever the kind; removal skips a figure that has no parent.
		removeFigureFromFeedBack(multipleChoiceRectangle);
		removeFigureFromFeedBack(elementMoveFigure);
		Request request = getTargetRequest();
		if(request != null && request instanceof ElementMultipleSelectionRequest)
		{
			ElementMultipleSelectionRequest msRequest = (ElementMultipleSelectionRequest)request;
			Point endPoint = getLocation();
			getFeedBackLayer().translateToRelative(endPoint);
			msRequest.setEndPoint(endPoint);
			// With no target the command is null, and nothing runs.
			setCurrentCommand(getCommand());
			if (getCurrentCommand() != null)
			{
				executeCurrentCommand();
			}
			//重设Request初始状态
			msRequest.reset();
			// Unlocking lets the next press pick its target from under the mouse again.
			unlockTargetEditPart();
		}
		else
		{
			NmrDPLog.proLogger().error("TargetRequest is invalid in performDragInProgress function!");
		}
	}
	
	@Override
	protected String getCommandName()
	{
		return "ElementMultipleSelectionRequest";
	}

	@Override
	protected Request createTargetRequest()
	{
		ElementMultipleSelectionRequest request = new ElementMultipleSelectionRequest();
		request.setType(getCommandName());
		return request;
	}

	/**
	 * This is left empty, so the request changes only in the press, drag and release handlers.
	 */
	@Override
	protected void updateTargetRequest()
	{
	}
	
	/**
	 * 根据请求点类别确定该请求的具体操作类别
	 * @param request
	 */
	private void setRequestAction(Request request)
	{
		ElementMultipleSelectionRequest msRequest = null;
		if(request == null)
		{
			NmrDPLog.proLogger().error("Request is null in setRequestAction function!");
			return;
		}
		else if(request instanceof ElementMultipleSelectionRequest)
		{
			msRequest = (ElementMultipleSelectionRequest)request;
			EditPart targetEditPart = getTargetEditPart();
			// With no target, or a part of another type, the kind is left as it was.
			if(targetEditPart == null)
				return ;
			// Bonds get kind 1, like the container, so pressing on a bond starts a rectangle
			// selection.
			if(targetEditPart instanceof MoleculeStructureContainerEditPart || targetEditPart instanceof ChemicalBondAbstractEditPart)
			{
				msRequest.setActionKind(1);
			}
			else if(targetEditPart instanceof ChemicalElementEditPart)
			{
				msRequest.setActionKind(2);
			}
		}
		else
		{
			NmrDPLog.proLogger().error("Request kind is wrong in setRequestAction function!");
			return;
		}
	}
}
