/*
 * Controls the logo image on the print page. The figure is built with the model's image path.
 * Layout, visibility and refresh events then reapply the path, the visibility and the layout. Move
 * and create requests are sent on to the parent container.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.prints.figures.LogoFigure;
import com.solrotra.nmr.process.prints.models.LogoModel;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;

/**
 * 打印的LOGO图片容器组件
 *
 */
public class LogoEditPart extends PrintAbstractEditPart {

    public LogoEditPart() {
        super();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("Element_Layout") || evt.getPropertyName().equals("Element_Visible")
                || evt.getPropertyName().equals("Refresh_Visual")) {
            refreshVisuals();
        }
    }

    protected IFigure createFigure() {
        LogoFigure logoFigure = new LogoFigure();
        LogoModel model = (LogoModel) getModel();
        logoFigure.setImagePath(model.getImgPath());
        return logoFigure;
    }

    protected void createEditPolicies() {

    }

    public void refreshVisuals() {
        LogoFigure figure = (LogoFigure) this.getFigure();
        LogoModel model = (LogoModel) getModel();
        // The image path is reapplied even while the logo is hidden, and the repaint below runs in
        // both cases.
        figure.setImagePath(model.getImgPath());
        if (model.isVisible()) {
            figure.setVisible(true);
            figure.setLayout(model.getLayout());
        } else {
            figure.setVisible(false);
        }
        figure.repaint();
    }

    public void activate() {
        // Only delegates to the superclass; nothing is added on activation here.
        super.activate();
    }

    public EditPart getTargetEditPart(Request request) {
        // Returning the parent lets the container handle moving, resizing and creation over the
        // logo.
        if (request instanceof ChangeBoundsRequest || request instanceof CreateRequest) {
            return getParent();
        }
        return this;
    }

}
