/*
 * Palette entry that starts FragmentCreationTool with GEF's selection-tool icons, labels itself
 * "Fragment" when its title is null or empty, and forbids user changes to the entry.
 */
package com.solrotra.nmr.sequence.diagram.tool;

import org.eclipse.gef.SharedImages;
import org.eclipse.gef.palette.ToolEntry;

public class FragmentCreationToolEntry extends ToolEntry {

	public FragmentCreationToolEntry() {
		this(null, null);
	}

	public FragmentCreationToolEntry(String title) {
		this(title, null);
	}

	public FragmentCreationToolEntry(String title, String desc) {
		super(title, desc, SharedImages.DESC_SELECTION_TOOL_16, SharedImages.DESC_SELECTION_TOOL_24, FragmentCreationTool.class);

		if ((title == null || title.length() == 0)) {
			setLabel("Fragment");
		}

		setUserModificationPermission(PERMISSION_NO_MODIFICATION);
	}
}
