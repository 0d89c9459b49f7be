/*
 * Command that moves a chemical element to a new position while keeping its existing width and
 * height.
 */
package com.solrotra.nmr.analysis.moleculestructure.command;

import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class ChemicalElementLayoutChangeCommand extends Command {
	private static final int SingleCharSize = 10;

	private ChemicalElement model = null;
	private Rectangle layout = null;

	public void setModel(ChemicalElement model) {
		this.model = model;
	}

	public void setLayout(Rectangle layout) {
		this.layout = layout;
	}

	public void execute() {

		Rectangle realLayout = new Rectangle();
		realLayout.width = model.getLayout().width;
		realLayout.height = model.getLayout().height;

		// The requested position is applied only when both coordinates are strictly positive. For
		// example, a requested (0, 25) keeps the old x and y, while (12, 25) moves the element
		// there.
		if (layout.x > 0 && layout.y > 0) {
			realLayout.x = layout.x;
			realLayout.y = layout.y;
		} else {
			realLayout.x = model.getLayout().x;
			realLayout.y = model.getLayout().y;
		}

		model.setLayout(realLayout);
	}
}
