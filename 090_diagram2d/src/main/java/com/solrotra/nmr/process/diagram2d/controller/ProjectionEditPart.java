/*
 * Controls a projection drawn beside a 2D spectrum. Model property events refresh the
 * ProjectionFigure with the model's data, layout, orientation, scale, range and render settings.
 * Refreshes are held back until the model reports its changes finished, so a batch of property
 * sets is drawn only once it is complete. While the mouse is over the figure, a ProjectionMoveTool
 * replaces the active tool, with a type chosen from the orientation saved by the last refresh. The
 * previous tool is restored when the mouse leaves. A visibility change also makes the parent
 * container redo its layout.
 */
package com.solrotra.nmr.process.diagram2d.controller;

import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram2d.editpolicys.ProjectionMovePolicy;
import com.solrotra.nmr.process.diagram2d.editpolicys.ZoomPolicy2D;
import com.solrotra.nmr.process.diagram2d.figure.ProjectionFigure;
import com.solrotra.nmr.process.diagram2d.model.Projection;
import com.solrotra.nmr.process.diagram2d.model.helper.ProjectionFigRender;
import com.solrotra.nmr.process.diagram2d.tools.ProjectionMoveTool;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.Tool;

/**
 * 在二维情况下的投影的EditPart。
 *
 */
public class ProjectionEditPart extends DPAbstractEditPart {

	/**
	 * Set on each refresh; while still null, mouseEntered falls through to tool type 0.
	 */
	protected LayoutOrient orient = null;

	public ProjectionEditPart() {
		//标识出当前EditPart的具体类型
		setType(DPElementType.Projection);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		Projection projection = (Projection) getModel();
		//如果没有设置完成则不进行刷新
		if (! projection.isChangeFinished()) {
			NmrDPLog.proLogger().debug("Waiting to set the next properties of projection.");
			return;
		}

		String[] names = {"Pro_Figure_Render", "Pro_Project_Offset", "Pro_Project_Data", 
				"Element_Layout", "proChangeXEnd", "proChangeXStart", 
				"proChangeYStart", "proChangeYEnd", "Pro_Project_Scale",
				"Pro_Project_ChangeFinished"};

		// The loop does not return, so the visibility check below is still evaluated, and distinct
		// names mean at most one refresh from the loop.
		for (String name : names) {
			if (evt.getPropertyName().equals(name)) {
				this.refreshVisuals();
			}
		}

		if (evt.getPropertyName().equals("Pro_Figure_Render_Visible")) {
			this.refreshVisuals();
			((DiagContainer)((Projection)getModel()).getParent()).updateLayout();
		}
	}

	@Override
	protected IFigure createFigure() {
		ProjectionFigure fig = new ProjectionFigure();
		fig.addMouseMotionListener(new MouseMotionListener.Stub(){
			
			// Remembers the tool active on entry so mouseExited can put it back.
			private Tool oldTool = null;

			@Override
			public void mouseEntered(MouseEvent me) {

				EditDomain editDomain = getViewer().getEditDomain();
				oldTool = editDomain.getActiveTool();

				// 更换成投影移动工具
				ProjectionMoveTool projectTool = new ProjectionMoveTool();
				// Top or bottom projections get type 1; left, right or unset orientation gets type
				// 0.
				if (orient == LayoutOrient.BOTTOM || orient == LayoutOrient.TOP) {
					projectTool.setType(1);
				} else {
					projectTool.setType(0);
				}

				editDomain.setActiveTool(projectTool);

			}

			@Override
			public void mouseExited(MouseEvent me) {

				//换回老的工具
				EditDomain editDomain = getViewer().getEditDomain();
				editDomain.setActiveTool(oldTool);
			}
		});

		return fig;
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy("ProjectMovePolicy_Role",
				new ProjectionMovePolicy());
		this.installEditPolicy("ZoomPolicy_Role_2D"
				, new ZoomPolicy2D());
	}

	@Override
	protected void refreshVisuals() {
		ProjectionFigure figure = ((ProjectionFigure) getFigure());
		Projection model = (Projection) getModel();
		
		// Visibility follows the render only when one exists; with no render the figure keeps its
		// current visibility.
		if(model.getFigureRender() != null){
			if(! model.getFigureRender().isVisible()){
				figure.setVisible(false);
			}
			else{
				figure.setVisible(true);
			}
		}
		
		// The cast assumes any render on a projection model is a ProjectionFigRender.
		ProjectionFigRender figRender = (ProjectionFigRender) model.getFigureRender();
		figure.setBounds(model.getLayout());
		figure.setLayout(model.getLayout());
		figure.setDatas(model.getDatas());
		// Cached for the mouse listener, which picks the move tool type from it.
		orient = model.getOrient();
		if (figRender != null) {
			figure.setForegroundColor(figRender.getForegroundColor());
			figure.setBackgroundColor(figRender.getBackgroundColor());
			
			figure.setLineWidth(figRender.getLineWidth());
		}
		figure.setOrient(model.getOrient());
		figure.setMaxMin(model.getMaxMin());
		figure.setOffset(model.getOffset());

		figure.setyScale(model.getyScale());
		figure.setStart(model.getStart());
		figure.setEnd(model.getEnd());
		figure.setCoorHelper(model.getCoorHelper());
		figure.repaint();
	}

	@Override
	public void setSelected(int value) {

		super.setSelected(value);

	}
	
	
}
