/*
 * Palette entry that keeps the behaviour of CombinedTemplateCreationEntry but makes its tool a
 * TemplateCreationTool.
 */
package com.solrotra.nmr.analysis.moleculestructure.tool;

import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Palette entry that creates a TemplateCreationTool.
 */
public class TemplateCreationToolEntry extends CombinedTemplateCreationEntry {

	public TemplateCreationToolEntry(String label, String shortDesc, CreationFactory factory, ImageDescriptor iconSmall, ImageDescriptor iconLarge) {
		super(label, shortDesc, factory, iconSmall, iconLarge);
		// Replaces the default creation tool class set by the base constructor; the factory passed
		// in is unchanged.
		setToolClass(TemplateCreationTool.class);
	}
}
