/*
 * Diagram root edit part that replaces the inherited zoom manager with a SequenceZoomManager. The
 * manager is created once, on the first getZoomManager call, over the scaled layers, the root
 * figure as viewport, and the viewer.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.Viewport;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gmf.runtime.diagram.ui.render.editparts.RenderedDiagramRootEditPart;
import org.eclipse.gmf.runtime.notation.MeasurementUnit;

public class SequenceRootEditPart extends RenderedDiagramRootEditPart
{

    public SequenceRootEditPart(MeasurementUnit mu)
    {
        super(mu);
    }

    private SequenceZoomManager zoomManager;

    public ZoomManager getZoomManager()
    {
        if (zoomManager == null)
        {
            // The casts require the scaled layers to be a ScalableFigure and the root figure to be
            // a Viewport.
            zoomManager = new SequenceZoomManager((ScalableFigure) getScaledLayers(),
                    (Viewport) getFigure(), getViewer());
        }
        return zoomManager;
    }

}
