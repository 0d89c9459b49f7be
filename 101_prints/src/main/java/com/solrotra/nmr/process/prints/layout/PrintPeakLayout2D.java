/*
 * Positions 2D peak label figures inside a 2D diagram figure. Each peak figure first gets its own
 * copy of the parent's bounds. Then, in list order, each figure tries the Dir values in
 * declaration order and keeps the first one that stays inside the parent and overlaps no earlier
 * or later figure. setShowValue is told whether such a direction was found.
 */
package com.solrotra.nmr.process.prints.layout;

import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.figures.PrintDiagFigure2D;
import com.solrotra.nmr.process.prints.figures.PrintPeakFigure2D;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;

public class PrintPeakLayout2D implements IPrintLayoutUtil{

	@Override
	public void layOut(IFigure parent, List peakFigures) {
		// A null parent, or a null or empty list, is logged and nothing is laid out.
		if (parent == null || peakFigures == null || peakFigures.isEmpty()) {
			NmrDPLog.proLogger().error("Input is null!");
			return;
		}
		
		// Only the first element's type is tested before the whole list is handled as
		// PrintPeakFigure2D items.
		if (parent instanceof PrintDiagFigure2D && peakFigures.get(0) instanceof PrintPeakFigure2D) {
			layoutPeak2D((PrintDiagFigure2D) parent, peakFigures);
		}
	}
	
	private void layoutPeak2D(PrintDiagFigure2D parent, List<PrintPeakFigure2D> peak2DFigures) {
		Rectangle rect;
		for(PrintPeakFigure2D group : peak2DFigures) {
			// A fresh Rectangle per figure, so no two figures share the same bounds object.
			rect = new Rectangle(parent.getBounds().x, parent.getBounds().y,parent.getBounds().width,parent.getBounds().height);
			group.setBounds(rect);
			group.refreshCrossBounds();
		}
		// Runs only after every figure has its bounds, because the overlap checks compare each
		// figure with the others.
		refreshFigureDir(peak2DFigures, parent.getBounds());
	}
		
	private void refreshFigureDir(List<PrintPeakFigure2D> groups, Rectangle parentBounds) {
		for (int i = 0; i < groups.size(); i++) {
			PrintPeakFigure2D oneGroup = groups.get(i);
			boolean flag = findProperPosition(groups, oneGroup, i, parentBounds);
			oneGroup.setShowValue(flag);
		}
	}

	/**
	 * Figures before currIndex are tested with foldOrNotBefore and figures after it with
	 * foldOrNotAfter. The later ones still hold their earlier direction at this point. If no
	 * direction fits, the last Dir tried stays set on the figure and false is returned.
	 */
	private boolean findProperPosition(List<PrintPeakFigure2D> groups, PrintPeakFigure2D currGroup,
			int currIndex, Rectangle parentBounds) {
		PrintPeakFigure2D.Dir[] dirValues = PrintPeakFigure2D.Dir.values();
		
		boolean result1 = false, result2 = false;
		for (PrintPeakFigure2D.Dir dir : dirValues) {
			result1 = true;
			currGroup.setDir(dir);
			if (currGroup.outOfRange(parentBounds)) {
				continue;
			}
			
			for (int k = 0; k < currIndex; k++) {
				if (currGroup.foldOrNotBefore(groups.get(k))) {
					result1 = false;
					break;
				}
			}
			
			if (result1) {
				result2 = true;
				for (int j = currIndex + 1; j < groups.size(); j++) {
					if (currGroup.foldOrNotAfter(groups.get(j))) {
						result2 = false;
						break;
					}
				}
				
				if (result1 && result2) {
					return true;
				} 
			}
		}
				
		return false;
	}
}
