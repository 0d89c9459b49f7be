/*
 * Shows one 1D integral on the print diagram as a PrintIntegrationLabel and keeps it in step with
 * its PrintIntegration model. propertyChange filters model events by name and calls
 * refreshVisuals, which copies every drawing field from the model onto the label. The label turns
 * light green while the pointer is over it. Drag requests are handed to an ancestor four levels up
 * instead of being handled here.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.analysis.integration.editpolicy.IntegralLineMovePolicy;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.prints.figures.PrintDiagFigure;
import com.solrotra.nmr.process.prints.figures.PrintIntegrationLabel;
import com.solrotra.nmr.process.prints.models.PrintIntegration;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.Tool;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.swt.graphics.Color;

//积分
public class PrintIntegrationEditPart extends PrintAbstractEditPart {
    public PrintIntegrationEditPart() {
        type = DPElementType.Integral;
    }

    /**
     * Any of these eight names triggers a refresh. The names are distinct, so one event causes at
     * most one refresh, and an unknown or null name is ignored.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String[] props = {"Integration_Max", "Integration_Selected",
                "Integration_Zoom_Factor", "Integration_Move_Factor",
                "Integrates", "Integral_Line", "Integral_Label_Value", "Integral_Color"};

        for (String prop : props) {
            if (prop.equals(evt.getPropertyName())) {
                refreshVisuals();
            }
        }

    }

    protected IFigure createFigure() {
        final PrintIntegrationLabel label = new PrintIntegrationLabel();
        // 添加鼠标监听
        label.addMouseListener(new MouseListener.Stub() {
            @Override
            public void mousePressed(MouseEvent me) {
                switch (me.button) {
                    case 1:
                        break;
                }
            }
        });
        // 添加鼠标移动
        label.addMouseMotionListener(new MouseMotionListener.Stub() {

            private Tool lastTool = null;
            private Color oldColor = null;

            @Override
            public void mouseEntered(MouseEvent me) {
                // The colour in use on entry is saved so that mouseExited can put it back after
                // the light green highlight.
                this.oldColor = label.getLineColor();
                label.setLineColor(ColorConstants.lightGreen);
                label.repaint();
            }

            @Override
            public void mouseExited(MouseEvent me) {
                label.setLineColor(this.oldColor);
                label.repaint();
            }

        });
        return label;
    }

    /**
     * Registers the line-move policy under its own string role; it is the only policy this method
     * installs.
     */
    protected void createEditPolicies() {
        // 安装积分线的移动编辑策略
        installEditPolicy("IntegralLineMovePolicy", new IntegralLineMovePolicy());
    }

    @Override
    public void refreshVisuals() {
        // If no figure exists yet there is nothing to update, so the refresh is skipped.
        if (getFigure() == null)
            return;
        // Both casts assume the figure came from createFigure and the model is a PrintIntegration,
        // which is how the factory pairs them.
        PrintIntegrationLabel label = (PrintIntegrationLabel) getFigure();
        PrintIntegration integration = (PrintIntegration) getModel();
        PrintDiagFigure parent = (PrintDiagFigure) label.getParent();

        // 设置数据
        label.setStartIndex(integration.getStartIndex());
        label.setEndIndex(integration.getEndIndex());
        label.setValues(integration.getValues());
        label.setMaxMin(integration.getTotalMaxMin());
        label.setLabelValue(integration.getLabelValue());
        label.setIntegralLinesVisible(integration.isIntegralLinesVisible());
        label.setIntegralLabelsVisible(integration.isIntegralLabelsVisible());
        label.setSelected(integration.isSelected());
        label.setZoomFactor(integration.getZoomFactor());
        label.setMoveFactor(integration.getMoveFactor());
        label.setLineColor(integration.getLineColor());
        label.repaint();
    }

    /**
     * Move and resize requests go to the fourth ancestor, so this part must sit at least four
     * levels deep or the getParent chain fails. Every other request keeps the default lookup.
     */
    @Override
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
