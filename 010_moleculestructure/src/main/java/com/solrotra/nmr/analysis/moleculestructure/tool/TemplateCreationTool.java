/*
 * Creation tool that reactivates after each creation instead of unloading.
 */
package com.solrotra.nmr.analysis.moleculestructure.tool;

import org.eclipse.gef.tools.CreationTool;

public class TemplateCreationTool extends CreationTool
{
	@Override
	protected void handleFinished()
	{
		reactivate();
	}
}
