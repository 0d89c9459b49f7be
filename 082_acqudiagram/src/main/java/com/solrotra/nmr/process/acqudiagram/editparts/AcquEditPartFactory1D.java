/*
 * Builds edit parts for a diagram: AcquDiagData models get an AcquDiagEditPart with the model
 * attached, and every other model is handed to the 1D base factory.
 */
package com.solrotra.nmr.process.acqudiagram.editparts;

import com.solrotra.nmr.process.acqudiagram.models.AcquDiagData;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.diagram.editparts.EditPartFactory1D;

import org.eclipse.gef.EditPart;

public class AcquEditPartFactory1D extends EditPartFactory1D
{
    public AcquEditPartFactory1D()
    {
    }

    public EditPart createEditPart(EditPart context, Object model)
    {
        DPAbstractEditPart part = null;
        if(model instanceof AcquDiagData)
        {
            part = new AcquDiagEditPart();
            part.setModel(model);
        } else
        {
            // The cast throws ClassCastException if the base factory returns an edit part that is
            // not a DPAbstractEditPart.
            part = (DPAbstractEditPart)super.createEditPart(context, model);
        }
        return part;
    }
}
