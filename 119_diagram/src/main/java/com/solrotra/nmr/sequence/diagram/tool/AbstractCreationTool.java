/*
 * Base for tools that place a sequence element on a channel. The subclass's isCorrectPosition
 * decides whether the pointer may target anything at all. The create request is tagged with the id
 * of the channel under the pointer and an insertion index among sibling elements. On mouse release
 * a new model element is first handed to the active sequence editor, and then the superclass
 * performs the creation.
 */
package com.solrotra.nmr.sequence.diagram.tool;

import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.Channel;
import com.solrotra.nmr.sequence.Element;
import com.solrotra.nmr.sequence.SequenceFactory;
import com.solrotra.nmr.sequence.core.edit.parts.AbstractElementEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.ChannelEditPart;
import com.solrotra.nmr.sequence.core.util.RequestExtendedDataKeyConstants;
import com.solrotra.nmr.sequence.diagram.part.SequenceMultipageEditor;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gmf.runtime.diagram.ui.tools.CreationTool;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;

public abstract class AbstractCreationTool extends CreationTool implements RequestExtendedDataKeyConstants {
    protected Logger log = LoggerFactory.getLogger("sequence");

    public AbstractCreationTool(IElementType elementType) {
        super(elementType);
    }
    
    @Override
    protected boolean handleButtonUp(int button) {
        // A new instance of the element type's EClass; it goes to the editor only, while the
        // superclass still performs the creation below.
        Element psElem = (Element) SequenceFactory.eINSTANCE.create(getElementType().getEClass());
        try {
            IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
            if (editor != null && editor instanceof SequenceMultipageEditor) {
                SequenceMultipageEditor spe = (SequenceMultipageEditor) editor;
                spe.addPhasesAndParams(psElem);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return super.handleButtonUp(button);
    }

    @Override
    protected void updateTargetRequest() {
        super.updateTargetRequest();
        CreateRequest createRequest = getCreateRequest();
        if (createRequest == null) {
            return;
        }
    }

    protected void updateTargetRequest(EditPart curEditPart) {

        // With no request or no target, neither the channel id nor the index is updated, so values
        // from an earlier pointer position remain.
        if ((getTargetRequest() == null) || (getTargetEditPart() == null)) {
            return;
        }

        CreateRequest request = (CreateRequest) getTargetRequest();
        // Null when no channel lies under the pointer.
        request.getExtendedData().put("channel id", getChannelID()); //$NON-NLS-1$
        if (curEditPart != null && curEditPart instanceof AbstractElementEditPart) {
            // position of the element under the mouse among its siblings
            int index = 0;
            for (Object object : curEditPart.getParent().getChildren()) {
                // Siblings are matched by hashCode; when nothing matches, index ends at the
                // sibling count.
                if (object.hashCode() == curEditPart.hashCode()) {
                    break;
                }
                index++;
            }
            // insert after the element when the mouse is on its right half
            Rectangle bounds = ((AbstractElementEditPart) curEditPart).getFigure().getBounds().getCopy();
            ((AbstractElementEditPart) curEditPart).getFigure().translateToAbsolute(bounds);
            // The bounds were copied because translateToAbsolute changes its argument. For
            // example, with absolute x=100 and width=40, a pointer at x=125 is past 120, so index
            // 2 becomes 3.
            if (request.getLocation().x > bounds.x + bounds.width / 2) {
                index++;
            }
            request.getExtendedData().put("index", index);
        } else {
            // the tool keeps one request, so an index set over an earlier element is dropped
            request.getExtendedData().remove("index");
        }

    }

    @Override
    protected boolean updateTargetUnderMouse() {
        if (!isTargetLocked()) {
            EditPart editPart = null;
            // The viewer is searched only when the subclass accepts the position; otherwise the
            // target becomes null and updateTargetRequest(EditPart) returns at once.
            if (getCurrentViewer() != null && isCorrectPosition()) {
                editPart = getCurrentViewer().findObjectAtExcluding(getLocation(), getExclusionSet(), getTargetingConditional());
            }
            EditPart targetEditPart = editPart;
            if (editPart != null) {
                targetEditPart = editPart.getTargetEditPart(getTargetRequest());
            }

            boolean changed = getTargetEditPart() != targetEditPart;
            setTargetEditPart(targetEditPart);

            // Passes the part under the mouse, not its target, so the index is counted among that
            // element's siblings.
            updateTargetRequest(editPart);

            return changed;
        } else {
            return false;
        }
    }

    private String getChannelID() {
        // Uses its own ChannelEditPart-only conditional rather than the targeting one, so the
        // channel is found whatever part is the target.
        EditPart editPart = getCurrentViewer().findObjectAtExcluding(getLocation(), getExclusionSet(), new EditPartViewer.Conditional() {
            @Override
            public boolean evaluate(org.eclipse.gef.EditPart editpart) {
                if (editpart instanceof ChannelEditPart) {
                    return true;
                }
                return false;
            }
        });

        if (editPart != null && editPart instanceof ChannelEditPart) {
            View view = (View) editPart.getModel();
            Channel channel = (Channel) view.getElement();
            return channel.getId();
        }

        return null;
    }
    /**
     * True when the pointer is over a channel that may hold this tool's element.
     */
    protected abstract boolean isCorrectPosition();
}
