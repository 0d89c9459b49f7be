/*
 * A container slice that lays out nested slices with ControlFigureLayout inside 3-pixel side
 * margins. It can gather all nested SliceFigure leaves, total its children's widths and count
 * nested ControlFigures, recursing through ControlFigure children.
 */
package com.solrotra.nmr.sequence.core.figures;

import com.solrotra.nmr.sequence.core.layout.ControlFigureLayout;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;

public class ControlFigure extends BaseSliceFigure {
	
	public static final int MARGIN = 3;

	public ControlFigure() {
		setLayoutManager(new ControlFigureLayout());
		setBorder(new MarginBorder(0, MARGIN, 0, MARGIN));
	}

	public List<SliceFigure> getSliceFigures() {
		// Results come depth-first in child order. Children that are neither SliceFigure nor
		// ControlFigure are skipped.
		List<SliceFigure> sliceFigures = new ArrayList<SliceFigure>();

		List<IFigure> children = getChildren();
		for (IFigure child : children) {
			if (child instanceof SliceFigure) {
				sliceFigures.add((SliceFigure) child);
			} else if (child instanceof ControlFigure) {
				sliceFigures.addAll(((ControlFigure) child).getSliceFigures());
			}
		}

		return sliceFigures;
	}
	
	@Override
	public double getWidth() {
		int horizontalInnerMarginCount = 0;
		// Starts at 6, the two side margins, then adds each BaseSliceFigure child's width,
		// truncating to int at every step. For children 10.7 and 20.5 that gives 16, then 36.
		int width = 3 * 2;

		List<IFigure> children = getChildren();
		for (IFigure child : children) {
			if (child instanceof BaseSliceFigure) {
				width = (int) (width + ((BaseSliceFigure) child).getWidth());
				horizontalInnerMarginCount = horizontalInnerMarginCount + 0;
			}
		}

		width = width + (children.size() - 1) * horizontalInnerMarginCount;

		return width;
	}

	public int getControlFigureCount() {
		// Counts every ControlFigure below this one, not this one itself.
		int num = 0;

		List<IFigure> children = getChildren();
		for (IFigure child : children) {
			if (child instanceof ControlFigure) {
				num = num + 1;
				num = num + ((ControlFigure) child).getControlFigureCount();
			}
		}

		return num;
	}

}
