package com.solrotra.nmr.sequence.diagram.tool;

import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;
import com.solrotra.nmr.sequence.diagram.language.Messages;

import org.eclipse.draw2d.Cursors;
import org.eclipse.gef.SharedCursors;
import org.eclipse.gef.Tool;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gmf.runtime.diagram.ui.internal.services.palette.PaletteToolEntry;
import org.eclipse.gmf.runtime.diagram.ui.tools.CreationTool;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;

/**
 * @generated
 */
public class SequencePaletteFactory {

    /**
     * @generated
     */
    public static final String RF_CHANNEL_ID = "createRFChannelCreationTool"; //$NON-NLS-1$
    public static final String GX_CHANNEL_ID = "createGxChannelCreationTool"; //$NON-NLS-1$
    public static final String GY_CHANNEL_ID = "createGyChannelCreationTool"; //$NON-NLS-1$
    public static final String GZ_CHANNEL_ID = "createGzChannelCreationTool"; //$NON-NLS-1$
    public static final String ACQ_CHANNEL_ID = "createACQChannelCreationTool"; //$NON-NLS-1$
    public static final String SHIM_CHANNEL_ID = "createShimChannelCreationTool"; //$NON-NLS-1$
    public static final String EXTERN_CHANNEL_ID = "createExternChannelCreationTool"; //$NON-NLS-1$

    /**
     * @generated
     */
    public void fillPalette(PaletteRoot paletteRoot) {
        PaletteGroup paletteGroup = new PaletteGroup(
                Messages.SequenceSelectGroup_title);
        ToolEntry toolEntry = new CustomPanningSelectionToolEntry();
        paletteRoot.setDefaultEntry(toolEntry);
        paletteGroup.add(toolEntry);
        paletteRoot.add(paletteGroup);
        paletteRoot.add(createSequenceChannelGroup());
        paletteRoot.add(createSequenceElementGroup());
        paletteRoot.add(createSequenceControlGroup());
    }

    /**
     * @generated
     */
    private PaletteContainer createSequenceElementGroup() {
        PaletteDrawer paletteGroup = new PaletteDrawer(
                Messages.SequenceElementGroup_title);
        paletteGroup.setId("createSequenceElementGroup"); //$NON-NLS-1$
        paletteGroup.add(createPulseCreationTool());
        paletteGroup.add(createShapePulseCreationTool());
        paletteGroup.add(createCompositePulseCreationTool());
        paletteGroup.add(createAcquireCreationTool());
        paletteGroup.add(createDelayCreationTool());
        paletteGroup.add(createGradientCreationTool());
        paletteGroup.add(createShapeGradientCreationTool());
        paletteGroup.add(createShimCreationTool());
        paletteGroup.add(createGradUnBlankCreationTool());
        paletteGroup.add(createGradBlankCreationTool());
        paletteGroup.add(createDecOnCreationTool());
        paletteGroup.add(createDecOffCreationTool());
        paletteGroup.add(createExternOutCreationTool());
        return paletteGroup;
    }

    /**
     * @generated
     */
    private PaletteContainer createSequenceChannelGroup() {
        PaletteDrawer paletteGroup = new PaletteDrawer(
                Messages.SequenceChannelGroup_title);
        paletteGroup.setId("createSequenceChannelGroup"); //$NON-NLS-1$
        paletteGroup.add(createRFChannelCreationTool());
        paletteGroup.add(createGzChannelCreationTool());

        paletteGroup.add(createShimChannelCreationTool());

        paletteGroup.add(createExternChannelCreationTool());

        return paletteGroup;
    }

    /**
     * @generated
     */
    private PaletteContainer createSequenceControlGroup() {
        PaletteDrawer paletteGroup = new PaletteDrawer(
                Messages.SequenceControlGroup_title);
        paletteGroup.setId("createSequenceControlGroup"); //$NON-NLS-1$
        paletteGroup.add(createLoopCreationTool());
        paletteGroup.add(createHardLoopCreationTool());
        paletteGroup.add(createIfCreationTool());
        paletteGroup.add(createDecouplingCreationTool());
        return paletteGroup;
    }

