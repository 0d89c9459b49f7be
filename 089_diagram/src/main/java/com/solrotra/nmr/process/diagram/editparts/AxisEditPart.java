/*
 * Connects an Axis model to an AxisFigure in the GEF editor. When the model reports a change,
 * ruler properties are copied onto the figure. For axes whose parent container is not an
 * illustration, an axis move tool is swapped in while the pointer is over the figure.
 * refreshVisuals records the axis orientation in the orient field, and the mouse-enter handler
 * reads it to choose the move tool's type. The tool that was active before entry is kept in
 * oldTool and restored on exit, and setOldTool lets other code replace that saved tool.
 */
package com.solrotra.nmr.process.diagram.editparts;

import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.figures.AxisFigure;
import com.solrotra.nmr.process.common.editor.models.Axis;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.FigureRender;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editpolicys.AxisMovePolicy;
import com.solrotra.nmr.process.diagram.tool.AxisMoveTool;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.Tool;

public class AxisEditPart extends DPAbstractEditPart {

	protected LayoutOrient orient = null;

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// These property names only need the figure re-read and repainted. A match returns at
		// once, so the visibility check below is never reached for them.
		String[] eventsName = {
			"pro_ruler_offset",
			"pro_ruler_axis", 
			"pro_ruler_isspec", 
			"L_Ruler_Pref_Unit",
			"Pro_Figure_Render", 
			"Element_Layout"
		};
		for(String eventName : eventsName) {
			if (evt.getPropertyName().equals(eventName)) {
				refreshVisuals();
				getFigure().repaint();
				return;
			}
		}
		
		// On a visibility change the parent also updates its layout. The cast assumes the axis's
		// parent is always a DiagContainer.
		if(evt.getPropertyName().equals("Pro_Figure_Render_Visible")) {
			refreshVisuals();
			((DiagContainer) ((Axis) getModel()).getParent()).updateLayout();
		}
	}

	@Override
	protected IFigure createFigure() {
		AxisFigure rulerFigure = new AxisFigure();
		// Only non-illustration axes get the tool-swapping listener, so illustration axes leave
		// the active tool alone.
		if (!isIllustrationAxis()) {
			rulerFigure.addMouseMotionListener(new MouseMotionListener.Stub() {
				@Override
				public void mouseEntered(MouseEvent me) {
					EditDomain editDomain = getViewer().getEditDomain();
					oldTool = editDomain.getActiveTool();
					AxisMoveTool moveTool = new AxisMoveTool();
					// Top and bottom axes get type 1, every other orientation gets 0. orient stays
					// null until refreshVisuals has run with a visible render, which also gives
					// type 0.
					if (orient == LayoutOrient.BOTTOM || orient == LayoutOrient.TOP) {
						moveTool.setType(1);
					} else {
						moveTool.setType(0);
					}
					editDomain.setActiveTool(moveTool);
				}

				@Override
				public void mouseExited(MouseEvent me) {
					// The saved tool can itself be an AxisMoveTool when the pointer entered while
					// a move tool was already active. Restoring it would keep the move tool, so
					// the default tool is used instead.
					if (oldTool instanceof AxisMoveTool) {
						oldTool = getViewer().getEditDomain().getDefaultTool();
						NmrDPLog.proLogger().error("Old tool is invalid.Set old tool to default tool.");
					}
					getViewer().getEditDomain().setActiveTool(oldTool);
				}
			});
		}
		return rulerFigure;
	}

	@Override
	protected void refreshVisuals() {
		// Guards against a call made before the figure exists.
		if(getFigure()==null) {
			return;
		}
		
		AxisFigure figure = (AxisFigure) getFigure();
		Axis ruler = (Axis) getModel();
		FigureRender fr = (FigureRender) ruler.getFigureRender();

		figure.setVisible(fr.isVisible());
		
		figure.setLayout(ruler.getLayout());
		figure.setAxisType(ruler.getAxisType());
		figure.setFont(ruler.getFont());
		
		// Orientation, offset, colours, axis data and unit label are only pushed while visible. A
		// hidden axis keeps its last values, including orient.
		if (fr.isVisible()) {
			figure.setOrient(ruler.getOrient());
			orient = ruler.getOrient();
			figure.setLayout(ruler.getLayout());
			figure.setOffset(ruler.getOffset());
			figure.setBackgroundColor(fr.getBackgroundColor());
			figure.setForegroundColor(fr.getForegroundColor());
			if (ruler.getAxis() != null) { // 至少有一个轴数据
				figure.setAxis(ruler.getAxis());
				figure.setIsSpec(ruler.isSpec());
			}
			figure.setUnitLabelText(ruler.getUnit(), ruler.getDimInfo());
		}
	}

	public LayoutOrient getOrient() {
		return orient;
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy("DAMovePolicy_Role", new AxisMovePolicy());
	}

	/**
	 * Holds the tool that was active when the pointer entered the figure. It is null until the
	 * first entry or a setOldTool call.
	 */
	private Tool oldTool = null;

	public void setOldTool(Tool tool) {
		oldTool = tool;
	}

	/**
	 * Returns true only when the parent is a DiagContainer flagged as an illustration. A missing
	 * parent or any other parent type gives false.
	 */
	private boolean isIllustrationAxis() {
		Axis axis = (Axis) getModel();
		DPElement parent = ((DPElement) axis).getParent();
		if (parent != null && parent instanceof DiagContainer) {
			return ((DiagContainer) parent).isIllustration();
		}
		return false;
	}

}
