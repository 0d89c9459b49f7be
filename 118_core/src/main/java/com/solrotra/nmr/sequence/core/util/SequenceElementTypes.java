package com.solrotra.nmr.sequence.core.util;

import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.core.SequenceCorePlugin;
import com.solrotra.nmr.sequence.core.edit.parts.AcquireEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.ChannelEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.ChannelsEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.CompositePulseEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.DecOffEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.DecOnEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.DecTempEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.DecouplingEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.DelayEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.ExternOutEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.GfEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.GpEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.GradBlankEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.GradUnBlankEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.GradientEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.GsEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.GxEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.GyEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.GzEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.HardLoopEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.IfEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.LoopEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.PulseEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.RfDetectEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.SequenceEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.ShapeGradientEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.ShapePulseEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.ShimEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.SliceEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.SlicesEditPart;
import com.solrotra.nmr.sequence.core.edit.parts.SweepFreqPulseEditPart;
import com.solrotra.nmr.sequence.impl.AcquireImpl;
import com.solrotra.nmr.sequence.impl.ChannelImpl;
import com.solrotra.nmr.sequence.impl.ChannelsImpl;
import com.solrotra.nmr.sequence.impl.CompositePulseImpl;
import com.solrotra.nmr.sequence.impl.DecOffImpl;
import com.solrotra.nmr.sequence.impl.DecOnImpl;
import com.solrotra.nmr.sequence.impl.DecTempImpl;
import com.solrotra.nmr.sequence.impl.DelayImpl;
import com.solrotra.nmr.sequence.impl.ExternOutImpl;
import com.solrotra.nmr.sequence.impl.GfImpl;
import com.solrotra.nmr.sequence.impl.GpImpl;
import com.solrotra.nmr.sequence.impl.GradBlankImpl;
import com.solrotra.nmr.sequence.impl.GradUnBlankImpl;
import com.solrotra.nmr.sequence.impl.GradientImpl;
import com.solrotra.nmr.sequence.impl.GsImpl;
import com.solrotra.nmr.sequence.impl.GxImpl;
import com.solrotra.nmr.sequence.impl.GyImpl;
import com.solrotra.nmr.sequence.impl.GzImpl;
import com.solrotra.nmr.sequence.impl.HardLoopImpl;
import com.solrotra.nmr.sequence.impl.IfImpl;
import com.solrotra.nmr.sequence.impl.LoopImpl;
import com.solrotra.nmr.sequence.impl.PulseImpl;
import com.solrotra.nmr.sequence.impl.RfDetectImpl;
import com.solrotra.nmr.sequence.impl.SequenceImpl;
import com.solrotra.nmr.sequence.impl.ShapeGradientImpl;
import com.solrotra.nmr.sequence.impl.ShapePulseImpl;
import com.solrotra.nmr.sequence.impl.ShimImpl;
import com.solrotra.nmr.sequence.impl.SliceImpl;
import com.solrotra.nmr.sequence.impl.SlicesImpl;
import com.solrotra.nmr.sequence.impl.StageImpl;
import com.solrotra.nmr.sequence.impl.SweepFreqPulseImpl;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.gmf.runtime.emf.type.core.ElementTypeRegistry;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.tooling.runtime.providers.DiagramElementTypeImages;
import org.eclipse.gmf.tooling.runtime.providers.DiagramElementTypes;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * @generated
 */
public class SequenceElementTypes {

	/**
	 * @generated
	 */
	private SequenceElementTypes() {
	}

	/**
	 * @generated
	 */
	private static Map<IElementType, ENamedElement> elements;

	/**
	 * @generated
	 */
	private static DiagramElementTypeImages elementTypeImages = new DiagramElementTypeImages(
			SequenceCorePlugin.getInstance().getItemProvidersAdapterFactory());

	/**
	 * @generated
	 */
	private static Set<IElementType> KNOWN_ELEMENT_TYPES;

