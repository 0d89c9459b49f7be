package com.solrotra.nmr.process.prints.tool;

import com.solrotra.nmr.process.diagram.tool.DPMoveTool;
import com.solrotra.nmr.process.prints.editparts.PrintDiagCommonEditPart;

import org.eclipse.draw2d.geometry.Dimension;

/**
 * 拖动打印谱图的工具. Type 1 moves the spectrum horizontally, any other type vertically; the
 * target is the print diagram container, whose PrintMovePolicy turns each drag step into move
 * commands.
 */
public class PrintMoveTool extends DPMoveTool {

	/**
	 * Size of the first diagram figure among the target's children; null when there is no target
	 * or no diagram in it.
	 */
	@Override
	protected Dimension getDiagSize() {
		if (getTargetEditPart() == null) {
			return null;
		}
		for (Object ep : getTargetEditPart().getChildren()) {
			if (ep instanceof PrintDiagCommonEditPart) {
				return ((PrintDiagCommonEditPart) ep).getPrimaryFigure().getSize();
			}
		}
		return null;
	}
}
