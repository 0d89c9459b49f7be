/*
 * Shows an excitation region model as an ExcitationRegionFigure and keeps the two in step. A left
 * mouse press on the figure flips the model's selected flag. The figure only catches up through
 * propertyChange, which redraws for the limit, region and selection property names by copying the
 * indices, the selection and the layout size into the figure. The part has no edit policies, no
 * drag tracker and no child visuals.
 */
package com.solrotra.nmr.process.diagram.editparts;

import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.diagram.figures.ExcitationRegionFigure;
import com.solrotra.nmr.process.diagram.model.ExcitationRegion;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;

/**
 * <p>
 * 类名：ExcitationRegionEditPart.java
 * </p>
 * <p>
 * 功能说明：激发区域微件
 * </p>
 */
public class ExcitationRegionEditPart extends DPAbstractEditPart
{
    /**
     * 指定限制相位变换图形
     */
    public final static String PRO_CHANGE_LIMIT   = "proChangeLimit";

    /**
     * 性能调整操作修改相位等数值，图形重绘。
     */
    public final static String CHANGE_REGION = "ChangeRegion";

    public ExcitationRegionEditPart()
    {
        super();
        // Records the element kind on the base-class field, which callers such as the delete
        // policy read through getType to tell part kinds apart.
        this.type = DPElementType.ExcitationRegion;
    }

    // override
    @Override
    protected void createEditPolicies()
    {

    }

    // override
    @Override
    protected IFigure createFigure()
    {
        ExcitationRegionFigure excitationRegionFigure = new ExcitationRegionFigure();
        excitationRegionFigure.addMouseListener(new MouseListener.Stub()
        {
            @Override
            public void mousePressed(MouseEvent me)
            {
                // Button 1 is the first (left) mouse button in Draw2D, and other buttons leave the
                // selection alone. Only the model flag changes here; the figure is redrawn later,
                // when the model reports a handled property change.
                if (me.button == 1)
                {
                    ExcitationRegion model = (ExcitationRegion) getModel();
                    model.setSelected(!model.isSelected());
                }
            }
        });
        return excitationRegionFigure;
    }

    @Override
    public DragTracker getDragTracker(Request request)
    {
        // Returning null gives the selection tool no drag tracker for this part, so pressing it
        // starts no drag of its own.
        return null;
    }

    @Override
    protected void addChildVisual(EditPart child, int index)
    {

    }

    @Override
    protected void removeChildVisual(EditPart child)
    {

    }

    // override
    @Override
    protected void refreshVisuals()
    {
        if (getFigure() == null)
        {
            return;
        }
        ExcitationRegionFigure figure = (ExcitationRegionFigure) getFigure();
        ExcitationRegion model = (ExcitationRegion) getModel();
        figure.setLeft_index(model.getLeft_index());
        figure.setRight_index(model.getRight_index());
        figure.setSelected(model.isSelected());
        // The constraint always sits at the parent's origin and keeps only the model layout's
        // size. For example, a layout of (20,30,400,100) becomes (0,0,400,100). The figure must
        // already have a parent.
        figure.getParent().setConstraint(figure,
                new Rectangle(0, 0, model.getLayout().width, model.getLayout().height));
        figure.repaint();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Any other property name is ignored. "Region_Selected" is matched as a literal string
        // rather than through a constant.
        if (evt.getPropertyName().equals(PRO_CHANGE_LIMIT)
                || evt.getPropertyName().equals(CHANGE_REGION)
                || evt.getPropertyName().equals("Region_Selected"))
        {
            refreshVisuals();
        }
    }

}
