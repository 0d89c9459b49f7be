/*
 * Identifies a print editor by its NMR data ID and carries a display name and a 1D/2D dimension
 * that the editors read to choose tools and edit parts. Equality and hash code depend only on the
 * data ID, so inputs with different names or dimensions but the same ID count as equal.
 */
package com.solrotra.nmr.process.prints;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataID;

import java.util.Objects;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Description:Input for Print editor.
 */

public class PrintEditorInput implements IEditorInput {
	private NmrDataID nmrDataID = null;
	private String name = null;
	private CommonStruct.Dimension dimension = null;

	/**
	 * Constructor.
	 */
	public PrintEditorInput(String name, NmrDataID nmrDataID, CommonStruct.Dimension dimension) {
		this.name = name;
		this.nmrDataID = nmrDataID;
		this.dimension = dimension;
	}

	/**
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() {
		// An input exists only when a data ID has been set.
		if (nmrDataID != null) {
			return true;
		}
		return false;
	}

	/**
	 * Two editor inputs are the same, if they have the same NmrDataID.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if (!(o instanceof PrintEditorInput)) {
			return false;
		}
		PrintEditorInput otherInput = ((PrintEditorInput) o);
		// `Objects.equals` also treats two inputs with null IDs as equal.
		return Objects.equals(otherInput.getNmrDataID(), this.getNmrDataID());
	}

	public int hashCode() {
		// Matches `equals`: only the ID is hashed, and a null ID hashes to 0.
		return Objects.hashCode(this.getNmrDataID());
	}

	/**
	 * Return missing ImageDescription
	 * 
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	/**
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Returns the NmrDataID.
	 */
	public NmrDataID getNmrDataID() {
		return nmrDataID;
	}

	public CommonStruct.Dimension getDimension() {
		return dimension;
	}

	/**
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		// Returning null means the input is not restored with the workbench state.
		return null;
	}

	/**
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	public String getToolTipText() {
		return name;
	}

	/**
	 * @see org.eclipse.ui.IEditorInput#getAdapter(java.lang.Class)
	 */
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	/**
	 * Changing the ID changes `equals` and `hashCode`, so it should not change while the input
	 * sits in a hashed collection.
	 */
	public void setNmrDataID(NmrDataID nmrDataID) {
		this.nmrDataID = nmrDataID;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDimension(CommonStruct.Dimension dimension) {
		this.dimension = dimension;
	}

}
