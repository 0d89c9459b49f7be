/*
 * Editor input identified only by its NmrDataID, which also carries a display name and a 1D/2D
 * dimension. The name doubles as the tooltip, and the input reports that it exists only when an id
 * is present. It offers no adapters, no persistence and the platform's missing image.
 */
package com.solrotra.nmr.process.prints;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataID;

import java.util.Objects;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class PrintDosyEditorInput implements IEditorInput {

	private NmrDataID nmrDataID = null;
	
	private String name = null;
	
	private CommonStruct.Dimension dimension = null;

	public PrintDosyEditorInput(String name, NmrDataID nmrDataID, CommonStruct.Dimension dimension) {
		this.name = name;
		this.nmrDataID = nmrDataID;
		this.dimension = dimension;
	}
	
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	public boolean exists() {
		if(nmrDataID!=null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof PrintDosyEditorInput)) {
			return false;
		}
		PrintDosyEditorInput input = (PrintDosyEditorInput)obj;
		// Equality compares the data id alone; name and dimension are ignored.
		return Objects.equals(input.getNmrDataID(), this.getNmrDataID());
	}

	@Override
	public int hashCode() {
		// Matches equals: a null id hashes to 0, so all inputs without an id hash alike and also
		// compare equal.
		return nmrDataID == null ? 0 : nmrDataID.hashCode();
	}

	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	public String getName() {
		return name;
	}

	public NmrDataID getNmrDataID() {
		return nmrDataID;
	}

	public CommonStruct.Dimension getDimension() {
		return dimension;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return name;
	}

}
