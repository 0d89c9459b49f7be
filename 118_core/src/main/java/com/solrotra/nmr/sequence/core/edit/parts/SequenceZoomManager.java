package com.solrotra.nmr.sequence.core.edit.parts;

import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.Viewport;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.editparts.ZoomManager;

/**
 * Zoom of the sequence diagram. The figures are not scaled: the zoom goes to the viewer's
 * "zoom level" property, which SequenceEditPart hands to its layout to widen the slices pane.
 */
public class SequenceZoomManager extends ZoomManager {

	private final EditPartViewer viewer;
	private double zoom = 1.0;

	public SequenceZoomManager(ScalableFigure pane, Viewport viewport, EditPartViewer viewer) {
		super(pane, viewport);
		this.viewer = viewer;
	}

	@Override
	public double getZoom() {
		return zoom;
	}

	/** ZoomManager compares with its own private zoom, which primSetZoom here never sets. */
	@Override
	public void setZoom(double zoom) {
		zoom = Math.max(getMinZoom(), Math.min(getMaxZoom(), zoom));
		if (this.zoom != zoom) {
			primSetZoom(zoom);
		}
	}

	@Override
	protected void primSetZoom(double zoom) {
		this.zoom = zoom;
		if (viewer != null) {
			viewer.setProperty("zoom level", zoom); //$NON-NLS-1$
		}
		fireZoomChanged();
	}
}
