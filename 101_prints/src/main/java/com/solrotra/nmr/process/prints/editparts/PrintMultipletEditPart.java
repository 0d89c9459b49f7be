/*
 * Shows one multiplet as a PrintMultipletLabel and redraws it when one of four named properties of
 * its PrintMultiplet changes. It extends DPAbstractEditPart directly, so it has none of the mouse
 * handling or drag redirect found in the peak and integral parts here.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.prints.figures.PrintMultipletLabel;
import com.solrotra.nmr.process.prints.models.PrintMultiplet;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;

public class PrintMultipletEditPart extends DPAbstractEditPart {
    public PrintMultipletEditPart() {
        type = DPElementType.Multiplet;
    }

    public void propertyChange(PropertyChangeEvent evt) {

        if (evt.getPropertyName().equals("Multiplet_Selected")
                || evt.getPropertyName().equals("Multiplet_Value")
                || evt.getPropertyName().equals("Multiplet_Show_AtomIndex")
                || evt.getPropertyName().equals("Multiplet_Line_Color")) {
            refreshVisuals();
        }
    }

    protected IFigure createFigure() {
        return new PrintMultipletLabel();
    }

    protected void createEditPolicies() {

    }

    /**
     * Copies the index, range bounds, peak and intensity lists, kind, integration text, atom
     * indices, their visibility and the colour from the model, then repaints.
     */
    @Override
    protected void refreshVisuals() {
        PrintMultipletLabel label = (PrintMultipletLabel) getFigure();
        label.setIndex(((PrintMultiplet) getModel()).getIndex());
        label.setRangeLeftX(((PrintMultiplet) getModel()).getRangeLeftX());
        label.setRangeRightX(((PrintMultiplet) getModel()).getRangeRightX());
        label.setPeakList(((PrintMultiplet) getModel()).getPeakList());
        label.setPeakIntensityList(((PrintMultiplet) getModel())
                .getPeakIntensityList());
        label.setKind(((PrintMultiplet) getModel()).getKind());
        label.setIntegration(((PrintMultiplet) getModel()).getIntegrationLabel());
        label.setElementIndexList(((PrintMultiplet) getModel())
                .getElementIndexList());
        label.setLineColor(((PrintMultiplet) getModel()).getLineColor());
        label.setShowElementIndex(((PrintMultiplet) getModel()).isShowAtomIndex());
        label.repaint();
    }

    /**
     * Only delegates to the inherited setSelected and adds no behaviour.
     */
    public void setSelected(int value) {
        super.setSelected(value);
    }
}
