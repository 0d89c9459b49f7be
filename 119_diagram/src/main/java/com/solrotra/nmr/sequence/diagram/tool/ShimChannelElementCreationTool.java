/*
 * Restricts where a sequence element can be created to shim channels. isCorrectPosition looks up
 * the channel edit part under the pointer, reads the semantic element behind its notation view,
 * and accepts only a Channel whose type is SHIM.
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

public class ShimChannelElementCreationTool extends AbstractCreationTool {
    
    
    public ShimChannelElementCreationTool(IElementType elementType) {
        super(elementType);
    }

    /**
     * Creation is only allowed on top of a shim channel.
     */
    @Override
    protected boolean isCorrectPosition() {
        // The conditional accepts only ChannelEditPart, so child elements drawn over a channel do
        // not stop the lookup from reaching the channel itself.
        EditPart targetEditPart = getCurrentViewer().findObjectAtExcluding(getLocation(), getExclusionSet(), new EditPartViewer.Conditional() {

            @Override
            public boolean evaluate(EditPart editpart) {
                return editpart instanceof ChannelEditPart;
            }});
        if (targetEditPart != null) {
            EObject targetElement = ((View)targetEditPart.getModel()).getElement();
            if (targetElement instanceof Channel) {
                ChannelType type = ((Channel) targetElement).getType();
                if (type.equals(ChannelType.SHIM))
                    return true;
            }
        }
        // Empty canvas, a non-Channel element or any other channel type all end here, disallowing
        // creation.
        return false;
    }

}
