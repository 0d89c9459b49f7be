/*
 * Turns moves and resizes of diagram children into layout commands. When the active workspace is
 * in the Default process state and the multiplets bundle is installed, a child of that bundle's
 * structure container edit part gets that bundle's own layout command, created by reflection.
 * Otherwise a DPAbstractEditPart child gets a ChangeLayoutCommand, and any other child gets no
 * command. Creation requests are refused. Each child gets a CustomResizableEditPolicy.
 */
package com.solrotra.nmr.process.diagram.editpolicys;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.commands.ChangeLayoutCommand;
import com.solrotra.nmr.process.diagram.commands.DPAbstractLayoutCommand;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.osgi.framework.Bundle;

public class EditLayoutPolicy extends XYLayoutEditPolicy {

	// 得到一个改变一个或多个子部件的 边界的命令。重写并返回DPAbstractLayoutCommand。
	@Override
	protected Command createChangeConstraintCommand(ChangeBoundsRequest request,EditPart child, Object constraint) {
		DPAbstractLayoutCommand command = null;
		// The multiplets bundle is reached only through Platform.getBundle and loadClass. If it is
		// absent, getBundle returns null and the generic path below runs.
		if (ProcessState.Default == DPUtils.getActiveGraphicalEditor().getWorkSpace().getProcessState()) {
			try {
				Bundle multiplets = Platform.getBundle("com.solrotra.nmr.analysis.multiplets");
				if (multiplets != null) {
					Class dpmsContainerEPClazz = multiplets.loadClass("com.solrotra.nmr.analysis.multiplets.editparts.DPMoleculeStructureContainerEditPart");
					if (dpmsContainerEPClazz == null) {
						NmrDPLog.proLogger().error("DPMoleculeStructureContainerEditPart Class file not found!");
						return null;
					}
	
					if (dpmsContainerEPClazz.isInstance(child)) {
						Class commandClazz = multiplets.loadClass("com.solrotra.nmr.analysis.multiplets.command.StructureChangeLayoutCommand");
						if (commandClazz == null) {
							NmrDPLog.proLogger().error("StructureChangeLayoutCommand Class file not found!");
							return null;
						}
						// The loaded class needs an accessible no-argument constructor and must
						// extend DPAbstractLayoutCommand; otherwise the exception goes to the
						// catch below.
						command = (DPAbstractLayoutCommand) commandClazz.newInstance();
						command.setModel(child.getModel());
						command.setConstraint((Rectangle) constraint);
						return command;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Children that are not DPAbstractEditPart get null here, so their bounds change produces
		// no command.
		if (child instanceof DPAbstractEditPart) {
			command = new ChangeLayoutCommand();
		}
		if (command != null) {
			command.setModel(child.getModel());
			command.setConstraint((Rectangle)constraint);
		}
		return command;
	}

	// GEF 3.2 declares the two-argument form abstract; it takes the same path as the one above.
	@Override
	protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
		return createChangeConstraintCommand(null, child, constraint);
	}

	@Override
	protected Command getCreateCommand(CreateRequest request) {
		// Null means this layout does not support creating new children.
		return null;
	}

	@Override
	protected EditPolicy createChildEditPolicy(EditPart child) {
		// XYLayoutEditPolicy installs this as each child's drag policy, which supplies the
		// selection handles and resize feedback.
		return new CustomResizableEditPolicy();
	}

}
