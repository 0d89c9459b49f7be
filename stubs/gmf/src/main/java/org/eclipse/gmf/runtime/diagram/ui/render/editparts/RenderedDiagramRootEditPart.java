/*
 * Stand-in for the GMF runtime's RenderedDiagramRootEditPart, written from our callers: a
 * zoomable free-form root. GMF's image rendering of the layers is its diagram engine and is not
 * rebuilt; the measurement unit is only kept.
 */
package org.eclipse.gmf.runtime.diagram.ui.render.editparts;

import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gmf.runtime.notation.MeasurementUnit;

public class RenderedDiagramRootEditPart extends ScalableFreeformRootEditPart {

	private final MeasurementUnit measurementUnit;

	public RenderedDiagramRootEditPart(MeasurementUnit measurementUnit) {
		this.measurementUnit = measurementUnit;
	}

	public MeasurementUnit getMeasurementUnit() {
		return measurementUnit;
	}
}
