/*
 * Creation tool for elements on a channel whose id contains "gx". It also remembers in a flag that
 * such a position was seen, and the factory reads that flag when choosing between the Gx, Gy and
 * Gz tools.
 */
package com.solrotra.nmr.sequence.diagram.tool;

import com.solrotra.nmr.sequence.Channel;
import com.solrotra.nmr.sequence.core.edit.parts.ChannelEditPart;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.notation.View;

public class GxChannelElementCreationTool extends AbstractCreationTool {

    /**
     * Only ever set to true, in isCorrectPosition, and never reset, so once set it stays true for
     * the life of this tool.
     */
    private boolean isCorrect = false;

    public GxChannelElementCreationTool(IElementType elementType) {
        super(elementType);

    }

    @Override
    protected boolean isCorrectPosition() {
        // Searches for a ChannelEditPart with a conditional of its own, regardless of the tool's
        // targeting conditional.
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
                // Substring match: "gx" or "gx1" pass, while "gy" does not.
                if (id.contains("gx")) {
                    isCorrect = true;
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public boolean getCorrectPositionstate() {
        return isCorrect;
    }
}
