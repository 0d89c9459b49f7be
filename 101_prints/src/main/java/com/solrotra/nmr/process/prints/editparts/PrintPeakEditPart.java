/*
 * Shows one 1D peak as a PrintPeakLabel and redraws it when its PrintPeak model reports a change
 * to selection, value, the peak itself or line colour. A left click on the label toggles the
 * model's selected flag. Move and resize requests are passed to an ancestor four levels up.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.prints.figures.PrintPeakLabel;
import com.solrotra.nmr.process.prints.models.PrintPeak;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.ChangeBoundsRequest;

//峰
public class PrintPeakEditPart extends PrintAbstractEditPart {
    public PrintPeakEditPart() {
        type = DPElementType.Peak;
    }

    public void propertyChange(PropertyChangeEvent evt) {

        if (evt.getPropertyName().equals("Peak_Selected")
                || evt.getPropertyName().equals("Peak_Value")
                || evt.getPropertyName().equals("Peak")
                || evt.getPropertyName().equals("Peak_Linecolor")) {
            refreshVisuals();
        }
    }

    protected IFigure createFigure() {
        final PrintPeakLabel label = new PrintPeakLabel();
        // 添加鼠标监听
        label.addMouseListener(new MouseListener.Stub() {
            @Override
            public void mousePressed(MouseEvent me) {
                // Only button 1 acts, by flipping the model's flag; other buttons are ignored.
                switch (me.button) {
                    case 1:
                        PrintPeak peak = (PrintPeak) getModel();
                        peak.setSelected(!peak.isSelected());
                        break;
                }
            }
        });
        return label;
    }

    protected void createEditPolicies() {
    }

    @Override
    public void refreshVisuals() {
        if (getFigure() == null)
            return;
        PrintPeakLabel label = (PrintPeakLabel) getFigure();
        PrintPeak peak = (PrintPeak) getModel();
        label.setIndex(peak.getIndex());
        label.setPPMValue(peak.getValue());
        label.setSelected(peak.isSelected());
        // The peak's visibility flag sets both the label's own peak flag and the figure's
        // visibility, so a hidden peak is not drawn at all.
        label.setPeakVisible(peak.isPeakVisible());
        label.setLineColor(peak.getLinecolor());
        label.setVisible(peak.isPeakVisible());
        label.repaint();
    }

    /**
     * Delegates to the inherited method unchanged.
     */
    public void setSelected(int value) {
        super.setSelected(value);
    }

    /**
     * Drag requests go to the fourth ancestor, which must exist; other requests use the default
     * lookup.
     */
    public EditPart getTargetEditPart(Request request) {
        // 搜寻目标EditPart
        if (request instanceof ChangeBoundsRequest) {
            // 比如拖拽事件,直接交给上面第四层的EditPart
            return this.getParent().getParent().getParent().getParent();
        }
        // 其它直接执行父类操作
        return super.getTargetEditPart(request);
    }
}
