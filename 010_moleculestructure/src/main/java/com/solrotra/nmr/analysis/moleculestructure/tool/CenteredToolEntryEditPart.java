/*
 * Palette tool-entry edit part whose figure stacks its children vertically and centers each one
 * horizontally instead of stretching it across the full width.
 */
package com.solrotra.nmr.analysis.moleculestructure.tool;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.gef.internal.ui.palette.editparts.ToolEntryEditPart;
import org.eclipse.gef.palette.PaletteEntry;

public class CenteredToolEntryEditPart extends ToolEntryEditPart
{
	public CenteredToolEntryEditPart(PaletteEntry paletteEntry)
	{
		super(paletteEntry);
	}

	@Override
	public IFigure createFigure()
	{
		IFigure figure = super.createFigure();
		ToolbarLayout l = new ToolbarLayout();
		l.setVertical(true);
		l.setStretchMinorAxis(false);
		l.setMinorAlignment(ToolbarLayout.ALIGN_CENTER);
		// Revalidating makes the replaced layout manager take effect on the next layout pass.
		figure.setLayoutManager(l);
		figure.revalidate();
		return figure;
	}
	
}
