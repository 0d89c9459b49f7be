/*
 * Controller for a 2D integration region. It redraws its IntegrationLabel2D when one of three
 * model properties changes, and converts the model's data-space corner points to pixels through
 * the parent DiagData2D. A left click in the add-integral state toggles selection, and hovering
 * changes the line colour; unlike the 1D part, it swaps no tools.
 */
package com.solrotra.nmr.analysis.integration.editpart;

import com.solrotra.nmr.analysis.integration.figure.IntegrationLabel2D;
import com.solrotra.nmr.analysis.integration.model.Integration2D;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class IntegrationEditPart2D extends DPAbstractEditPart {
	public IntegrationEditPart2D() {
		type = DPElementType.Integral2D;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only these three property names cause a refresh; all other events are ignored.
		String[] propNames = new String[] { "Integration2D_Selected",
				"2DIntegrates",
				"Integral_Label2D_Value" };

		for (String name : propNames) {
			if (name.equals(evt.getPropertyName())) {
				refreshVisuals();
			}
		}
	}

	@Override
	protected IFigure createFigure() {
		final IntegrationLabel2D label = new IntegrationLabel2D();
		label.addMouseListener(new MouseListener.Stub() {
			@Override
			public void mousePressed(MouseEvent me) {
				// A press with a button other than 1, or outside the AddIntegral state, leaves the
				// selection unchanged.
				if(me.button != 1)
					return;
				
				ProcessState state = DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState();
				if (state != ProcessState.AddIntegral) {
					return;
				}
				
				Integration2D integration = (Integration2D) getModel();
				integration.setSelected(!integration.isSelected());
				
			}
		});
		// Hover only recolours the outline, lightGreen on enter and red on exit; no tool is
		// swapped in 2D.
		label.addMouseMotionListener(new MouseMotionListener.Stub() {
			public void mouseEntered(MouseEvent me) {
				label.setLineColor(ColorConstants.lightGreen);
				label.repaint();
				
			}

			public void mouseExited(MouseEvent me) {
				label.setLineColor(ColorConstants.red);
				label.repaint();
				
			}
		});
		return label;
	}

	/**
	 * No edit policies are installed, so this part handles no move requests.
	 */
	@Override
	protected void createEditPolicies() {
		
	}
	
	@Override
	protected void refreshVisuals() {
		
		if (getFigure() == null)
			return;

		IntegrationLabel2D label = (IntegrationLabel2D) getFigure();
		Integration2D integration = (Integration2D) getModel();
		// The model's parent must be a DiagData2D, because it holds the mapping from data points
		// to pixels.
		DiagData2D dd2D = (DiagData2D)integration.getParent();
		// The conversion works on copies, so the model's own points are left as they are. The
		// casts need getCopy to return PrecisionPoint instances.
		PrecisionPoint startIndex = (PrecisionPoint)integration.getStartPoint().getCopy();
		PrecisionPoint endIndex = (PrecisionPoint)integration.getEndPoint().getCopy();
		
		
		PrecisionPoint startPoint = dd2D.convertDataPointToPixelPoint(startIndex);
		PrecisionPoint endPoint =   dd2D.convertDataPointToPixelPoint(endIndex);
		
		label.setStartPoint(startPoint);
		label.setSelected(integration.isSelected());
		label.setEndPoint(endPoint);
		label.setLabelValue(integration.getLabelValue());
		// Visibility is forced on at each refresh, whatever was set on the label before.
		label.setVisible(true);
		label.repaint();
		
	}


}
