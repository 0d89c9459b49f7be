/*
 * Lets one left click on a chemical bond complete a connection at once; any other press uses the
 * normal GEF connection-creation flow.
 */
package com.solrotra.nmr.analysis.moleculestructure.tool;

import com.solrotra.nmr.analysis.moleculestructure.editpart.ChemicalBondAbstractEditPart;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.tools.ConnectionCreationTool;

public class BondConnectionCreationTool extends ConnectionCreationTool
{
	@Override
	protected boolean handleButtonDown(int button)
	{
		if(isInState(STATE_INITIAL) && button == 1)
		{
			// Both updates must run first so getTargetEditPart returns the part under this press
			// rather than a stale one.
			updateTargetRequest();
			updateTargetUnderMouse();
			//进行化学键元素单击连接操作
			EditPart targetPart = getTargetEditPart();
			if(targetPart instanceof ChemicalBondAbstractEditPart)
			{
				Command command = getCommand();
				if(command != null)
				{
					setCurrentCommand(command);
					executeCurrentCommand();
					setState(STATE_TERMINAL);
				}
				// The press is consumed even when no command comes back, so no connection gesture
				// ever starts from a bond.
				return true;
			}
		}
		return super.handleButtonDown(button);
	}
}
