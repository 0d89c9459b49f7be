/*
 * Changes the layout rectangle of a structure container element, with undo. setModel records the
 * container's current layout as the undo target, so it has to be called before execute.
 */
package com.solrotra.nmr.analysis.multiplets.command;

import com.solrotra.nmr.analysis.moleculestructure.util.MoleculeStructureElementUtil;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.diagram.commands.DPAbstractLayoutCommand;

import org.eclipse.draw2d.geometry.Rectangle;

public class StructureChangeLayoutCommand extends DPAbstractLayoutCommand
{
	private DPElement structureContainer;
	private Rectangle layout;
	private Rectangle oldLayout;

	public void setConstraint(Rectangle rect)
	{
		this.layout = rect;
	}
	
	public void setModel(Object model)
	{
		this.structureContainer = (DPElement)model;
		this.oldLayout = this.structureContainer.getLayout();
	}

	public void execute()
	{
		// Besides applying the layout, execute passes it and the parent's layout to the save
		// utility. undo puts back only the container's own layout.
		this.structureContainer.setLayout(this.layout);
		// save the new layout together with the parent's layout
		MoleculeStructureElementUtil.saveDPMoleculeStructureContainerLayout(this.layout, this.structureContainer.getParent().getLayout());
	}
	
	public void undo()
	{
		this.structureContainer.setLayout(oldLayout);
	}
}
