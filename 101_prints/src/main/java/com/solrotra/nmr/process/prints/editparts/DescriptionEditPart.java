/*
 * Controls a text block on the print page. Property events call refreshVisuals, which copies text,
 * font, color and layout into a DescriptionFigure or hides it. A direct-edit request opens an
 * in-place text editor only when the model is text or a title. Move and create requests are sent
 * on to the parent, so the container handles them.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.prints.editpolicys.DescriptionDirectEditPolicy;
import com.solrotra.nmr.process.prints.figures.DescriptionFigure;
import com.solrotra.nmr.process.prints.models.DescriptionModel;
import com.solrotra.nmr.process.prints.utils.DescriptionCellEditorLocator;
import com.solrotra.nmr.process.prints.utils.DescriptionDirectEditManager;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.jface.viewers.TextCellEditor;

/**
 * 打印的描述容器组件
 *
 */
public class DescriptionEditPart extends PrintAbstractEditPart {

    public DescriptionEditPart() {
        super();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Both branches run the same refresh; together they cover the refresh, visibility, layout
        // and font events.
        if (evt.getPropertyName().equals("Refresh_Visual")) {
            refreshVisuals();
        } else if (evt.getPropertyName().equals("Element_Visible") || evt.getPropertyName().equals("Element_Layout")
                || evt.getPropertyName().equals("Element_Font")) {
            refreshVisuals();
        }

    }

    protected IFigure createFigure() {
        return new DescriptionFigure();
    }

    protected void createEditPolicies() {
        // The literal matches GEF's direct-edit role key, so direct-edit handling on this part
        // finds this policy.
        installEditPolicy("DirectEditPolicy", new DescriptionDirectEditPolicy());
    }

    public void refreshVisuals() {
        DescriptionModel model = (DescriptionModel) getModel();
        DescriptionFigure figure = (DescriptionFigure) this.getFigure();
        if (model.isVisible()) {
            figure.setVisible(true);
            figure.setText(model.getText());
            // The same model font serves as the title font and the figure font. A hidden model
            // skips every setter, so the figure keeps its old values until it becomes visible
            // again.
            figure.setTitleFont(model.getFont());
            figure.setColor(model.getColor());
            figure.setLayout(model.getLayout());
            figure.setFont(model.getFont());
            figure.repaint();
        } else {
            figure.setVisible(false);
        }

    }

    public void performRequest(Request req) {
        DescriptionModel model = (DescriptionModel) getModel();
        // "direct edit" is GEF's direct-edit request type, and the locator places the text editor
        // over the figure. Any other request, or a model that is neither text nor title, gets the
        // default handling.
        if (req.getType().equals("direct edit") && (model.isText() || model.isTitle())) {
            DescriptionDirectEditManager manager =
                new DescriptionDirectEditManager(this, TextCellEditor.class,
                        new DescriptionCellEditorLocator((DescriptionFigure) getFigure()));
            manager.show();
        } else {
            super.performRequest(req);
        }

    }

    public EditPart getTargetEditPart(Request request) {
        // Returning the parent lets the enclosing container's policies handle moving, resizing and
        // creation over this part.
        if (request instanceof ChangeBoundsRequest || request instanceof CreateRequest) {
            return getParent();
        }
        return this;
    }

}
