package com.solrotra.nmr.sequence.diagram.tool;

import org.eclipse.gef.palette.SelectionToolEntry;

/**
 * Palette tool entry for the custom panning selection tool
 * 
 */
public class CustomPanningSelectionToolEntry extends SelectionToolEntry {

	/**
	 * Creates a new instance
	 */
	public CustomPanningSelectionToolEntry() {
		// A null label and description are passed to SelectionToolEntry.
		this(null, null);
	}

	/**
	 * Creates a new instance
	 * 
	 * @param label
	 *            entry label
	 */
	public CustomPanningSelectionToolEntry(String label) {
		this(label, null);
	}

	/**
	 * Creates a new instance
	 * 
	 * @param label
	 *            entry label
	 * @param shortDesc
	 *            entry short description
	 */
	public CustomPanningSelectionToolEntry(String label, String shortDesc) {
		super(label, shortDesc);
		// The entry always activates CustomPanningSelectionTool, whatever the label.
		setToolClass(CustomPanningSelectionTool.class);
	}
}
