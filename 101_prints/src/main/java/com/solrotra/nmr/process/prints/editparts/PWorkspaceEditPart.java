/*
 * Controls one workspace area in the print editor view. Layout, render and visibility events
 * redraw the figure, and an element-add event rebuilds the child edit parts from the model. A
 * structure-show event has PrintStructureUtils add structure models to this workspace's model. The
 * installed layout policy handles elements inside the workspace, while moves and resizes of the
 * workspace itself go to the parent.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.WsFigRender;
import com.solrotra.nmr.process.prints.editpolicys.PrintEditLayoutPolicy;
import com.solrotra.nmr.process.prints.figures.PWorkspaceContainerFigure;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.utils.PrintStructureUtils;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.ChangeBoundsRequest;

/**
 * 打印编辑视图里的单个workspace组件
 *
 */
public class PWorkspaceEditPart extends PrintAbstractEditPart {
    public PWorkspaceEditPart() {
        super();
    }

    public void propertyChange(PropertyChangeEvent evt) {

        String[] evtNames =
            new String[] {"Element_Layout", "Pro_Figure_Render",
                    "Element_Visible" ,};
        boolean flag = false;
        for (String name : evtNames) {
            if (evt.getPropertyName().equals(name)) {
                flag = true;
                break;
            }
        }
        // A redraw event returns at once, so it never also reaches the child or structure
        // branches.
        if (flag) {
            refreshVisuals();
            return;
        }

        if (evt.getPropertyName().equals("Element_Add")) {
            refreshChildren();
        }

        if (evt.getPropertyName().equals("Structure_show")) {
            addStructureModels();
        }
    }

    private void addStructureModels() {
        PrintStructureUtils utils = new PrintStructureUtils();
        // A new helper is built for each event, so nothing is kept between calls.
        utils.addModels((DPElement) getModel());
    }

    protected IFigure createFigure() {
        return new PWorkspaceContainerFigure();
    }

    protected void createEditPolicies() {
        // The literal is GEF's layout role key, so create and move requests for children inside
        // the workspace reach this policy.
        installEditPolicy("LayoutEditPolicy", new PrintEditLayoutPolicy());
    }

    public void refreshVisuals() {
        PWorkspaceContainerFigure figure = (PWorkspaceContainerFigure) this.getFigure();
        PWorkspaceContainer container = (PWorkspaceContainer) getModel();
        if (container.isVisible()) {
            // The render must be a WsFigRender, because its border flag decides whether the
            // container figure gets a border.
            WsFigRender wfr = (WsFigRender) container.getFigureRender();
            figure.setVisible(true);
            figure.setLayout(container.getLayout());
            figure.setHasBorder(wfr.isHasWsBorder());
            figure.repaint();
        } else {
            figure.setVisible(false);
        }

    }

    public void setSelected(int value) {
        super.setSelected(value);
    }

    public EditPart getTargetEditPart(Request request) {
        if (request instanceof ChangeBoundsRequest) {
            // Only bounds changes go to the parent. Create requests stay here, unlike in the other
            // print parts, so new elements land inside the workspace.
            return getParent();
        }
        return this;
    }
}