    /**
     * @generated
     */
    private ToolEntry createGfCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(Messages.Gf3CreationTool_title,
                Messages.Gf3CreationTool_desc, SequenceElementTypes.Gf_3007);
        entry.setId("createGfCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Gf_3007));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createGpCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(Messages.Gp4CreationTool_title,
                Messages.Gp4CreationTool_desc, SequenceElementTypes.Gp_3008);
        entry.setId("createGpCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Gp_3008));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createGsCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(Messages.Gs5CreationTool_title,
                Messages.Gs5CreationTool_desc, SequenceElementTypes.Gs_3009);
        entry.setId("createGsCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Gs_3009));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createGxCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(
                Messages.Gx10CreationTool_title, Messages.Gx10CreationTool_desc,
                SequenceElementTypes.Gx_3010);
        entry.setId("createGxCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Gx_3010));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createGzCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(
                Messages.Gz11CreationTool_title, Messages.Gz11CreationTool_desc,
                SequenceElementTypes.Gz_3012);
        entry.setId("createGzCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Gz_3012));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createGyCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(
                Messages.Gy12CreationTool_title, Messages.Gy12CreationTool_desc,
                SequenceElementTypes.Gy_3011);
        entry.setId("createGyCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Gy_3011));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createSweepFreqPulseCreationTool() {
        NodeToolEntry entry = new NodeToolEntry("SweepFreq Pulse", "Create new SweepFreq Pulse", SequenceElementTypes.SweepFreqPulse_3023);
        entry.setId("createSweepFreqPulseCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes.getImageDescriptor(SequenceElementTypes.SweepFreqPulse_3023));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createRfDetectCreationTool() {
        NodeToolEntry entry = new NodeToolEntry("RFDetect Pulse", "Create new RFDetect Pulse", SequenceElementTypes.RfDetect_3022);
        entry.setId("createRfDetectCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes.getImageDescriptor(SequenceElementTypes.RfDetect_3022));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createGradientCreationTool() {
        NodeToolEntry entry = new NodeToolEntry (
                Messages.Gradient17CreationTool_title,
                Messages.Gradient17CreationTool_desc,
                SequenceElementTypes.Gradient_3017);
        entry.setId("createGradientCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Gradient_3017));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }


    /**
     * @generated
     */
    private ToolEntry createGradUnBlankCreationTool() {
        NodeToolEntry entry = new NodeToolEntry("GradUnBlank", "Create new GradUnBlank", SequenceElementTypes.GradUnBlank_3024);
        entry.setId("createGradUnBlankCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes.getImageDescriptor(SequenceElementTypes.GradUnBlank_3024));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createGradBlankCreationTool() {
        NodeToolEntry entry = new NodeToolEntry("GradBlank", "Create new GradBlank", SequenceElementTypes.GradBlank_3025);
        entry.setId("createGradBlankCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes.getImageDescriptor(SequenceElementTypes.GradBlank_3025));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createDecOnCreationTool() {
        NodeToolEntry entry = new NodeToolEntry("DecOn", "Create new DecOn", SequenceElementTypes.DecOn_3021);
        entry.setId("createDecOnCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes.getImageDescriptor(SequenceElementTypes.DecOn_3021));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createDecOffCreationTool() {
        NodeToolEntry entry = new NodeToolEntry("DecOff", "Create new DecOff", SequenceElementTypes.DecOff_3026);
        entry.setId("createDecOffCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes.getImageDescriptor(SequenceElementTypes.DecOff_3026));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createExternOutCreationTool() {
        NodeToolEntry entry = new NodeToolEntry("ExternOut", "Create new ExternOut", SequenceElementTypes.ExternOut_3027);
        entry.setId("createExternOutCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes.getImageDescriptor(SequenceElementTypes.ExternOut_3027));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }


    /**
     * @generated
     */
    private ToolEntry createShapeGradientCreationTool() {
        NodeToolEntry entry = new NodeToolEntry (
                Messages.ShapeGradient19CreationTool_title,
                Messages.ShapeGradient19CreationTool_desc,
                SequenceElementTypes.ShapeGradient_3019);
        entry.setId("createShapeGradientCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.ShapeGradient_3019));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createFragmentCreationTool() {
        ToolEntry entry = 
            new FragmentCreationToolEntry();
        entry.setSmallIcon(SequenceElementTypes
            .getImageDescriptor(SequenceElementTypes.Gy_3011));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
        }

        /**
     * @generated
     */
    private ToolEntry createRFChannelCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(
                Messages.RFChannelCreationTool_title,
                Messages.RFChannelCreationTool_desc,
                SequenceElementTypes.Channel_3001);
        entry.setId("createRFChannelCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Channel_3001));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createGxChannelCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(
                Messages.GxChannelCreationTool_title,
                Messages.GxChannelCreationTool_desc,
                SequenceElementTypes.Channel_3001);
        entry.setId("createGxChannelCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Channel_3001));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createGyChannelCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(
                Messages.GyChannelCreationTool_title,
                Messages.GyChannelCreationTool_desc,
                SequenceElementTypes.Channel_3001);
        entry.setId("createGyChannelCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Channel_3001));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createGzChannelCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(
                Messages.GzChannelCreationTool_title,
                Messages.GzChannelCreationTool_desc,
                SequenceElementTypes.Channel_3001);
        entry.setId("createGzChannelCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Channel_3001));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createShimChannelCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(
                Messages.ShimChannelCreationTool_title,
                Messages.ShimChannelCreationTool_desc,
                SequenceElementTypes.Channel_3001);
        entry.setId("createShimChannelCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Channel_3001));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createExternChannelCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(
                "Extern Channel", "Create new Extern Channel",
                SequenceElementTypes.Channel_3001);
        entry.setId("createExternChannelCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Channel_3001));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createACQChannelCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(
                Messages.ACQChannelCreationTool_title,
                Messages.ACQChannelCreationTool_desc,
                SequenceElementTypes.Channel_3001);
        entry.setId("createACQChannelCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Channel_3001));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createDelayCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(
                Messages.Delay9CreationTool_title,
                Messages.Delay9CreationTool_desc,
                SequenceElementTypes.Delay_3006);
        entry.setId("createDelayCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Delay_3006));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createHardLoopCreationTool() {
        NodeToolEntry entry = new NodeToolEntry("HardLoop", "Create new HardLoop",
                SequenceElementTypes.HardLoop_3029);
        entry.setId("createHardLoopCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.HardLoop_3029));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createLoopCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(Messages.Loop8CreationTool_title,
                Messages.Loop8CreationTool_desc, SequenceElementTypes.Loop_3003);
        entry.setId("createLoopCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Loop_3003));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createCompositePulseCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(
                Messages.CompositePulseCreationTool_title,
                Messages.CompositePulseCreationTool_desc,
                SequenceElementTypes.CompositePulse_3014);
        entry.setId("createCompositePulseCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.CompositePulse_3014));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createPulseCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(
                Messages.Pulse1CreationTool_title,
                Messages.Pulse1CreationTool_desc,
                SequenceElementTypes.Pulse_3005);
        entry.setId("createPulseCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Pulse_3005));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createShapePulseCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(
                Messages.ShapePulse18CreationTool_title,
                Messages.ShapePulse18CreationTool_desc,
                SequenceElementTypes.ShapePulse_3018);
        entry.setId("createShapePulseCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.ShapePulse_3018));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }


    /**
     * @generated
     */
    private ToolEntry createShimCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(
                Messages.Shim20CreationTool_title,
                Messages.Shim20CreationTool_desc,
                SequenceElementTypes.Shim_3020);
        entry.setId("createShimCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Shim_3020));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createAcquireCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(
                Messages.Acquire2CreationTool_title,
                Messages.Acquire2CreationTool_desc,
                SequenceElementTypes.Acquire_3013);
        entry.setId("createAcquireCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Acquire_3013));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createIfCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(
                Messages.IfCreationTool_title, Messages.IfCreationTool_desc,
                SequenceElementTypes.If_3015);
        entry.setId("createIfCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.If_3015));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private ToolEntry createDecouplingCreationTool() {
        NodeToolEntry entry = new NodeToolEntry(
                Messages.DecouplingCreationTool_title, Messages.DecouplingCreationTool_desc,
                SequenceElementTypes.Decoupling_3016);
        entry.setId("createDecouplingCreationTool"); //$NON-NLS-1$
        entry.setSmallIcon(SequenceElementTypes
                .getImageDescriptor(SequenceElementTypes.Decoupling_3016));
        entry.setLargeIcon(entry.getSmallIcon());
        return entry;
    }

    /**
     * @generated
     */
    private static class NodeToolEntry extends PaletteToolEntry {

        /**
         * @generated
         */
        private final IElementType elementType;

        /**
         * @generated
         */
        private NodeToolEntry(String title, String description,
                IElementType elementType) {
            super(null, title, null);
            setDescription(description);
            this.elementType = elementType;
        }

        /**
         * @generated
         */
        @Override
        public Tool createTool() {
            
            CreationTool tool = 
                CreationToolFactory.createCreationTool(
                    elementType, getId()
                );
            
            if (tool == null) {
                return null;
            }
            tool.setDefaultCursor(SharedCursors.CURSOR_TREE_ADD);
            tool.setDisabledCursor(Cursors.NO);
            tool.setProperties(getToolProperties());
            return tool;
        }
    }    
}
