/*
 * Lists the three drawing styles a 2D diagram supports: bitmap, contour and stacked.
 */
package com.solrotra.nmr.process.diagram2d.figure.helper;

public enum DiagFigure2DType {
	BITMAP,
	CONTOUR,
	STACKED
}
