/*
 * Stand-in for the GMF runtime's PaletteToolEntry, called members only, written from our callers:
 * a palette tool entry with an id. GMF makes the tool through a palette factory; our callers give
 * none (null) and make the tool themselves in createTool.
 */
package org.eclipse.gmf.runtime.diagram.ui.internal.services.palette;

import org.eclipse.gef.palette.ToolEntry;

public class PaletteToolEntry extends ToolEntry {

	public PaletteToolEntry(String id, String label, Object paletteFactory) {
		super(label, null, null, null);
		setId(id);
	}
}
