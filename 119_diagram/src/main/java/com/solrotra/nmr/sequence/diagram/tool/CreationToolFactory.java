/*
 * Chooses the creation tool class for a palette element type: an acquisition tool, a channel tool,
 * or a tool for a particular kind of channel, with a plain CreationTool for every other type. Only
 * the channel tool receives the palette id.
 */
package com.solrotra.nmr.sequence.diagram.tool;

import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import org.eclipse.gmf.runtime.diagram.ui.tools.CreationTool;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;

public class CreationToolFactory {

    public static CreationTool createCreationTool(IElementType elementType, String id) {
        CreationTool tool = null;

        // Element types are compared by reference against the SequenceElementTypes constants.
        if (elementType == SequenceElementTypes.Acquire_3013) {
            tool = new AcqCreationTool(elementType);
        } else if (elementType == SequenceElementTypes.Channel_3001) {
            tool = new ChannelCreationTool(elementType, id);
        } else if (elementType == SequenceElementTypes.Pulse_3005 || elementType == SequenceElementTypes.Delay_3006 || elementType == SequenceElementTypes.CompositePulse_3014 || elementType == SequenceElementTypes.ShapePulse_3018 || elementType == SequenceElementTypes.RfDetect_3022
                || elementType == SequenceElementTypes.SweepFreqPulse_3023 || elementType == SequenceElementTypes.DecOn_3021 || elementType == SequenceElementTypes.DecOff_3026 || elementType == SequenceElementTypes.DecTemp_3028) {
            // These element types all use the tool that accepts channels whose id contains "f".
            tool = new RFChannelElementCreationTool(elementType);
        } else if (elementType == SequenceElementTypes.Gradient_3017 || elementType == SequenceElementTypes.ShapeGradient_3019) {
            // Gradient types try the Gx tool first, then Gy, and keep the first whose
            // getCorrectPositionstate reports true. That flag is set only inside the tool's own
            // isCorrectPosition, and Gz is the last choice, with no check.
            tool = new GxChannelElementCreationTool(elementType);
            if (!((GxChannelElementCreationTool) tool).getCorrectPositionstate()) {
                tool = null;
                tool = new GyChannelElementCreationTool(elementType);
                if (!((GyChannelElementCreationTool) tool).getCorrectPositionstate()) {
                    tool = null;
                    tool = new GzChannelElementCreationTool(elementType);
                }
            }
        } else if (elementType == SequenceElementTypes.Gz_3012 || elementType == SequenceElementTypes.GradUnBlank_3024 || elementType == SequenceElementTypes.GradBlank_3025) {
            // Gz-only types skip the Gx and Gy attempts.
            tool = new GzChannelElementCreationTool(elementType);
        } else if (elementType == SequenceElementTypes.Shim_3020) {
            tool = new ShimChannelElementCreationTool(elementType);
        } else if (elementType == SequenceElementTypes.ExternOut_3027) {
            tool = new ExternChannelElementCreationTool(elementType);
        } else {
            // Unlisted types get the GMF CreationTool, with no channel position check.
            tool = new CreationTool(elementType);
        }

        return tool;
    }


}
