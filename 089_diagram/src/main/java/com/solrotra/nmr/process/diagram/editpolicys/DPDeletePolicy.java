/*
 * Chooses the delete command for a part from its kind and the active workspace's processing
 * dimension. Diagram containers listed in the viewer's "Illustrations" property get an
 * IlluDeleteCommand, which also receives that list. In 1D, peak and integral parts get a
 * PeakIntegralDeleteCommand under their DiagData parent. In other dimensions, 2D peak, phase-peak
 * and 2D integral parts get a DefaultDeleteCommand. Every other case returns null, leaving the
 * delete request without a command.
 */
package com.solrotra.nmr.process.diagram.editpolicys;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.diagram.commands.DefaultDeleteCommand;
import com.solrotra.nmr.process.diagram.commands.IlluDeleteCommand;
import com.solrotra.nmr.process.diagram.commands.PeakIntegralDeleteCommand;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.util.List;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * <p>
 * 类名：DPDeletePolicy.java
 * </p>
 * <p>
 * 功能说明：删除策略
 * </p>
 */
public class DPDeletePolicy extends ComponentEditPolicy
{
    protected Command createDeleteCommand(GroupRequest deleteRequest)
    {
        // 比例尺删除不弹出
        if (getHost() instanceof DiagContainerEditPart)
        {
            // A container that is not in the list falls through to null, so this policy gives
            // ordinary diagram containers no delete command. Because of the else-if, containers
            // never reach the branch below.
            List<Container> illustrations = (List<Container>) getHost().getViewer().getProperty("Illustrations");
            if (illustrations.contains(getHost().getModel()))
            {// 比例尺的删除
                IlluDeleteCommand ddc = new IlluDeleteCommand();
                ddc.setChild((Container) getHost().getModel());
                ddc.setParent((Container) getHost().getParent().getModel());
                ddc.setIllustrations(illustrations);
                return ddc;
            }
        }
        else if (getHost() instanceof DPAbstractEditPart)
        {
            DPAbstractEditPart abstractEditPart = (DPAbstractEditPart) getHost();
            // Only DIM_1 takes the 1D branch; every other dimension is checked against the 2D
            // kinds.
            if (NmrDataCenter.getInstance().getActiveWorkSpace().getDimension(CommonStruct.ParaType.PROC).equals(
                    CommonStruct.Dimension.DIM_1))
            {
                if (DPElementType.Peak.equals(abstractEditPart.getType())
                        || DPElementType.Integral.equals(abstractEditPart.getType()))
                {
                    PeakIntegralDeleteCommand deleteCommand = new PeakIntegralDeleteCommand();
                    // Casting the parent to DiagData assumes 1D peaks and integrals sit directly
                    // under a spectrum part. The 2D kinds below only need a DPElement parent.
                    deleteCommand.setChild((DPElement) getHost().getModel());
                    // 父元素是 DiagData
                    deleteCommand.setParent((DiagData) getHost().getParent().getModel());
                    return deleteCommand;
                }
            }
            else
            {
                if (DPElementType.Peak2D.equals(abstractEditPart.getType())
                        || DPElementType.Peak2DForPhase.equals(abstractEditPart.getType())
                        || DPElementType.Integral2D.equals(abstractEditPart.getType()))
                {
                    DefaultDeleteCommand command = new DefaultDeleteCommand();
                    command.setChild((DPElement) getHost().getModel());
                    command.setParent((DPElement) getHost().getParent().getModel());
                    return command;
                }
            }
        }

        return null;
    }

}
