package com.solrotra.nmr.sequence.diagram.tool;

import com.solrotra.nmr.sequence.Channel;
import com.solrotra.nmr.sequence.ChannelType;
import com.solrotra.nmr.sequence.core.edit.parts.ChannelEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.ChannelsEditPart;
import com.solrotra.nmr.sequence.core.util.RequestExtendedDataKeyConstants;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gmf.runtime.diagram.ui.tools.CreationTool;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.notation.View;

/**
 * Tool to create a Channel.<br>
 * 
 * Targets {@link ChannelsEditPart} only.<br>
 * Updates the "channel id" and "channel type" in the create request
 * extendedData.<br>
 * 
 */
public class ChannelCreationTool extends CreationTool implements RequestExtendedDataKeyConstants {

    /**
     * Palette tool id, determines the type of the created channel.
     * 
     */
    private String id;

    /**
     * id is the palette tool id and picks the channel type; ids without a case give F.
     */
    public ChannelCreationTool(IElementType elementType, String id) {
        super(elementType);
        this.id = id;
    }

    @Override
    protected void updateTargetRequest() {
        super.updateTargetRequest();

        updateChannelIDAndName();
        updateChannelType();
    }

    /**
     * Sets the default channel id: <channel type>+<channel count>, or only the
     * channel type name for Gx, Gy, Gz, shim and extern channels.
     * 
     */
    private void updateChannelIDAndName() {
        CreateRequest createRequest = getCreateRequest();
        Map extendedData = createRequest.getExtendedData();

        // The default id is recomputed on every update, since the pointer may now be over another channels area.
        extendedData.remove("channel id");

        String channelID;
        // Example: two F channels already under the mouse give a count of 3, so the id is the
        // type's name followed by 3.
        int channelCount = getChannelCount();

        // Gx,Gy,Gz ,shim and extern Whether the channel exists
        if (getChannelType().equals(ChannelType.GX) || getChannelType().equals(ChannelType.GY) || getChannelType().equals(ChannelType.GZ) || getChannelType().equals(ChannelType.SHIM) || getChannelType().equals(ChannelType.EXTERN)) {
            // These types allow one channel each. A count above 1 means one exists, so no id is
            // set and "channel id" stays absent.
            if (channelCount > 1) {
                return;
            }
        }
        if (getChannelType().equals(ChannelType.GX) || getChannelType().equals(ChannelType.GY) || getChannelType().equals(ChannelType.GZ) || getChannelType().equals(ChannelType.SHIM) || getChannelType().equals(ChannelType.EXTERN)) {
            channelID = getChannelType().getName();
        } else {
            channelID = getChannelType().getName() + channelCount;
        }

        extendedData.put("channel id", channelID);
    }

    /**
     * Sets the default channel type.
     * 
     */
    private void updateChannelType() {
        CreateRequest createRequest = getCreateRequest();
        Map extendedData = createRequest.getExtendedData();

        extendedData.remove("channel type");

        int channelCount = getChannelCount();

        // Gx,Gy,Gz, shim and extern Whether the channel exists
        if (getChannelType().equals(ChannelType.GX) || getChannelType().equals(ChannelType.GY) || getChannelType().equals(ChannelType.GZ) || getChannelType().equals(ChannelType.SHIM) || getChannelType().equals(ChannelType.EXTERN)) {
            // As for the id, no type is set when a single-instance channel already exists.
            if (channelCount > 1) {
                return;
            }
        }

        extendedData.put("channel type", getChannelType());

    }

    /**
     * Any unlisted tool id falls back to F. A null id throws NullPointerException in the String
     * switch.
     */
    private ChannelType getChannelType() {
        switch (id) {
        case "createRFChannelCreationTool":
            return ChannelType.F;
        case "createShimChannelCreationTool":
            return ChannelType.SHIM;
        case "createGxChannelCreationTool":
            return ChannelType.GX;
        case "createGyChannelCreationTool":
            return ChannelType.GY;
        case "createGzChannelCreationTool":
            return ChannelType.GZ;
        case "createACQChannelCreationTool":
            return ChannelType.ACQ;
        case "createExternChannelCreationTool":
            return ChannelType.EXTERN;
        default:
            return ChannelType.F;
        }
    }

    @Override
    protected EditPartViewer.Conditional getTargetingConditional() {
        return new EditPartViewer.Conditional() {
            @Override
            public boolean evaluate(EditPart editpart) {
                if (editpart instanceof ChannelsEditPart) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Calculate default number of channel of the same type
     * 
     * @return 1 plus the number of existing channels of this type
     */
    private int getChannelCount() {
        // Starts at 1, so the result is the next ordinal. Without a ChannelsEditPart under the
        // mouse it stays 1.
        int channelCount = 1;

        EditPart editPart = null;
        if (getCurrentViewer() != null) {
            editPart = getCurrentViewer().findObjectAtExcluding(getLocation(), getExclusionSet(), getTargetingConditional());
        }

        if (editPart != null && editPart instanceof ChannelsEditPart) {
            // Every child is cast to ChannelEditPart with a Channel model element; any other child
            // fails the cast.
            Iterator<ChannelEditPart> channels = ((ChannelsEditPart) editPart).getChildren().iterator();
            while (channels.hasNext()) {
                View channelView = (View) channels.next().getModel();
                Channel channel = (Channel) channelView.getElement();
                if (channel.getType().equals(getChannelType())) {
                    channelCount++;
                }
            }
            return channelCount;
        }
        return channelCount;
    }
}
