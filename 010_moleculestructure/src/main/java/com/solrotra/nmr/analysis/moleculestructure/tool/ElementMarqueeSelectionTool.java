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
	protected void performMarqueeSelect()
	{
		super.performMarqueeSelect();
		// After the base selection, each part in the marquee is recomputed and its model flagged
		// selected. Every such part must be graphical and have a MoleculeStructureElement model,
		// or the casts fail.
		Collection marqueeSelectedEditParts = calculateMarqueeSelectedEditParts();
		Iterator ite = marqueeSelectedEditParts.iterator();
		while(ite.hasNext())
		{
			AbstractGraphicalEditPart editpart = (AbstractGraphicalEditPart)ite.next();
			((MoleculeStructureElement)editpart.getModel()).setSelected(true);
		}
	}
	
	@Override
	protected void handleFinished()
	{
		// Reactivating keeps the marquee tool active after each selection.
		reactivate();
	}
	
	@Override
	protected boolean isViewerImportant(EditPartViewer aViewer)
	{
		return super.isViewerImportant(aViewer);
	}
}
