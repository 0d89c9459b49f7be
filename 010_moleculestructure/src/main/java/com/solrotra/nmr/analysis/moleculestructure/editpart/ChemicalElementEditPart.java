/*
 * Controls one atom node in the structure editor. It renders the atom with ChemicalElementFigure
 * and, in refreshVisuals, copies index, name, charge, mass, valence, layout, bond value, selection
 * and display flags from the model. It exposes the atom's output and input bond lists as source
 * and target connections, so GEF builds bond edit parts between atoms. Model events decide what to
 * refresh: bond changes rebuild connections and visuals, while layout, selection, index, charge
 * and isotope changes only redraw. Left clicks select the atom alone unless it already belongs to
 * a multiple selection.
 */
package com.solrotra.nmr.analysis.moleculestructure.editpart;

import com.solrotra.nmr.analysis.moleculestructure.editpolicy.ChemicalElementGraphicalNodeEditPolicy;
import com.solrotra.nmr.analysis.moleculestructure.editpolicy.ElementMultipleSelectionEditPolicy;
import com.solrotra.nmr.analysis.moleculestructure.editpolicy.ElementReplaceEditPolicy;
import com.solrotra.nmr.analysis.moleculestructure.figure.ChemicalElementFigure;
import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;
import com.solrotra.nmr.analysis.moleculestructure.model.MoleculeStructureContainer;
import com.solrotra.nmr.analysis.moleculestructure.util.ElementMultipleSelectionUtil;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.EllipseAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;

public class ChemicalElementEditPart extends StructureEleAbstractEditPart
		implements NodeEditPart {

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A bond change can add or remove connections at either end, so both connection lists are
		// rebuilt before the figure is redrawn.
		if (evt.getPropertyName().equals(
				"PRO_BOND_CHANGE")) {
			refreshSourceConnections();
			refreshTargetConnections();
			refreshVisuals();
		}
		// This is a separate if rather than an else: PRO_BOND_CHANGE has already refreshed
		// visuals, and these properties need only a redraw.
		if (evt.getPropertyName().equals("Element_Layout")
				|| evt.getPropertyName().equals(
						"Element_Selected")
				|| evt.getPropertyName().equals("Element_Index")
				|| evt.getPropertyName().equals(
						"PRO_CHARGE_CHANGE")
				|| evt.getPropertyName().equals(
						"PRO_MASS_ISOTOPE"))
			refreshVisuals();
	}

	protected IFigure createFigure() {
		IFigure v = new ChemicalElementFigure();

		v.addMouseListener(new MouseListener.Stub() {
			public void mousePressed(org.eclipse.draw2d.MouseEvent me) {
				if (me.button == 1) {
					ChemicalElement ce = (ChemicalElement) getModel();
					MoleculeStructureContainer container = (MoleculeStructureContainer) ce
							.getParent();
					// An atom with no container has no selection to update, so the click is logged
					// and dropped.
					if (container == null) {
						NmrDPLog.proLogger().error("MsContainer is null!");
						return;
					}
					int selNum = ElementMultipleSelectionUtil
							.getSelectedElementNum(container);
					// Pressing an atom that is already one of two or more selected atoms leaves
					// the group untouched; for example, with 3 atoms selected including this one,
					// nothing changes.
					if (selNum >=2 && ce.isSelected())
						return;
					if (container.hasChildren()) {
						container.unSelectChildren();
						// The toggle runs only when the container has children, after all of them
						// have been cleared.
						ce.setSelected(!ce.isSelected());
					}
					// A press on an atom also deselects every bond.
					if (container.hasChemicalBond()) {
						container.unSelectChemicalBondList();
					}

				}
			}
		});

		return v;
	}

	protected void createEditPolicies() {
		// GRAPHICAL_NODE_ROLE handles connection requests that end on this atom; the other two
		// policies are registered under string keys.
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE,
				new ChemicalElementGraphicalNodeEditPolicy());
		installEditPolicy("ElementMultipleSelectionEditPolicy",
				new ElementMultipleSelectionEditPolicy());
		installEditPolicy("ElementReplaceEditPolicy",
				new ElementReplaceEditPolicy());
	}

	/**
	 * Every displayed attribute is pushed on each refresh, so a caller need not know which one
	 * changed.
	 */
	protected void refreshVisuals() {
		ChemicalElementFigure f = (ChemicalElementFigure) this.getFigure();
		ChemicalElement ce = (ChemicalElement) getModel();
		f.setIndex(ce.getIndex());
		f.setName(ce.getName());
		f.setCharge(ce.getChargeValue());
		f.setMass(ce.getMass());
		f.setValence(ce.getValenceValue());
		f.setLayout(ce.getLayout());
		f.setBondValue(ce.getBondValue());
		f.setSelected(ce.isSelected());
		f.setDisplayProperty(ce.getDisplayProperty());
		f.setCanHide(ce.isCanHide());
		f.repaint();
	}

	/**
	 * All four anchors are new EllipseAnchors on the atom figure, so bonds meet the figure's
	 * ellipse outline for existing connections and for requests alike.
	 */
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart conn) {
		return new EllipseAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart conn) {
		return new EllipseAnchor(getFigure());
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return new EllipseAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return new EllipseAnchor(getFigure());
	}

	/**
	 * Output bonds start at this atom and input bonds end here; GEF asks the factory for a part
	 * for each bond and joins it between the two atoms.
	 */
	protected List getModelSourceConnections() {
		return ((ChemicalElement) getModel()).getOutputChemicalBondList();
	}

	protected List getModelTargetConnections() {
		return ((ChemicalElement) getModel()).getInputChemicalBondList();
	}

}
