/*
 * Controller for a 1D integral curve. It redraws its IntegrationLabel from the Integration model
 * when one of a set of properties changes. It toggles selection on a left click in the
 * add-integral state. While WorkbenchController.flag is 1, moving the mouse over the curve or its
 * range handles swaps in move tools for the line and the range; on leaving, it restores the
 * previous tool. The two installed policies and those tools lead to the move commands.
 */
package com.solrotra.nmr.analysis.integration.editpart;

import com.solrotra.nmr.analysis.integration.editpolicy.IntegralLineMovePolicy;
import com.solrotra.nmr.analysis.integration.editpolicy.IntegralRangeMovePolicy;
import com.solrotra.nmr.analysis.integration.figure.IntegrationLabel;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.integration.tool.IntegralLineMoveTool;
import com.solrotra.nmr.analysis.integration.tool.IntegralRangeMoveTool;
import com.solrotra.nmr.app.print.WorkbenchController;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.gef.Tool;

public class IntegrationEditPart extends DPAbstractEditPart {

	public IntegrationEditPart() {
		type = DPElementType.Integral;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only these property names trigger a redraw; any other event is ignored. Since the names
		// are distinct, at most one refresh happens per event.
		String[] propNames = new String[] { "Integration_Max",
				"Integration_Selected",
				"Integration_Zoom_Factor",
				"Integration_Move_Factor",
				"Integrates",
				"Integral_Line",
				"Integral_Label_Value" };

		for (String name : propNames) {
			if (name.equals(evt.getPropertyName())) {
				refreshVisuals();
			}
		}
	}

	@Override
	protected IFigure createFigure() {
		final IntegrationLabel label = new IntegrationLabel();
		label.addMouseListener(new MouseListener.Stub() {
			@Override
			public void mousePressed(MouseEvent me) {
				// Only button 1 counts, and only in the AddIntegral state; any other press does
				// nothing.
				if(me.button != 1)
					return;
				ProcessState state = DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState();
				if (state != ProcessState.AddIntegral) {
					return;
				}
				
				Integration integration = (Integration) getModel();
				integration.setSelected(!integration.isSelected());
				
			}
		});
		label.addMouseMotionListener(new MouseMotionListener.Stub() {
			// Each listener keeps its own saved tool, so the curve and the two handles restore
			// tools independently.
			private Tool lastTool = null;
			public void mouseEntered(MouseEvent me) {
				label.setLineColor(ColorConstants.lightGreen);
				label.repaint();
				// The tool is swapped only when flag is 1; otherwise only the hover colour
				// changes.
				if (WorkbenchController.flag == 1) {
					lastTool = getViewer().getEditDomain().getActiveTool();
					getViewer().getEditDomain().setActiveTool(new IntegralLineMoveTool());
				}
			}

			public void mouseExited(MouseEvent me) {
				label.setLineColor(ColorConstants.red);
				label.repaint();
				if (WorkbenchController.flag == 1) {
					// Restores whatever tool was active on entry; this is safe only if an enter
					// for this listener came first, otherwise it sets null.
					getViewer().getEditDomain().setActiveTool(lastTool);
				}
			}
		});
		label.getRangeLeftRectangle().addMouseMotionListener(new MouseMotionListener.Stub(){
			private Tool lastTool = null;
			public void mouseEntered(MouseEvent me) {
				if(WorkbenchController.flag == 1 ){
					// The current tool is recorded even outside AddIntegral, so on exit the same
					// tool is simply set again.
					lastTool = getViewer().getEditDomain().getActiveTool();
					if(ProcessState.AddIntegral == DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState()){
						// 0 marks the left handle, matching the code in IntegralRangeMoveCommand
						// where 0 moves the start index.
						getViewer().getEditDomain().setActiveTool(new IntegralRangeMoveTool(0));
					}
				}
			}

			public void mouseExited(MouseEvent me) {
				if(WorkbenchController.flag == 1 ){
					getViewer().getEditDomain().setActiveTool(lastTool);
				}
			}
			
		});
		label.getRangeRightRectangle().addMouseMotionListener(new MouseMotionListener.Stub(){
			private Tool lastTool = null;
			public void mouseEntered(MouseEvent me) {
				if(WorkbenchController.flag == 1 ){
					lastTool = getViewer().getEditDomain().getActiveTool();
					if(ProcessState.AddIntegral == DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState()){
						// 1 marks the right handle, matching the code in IntegralRangeMoveCommand
						// where 1 moves the end index.
						getViewer().getEditDomain().setActiveTool(new IntegralRangeMoveTool(1));
					}
				}
			}

			public void mouseExited(MouseEvent me) {
				if(WorkbenchController.flag == 1 ){
					getViewer().getEditDomain().setActiveTool(lastTool);
				}
			}
			
		});
		return label;
	}

	@Override
	protected void createEditPolicies() {
		// The string keys are the roles under which the policies are stored; installing again
		// under the same key replaces a policy.
		installEditPolicy("IntegralLineMovePolicy", new IntegralLineMovePolicy());
		installEditPolicy("IntegralRangeMovePolicy", new IntegralRangeMovePolicy());
	}
	
	@Override
	protected void refreshVisuals() {
		if (getFigure() == null)
			return;
		
		IntegrationLabel label = (IntegrationLabel) getFigure();
		Integration integration = (Integration) getModel();
		DiagFigure parent = (DiagFigure) label.getParent();
		// Every model value is copied each time, whichever property changed. The label then draws
		// the range, curve, scaling and selection from these values.
		label.setStartIndex(integration.getStartIndex());
		label.setEndIndex(integration.getEndIndex());
		label.setValues(integration.getValues());
		label.setMaxMin(integration.getTotalMaxMin());
		label.setLabelValue(integration.getLabelValue());
		label.setIntegralLinesVisible(integration.isIntegralLinesVisible());
		label.setIntegralLabelsVisible(integration.isIntegralLabelsVisible());
		label.setSelected(integration.isSelected());
		label.setZoomFactor(integration.getZoomFactor());
		label.setMoveFactor(integration.getMoveFactor());
		label.repaint();
	}

}
