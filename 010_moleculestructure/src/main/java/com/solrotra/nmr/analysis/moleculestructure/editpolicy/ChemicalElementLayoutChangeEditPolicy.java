/*
 * Layout policy for free XY placement inside the structure container. Creating a ChemicalElement
 * yields an AddChemicalElementCommand placed at the drop location. Creating a Template yields an
 * AddStructureTemplateCommand anchored at the drop's top-left point. Moving a
 * ChemicalElementEditPart child yields a ChemicalElementLayoutChangeCommand carrying the new
 * rectangle, and every child is decorated with CustomResizableEditPolicy.
 */
package com.solrotra.nmr.analysis.moleculestructure.editpolicy;

import com.solrotra.nmr.analysis.moleculestructure.command.AddChemicalElementCommand;
import com.solrotra.nmr.analysis.moleculestructure.command.AddStructureTemplateCommand;
import com.solrotra.nmr.analysis.moleculestructure.command.ChemicalElementLayoutChangeCommand;
import com.solrotra.nmr.analysis.moleculestructure.editpart.ChemicalElementEditPart;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;
import com.solrotra.nmr.analysis.moleculestructure.model.Template;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;

public class ChemicalElementLayoutChangeEditPolicy extends XYLayoutEditPolicy {

	@Override
	protected Command getCreateCommand(CreateRequest request) {

		if ((request.getType() == "create child") && (request.getNewObject() instanceof ChemicalElement)) {
			AddChemicalElementCommand command = new AddChemicalElementCommand();
			command.setParent(getHost().getModel());

			Object model = request.getNewObject();
			command.setNewElement(model);

			// A negative coordinate is replaced by 400, so a drop at x = -1, y = 30 places the
			// element at (400, 30). The size is then forced to 0×0, so only the location is
			// carried into the command.
			Rectangle constraint = (Rectangle) getConstraintFor(request);
			constraint.x = constraint.x < 0 ? 400 : constraint.x;
			constraint.y = constraint.y < 0 ? 400 : constraint.y;
			constraint.setSize(new Dimension(0, 0));
			command.setLayout(constraint);
			return command;
		} else if ((request.getType() == "create child") && (request.getNewObject() instanceof Template)) {
			AddStructureTemplateCommand command = new AddStructureTemplateCommand();
			command.setParentContainer((MoleculeStructureContainer) getHost().getModel());
			command.setChildTemplate((Template) request.getNewObject());
			// Only the constraint's top-left point is passed on, and it is used as the template's
			// mid point.
			command.setMidPoint(((Rectangle) getConstraintFor(request)).getTopLeft());
			return command;
		}

		return null;
	}

	@Override
	protected Command createChangeConstraintCommand(ChangeBoundsRequest request, EditPart child, Object constraint) {
		ChemicalElementLayoutChangeCommand command = null;

		// Children of any other edit part type get no command.
		if (child instanceof ChemicalElementEditPart) {
			command = new ChemicalElementLayoutChangeCommand();
		}

		if (command != null) {
			command.setModel((ChemicalElement) child.getModel());
			command.setLayout((Rectangle) constraint);
		}
		return command;
	}

	@Override
	protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
		// GEF 3.2 abstract form; moves go through the request form above.
		return null;
	}

	/**
	 * Every child gets the same policy type, whose selection handle list is empty.
	 */
	@Override
	protected EditPolicy createChildEditPolicy(EditPart child) {
		return new CustomResizableEditPolicy();
	}

}
