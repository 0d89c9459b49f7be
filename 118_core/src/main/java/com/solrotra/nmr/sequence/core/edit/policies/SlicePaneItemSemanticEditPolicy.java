package com.solrotra.nmr.sequence.core.edit.policies;

import com.solrotra.nmr.sequence.core.edit.commands.SliceDecOffCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceGradBlankCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceGradUnBlankCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceRfDetectCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SliceSweepFreqPulseCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesAcquireCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesCompositePulseCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesDecOnCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesDecTempCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesDecouplingCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesDelayCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesExternOutCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesGfCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesGpCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesGradientCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesGsCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesGxCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesGyCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesGzCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesHardLoopCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesIfCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesLoopCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesPulseCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesShapeGradientCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesShapePulseCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesShimCreateCommand;
import com.solrotra.nmr.sequence.core.edit.commands.SlicesSliceCreateCommand;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;

/**
 * @generated
 */
public class SlicePaneItemSemanticEditPolicy extends SequenceBaseItemSemanticEditPolicy {

	/**
	 * @generated
	 */
	public SlicePaneItemSemanticEditPolicy() {
		super(SequenceElementTypes.Slices_3002);
	}

	/**
	 * @generated
	 */
	protected Command getCreateCommand(CreateElementRequest req) {
		IElementType realElementType = (IElementType) req.getParameter("real_element_type");
		if (SequenceElementTypes.Loop_3003 == realElementType) {
			return getGEFWrapper(new SlicesLoopCreateCommand(req));
		}
		if (SequenceElementTypes.HardLoop_3029 == realElementType) {
			return getGEFWrapper(new SlicesHardLoopCreateCommand(req));
		}
		if (SequenceElementTypes.Slice_3004 == realElementType) {
			return getGEFWrapper(new SlicesSliceCreateCommand(req));
		}
		if (SequenceElementTypes.Pulse_3005 == realElementType) {
			return getGEFWrapper(new SlicesPulseCreateCommand(req));
		}
		if (SequenceElementTypes.Delay_3006 == realElementType) {
			return getGEFWrapper(new SlicesDelayCreateCommand(req));
		}
		if (SequenceElementTypes.Gf_3007 == realElementType) {
			return getGEFWrapper(new SlicesGfCreateCommand(req));
		}
		if (SequenceElementTypes.Gp_3008 == realElementType) {
			return getGEFWrapper(new SlicesGpCreateCommand(req));
		}
		if (SequenceElementTypes.Gs_3009 == realElementType) {
			return getGEFWrapper(new SlicesGsCreateCommand(req));
		}
		if (SequenceElementTypes.Gx_3010 == realElementType) {
			return getGEFWrapper(new SlicesGxCreateCommand(req));
		}
		if (SequenceElementTypes.Gy_3011 == realElementType) {
			return getGEFWrapper(new SlicesGyCreateCommand(req));
		}
		if (SequenceElementTypes.Gz_3012 == realElementType) {
			return getGEFWrapper(new SlicesGzCreateCommand(req));
		}
		if (SequenceElementTypes.Acquire_3013 == realElementType) {
			return getGEFWrapper(new SlicesAcquireCreateCommand(req));
		}
		if (SequenceElementTypes.CompositePulse_3014 == realElementType) {
			return getGEFWrapper(new SlicesCompositePulseCreateCommand(req));
		}
		if (SequenceElementTypes.If_3015 == realElementType) {
			return getGEFWrapper(new SlicesIfCreateCommand(req));
		}
		if (SequenceElementTypes.Decoupling_3016 == realElementType) {
			return getGEFWrapper(new SlicesDecouplingCreateCommand(req));
		}
		if (SequenceElementTypes.Gradient_3017 == realElementType) {
			return getGEFWrapper(new SlicesGradientCreateCommand(req));
		}
		if (SequenceElementTypes.ShapePulse_3018 == realElementType) {
			return getGEFWrapper(new SlicesShapePulseCreateCommand(req));
		}
		if (SequenceElementTypes.ShapeGradient_3019 == realElementType) {
			return getGEFWrapper(new SlicesShapeGradientCreateCommand(req));
		}
		if (SequenceElementTypes.Shim_3020 == realElementType) {
			return getGEFWrapper(new SlicesShimCreateCommand(req));
		}
		if (SequenceElementTypes.RfDetect_3022 == realElementType) {
			return getGEFWrapper(new SliceRfDetectCreateCommand(req));
		}
		if (SequenceElementTypes.SweepFreqPulse_3023 == realElementType) {
			return getGEFWrapper(new SliceSweepFreqPulseCreateCommand(req));
		}
		if (SequenceElementTypes.GradUnBlank_3024 == realElementType) {
			return getGEFWrapper(new SliceGradUnBlankCreateCommand(req));
		}
		if (SequenceElementTypes.GradBlank_3025 == realElementType) {
			return getGEFWrapper(new SliceGradBlankCreateCommand(req));
		}
		if (SequenceElementTypes.DecOn_3021 == realElementType) {
			return getGEFWrapper(new SlicesDecOnCreateCommand(req));
		}
		if (SequenceElementTypes.DecOff_3026 == realElementType) {
			return getGEFWrapper(new SliceDecOffCreateCommand(req));
		}
		if (SequenceElementTypes.ExternOut_3027 == realElementType) {
			return getGEFWrapper(new SlicesExternOutCreateCommand(req));
		}
		if (SequenceElementTypes.DecTemp_3028 == realElementType) {
			return getGEFWrapper(new SlicesDecTempCreateCommand(req));
		}
		return super.getCreateCommand(req);
	}

}
