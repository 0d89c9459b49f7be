/*
 * Controls the parameter list on the print page. When the figure is first created, it scans the
 * model's parameter lines for the experiment name and passes that name to the parent
 * PrintEditPart. Afterwards, visibility, refresh, layout and font events copy layout, parameter
 * lines, font and color into the ParamsFigure, or hide it.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.prints.figures.ParamsFigure;
import com.solrotra.nmr.process.prints.models.ParamsModel;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;

/**
 * 打印参数组件控制器
 *
 */
public class ParamsEditPart extends PrintAbstractEditPart {
    public ParamsEditPart() {
        super();
    }

    public void propertyChange(PropertyChangeEvent evt) {

        if (evt.getPropertyName().equals("Element_Visible") || evt.getPropertyName().equals("Refresh_Visual")
                || evt.getPropertyName().equals("Element_Layout") || evt.getPropertyName().equals("Element_Font")) {
            refreshVisuals();
        }
    }

    protected IFigure createFigure() {
        // Called only for its side effect. The parent must be a PrintEditPart here, or the cast
        // inside fails.
        getExpName();
        IFigure figure;
        ParamsFigure paramsFigure = new ParamsFigure();
        figure = paramsFigure;

        return figure;
    }

    protected void createEditPolicies() {
    }

    public void refreshVisuals() {
        ParamsFigure figure = (ParamsFigure) getFigure();
        ParamsModel model = (ParamsModel) getModel();
        if (model.isVisible()) {
            figure.setVisible(true);
            figure.setLayout(model.getLayout());
            figure.setParams(model.getParamsInfo());
            figure.setParamsFont(model.getFont());
            figure.setColor(model.getColor());
            figure.repaint();
        } else {
            figure.setVisible(false);
        }

    }

    /**
     * description : 获取谱图对应的谱图实验名称
     *
     */
    private void getExpName() {
        ParamsModel paramsModel = (ParamsModel) this.getModel();
        String[] paramList = paramsModel.getParamsInfo();
        String expName = "";
        // Every line is checked, so when several lines start with "exp name" the last one wins;
        // with no match the name stays empty.
        for (int i = 0; i < paramList.length; i++) {
            if (paramList[i].startsWith("exp name")) {
                // Skips a 10-character prefix, e.g. "exp name: cosy" gives "cosy"; a matching line
                // shorter than 10 characters gives an empty name.
                expName = paramList[i].length() >= 10 ? paramList[i].substring(10) : "";
            }
        }
        PrintEditPart printEditPart = (PrintEditPart) this.getParent();
        // With no parent, the name is dropped.
        if (printEditPart != null) {
            printEditPart.setExpName(expName);
        }
    }

    public EditPart getTargetEditPart(Request request) {
        // Moving, resizing and creation over the parameters are handled by the parent container.
        if (request instanceof ChangeBoundsRequest || request instanceof CreateRequest) {
            return getParent();
        }
        return this;
    }

}
