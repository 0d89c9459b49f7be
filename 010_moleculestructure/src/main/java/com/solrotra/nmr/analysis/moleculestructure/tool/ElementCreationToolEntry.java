/*
 * Palette entry that hands GEF an ElementCreationTool in place of the default creation tool,
 * keeping the given label, description, creation factory and icons.
 */
package com.solrotra.nmr.analysis.moleculestructure.tool;

import org.eclipse.gef.palette.CreationToolEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Palette entry that creates a ElementCreationTool.
 */
public class ElementCreationToolEntry extends CreationToolEntry {

	public ElementCreationToolEntry(String label, String shortDesc, CreationFactory factory, ImageDescriptor iconSmall, ImageDescriptor iconLarge) {
		super(label, shortDesc, factory, iconSmall, iconLarge);
		// Overrides the tool class set by the base constructor, so this call must stay after
		// super.
		setToolClass(ElementCreationTool.class);
	}
}
