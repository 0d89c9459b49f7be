/*
 * Base for layout commands: callers hand over the target model and its new bounds before the
 * command executes.
 */
package com.solrotra.nmr.process.diagram.commands;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public abstract class DPAbstractLayoutCommand extends Command {

	public abstract void setConstraint(Rectangle rect);
	
	public abstract void setModel(Object model);
	
}
