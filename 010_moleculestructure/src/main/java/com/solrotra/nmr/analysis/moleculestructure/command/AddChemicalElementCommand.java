/*
 * Undoable command that places a new chemical element in a structure container. execute adds it as
 * a child and refreshes its layout, and undo removes it again. setParent and setNewElement ignore
 * arguments of the wrong type, which leaves the field null so canExecute returns false.
 */
package com.solrotra.nmr.analysis.moleculestructure.command;

import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class AddChemicalElementCommand extends Command {

	private MoleculeStructureContainer parent = null;// 父结构容器
	private ChemicalElement newElement = null;// 新元素

	public void setParent(Object parent) {
		if (parent instanceof MoleculeStructureContainer) {
			this.parent = (MoleculeStructureContainer) parent;
		}
	}

	public void setNewElement(Object newElement) {
		if (newElement instanceof ChemicalElement) {
			this.newElement = (ChemicalElement) newElement;
		}
	}

	/**
	 * Has no effect until setNewElement has stored an element, so it must be called after
	 * setNewElement.
	 */
	public void setLayout(Rectangle layout) {
		if (newElement == null) {
			return;
		}
		newElement.setLayout(layout);
	}

	@Override
	public boolean canExecute() {
		if (newElement == null || parent == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void execute() {
		parent.addChild(newElement);
		newElement.updateLayout();
	}

	@Override
	public void undo() {
		parent.removeChild(newElement);
	}

}
