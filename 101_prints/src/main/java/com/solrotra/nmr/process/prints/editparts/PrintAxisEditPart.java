/*
 * Controls a ruler axis on a printed spectrum. Property events copy the axis model and its render
 * settings into a PrintAxisFigure, and a render-visibility change also makes the parent diagram
 * container redo its layout. Outside illustrations, hovering the ruler swaps the active tool for a
 * PrintAxisMoveTool whose direction follows the orientation stored by the last visible refresh.
 * Leaving the ruler restores the earlier tool.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.FigureRender;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.editpolicys.PrintAxisMovePolicy;
import com.solrotra.nmr.process.prints.figures.PrintAxisFigure;
import com.solrotra.nmr.process.prints.models.PrintAxis;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.tool.PrintAxisMoveTool;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.Tool;

/**
 * 打印谱图坐标尺组件类
 *
 */
public class PrintAxisEditPart extends PrintAbstractEditPart {
	
	/**
	 * Set only by refreshVisuals while the render is visible, and null until then. It is read on
	 * mouse entry to pick the move direction.
	 */
	protected LayoutOrient orient = null;
	
	/**
	 * The tool that was active before the pointer entered; it is restored on exit.
	 */
	private Tool oldTool = null;
	
	public PrintAxisEditPart() {
		super();
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		String[] eventsName = new String[] { 
				"pro_ruler_offset",
				"pro_ruler_axis",
				"pro_ruler_isspec",
				"L_Ruler_Pref_Unit",
				"Pro_Figure_Render",
				"Element_Layout",
				"pro_ruler_color",
				"pro_ruler_bgcolor" };
		boolean flag = false;
		for (String eventName : eventsName) {
			if (evt.getPropertyName().equals(eventName)) {
				flag = true;
				break;
			}
		}
		// These events get an explicit repaint after the refresh and return early, which skips the
		// layout branch below.
		if (flag) {
			refreshVisuals();
			this.getFigure().repaint();
			return;
		}
	
		if(evt.getPropertyName().equals("Pro_Figure_Render_Visible")){
			refreshVisuals();
			// The parent must be a PrintDiagContainer here; its layout is recomputed after the
			// visibility change.
			PrintDiagContainer container = (PrintDiagContainer)((PrintAxis) this.getModel()).getParent();
			container.updateLayout();
		}
	}
	
	protected IFigure createFigure() {
		
		PrintAxisFigure rulerFigure = new PrintAxisFigure();
		
		if (!isIllustrationAxis()) {
			rulerFigure.addMouseMotionListener(new MouseMotionListener.Stub() {
				public void mouseEntered(MouseEvent me) {
					EditDomain editDomain = getViewer().getEditDomain();
					oldTool = editDomain.getActiveTool();
					PrintAxisMoveTool moveTool = new PrintAxisMoveTool();
					// Type 1 applies to TOP or BOTTOM. Any other orientation, including null
					// before the first visible refresh, gives type 0.
					if (orient == LayoutOrient.BOTTOM
							|| orient == LayoutOrient.TOP) {
						moveTool.setType(1);
					} else {
						moveTool.setType(0);
					}
					editDomain.setActiveTool(moveTool);
				}
				
				public void mouseExited(MouseEvent me) {
					// A missing saved tool, or a saved tool that is itself a move tool (as after
					// two entries without an exit), is replaced by the default tool and logged, so
					// the move tool is not left active.
					if (oldTool == null || oldTool instanceof PrintAxisMoveTool) {
						oldTool = getViewer().getEditDomain().getDefaultTool();
						NmrDPLog.proLogger().error("Old tool is invalid.Set old tool to default tool.");
					}
					
					getViewer().getEditDomain().setActiveTool(oldTool);
				}
			});

		}
		return rulerFigure;
	}
	
	public void refreshVisuals() {
		if (this.getFigure() == null) {
			return;
		}
		PrintAxisFigure figure = (PrintAxisFigure) this.getFigure();
		PrintAxis axis = (PrintAxis) getModel();
		FigureRender fr = (FigureRender) axis.getFigureRender();
		// Visibility comes from the render object, not the model, and the setters up to here run
		// even when hidden.
		figure.setVisible(fr.isVisible());
		figure.setLayout(axis.getLayout());
		figure.setAxisType(axis.getAxisType());
		figure.setFont(axis.getFont());
		figure.setOrient(axis.getOrient());
		figure.setColor(axis.getColor());
		figure.setBgColor(axis.getBgColor());
		
		if (fr.isVisible()) {
			orient = axis.getOrient();
			figure.setLayout(axis.getLayout());
			figure.setOffset(axis.getOffset());
			figure.setBackgroundColor(fr.getBackgroundColor());
			figure.setForegroundColor(fr.getForegroundColor());
			// Axis data, the spec flag and the unit label are set only when the model has an axis.
			if (axis.getAxis() != null) {
				figure.setAxis(axis.getAxis());
				figure.setIsSpec(axis.isSpec());
				figure.setUnitLabelText(axis.getUnit(), axis.getDimInfo());
			}
		}
	}
	
	public LayoutOrient getOrient() {
		return orient;
	}
	
	protected void createEditPolicies() {
		
		installEditPolicy("PrintMovePolicy_Role", new PrintAxisMovePolicy());
	}
	
	/**
	 * 设置旧的tool
	 */
	public void setOldTool(Tool tool) {
		this.oldTool = tool;
	}
	
	/**
	 * description : 是否是插图中的坐标尺
	 */
	private boolean isIllustrationAxis(){
		PrintAxis axis = (PrintAxis)this.getModel();
		DPElement element = axis.getParent();
		// An axis without a diagram-container parent counts as a normal ruler and gets tool
		// switching on hover.
		if(element == null || !(element instanceof PrintDiagContainer)){
			return false;
		}
		PrintDiagContainer container = (PrintDiagContainer)element;
		return container.isIllustration();
	}
}
