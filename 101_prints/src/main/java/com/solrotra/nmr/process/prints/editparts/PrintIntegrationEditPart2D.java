/*
 * Shows one 2D integral region as a PrintIntegrationLabel2D drawn between two points taken from
 * its PrintIntegration2D model. refreshVisuals maps both points from data coordinates to pixels
 * through the parent PrintDiagData2D. It then labels the region with the integral value formatted
 * to the preferred number of decimals. A left click toggles the model's selected flag, hovering
 * turns the outline light green, and drag requests go to an ancestor four levels up.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.analysis.integration.pref.IntegralPrefHelper;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.prints.figures.PrintIntegrationLabel2D;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;
import com.solrotra.nmr.process.prints.models.PrintIntegration2D;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.ChangeBoundsRequest;

public class PrintIntegrationEditPart2D extends PrintAbstractEditPart {
    public PrintIntegrationEditPart2D() {
        type = DPElementType.Integral2D;
    }

    /**
     * Only these three property names trigger a refresh; a null name matches none of them.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String[] props = {"Integration2D_Selected", "2DIntegrates",
                "Integral_Label2D_Value"};

        for (String prop : props) {
            if (prop.equals(evt.getPropertyName())) {
                refreshVisuals();
            }
        }

    }

    protected IFigure createFigure() {
        final PrintIntegrationLabel2D label = new PrintIntegrationLabel2D();
        // 添加鼠标监听
        label.addMouseListener(new MouseListener.Stub() {
            @Override
            public void mousePressed(MouseEvent me) {
                // Button 1 flips the selected flag on the model, not on the label; the label shows
                // the new state when refreshVisuals copies it across.
                if (me.button == 1) {
                    PrintIntegration2D integration2d = (PrintIntegration2D) getModel();
                    integration2d.setSelected(!integration2d.isSelected());
                }
            }
        });
        // 添加鼠标移动
        label.addMouseMotionListener(new MouseMotionListener.Stub() {
            @Override
            public void mouseEntered(MouseEvent me) {
                label.setLineColor(ColorConstants.lightGreen);
                label.repaint();
            }

            @Override
            public void mouseExited(MouseEvent me) {
                // On exit the line is set to red, not to whatever colour it had before the hover.
                label.setLineColor(ColorConstants.red);
                label.repaint();
            }

        });
        return label;
    }

    /**
     * Installs nothing; unlike the 1D integral part, this part has no line-move policy.
     */
    @Override
    protected void createEditPolicies() {

    }

    @Override
    public void refreshVisuals() {
        if (getFigure() == null)
            return;
        PrintIntegrationLabel2D label = (PrintIntegrationLabel2D) getFigure();
        PrintIntegration2D integration = (PrintIntegration2D) getModel();
        // The model's parent must be a PrintDiagData2D, because that object holds the
        // data-to-pixel mapping.
        PrintDiagData2D dd2D = (PrintDiagData2D) integration.getParent();
        // The points are copied before conversion so the model's own start and end points stay
        // untouched. The cast requires the model to hold PrecisionPoints.
        PrecisionPoint startIndex = (PrecisionPoint) integration.getStartPoint().getCopy();
        PrecisionPoint endIndex = (PrecisionPoint) integration.getEndPoint().getCopy();
        startIndex = dd2D.convertDataPointToPixelPoint(startIndex);
        endIndex = dd2D.convertDataPointToPixelPoint(endIndex);
        // 设置数据
        label.setStartPoint(startIndex);
        label.setSelected(integration.isSelected());
        label.setEndPoint(endIndex);
        // The digit preference is read on every refresh, so a changed setting takes effect at the
        // next refresh.
        int digits = IntegralPrefHelper.getshowDigits();
        label.setText(String.valueOf(MathUtils.getStrForNDecimal(
                integration.getLabelValue(), digits)));
        // The label is always made visible here, whatever its earlier state.
        label.setVisible(true);
        label.repaint();
    }

    /**
     * Same redirect as the 1D part: drag requests go to the fourth ancestor, which must exist, and
     * all other requests use the default lookup.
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
