/*
 * Declares one operation that lays out a list of figures inside a parent figure.
 */
package com.solrotra.nmr.process.diagram.layouts;

import com.solrotra.nmr.process.common.editor.figures.AbstractFigure;

import java.util.List;

import org.eclipse.draw2d.IFigure;

public interface ILayoutUtil {
	 public void layOut(IFigure parent, List<AbstractFigure> PeakLabels);

}
