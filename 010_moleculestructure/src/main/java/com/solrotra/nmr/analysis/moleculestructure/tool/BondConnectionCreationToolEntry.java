/*
 * Palette entry whose tool is a BondConnectionCreationTool instead of the default GEF connection
 * creation tool, while label, description, creation factory and icons go straight to the base
 * entry.
 */
package com.solrotra.nmr.analysis.moleculestructure.tool;

import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Palette entry that creates a BondConnectionCreationTool.
 */
public class BondConnectionCreationToolEntry extends ConnectionCreationToolEntry {

	public BondConnectionCreationToolEntry(String label, String shortDesc, CreationFactory factory, ImageDescriptor iconSmall, ImageDescriptor iconLarge) {
		super(label, shortDesc, factory, iconSmall, iconLarge);
		// Called after super so it replaces the tool class the base constructor chose; the factory
		// given above still supplies what the tool creates.
		setToolClass(BondConnectionCreationTool.class);
	}
}
