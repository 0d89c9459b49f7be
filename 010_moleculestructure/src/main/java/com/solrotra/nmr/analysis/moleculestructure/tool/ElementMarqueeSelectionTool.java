/*
 * Marquee tool that, after the rectangle selection completes, also flags each selected
 * MoleculeStructureElement model as selected, then stays loaded for the next marquee.
 */
package com.solrotra.nmr.analysis.moleculestructure.tool;

import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureElement;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.tools.MarqueeSelectionTool;

public class ElementMarqueeSelectionTool extends MarqueeSelectionTool
{
	@Override
	protected boolean handleButtonUp(int button)
	{
		// GEF 3.2: performMarqueeSelect is private and runs inside handleButtonUp; the viewer's
		// selection afterwards holds the marquee's parts, whose models are flagged selected.
		EditPartViewer viewer = getCurrentViewer();
		// The viewer is read before this call, which runs the marquee selection and can finish the
		// tool.
		boolean handled = super.handleButtonUp(button);
		if (viewer == null)
		{
			return handled;
		}
		// The whole current selection is walked, so every selected part's model gets flagged;
		// nothing is unflagged here.
		Collection marqueeSelectedEditParts = viewer.getSelectedEditParts();
		Iterator ite = marqueeSelectedEditParts.iterator();
		while(ite.hasNext())
		{
			AbstractGraphicalEditPart editpart = (AbstractGraphicalEditPart)ite.next();
			if (editpart.getModel() instanceof MoleculeStructureElement)
			{
				((MoleculeStructureElement)editpart.getModel()).setSelected(true);
			}
		}
		return handled;
	}
	
	@Override
	protected void handleFinished()
	{
		// Reactivating instead of unloading keeps the marquee as the active tool.
		reactivate();
	}
	
	@Override
	protected boolean isViewerImportant(EditPartViewer aViewer)
	{
		return super.isViewerImportant(aViewer);
	}
}
