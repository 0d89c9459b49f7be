/*
 * Supplies the plain backdrop of the print editor: a filled rectangle whose XYLayout places child
 * figures by their bounds constraints. It ignores model property changes and installs no edit
 * policies.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.XYLayout;

public class BackgroundEditPart extends DPAbstractEditPart {

    public BackgroundEditPart() {
        super();
    }

    public void propertyChange(PropertyChangeEvent evt) {
    }

    protected IFigure createFigure() {
        RectangleFigure backgroundFigure = new RectangleFigure();
        // The outline uses a fixed RGB grey fetched from ResourcesBuffer, while the fill uses the
        // standard light grey.
        backgroundFigure.setForegroundColor(ResourcesBuffer.getColor(160, 160, 164));
        backgroundFigure.setBackgroundColor(ColorConstants.lightGray);

        backgroundFigure.setFill(true);
        XYLayout XYLayout = new XYLayout();
        backgroundFigure.setLayoutManager(XYLayout);

        return backgroundFigure;
    }

    protected void createEditPolicies() {

    }

}