	/**
	 * @generated
	 */
	public static final IElementType Sequence_1000 = getElementType("com.solrotra.nmr.sequence.diagram.Sequence_1000"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType Channels_2001 = getElementType("com.solrotra.nmr.sequence.diagram.Channels_2001"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType Channel_3001 = getElementType("com.solrotra.nmr.sequence.diagram.Channel_3001"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType Slices_3002 = getElementType("com.solrotra.nmr.sequence.diagram.Slices_3002"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType Loop_3003 = getElementType("com.solrotra.nmr.sequence.diagram.Loop_3003"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType Slice_3004 = getElementType("com.solrotra.nmr.sequence.diagram.Slice_3004"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType Pulse_3005 = getElementType("com.solrotra.nmr.sequence.diagram.Pulse_3005"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType Delay_3006 = getElementType("com.solrotra.nmr.sequence.diagram.Delay_3006"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType Gf_3007 = getElementType("com.solrotra.nmr.sequence.diagram.Gf_3007"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType Gp_3008 = getElementType("com.solrotra.nmr.sequence.diagram.Gp_3008"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType Gs_3009 = getElementType("com.solrotra.nmr.sequence.diagram.Gs_3009"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType Gx_3010 = getElementType("com.solrotra.nmr.sequence.diagram.Gx_3010"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType Gy_3011 = getElementType("com.solrotra.nmr.sequence.diagram.Gy_3011"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType Gz_3012 = getElementType("com.solrotra.nmr.sequence.diagram.Gz_3012"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType Acquire_3013 = getElementType("com.solrotra.nmr.sequence.diagram.Acquire_3013"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType CompositePulse_3014 = getElementType("com.solrotra.nmr.sequence.diagram.CompositePulse_3014"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType If_3015 = getElementType("com.solrotra.nmr.sequence.diagram.If_3015"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType Decoupling_3016 = getElementType("com.solrotra.nmr.sequence.diagram.Decoupling_3016"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType Gradient_3017 = getElementType("com.solrotra.nmr.sequence.diagram.Gradient_3017"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType ShapePulse_3018 = getElementType("com.solrotra.nmr.sequence.diagram.ShapePulse_3018"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType ShapeGradient_3019 = getElementType("com.solrotra.nmr.sequence.diagram.ShapeGradient_3019"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType Shim_3020 = getElementType("com.solrotra.nmr.sequence.diagram.Shim_3020"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType DecOn_3021 = getElementType("com.solrotra.nmr.sequence.diagram.Decon_3021"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType RfDetect_3022 = getElementType("com.solrotra.nmr.sequence.diagram.RfDetect_3022"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType SweepFreqPulse_3023 = getElementType("com.solrotra.nmr.sequence.diagram.SweepFreqPulse_3023"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType GradUnBlank_3024 = getElementType("com.solrotra.nmr.sequence.diagram.GradUnBlank_3024"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType GradBlank_3025 = getElementType("com.solrotra.nmr.sequence.diagram.GradBlank_3025"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType DecOff_3026 = getElementType("com.solrotra.nmr.sequence.diagram.DecOff_3026"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType ExternOut_3027 = getElementType("com.solrotra.nmr.sequence.diagram.ExternOut_3027"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType DecTemp_3028 = getElementType("com.solrotra.nmr.sequence.diagram.DecTemp_3028"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static final IElementType HardLoop_3029 = getElementType("com.solrotra.nmr.sequence.diagram.HardLoop_3029"); //$NON-NLS-1$

	/**
	 * @generated
	 */
	public static ImageDescriptor getImageDescriptor(ENamedElement element) {
		return elementTypeImages.getImageDescriptor(element);
	}

	/**
	 * @generated
	 */
	public static Image getImage(ENamedElement element) {
		return elementTypeImages.getImage(element);
	}

	/**
	 * @generated
	 */
	public static ImageDescriptor getImageDescriptor(IAdaptable hint) {
		return getImageDescriptor(getElement(hint));
	}

	/**
	 * @generated
	 */
	public static Image getImage(IAdaptable hint) {
		return getImage(getElement(hint));
	}

	/**
	 * Returns 'type' of the ecore object associated with the hint.
	 * 
	 * @generated
	 */
	public static ENamedElement getElement(IAdaptable hint) {
		Object type = hint.getAdapter(IElementType.class);
		if (elements == null) {
			elements = new IdentityHashMap<IElementType, ENamedElement>();

			elements.put(Sequence_1000,
					SequencePackage.eINSTANCE.getSequence());

			elements.put(Channels_2001, SequencePackage.eINSTANCE.getChannels());

			elements.put(Channel_3001, SequencePackage.eINSTANCE.getChannel());

			elements.put(Slices_3002, SequencePackage.eINSTANCE.getSlices());

			elements.put(Loop_3003, SequencePackage.eINSTANCE.getLoop());

			elements.put(Slice_3004, SequencePackage.eINSTANCE.getSlice());

			elements.put(Pulse_3005, SequencePackage.eINSTANCE.getPulse());

			elements.put(Delay_3006, SequencePackage.eINSTANCE.getDelay());

			elements.put(Gf_3007, SequencePackage.eINSTANCE.getGf());

			elements.put(Gp_3008, SequencePackage.eINSTANCE.getGp());

			elements.put(Gs_3009, SequencePackage.eINSTANCE.getGs());

			elements.put(Gx_3010, SequencePackage.eINSTANCE.getGx());

			elements.put(Gy_3011, SequencePackage.eINSTANCE.getGy());

			elements.put(Gz_3012, SequencePackage.eINSTANCE.getGz());

			elements.put(Acquire_3013, SequencePackage.eINSTANCE.getAcquire());

			elements.put(CompositePulse_3014,
					SequencePackage.eINSTANCE.getCompositePulse());

			elements.put(If_3015, SequencePackage.eINSTANCE.getIf());

			elements.put(Decoupling_3016, SequencePackage.eINSTANCE.getStage());

			elements.put(Gradient_3017,
					SequencePackage.eINSTANCE.getGradient());

			elements.put(ShapePulse_3018,
					SequencePackage.eINSTANCE.getShapePulse());

			elements.put(ShapeGradient_3019,
					SequencePackage.eINSTANCE.getShapeGradient());

			elements.put(Shim_3020, SequencePackage.eINSTANCE.getShim());

			elements.put(DecOn_3021, SequencePackage.eINSTANCE.getDecOn());

			elements.put(RfDetect_3022,
					SequencePackage.eINSTANCE.getRfDetect());

			elements.put(SweepFreqPulse_3023,
					SequencePackage.eINSTANCE.getSweepFreqPulse());

			elements.put(GradUnBlank_3024,
					SequencePackage.eINSTANCE.getGradUnBlank());

			elements.put(GradBlank_3025, SequencePackage.eINSTANCE.getGradBlank());

			elements.put(DecOff_3026, SequencePackage.eINSTANCE.getDecOff());

			elements.put(ExternOut_3027, SequencePackage.eINSTANCE.getExternOut());

			elements.put(DecTemp_3028, SequencePackage.eINSTANCE.getDecTemp());

			elements.put(HardLoop_3029, SequencePackage.eINSTANCE.getHardLoop());
		}
		return elements.get(type);
	}

	/**
	 * @generated
	 */
	private static IElementType getElementType(String id) {
		return ElementTypeRegistry.getInstance().getType(id);
	}

	/**
	 * @generated
	 */
	public static boolean isKnownElementType(IElementType elementType) {
		if (KNOWN_ELEMENT_TYPES == null) {
			KNOWN_ELEMENT_TYPES = new HashSet<IElementType>();
			KNOWN_ELEMENT_TYPES.add(Sequence_1000);
			KNOWN_ELEMENT_TYPES.add(Channels_2001);
			KNOWN_ELEMENT_TYPES.add(Channel_3001);
			KNOWN_ELEMENT_TYPES.add(Slices_3002);
			KNOWN_ELEMENT_TYPES.add(Loop_3003);
			KNOWN_ELEMENT_TYPES.add(Slice_3004);
			KNOWN_ELEMENT_TYPES.add(Pulse_3005);
			KNOWN_ELEMENT_TYPES.add(Delay_3006);
			KNOWN_ELEMENT_TYPES.add(Gf_3007);
			KNOWN_ELEMENT_TYPES.add(Gp_3008);
			KNOWN_ELEMENT_TYPES.add(Gs_3009);
			KNOWN_ELEMENT_TYPES.add(Gx_3010);
			KNOWN_ELEMENT_TYPES.add(Gy_3011);
			KNOWN_ELEMENT_TYPES.add(Gz_3012);
			KNOWN_ELEMENT_TYPES.add(Acquire_3013);
			KNOWN_ELEMENT_TYPES.add(CompositePulse_3014);
			KNOWN_ELEMENT_TYPES.add(If_3015);
			KNOWN_ELEMENT_TYPES.add(Decoupling_3016);
			KNOWN_ELEMENT_TYPES.add(Gradient_3017);
			KNOWN_ELEMENT_TYPES.add(ShapePulse_3018);
			KNOWN_ELEMENT_TYPES.add(ShapeGradient_3019);
			KNOWN_ELEMENT_TYPES.add(Shim_3020);
			KNOWN_ELEMENT_TYPES.add(DecOn_3021);
			KNOWN_ELEMENT_TYPES.add(RfDetect_3022);
			KNOWN_ELEMENT_TYPES.add(SweepFreqPulse_3023);
			KNOWN_ELEMENT_TYPES.add(GradUnBlank_3024);
			KNOWN_ELEMENT_TYPES.add(GradBlank_3025);
			KNOWN_ELEMENT_TYPES.add(DecOff_3026);
			KNOWN_ELEMENT_TYPES.add(ExternOut_3027);
			KNOWN_ELEMENT_TYPES.add(DecTemp_3028);
			KNOWN_ELEMENT_TYPES.add(HardLoop_3029);
		}
		return KNOWN_ELEMENT_TYPES.contains(elementType);
	}

	/**
	 * @generated
	 */
	public static IElementType getElementType(int visualID) {
		switch (visualID) {
		case SequenceEditPart.VISUAL_ID:
			return Sequence_1000;
		case ChannelsEditPart.VISUAL_ID:
			return Channels_2001;
		case ChannelEditPart.VISUAL_ID:
			return Channel_3001;
		case SlicesEditPart.VISUAL_ID:
			return Slices_3002;
		case LoopEditPart.VISUAL_ID:
			return Loop_3003;
		case SliceEditPart.VISUAL_ID:
			return Slice_3004;
		case PulseEditPart.VISUAL_ID:
			return Pulse_3005;
		case DelayEditPart.VISUAL_ID:
			return Delay_3006;
		case GfEditPart.VISUAL_ID:
			return Gf_3007;
		case GpEditPart.VISUAL_ID:
			return Gp_3008;
		case GsEditPart.VISUAL_ID:
			return Gs_3009;
		case GxEditPart.VISUAL_ID:
			return Gx_3010;
		case GyEditPart.VISUAL_ID:
			return Gy_3011;
		case GzEditPart.VISUAL_ID:
			return Gz_3012;
		case AcquireEditPart.VISUAL_ID:
			return Acquire_3013;
		case CompositePulseEditPart.VISUAL_ID:
			return CompositePulse_3014;
		case IfEditPart.VISUAL_ID:
			return If_3015;
		case DecouplingEditPart.VISUAL_ID:
			return Decoupling_3016;
		case GradientEditPart.VISUAL_ID:
			return Gradient_3017;
		case ShapePulseEditPart.VISUAL_ID:
			return ShapePulse_3018;
		case ShapeGradientEditPart.VISUAL_ID:
			return ShapeGradient_3019;
		case ShimEditPart.VISUAL_ID:
			return Shim_3020;
		case DecOnEditPart.VISUAL_ID:
			return DecOn_3021;
		case RfDetectEditPart.VISUAL_ID:
			return RfDetect_3022;
		case SweepFreqPulseEditPart.VISUAL_ID:
			return SweepFreqPulse_3023;
		case GradUnBlankEditPart.VISUAL_ID:
			return GradUnBlank_3024;
		case GradBlankEditPart.VISUAL_ID:
			return GradBlank_3025;
		case DecOffEditPart.VISUAL_ID:
			return DecOff_3026;
		case ExternOutEditPart.VISUAL_ID:
			return ExternOut_3027;
		case DecTempEditPart.VISUAL_ID:
			return DecTemp_3028;
		case HardLoopEditPart.VISUAL_ID:
			return HardLoop_3029;
		}
		return null;
	}

	/**
	 * @generated
	 */
	public static IElementType getElementType(Class semantic) {
		if (semantic == SequenceImpl.class) {
			return Sequence_1000;
		}
		if (semantic == ChannelsImpl.class) {
			return Channels_2001;
		}
		if (semantic == ChannelImpl.class) {
			return Channel_3001;
		}
		if (semantic == SlicesImpl.class) {
			return Slices_3002;
		}
		if (semantic == LoopImpl.class) {
			return Loop_3003;
		}
		if (semantic == SliceImpl.class) {
			return Slice_3004;
		}
		if (semantic == PulseImpl.class) {
			return Pulse_3005;
		}
		if (semantic == DelayImpl.class) {
			return Delay_3006;
		}
		if (semantic == GfImpl.class) {
			return Gf_3007;
		}
		if (semantic == GpImpl.class) {
			return Gp_3008;
		}
		if (semantic == GsImpl.class) {
			return Gs_3009;
		}
		if (semantic == GxImpl.class) {
			return Gx_3010;
		}
		if (semantic == GyImpl.class) {
			return Gy_3011;
		}
		if (semantic == GzImpl.class) {
			return Gz_3012;
		}
		if (semantic == AcquireImpl.class) {
			return Acquire_3013;
		}
		if (semantic == CompositePulseImpl.class) {
			return CompositePulse_3014;
		}
		if (semantic == IfImpl.class) {
			return If_3015;
		}
		if (semantic == StageImpl.class) {
			return Decoupling_3016;
		}
		if (semantic == GradientImpl.class) {
			return Gradient_3017;
		}
		if (semantic == ShapePulseImpl.class) {
			return ShapePulse_3018;
		}
		if (semantic == ShapeGradientImpl.class) {
			return ShapeGradient_3019;
		}
		if (semantic == ShimImpl.class) {
			return Shim_3020;
		}
		if (semantic == DecOnImpl.class) {
			return DecOn_3021;
		}
		if (semantic == RfDetectImpl.class) {
			return RfDetect_3022;
		}
		if (semantic == SweepFreqPulseImpl.class) {
			return SweepFreqPulse_3023;
		}
		if (semantic == GradUnBlankImpl.class) {
			return GradUnBlank_3024;
		}
		if (semantic == GradBlankImpl.class) {
			return GradBlank_3025;
		}
		if (semantic == DecOffImpl.class) {
			return DecOff_3026;
		}
		if (semantic == ExternOutImpl.class) {
			return ExternOut_3027;
		}
		if (semantic == DecTempImpl.class) {
			return DecTemp_3028;
		}
		if (semantic == HardLoopImpl.class) {
			return HardLoop_3029;
		}
		return null;
	}

	/**
	 * @generated
	 */
	public static final DiagramElementTypes TYPED_INSTANCE = new DiagramElementTypes(
			elementTypeImages) {

		/**
		 * @generated
		 */
		public boolean isKnownElementType(IElementType elementType) {
			return SequenceElementTypes.isKnownElementType(elementType);
		}

		/**
		 * @generated
		 */
		public IElementType getElementTypeForVisualId(int visualID) {
			return SequenceElementTypes.getElementType(visualID);
		}

		/**
		 * @generated
		 */
		public ENamedElement getDefiningNamedElement(IAdaptable elementTypeAdapter) {
			return SequenceElementTypes.getElement(elementTypeAdapter);
		}
	};

}
