/*
 * Creation tool that reactivates after each creation rather than unloading, so elements can be
 * placed repeatedly.
 */
package com.solrotra.nmr.analysis.moleculestructure.tool;

import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.tools.CreationTool;

public class ElementCreationTool extends CreationTool
{
	@Override
	protected void handleFinished()
	{
		reactivate();
	}

	@Override
	public CreationFactory getFactory()
	{
		return super.getFactory();
	}
}
