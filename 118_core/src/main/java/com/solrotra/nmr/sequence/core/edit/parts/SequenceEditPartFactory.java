/*
 * Turns GMF notation views into this diagram's edit parts, picking the class by the visual ID from
 * SequenceVisualIDRegistry. It passes this factory's editable flag to most parts, and the
 * NmrDataID to parts whose constructors accept it. Non-View models, and views whose ID matches no
 * case, go to createUnrecognizedEditPart, which returns null. It also exposes a static helper that
 * supplies text cell editor locators.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.core.util.SequenceVisualIDRegistry;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ITextAwareEditPart;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.gmf.tooling.runtime.directedit.locator.CellEditorLocatorAccess;
import org.slf4j.Logger;

public class SequenceEditPartFactory implements EditPartFactory
{
    /**
     * Each created edit part is logged at debug level through this "sequence" logger.
     */
    Logger logger = LoggerFactory.getLogger("sequence");
    /**
     * Passed to every created part except ChannelsEditPart, which always receives true.
     */
    private boolean editable = true;
    /**
     * Stays null with the no-argument constructor, so parts built then receive a null NmrDataID.
     */
    private NmrDataID nmrDataId = null;

    public SequenceEditPartFactory()
    {
    }

    /**
     * 序列可编辑，并且制定出相应的脉冲实体的出处来访问相关形状；
     */
    public SequenceEditPartFactory(boolean editable, NmrDataID nmrDataID)
    {
        // Chains to the no-argument constructor, so the logger field is initialized first, and
        // then both settings are overwritten.
        this();
        this.editable = editable;
        this.nmrDataId = nmrDataID;
    }

    public EditPart createEditPart(EditPart context, Object model)
    {

        // Any non-View model skips the switch and ends up as a null edit part.
        if (model instanceof View)
        {
            View view = (View) model;
            // Only the braced cases assign this variable, so the classes they build must be
            // AbstractElementEditPart subtypes for the assignment to compile.
            AbstractElementEditPart editPart = null;
            // The case values are the edit parts' VISUAL_IDs, the same constants that
            // SequenceVisualIDRegistry returns and that SequenceEditPart uses as semantic hints for
            // its slices and channels children.
            switch (SequenceVisualIDRegistry.getVisualID(view))
            {

                // The root sequence part gets the editable flag but no NmrDataID.
                case SequenceEditPart.VISUAL_ID:
                    logger.debug("create sequenceEditPart");
                    return new SequenceEditPart(view, editable);
                case SlicesEditPart.VISUAL_ID:
                    logger.debug("create slices EditPart");
                    return new SlicesEditPart(view, editable, nmrDataId);
                case SliceEditPart.VISUAL_ID:
                    logger.debug("create slice EditPart");
                    return new SliceEditPart(view, editable, nmrDataId);
                case ChannelsEditPart.VISUAL_ID:
                    logger.debug("create channels EditPart");
                    // The literal true makes the channels pane editable even when the factory was
                    // built with editable false.
                    return new ChannelsEditPart(view, true, nmrDataId);
                case ChannelEditPart.VISUAL_ID:
                    logger.debug("create channel EditPart");
                    return new ChannelEditPart(view, editable, nmrDataId);
                // Loop and hard loop parts take only the view and the editable flag.
                case LoopEditPart.VISUAL_ID:
                    logger.debug("create loop EditPart");
                    return new LoopEditPart(view, editable);
                case HardLoopEditPart.VISUAL_ID:
                    logger.debug("create HardLoop EditPart");
                    return new HardLoopEditPart(view, editable);
                case PulseEditPart.VISUAL_ID:
                    logger.debug("create pulse EditPart");
                    {
                        editPart = new PulseEditPart(view, editable, nmrDataId);
                        return editPart;
                    }
                case DelayEditPart.VISUAL_ID:
                    logger.debug("create delay EditPart");
                    {
                        editPart = new DelayEditPart(view, editable, nmrDataId);
                        return editPart;
                    }
                case AcquireEditPart.VISUAL_ID:
                    logger.debug("create acquire EditPart");
                    {
                        editPart = new AcquireEditPart(view, editable, nmrDataId);
                        return editPart;
                    }
                case CompositePulseEditPart.VISUAL_ID:
                    logger.debug("create compositepulse EditPart");
                    {
                        editPart = new CompositePulseEditPart(view, editable, nmrDataId);
                        return editPart;
                    }
                case ShimEditPart.VISUAL_ID:
                    logger.debug("create shim EditPart");
                    {
                        editPart = new ShimEditPart(view, editable, nmrDataId);
                        return editPart;
                    }
                case ShapePulseEditPart.VISUAL_ID:
                    logger.debug("create shapepulse EditPart");
                    {
                        editPart = new ShapePulseEditPart(view, editable, nmrDataId);
                        return editPart;
                    }

                // The if part and the gradient-axis parts below return directly instead of going
                // through the editPart variable.
                case IfEditPart.VISUAL_ID:
                    logger.debug("create if EditPart");
                    return new IfEditPart(view, editable, nmrDataId);
                case GfEditPart.VISUAL_ID:
                    logger.debug("create gf EditPart");

                    return new GfEditPart(view, editable, nmrDataId);

                case GzEditPart.VISUAL_ID:
                    logger.debug("create gz EditPart");

                    return new GzEditPart(view, editable, nmrDataId);
                case GyEditPart.VISUAL_ID:
                    logger.debug("create gy EditPart");

                    return new GyEditPart(view, editable, nmrDataId);
                case GxEditPart.VISUAL_ID:
                    logger.debug("create gx EditPart");

                    return new GxEditPart(view, editable, nmrDataId);
                case GpEditPart.VISUAL_ID:
                    logger.debug("create gp EditPart");

                    return new GpEditPart(view, editable, nmrDataId);
                case GsEditPart.VISUAL_ID:
                    logger.debug("create gs EditPart");

                    return new GsEditPart(view, editable, nmrDataId);
                case GradientEditPart.VISUAL_ID:
                    logger.debug("create gradient EditPart");
                    {
                        editPart = new GradientEditPart(view, editable, nmrDataId);
                        return editPart;
                    }
                case ShapeGradientEditPart.VISUAL_ID:
                    logger.debug("create shapegradient EditPart");
                    {
                        editPart = new ShapeGradientEditPart(view, editable, nmrDataId);
                        return editPart;
                    }

                // The three decoupling parts take the same three arguments as the element parts
                // above.
                case DecouplingEditPart.VISUAL_ID:

                    logger.debug("create decoup EditPart");
                    return new DecouplingEditPart(view, editable, nmrDataId);
                case DecOnEditPart.VISUAL_ID:

                    logger.debug("create decon EditPart");
                    return new DecOnEditPart(view, editable, nmrDataId);
                case DecOffEditPart.VISUAL_ID:

                    logger.debug("create decoff EditPart");
                    return new DecOffEditPart(view, editable, nmrDataId);
                case SweepFreqPulseEditPart.VISUAL_ID:
                    logger.debug("create SweepFreqPulse EditPart");
                    {
                        editPart = new SweepFreqPulseEditPart(view, editable, nmrDataId);
                        return editPart;
                    }
                case GradUnBlankEditPart.VISUAL_ID:
                    logger.debug("create GradUnBlank EditPart");
                    {
                        editPart = new GradUnBlankEditPart(view, editable, nmrDataId);
                        return editPart;
                    }
                case GradBlankEditPart.VISUAL_ID:
                    logger.debug("create GradBlank EditPart");
                    {
                        editPart = new GradBlankEditPart(view, editable, nmrDataId);
                        return editPart;
                    }
                case RfDetectEditPart.VISUAL_ID:
                    logger.debug("create RfDetect EditPart");
                    {
                        editPart = new RfDetectEditPart(view, editable, nmrDataId);
                        return editPart;
                    }
                case ExternOutEditPart.VISUAL_ID:
                    logger.debug("create ExternOut EditPart");

                    return new ExternOutEditPart(view, editable, nmrDataId);

                case DecTempEditPart.VISUAL_ID:
                    logger.debug("create DecTemp EditPart");
                    return new DecTempEditPart(view, editable, nmrDataId);
            }

        }
        // Reached both for non-View models and for view IDs that match none of the cases.
        return createUnrecognizedEditPart(context, model);
    }

    /**
     * Always returns null, so GEF gets no edit part for an unrecognized model.
     */
    private EditPart createUnrecognizedEditPart(EditPart context, Object model)
    {
        // Handle creation of unrecognized child node EditParts here
        return null;
    }

    public static CellEditorLocator getTextCellEditorLocator(
            ITextAwareEditPart source)
    {
        // Delegates to the GMF tooling runtime's shared locator access, so every text-aware part
        // uses the same locator logic.
        return CellEditorLocatorAccess.INSTANCE.getTextCellEditorLocator(source);
    }

}
