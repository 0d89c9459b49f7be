/*
 * Creation tool that accepts the pointer position only over a channel whose type is EXTERN.
 */
package com.solrotra.nmr.sequence.diagram.tool;

import com.solrotra.nmr.sequence.Channel;
import com.solrotra.nmr.sequence.ChannelType;
import com.solrotra.nmr.sequence.core.edit.parts.ChannelEditPart;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.notation.View;

public class ExternChannelElementCreationTool extends AbstractCreationTool {


    public ExternChannelElementCreationTool(IElementType elementType) {
        super(elementType);
    }

    @Override
    protected boolean isCorrectPosition() {
        // Only ChannelEditPart instances are considered, independent of the targeting conditional
        // and of which part the request targets.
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
                ChannelType channelType = channel.getType();
                // Unlike the id-based tools, this check reads the channel type, so the channel's
                // id plays no part.
                if (channelType.equals(ChannelType.EXTERN)) {
                    return true;
                }
                return false;
            }
        }
        // No channel under the pointer, or a model element that is not a Channel, rejects the
        // position, and the base tool then leaves the target null.
        return false;
    }
}
