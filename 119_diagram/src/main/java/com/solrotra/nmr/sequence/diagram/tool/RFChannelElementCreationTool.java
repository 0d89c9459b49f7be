/*
 * Creation tool for RF-side elements that accepts the pointer position only over a channel whose
 * id contains "f".
 */
package com.solrotra.nmr.sequence.diagram.tool;

import com.solrotra.nmr.sequence.Channel;
import com.solrotra.nmr.sequence.core.edit.parts.ChannelEditPart;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.notation.View;

public class RFChannelElementCreationTool extends AbstractCreationTool {


    public RFChannelElementCreationTool(IElementType elementType) {
        super(elementType);
    }

    @Override
    protected boolean isCorrectPosition() {
        // Searches for a ChannelEditPart with a conditional of its own, so the result does not
        // depend on the tool's targeting conditional.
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
                // Substring test: "f1" or "f2" pass while "gz" does not, and so does any id with
                // an "f" anywhere in it.
                if (id.contains("f")) {
                    return true;
                }
                return false;
            }
        }
        // No channel under the pointer rejects the position.
        return false;
    }
}
