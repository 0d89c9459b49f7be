/*
 * Creation tool that accepts the pointer position only over a channel whose id contains "f" or
 * "acq".
 */
package com.solrotra.nmr.sequence.diagram.tool;

import com.solrotra.nmr.sequence.Channel;
import com.solrotra.nmr.sequence.core.edit.parts.ChannelEditPart;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.notation.View;

public class AcqCreationTool extends AbstractCreationTool {


    public AcqCreationTool(IElementType elementType) {
        super(elementType);
    }

    @Override
    protected boolean isCorrectPosition() {
        // Finds the channel part under the pointer with its own conditional, independent of the
        // tool's targeting conditional.
        EditPart editPart = getCurrentViewer().findObjectAtExcluding(getLocation(), getExclusionSet(), new EditPartViewer.Conditional() {
            public boolean evaluate(EditPart editpart) {
                if (editpart instanceof ChannelEditPart) {
                    return true;
                }
                return false;
            }
        });
        if (editPart != null) {
            View view = (View) editPart.getModel();
            EObject obj = view.getElement();
            if (obj instanceof Channel) {
                Channel channel = (Channel) obj;
                String id = channel.getId();
                // Plain substring test: ids such as "f1" or "acq" pass, while "gx" does not.
                if (id.contains("f") || id.contains("acq")) {
                    return true;
                }
                return false;
            }
        }
        // No channel under the pointer, or a model element that is not a Channel, also rejects the
        // position.
        return false;
    }
}
