/*
 * Controls a 2D axis in the diagram editor. It installs a move policy and a 2D zoom policy. It
 * answers model property changes by redrawing the figure, or, for a visibility change, by
 * redrawing and asking the parent container to redo its layout.
 */
package com.solrotra.nmr.process.diagram2d.controller;

import com.solrotra.nmr.process.common.editor.models.Axis;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.diagram.editparts.AxisEditPart;
import com.solrotra.nmr.process.diagram2d.editpolicys.AxisMovePolicy2D;
import com.solrotra.nmr.process.diagram2d.editpolicys.ZoomPolicy2D;

import java.beans.PropertyChangeEvent;

/**
 * 2D坐标轴EditPart。
 *
 */
public class AxisEditPart2D extends AxisEditPart {

	@Override
	protected void createEditPolicies() {
		this.installEditPolicy("DPMovePolicyRole",
				new AxisMovePolicy2D());
		this.installEditPolicy("ZoomPolicy_Role_2D"
				, new ZoomPolicy2D());
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Any of these exact, case-sensitive names triggers a visual refresh plus an explicit
		// repaint.
		String[] eventsName = {"fid_x_unit", "pro_ruler_offset", "pro_ruler_axis",
				"pro_ruler_isspec", "L_Ruler_Pref_Unit", "Pro_Figure_Render", "Element_Layout"};
		
		for (String eventName : eventsName) {
			if (evt.getPropertyName().equals(eventName)) {
				this.refreshVisuals();
				this.getFigure().repaint();
				
				// Stop at the first match, since one event carries only one property name.
				return;
			}
		}
		
		// The cast assumes the axis model's parent is a DiagContainer; its layout is recomputed
		// after the visibility change.
		if (evt.getPropertyName().equals("Pro_Figure_Render_Visible")) {
			this.refreshVisuals();
			((DiagContainer)((Axis)getModel()).getParent()).updateLayout();
		}
	}


	
}
