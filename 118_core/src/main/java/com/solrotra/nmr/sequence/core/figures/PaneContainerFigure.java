package com.solrotra.nmr.sequence.core.figures;

import org.eclipse.draw2d.Figure;

/**
 * Pane slash Container
 */
public class PaneContainerFigure extends Figure {

}
