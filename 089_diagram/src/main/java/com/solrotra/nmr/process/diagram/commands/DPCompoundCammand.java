package com.solrotra.nmr.process.diagram.commands;

import org.eclipse.gef.commands.CompoundCommand;

/**
 * 组合命令: commands added together execute, undo and redo as one command stack entry.
 */
public class DPCompoundCammand extends CompoundCommand {

	public DPCompoundCammand() {
		super();
	}
}
