package com.solrotra.nmr.sequence.diagram.tool;

import org.eclipse.gef.tools.PanningSelectionTool;

/**
 * Selection tool of the sequence palette: selects and moves parts, and pans the diagram while the
 * space bar is held.
 */
public class CustomPanningSelectionTool extends PanningSelectionTool {
}
