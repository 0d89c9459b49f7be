/*
 * Executing adds child to parent and subscribes it to parent's property changes; undo removes
 * both, using the parent and child fields inherited from DefaultDeleteCommand.
 */
package com.solrotra.nmr.process.phasecorrection.commands;

import com.solrotra.nmr.process.diagram.commands.DefaultDeleteCommand;

public class AddPeakCommand extends DefaultDeleteCommand {
    @Override
    public void execute() {
        parent.addPropertyChangeListener(child);
        parent.addChild(child);
    }

    @Override
    public void undo() {
        parent.removePropertyChangeListener(child);
        parent.removeChild(child);
    }

}
