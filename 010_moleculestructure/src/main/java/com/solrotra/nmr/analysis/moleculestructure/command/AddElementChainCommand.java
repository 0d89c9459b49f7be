/*
 * Draws a chain of identical atoms between two points. DrawElementChainUtil turns the start and
 * end points into a point list, and one element isotope is created, placed and added for each
 * point. Consecutive elements are then joined by single bonds. Container, start point and end
 * point must all be set for canExecute to pass.
 */
package com.solrotra.nmr.analysis.moleculestructure.command;

import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalBond1;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;
import com.solrotra.nmr.analysis.moleculestructure.modelfactory.MoleculeStructureElementFactory;
import com.solrotra.nmr.analysis.moleculestructure.util.DrawElementChainUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class AddElementChainCommand extends Command {

	private MoleculeStructureContainer container = null;

	private Point startPoint = null;
	private Point endPoint = null;

	private String elementName = null;
	/**
	 * Passed to the factory unchanged, so -1 is used when setMass is never called.
	 */
	private int mass = -1;

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public void setContainer(MoleculeStructureContainer container) {
		this.container = container;
	}

	public void setStartPoint(Point point) {
		this.startPoint = point;
	}

	public void setEndPoint(Point point) {
		this.endPoint = point;
	}

	public void setMass(int mass) {
		this.mass = mass;
	}

	@Override
	public void execute() {

		PointList pList = DrawElementChainUtil.getElementChainPointList(startPoint, endPoint);

		// Element indices are recorded rather than the element objects, and each bond looks up its
		// two ends again by index in the container.
		List<Integer> indexList = new ArrayList<Integer>();
		for (int i = 0; i < pList.size(); i++) {
			ChemicalElement element = MoleculeStructureElementFactory.createChemicalElementIsotope(elementName, mass);
			element.setLayout(new Rectangle(pList.getPoint(i), new Dimension(0, 0)));

			container.addChild(element);
			element.updateLayout();

			indexList.add(element.getIndex());
		}

		// n points give n elements and n-1 bonds. For example, 4 points yield bonds 0-1, 1-2 and
		// 2-3, and a single point yields no bond.
		for (int i = 0; i < indexList.size() - 1; i++) {
			ChemicalBond bond = new ChemicalBond1();
			bond.setSrc((ChemicalElement) container.findChildByIndex(indexList.get(i)));
			bond.setTarget((ChemicalElement) container.findChildByIndex(indexList.get(i + 1)));

			bond.attachSource();
			bond.attachTarget();
			container.addChemicalBond(bond);
		}
	}

	@Override
	public boolean canExecute() {
		if (container == null || this.startPoint == null || this.endPoint == null) {
			return false;
		} else {
			return true;
		}

	}

}
