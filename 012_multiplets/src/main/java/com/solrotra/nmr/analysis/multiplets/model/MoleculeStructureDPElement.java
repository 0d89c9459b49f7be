package com.solrotra.nmr.analysis.multiplets.model;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.util.Iterator;

public class MoleculeStructureDPElement extends DPElement {
	
	public static final String PROP_SELECTED = "StructureElement_Selected";
	public static final String PROP_VISIBLE = "StructureElement_IsVisible";
	
	/** index of the structure element */
	private int index = 0;
	
	private boolean isVisible = true;

	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * @return the isVisible
	 */
	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * @param isVisible the isVisible to set
	 */
	public void setVisible(boolean isVisible) {
		Boolean oldValue = this.isVisible;
		this.isVisible = isVisible;
		firePropertyChange(PROP_VISIBLE, oldValue, isVisible);
	}

	/**
	 * Sets the value of the selected flag and fires a property change.
	 * 
	 * @param newValue the new selected value
	 */
	@Override
	public void setSelected(boolean newValue) {
		// The old value is read before the change, so the event carries both states.
		boolean oldValue = isSelected();
		super.setSelected(newValue);
		firePropertyChange(PROP_SELECTED, oldValue, newValue);
	}

	
	public void addChild(DPElement child) {
		// Indexes are 1-based: the new child gets the child count after adding, so the third child
		// gets 3. Every child must be a MoleculeStructureDPElement, or the cast throws.
		if (getChildren().add(child)) {
			child.setParent(this);
			MoleculeStructureDPElement cElement = (MoleculeStructureDPElement)child;
			cElement.setIndex(getChildren().size());
			firePropertyChange("Element_Add", null, child);
		}
	}
	
	/**
	 * this method will find child element by it's index in parameter input
	 * 
	 * @param index
	 */
	public MoleculeStructureDPElement findChildByIndex(int index){
		// Negative indexes are rejected. The first child with a matching index is returned, or
		// null if none matches.
		if(index < 0){
			NmrDPLog.proLogger().error("Parameter passed in is illegal in findChildByIndex function!");
			return null;
		}
		
		if(hasChildren()){
			for (Iterator<DPElement> iterator = getChildren().iterator(); iterator.hasNext();) {
				DPElement element = iterator.next();
				MoleculeStructureDPElement msElement = (MoleculeStructureDPElement)element;
				if(msElement.getIndex() == index){
					return msElement;
				}
			}
		}
		NmrDPLog.proLogger().info("Child with specified index was not found in findChildByIndex function!");
		return null;
	}
}
