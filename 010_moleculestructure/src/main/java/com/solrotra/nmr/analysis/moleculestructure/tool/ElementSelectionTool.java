/*
 * Selection tool that adds nothing beyond GEF's SelectionTool; its button-up override only
 * delegates.
 */
package com.solrotra.nmr.analysis.moleculestructure.tool;

import org.eclipse.gef.tools.SelectionTool;

public class ElementSelectionTool extends SelectionTool
{
	@Override
	protected boolean handleButtonUp(int button)
	{
		return super.handleButtonUp(button);
	}
}
