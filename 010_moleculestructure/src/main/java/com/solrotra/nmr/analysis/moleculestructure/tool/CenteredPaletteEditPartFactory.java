/*
 * Sends palette models that are ElementCreationToolEntry to a centered tool edit part and every
 * other model to GEF's default palette parts.
 */
package com.solrotra.nmr.analysis.moleculestructure.tool;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.PaletteEditPartFactory;

public class CenteredPaletteEditPartFactory extends PaletteEditPartFactory
{
	@Override
	public EditPart createEditPart(EditPart parentEditPart, Object model)
	{
		if(model instanceof ElementCreationToolEntry)
		{		
			return new CenteredToolEntryEditPart((PaletteEntry)model);
		}		
		return super.createEditPart(parentEditPart, model);
	}
}
