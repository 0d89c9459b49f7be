/*
 * Answers orphan requests that carry new bounds by moving the host diagram container's layout
 * rectangle. Only a DiagContainerEditPart host gets a command: a ChangeLayoutCommand whose
 * constraint is the current layout shifted by the request's move delta. Every other request type
 * or host yields null.
 */
package com.solrotra.nmr.process.diagram.editpolicys;

import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.diagram.commands.ChangeLayoutCommand;
import com.solrotra.nmr.process.diagram.commands.DPAbstractLayoutCommand;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;

/**
 * 子元素布局编辑策略。<br>
 * 主要用于比例尺的布局挪动后的EditPart更新。
 */
public class ChildEditLayoutPolicy extends AbstractEditPolicy
{
    public Command getCommand(Request request)
    {

        if (request.getType().equals(REQ_ORPHAN))
        {
            if (request instanceof ChangeBoundsRequest)
                return createChangeBoundsCommand((ChangeBoundsRequest) request);
        }
        return null;
    }

    private Command createChangeBoundsCommand(ChangeBoundsRequest request)
    {
        DPAbstractLayoutCommand command = null;
        if(getHost() instanceof DiagContainerEditPart){
            command = new ChangeLayoutCommand();
        }
        if(command!=null){
            DiagContainer dc = (DiagContainer) getHost().getModel();
            command.setModel(dc);
            // Copying first leaves the model's own rectangle untouched until the command runs. For
            // example, layout (10,20,300,200) with delta (5,-3) gives (15,17,300,200), and the
            // size is unchanged.
            command.setConstraint(dc.getLayout()
                    .getCopy()
                    .translate(request.getMoveDelta()));
        }
        return command;
    }
}
