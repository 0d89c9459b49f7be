/*
 * Drag tool that draws an element chain. A press sets the chain's start point. Dragging redraws an
 * ElementChainFigure preview on the scaled feedback layer. Release removes the preview and
 * executes the command the target returns for a CreateElementChainRequest, which carries the
 * element name, mass, start point and end point. Each mouse location is translated into
 * feedback-layer coordinates first, so the preview and the request share one coordinate space.
 */
package com.solrotra.nmr.analysis.moleculestructure.tool;

import com.solrotra.nmr.analysis.moleculestructure.editpart.MoleculeStructureContainerEditPart;
import com.solrotra.nmr.analysis.moleculestructure.figure.ElementChainFigure;
import com.solrotra.nmr.analysis.moleculestructure.request.CreateElementChainRequest;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.diagram.tool.DPAbstractDragTool;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

/**
 * 绘制元素链工具。
 */
public class DrawElementChainTool extends DPAbstractDragTool
{
	private Figure feedBackLayer = null;
	/**
	 * One preview figure is reused for every drag; only its start and end points change.
	 */
	private ElementChainFigure elementChainFigure = null;//元素链图像
	private String elementName = null;
	/**
	 * -1 marks that no mass was given; the constructor keeps it unless another value is passed.
	 */
	private int mass = -1;
	
	/**
	 * Shared by all instances and created once, from Display.getCurrent(), when the class loads.
	 */
	private final static Cursor DrawChainCursor = new Cursor(
			Display.getCurrent(), ResourcesBuffer.getImageData(
					"com.solrotra.nmr.analysis.moleculestructure",
					"/resource/icons/pen25.png"), 0, 24);// 绘图笔光标
	
	public DrawElementChainTool(String elementNam,int mas)
	{
		elementName = elementNam;
		if(mas != -1)
		{
			mass = mas;
		}
		elementChainFigure = new ElementChainFigure();
		setDefaultCursor(DrawChainCursor);
	}
	
	public DrawElementChainTool()
	{
		this("C",-1);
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
			// Sizing the figure to the whole layer lets it paint wherever the pointer goes.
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
	 */
	private void updateFigureInFeedBack(Point endPoint)
	{
		// Removing and re-adding resets the bounds to the current layer size and appends the
		// figure as the layer's last child, so it paints on top.
		removeFigureFromFeedBack(elementChainFigure);
		elementChainFigure.setEndPoint(endPoint);
		addFigureToFeedBack(elementChainFigure);
	}
	
	/**
	 * 取得FeedBack层
	 * @return
	 */
	private Figure getFeedBackLayer()
	{
		// The layer is cached after the first successful lookup; it stays null, and is looked up
		// again, while the target is not the molecule container.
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
		EditPart rootEditPart = null;
		// Only the molecule container's parent is taken as the root, and getFeedBackLayer casts it
		// to ScalableRootEditPart.
		if(this.getTargetEditPart() instanceof MoleculeStructureContainerEditPart)
		{
			rootEditPart = this.getTargetEditPart().getParent();
		}
		return rootEditPart;
	}
	
	@Override
	protected String getCommandName()
	{
		return "CreateElementChainRequest";
	}

	@Override
	protected Request createTargetRequest()
	{
		CreateElementChainRequest request = new CreateElementChainRequest();
		request.setElementName(elementName);
		request.setMass(mass);
		request.setType(getCommandName());
		return request;
	}

	@Override
	protected void updateTargetRequest()
	{
		Point locationPoint = getLocation();
		// This runs on each target update, so the request's end point follows the pointer.
		getFeedBackLayer().translateToRelative(locationPoint);
		((CreateElementChainRequest)getTargetRequest()).setEndPoint(locationPoint);
	}

	/**
	 * 处理鼠标点击事件
	 */
	@Override
	public void performHandleDown(int button)
	{
		Point locationPoint = getLocation();
		getFeedBackLayer().translateToRelative(locationPoint);
		// The preview and the request receive the same translated start point.
		elementChainFigure.setStartPoint(locationPoint);
		((CreateElementChainRequest)getTargetRequest()).setStartPoint(locationPoint);
	}

	/**
	 * 处理拖动事件
	 */
	@Override
	public void performDragInProgress()
	{
		Point locationPoint = getLocation();
		getFeedBackLayer().translateToRelative(locationPoint);
		updateFigureInFeedBack(locationPoint);
	}

	/**
	 * 处理鼠标放开动作
	 */
	@Override
	public void performHandleUp()
	{
		// The preview is taken down before the command runs, so it never outlives the gesture.
		removeFigureFromFeedBack(elementChainFigure);
		
		Point locationPoint = getLocation();
		getFeedBackLayer().translateToRelative(locationPoint);
		((CreateElementChainRequest)getTargetRequest()).setEndPoint(locationPoint);
		
		// With no target edit part the command is null, and the diagram stays unchanged.
		setCurrentCommand(getCommand());
		if (getCurrentCommand() != null)
		{
			executeCurrentCommand();
		}
	}
	
	@Override
	protected boolean handleViewerExited()
	{
		// The preview is cleared only when the base tool has handled the exit.
		if(super.handleViewerExited())
		{
			removeFigureFromFeedBack(elementChainFigure);
			return true;
		}
		return false;
	}
}
