/*
 * Controls one atom of a printed molecule structure. Layout and selection events copy the atom's
 * index, name, charge, mass, valence, bond value, display options and selection into its figure.
 * Bonds are GEF connections: the model's outgoing and incoming bond lists become source and target
 * connections. Each bond end attaches to an EllipseAnchor on the atom figure.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.prints.figures.PrintDPChemicalElementFigure;
import com.solrotra.nmr.process.prints.models.PrintDPChemicalElement;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.EllipseAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;

/**
 * 打印分子结构中的原子
 *
 */
public class PrintDPChemicalElementEditPart extends DPAbstractEditPart implements NodeEditPart {
    
    
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("Element_Layout")
                ||evt.getPropertyName().equals("StructureElement_Selected")) {
            refreshVisuals();
        }
    }
    
    public ConnectionAnchor getSourceConnectionAnchor(
            ConnectionEditPart connection) {
        // Each anchor method returns a new anchor on the ellipse within the figure's bounds,
        // whatever the connection or request. A bond end therefore points toward the atom's centre
        // and stops at that outline.
        return new EllipseAnchor(getFigure());

    }

    public ConnectionAnchor getTargetConnectionAnchor(
            ConnectionEditPart connection) {
        return new EllipseAnchor(getFigure());
    }

    public ConnectionAnchor getSourceConnectionAnchor(Request request) {
        return new EllipseAnchor(getFigure());
    }

    public ConnectionAnchor getTargetConnectionAnchor(Request request) {
        return new EllipseAnchor(getFigure());

    }
    
    /**
     * 分子结构图中的单个原子
     */
    protected IFigure createFigure() {
        IFigure figure =  new PrintDPChemicalElementFigure();
        
        return figure;
    }
    
    protected void refreshVisuals() {
        PrintDPChemicalElementFigure figure = (PrintDPChemicalElementFigure) this
                .getFigure();
        PrintDPChemicalElement model = (PrintDPChemicalElement) this.getModel();
        figure.setIndex(model.getIndex());
        figure.setName(model.getName());
        figure.setCharge(model.getChargeValue());
        figure.setMass(model.getMass());
        figure.setValence(model.getValenceValue());
        figure.setLayout(model.getLayout());
        figure.setBondValue(model.getBondValue());
        figure.setSelected(model.isSelected());
        figure.setDisplayProperty(model.getDisplayProperty());
        figure.setCanHide(model.isCanHide());
        figure.repaint();
    }
    
    protected void createEditPolicies() {}

    protected List getModelSourceConnections() {
        // GEF builds or reuses one connection edit part for each bond in this list, with this atom
        // as its source end.
        return ((PrintDPChemicalElement) this.getModel())
                .getOutputChemicalBondList();

    }

    /** 入口的连接线（入口，无向图的键） */
    protected List getModelTargetConnections() {
        // Each bond in this list gets this atom as its target end.
        return ((PrintDPChemicalElement) this.getModel())
                .getInputChemicalBondList();
    }

    public EditPart getTargetEditPart(Request request) {
        // Every request over an atom goes to the parent, so the structure's part handles it and
        // the atom needs no edit policies.
        return getParent();
    }

}
