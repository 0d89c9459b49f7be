/*
 * Command that merges a template structure into a container through AddStructureTemplateUtil. The
 * template is positioned by its mid point before execution.
 */
package com.solrotra.nmr.analysis.moleculestructure.command;

import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;
import com.solrotra.nmr.analysis.moleculestructure.model.Template;
import com.solrotra.nmr.analysis.moleculestructure.util.AddStructureTemplateUtil;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class AddStructureTemplateCommand extends Command {

	private MoleculeStructureContainer parentContainer = null;
	private Template childTemplate = null;

	public void setParentContainer(MoleculeStructureContainer container) {
		this.parentContainer = container;
	}

	public void setChildTemplate(Template template) {
		this.childTemplate = template;
	}
	
	/**
	 * Ignored when no template is set yet, so setChildTemplate must be called first for the mid
	 * point to take effect.
	 */
	public void setMidPoint(Point point){
		if(childTemplate!=null){
			childTemplate.setMidPoint(point);
		}
	}

	/**
	 * Requires both the container and the template; the mid point is not checked.
	 */
	public boolean canExecute() {
		if (parentContainer == null || childTemplate == null) {
			return false;
		} else {
			return true;
		}
	}

	public void execute() {
		AddStructureTemplateUtil.addTemplateToContainer(parentContainer, childTemplate);
	}
}
