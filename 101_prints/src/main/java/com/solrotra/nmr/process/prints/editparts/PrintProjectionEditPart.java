/*
 * Edit part for a projection trace drawn beside a 2D print. Property events are dropped while the
 * model reports an unfinished change; after that, listed names trigger a refresh. A visibility
 * change also makes the parent container lay out again. The figure carries a mouse listener that
 * swaps in a projection move tool on enter and restores the earlier tool on exit. The listener
 * chooses the tool type from the orient field, which only refreshVisuals sets, so the field is
 * null until the first refresh.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram2d.model.helper.ProjectionFigRender;
import com.solrotra.nmr.process.prints.editpolicys.PrintProjectionMovePolicy;
import com.solrotra.nmr.process.prints.editpolicys.PrintZoomPolicy2D;
import com.solrotra.nmr.process.prints.figures.PrintProjectionFigure;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintProjection;
import com.solrotra.nmr.process.prints.tool.PrintProjectionMoveTool;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.Tool;
import org.eclipse.gef.requests.ChangeBoundsRequest;

public class PrintProjectionEditPart extends PrintAbstractEditPart {

	/**
	 *projection 的方向
	 */
	protected LayoutOrient orient = null;

	public PrintProjectionEditPart() {
		super();
		setType(DPElementType.Projection);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		PrintProjection projection = (PrintProjection) getModel();
		// This gate also drops the visibility event, so nothing is refreshed while a batch of
		// projection settings is still being applied.
		if(!projection.isChangeFinished()){
			NmrDPLog.proLogger().debug("Waiting to set the next properties of projection.");
			return ;
		}
		// "Pro_Project_ChangeFinished" is listed so that the event ending a batch refreshes the
		// figure once the gate above lets it through.
		final String [] eventsName = { "Pro_Figure_Render",
				"Pro_Project_Offset", "Pro_Project_Data",
				"Element_Layout", "proChangeXEnd",
				"proChangeXStart", "proChangeYStart",
				"proChangeYEnd", "Pro_Project_Scale",
				"Pro_Project_ChangeFinished"
		};

		// The names are distinct and the loop does not return, so a listed event still causes only
		// one refresh.
		for (String eventName : eventsName) {
			if (evt.getPropertyName().equals(eventName)) {
				refreshVisuals();
			}
		}

		//图元可见性属性发生变化
		if (evt.getPropertyName().equals("Pro_Figure_Render_Visible")) {
			// Hiding or showing one projection changes the space its neighbours get, so the
			// container recomputes every layout after this part redraws.
			refreshVisuals();//update the current projection
			((PrintDiagContainer)((PrintProjection)getModel()).getParent()).updateLayout();//update all the nearby projection.
		}
	}

	@Override
	protected IFigure createFigure() {
		PrintProjectionFigure projectionFigure = new PrintProjectionFigure();
		//add projection cursorMoveListener;
		projectionFigure.addMouseMotionListener(new MouseMotionListener.Stub(){

			// Holds the tool that was active when the pointer entered, so that leaving the figure
			// can give control back to it.
			private Tool oldTool = null;

			@Override
			public void mouseEntered(MouseEvent me) {
				EditDomain editDomain = getViewer().getEditDomain();
				oldTool = editDomain.getActiveTool();

				// The orient value comes from the latest refreshVisuals; before any refresh it is
				// null, which selects type 0.
				PrintProjectionMoveTool projectTool = new PrintProjectionMoveTool();

				//async the tools move type: 1 for top/bottom projections, 0 otherwise.
				if(orient == LayoutOrient.BOTTOM || orient == LayoutOrient.TOP)
				{
					projectTool.setType(1);
				}
				else
				{
					projectTool.setType(0);
				}

				editDomain.setActiveTool(projectTool);
			}// end mouseEntered

			@Override
			public void mouseExited(MouseEvent me) {
				// Restores the tool saved by mouseEntered.
				getViewer().getEditDomain().setActiveTool(oldTool);
			}
		});
		return projectionFigure;

	}

	@Override
	public void setSelected(int value) {
		// Only delegates to the inherited selection handling.
		super.setSelected(value);
    }



	@Override
	protected void createEditPolicies() {
		// The policies are registered under these string role keys, which other code must use to
		// look them up.
		installEditPolicy("ProjectMovePolicy_Role", new PrintProjectionMovePolicy());
		installEditPolicy("ZoomPolicy_Role_2D", new PrintZoomPolicy2D());
	}

	@Override
	public void refreshVisuals() {

		PrintProjectionFigure projectionFigure = (PrintProjectionFigure)getFigure();
		PrintProjection model = (PrintProjection) getModel();
		// Visibility changes only when a render object exists; without one, the figure keeps its
		// current visibility.
		if(model.getFigureRender()!=null)
		{
			if(! model.getFigureRender().isVisible())
			{
				projectionFigure.setVisible(false);
			}else
			{
				projectionFigure.setVisible(true);
			}
		}
		// The render is cast to the projection type so its colours can be applied; both colours
		// are skipped when it is null.
		ProjectionFigRender figRender = (ProjectionFigRender) model.getFigureRender();

		//更新图形
		projectionFigure.setBounds(model.getLayout());

		// The same rectangle serves as the figure's bounds and as the layout it draws against.
		projectionFigure.setLayout(model.getLayout());
		projectionFigure.setDatas(model.getDatas());

		// Cached for the mouse listener, which reads it when choosing the tool type.
		orient = model.getOrient();
		if(figRender != null)
		{
			projectionFigure.setForegroundColor(figRender.getForegroundColor());
			projectionFigure.setBackgroundColor(figRender.getBackgroundColor());//设置背景色
		}
		projectionFigure.setOrient(model.getOrient());
		projectionFigure.setMaxMin(model.getMaxMin());
		projectionFigure.setOffset(model.getOffset());

		projectionFigure.setyScale(model.getyScale());
		projectionFigure.setStart(model.getStart());
		projectionFigure.setEnd(model.getEnd());
		projectionFigure.setCoorHelper(model.getCoorHelper());

		// All new settings are copied in before one repaint.
		projectionFigure.repaint();

	}

	/**
	 * @return the orient
	 */
	public LayoutOrient getOrient() {
		return orient;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		if(request instanceof ChangeBoundsRequest){
			// Moves are handled three levels up, one level fewer than for a 2D peak.
			return getParent().getParent().getParent();
		}
		return super.getTargetEditPart(request);
	}
}
