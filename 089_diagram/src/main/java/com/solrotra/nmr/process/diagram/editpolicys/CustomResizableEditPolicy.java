/*
 * Adds resize handles to a selected diagram container and, at the same time, makes the host the
 * only selected spectrum among its siblings. Each sibling DiagContainerEditPart that has a
 * DiagEditPart for 1D data gets both its figure's and its model's selection flag set to whether it
 * is the host. After that, a WSContainerEditPart parent is told to update its trace index, and
 * then the standard handles are built.
 */
package com.solrotra.nmr.process.diagram.editpolicys;

import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.editparts.WSContainerEditPart;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;

import java.util.List;

import org.eclipse.gef.editpolicies.ResizableEditPolicy;

/**
 * <p>
 * 类名：CustomResizableEditPolicy.java
 * </p>
 * <p>
 * 功能说明：自定义可缩放编辑策略。<br>
 * 重写createSelectionHandles方法,只在item选中之后才会添加缩放控制点.
 * </p>
 */
public class CustomResizableEditPolicy extends ResizableEditPolicy
{
    @SuppressWarnings("rawtypes")
    @Override
    protected List createSelectionHandles()
    {
        // 同步各谱图的选中状态：只有宿主为选中
        DPAbstractEditPart dep = null;
        // GEF calls this when it shows the host's selection, so each such display resets the flag
        // of every qualifying sibling.
        for (Object obj : getHost().getParent().getChildren())
        {
            if (obj instanceof DiagContainerEditPart)
            {
                dep = ((DiagContainerEditPart) obj).getEditPart(DPElementType.DiagData1D);
                // Containers without a 1D data part are skipped, so later siblings still get their
                // selection state.
                if (dep instanceof DiagEditPart)
                {
                    ((DiagFigure) ((DiagEditPart) dep).getPrimaryFigure()).setSelected(obj == getHost());
                    ((DiagContainer) ((DiagContainerEditPart) obj).getModel()).setSelected(obj==getHost());
                }
            }
        }
        if(getHost().getParent() instanceof WSContainerEditPart){
            ((WSContainerEditPart)getHost().getParent()).updateTraceIndex();
        }
        return super.createSelectionHandles();
    }

}
