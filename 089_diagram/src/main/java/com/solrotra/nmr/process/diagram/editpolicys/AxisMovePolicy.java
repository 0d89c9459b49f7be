/*
 * Builds the move command for an axis part. It shifts the 1D spectrum of the axis's container
 * together with every other model that the spectrum part reports. The per-model command comes from
 * DPMovePolicy. Unlike the inherited request-level method, this version does not check that the
 * parent is a DiagContainerEditPart.
 */
package com.solrotra.nmr.process.diagram.editpolicys;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.requests.DPMoveRequest;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;

/**
 * <p>
 * 类名：AxisMovePolicy.java
 * </p>
 * <p>
 * 功能说明：坐标轴微件移动策略。
 * </p>
 */
public class AxisMovePolicy extends DPMovePolicy
{

    @Override
    protected Command createMoveCommand(Request moveRequest)
    {
        // The cast assumes the axis is a direct child of a diagram container; any other parent
        // raises ClassCastException here.
        DiagContainerEditPart containerEditPart = (DiagContainerEditPart)getHost().getParent();
        DiagEditPart diagEditPart = (DiagEditPart) containerEditPart.getEditPart(DPElementType.DiagData1D);
        if(diagEditPart == null){
            NmrDPLog.proLogger().warn("diagEditPart is null.");
            return null;
        }
        CompoundCommand cmds = new CompoundCommand();
        DiagData child = (DiagData) diagEditPart.getModel();
        DPMoveRequest req = (DPMoveRequest) moveRequest;
        // A null per-model command, produced when a request location is missing, is dropped by
        // CompoundCommand.add.
        cmds.add(createMoveCommand(child, req));

        // spec_main => main or overlay
        for (DiagData otherModel : diagEditPart.getOtherModels())
        {
            cmds.add(createMoveCommand(otherModel, req));
        }
        return cmds;
    }
}
